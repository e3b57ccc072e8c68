package core.util;

/**
 * Something that shows the progress of a long task in two lines of text.
 */
public interface ProgressReporter {
	public void updateUpperMessage(String msg);
	public void updateLowerMessage(String msg);
}
