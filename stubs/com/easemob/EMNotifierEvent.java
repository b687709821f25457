// Small working replacement of EaseMob chat 2.x / EaseUI for this project: one chat event and its data.
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** The EMMessage of EventNewMessage, the List of EMMessage of EventOfflineMessage. */
	public Object getData() {
		return data;
	}
}
