package nlk.autolayout;

/**
 * The nesting of big nodes as a tree; GraphsFromCmap keeps a reference to one but never builds
 * it (its getTreeOfGraphNestings() gives null), so it has no members.
 */
public class TreeOfBigNodeInfos {
}
