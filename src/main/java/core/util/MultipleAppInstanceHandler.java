package core.util;

/**
 * Decides what happens when the program is started while another copy runs.
 */
public interface MultipleAppInstanceHandler {
	/** True lets the second copy run; false ends it. */
	public boolean checkIfMultipleInstancesShouldBeAllowed();
}
