package nlk.base;

/**
 * Something a part of a resource is written to.
 */
public interface ResourceWriter {
}
