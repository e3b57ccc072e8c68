package nlk.dtservice.utils;

/**
 * Names shared by the discussion-thread client and service: the MIME type of a thread, the
 * service's name and its functions, and the e-mail notification choices.
 */
public class Utils {
	public static final String DT_MIMETYPE = "x-nlk-dt/x-storable";
	/**
	 * Names the service both when building the request and when sending it.
	 */
	public static final String SERVICE_NAME = "discussionThread";

	/**
	 * The client and service must use these exact strings. Changing one on one side makes its
	 * function unknown to the other.
	 */
	public static final String CREATE = "create_discussion_thread";
	public static final String REMOVE = "remove_discussion_thread";
	public static final String GET_MESSAGES = "get_messages";
	public static final String POST_MESSAGE = "post_message";
	public static final String GET_PROPERTIES = "get_properties";
	public static final String SET_PROPERTIES = "set_properties";
	public static final String GET_NOTIFICATION = "get_user_email_notification";
	public static final String SET_NOTIFICATION = "set_user_email_notification";

	/** E-mail notification: none, each message, or a daily digest. */
	public static final int NOTIFY_NONE = 0;
	/**
	 * DTPropertiesDialog.init selects its choice by these values, so they must stay 0, 1, 2.
	 */
	public static final int NOTIFY_EACH_MESSAGE = 1;
	public static final int NOTIFY_DAILY = 2;
}
