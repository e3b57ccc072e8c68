package us.ihmc.wordnet.client;

/**
 * Stand-in for outside code that is not served: told when the WordNet service becomes
 * available or unavailable.
 */
public interface WNCommListener {
	/** The service is available; msg says which, or is null. */
	void announceWnServerOnline(String msg);

	/** The service is no longer available; msg says why, or is null. */
	void announceWnServerOffline(String msg);
}
