// Small working replacement of EaseMob chat 2.x / EaseUI for this project: one chat message with its body and attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Type {
		TXT, IMAGE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

	private final String msgId;
	private final Type type;
	private final Direct direct;
	private final long msgTime;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private ChatType chatType = ChatType.Chat;
	private volatile String from;
	private String to;
	private MessageBody body;
	private volatile boolean unread;
	private volatile Status status = Status.CREATE;

	private EMMessage(String msgId, Type type, Direct direct, long msgTime) {
		this.msgId = msgId;
		this.type = type;
		this.direct = direct;
		this.msgTime = msgTime;
	}

	/** A new message from the logged-in user; setReceipt names who gets it. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(String.valueOf(NEXT_ID.incrementAndGet()), type, Direct.SEND,
				System.currentTimeMillis());
		message.from = ChatStore.currentUser();
		return message;
	}

	/** The copy a receiver keeps: same id, content and attributes, unread. */
	synchronized EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(msgId, type, Direct.RECEIVE, msgTime);
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.attributes.putAll(attributes);
		copy.unread = true;
		copy.status = Status.SUCCESS;
		return copy;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	/** SEND for the sender's message, RECEIVE for a receiver's copy. */
	public Direct getDirect() {
		return direct;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public synchronized ChatType getChatType() {
		return chatType;
	}

	public synchronized void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public synchronized String getTo() {
		return to;
	}

	/** The user name, or the group id of a GroupChat message, that the message goes to. */
	public synchronized void setReceipt(String to) {
		this.to = to;
	}

	public synchronized MessageBody getBody() {
		return body;
	}

	public synchronized void addBody(MessageBody body) {
		this.body = body;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public Status getStatus() {
		return status;
	}

	void setStatus(Status status) {
		this.status = status;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/** The object is kept as its JSON text, so later changes to it do not reach the message. */
	public synchronized void setAttribute(String key, JSONObject value) {
		attributes.put(key, value.toString());
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	/** Throws when the message has no such attribute or it is not a JSON object. */
	public synchronized JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("no attribute " + key);
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			throw new EaseMobException("attribute " + key + " is not a JSON object");
		}
	}
}
