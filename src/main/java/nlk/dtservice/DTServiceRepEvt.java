package nlk.dtservice;

import java.util.Vector;

import core.base.Module;

import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The discussion-thread service's reply: the messages from the index asked for (with the count
 * of all), the message posted, the properties, the notification choice or the new thread.
 */
public class DTServiceRepEvt extends ServiceRequestRepEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Each reply fills only what its function returns. DiscussionThread reads one field per
	 * function and leaves the rest unread.
	 */
	public Vector _messages;
	/**
	 * The count of all messages, which may exceed _messages.size() when a later index was asked
	 * for.
	 */
	public int _messageCount;
	public DTMessage _message;
	public DTProperties _properties;
	public int _notification;
	public ResourceInfo _resourceInfo;

	public DTServiceRepEvt() {
	}

	public DTServiceRepEvt(Module module) {
		super(module);
	}
}
