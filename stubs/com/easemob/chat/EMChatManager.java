// Small working replacement of EaseMob chat 2.x / EaseUI for this project: login, conversations, messages and listeners over the in-process store.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	static final int ERROR_INVALID_ARGUMENT = 101;
	static final int ERROR_NOT_LOGGED_IN = 201;

	private static EMChatManager instance;

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * Logs in on the SDK thread. Any user name with a non-empty password is accepted; then the
	 * connection listeners hear onConnected, the contact events queued for the user are handed
	 * on and the messages that came while the user was away arrive as EventOfflineMessage.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		ChatStore.post(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.length() == 0 || password == null || password.length() == 0) {
					if (callback != null) {
						callback.onError(ERROR_INVALID_ARGUMENT, "user name or password is empty");
					}
					return;
				}
				ChatStore.setCurrentUser(username);
				ChatStore.log("logged in as " + username);
				if (callback != null) {
					callback.onSuccess();
				}
				for (EMConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
				EMContactManager.getInstance().deliverPendingEvents();
				List<EMMessage> offline = ChatStore.takeOfflineMessages(username);
				if (!offline.isEmpty()) {
					notifyEvent(EMNotifierEvent.Event.EventOfflineMessage, offline);
				}
			}
		});
	}

	public void logout() {
		ChatStore.setCurrentUser(null);
	}

	/** There is no push token in this replacement, so unbindDeviceToken changes nothing. */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		ChatStore.post(new Runnable() {
			@Override
			public void run() {
				ChatStore.setCurrentUser(null);
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Registers for the given events; registering the same listener again replaces its events. */
	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (eventListeners) {
			Set<EMNotifierEvent.Event> wanted = EnumSet.noneOf(EMNotifierEvent.Event.class);
			wanted.addAll(Arrays.asList(events));
			eventListeners.put(listener, wanted);
		}
	}

	public void registerEventListener(EMEventListener listener) {
		registerEventListener(listener, EMNotifierEvent.Event.values());
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (eventListeners) {
			eventListeners.remove(listener);
		}
	}

	void notifyEvent(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (eventListeners) {
			for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
				if (e.getValue().contains(event)) {
					targets.add(e.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
	}

	/** The logged-in user's conversation with a user (or an existing group conversation under that id). */
	public EMConversation getConversation(String username) {
		String me = ChatStore.currentUser();
		if (me != null) {
			EMConversation existing = ChatStore.conversations(me).get(username);
			if (existing != null) {
				return existing;
			}
		}
		return getConversation(username, false);
	}

	/** Opening a group conversation makes the user a member who receives the group's messages. */
	public EMConversation getConversation(String username, boolean isGroup) {
		String me = ChatStore.currentUser();
		if (me == null) {
			return new EMConversation(username, isGroup);
		}
		return ChatStore.conversation(me, username, isGroup);
	}

	public Map<String, EMConversation> getAllConversations() {
		String me = ChatStore.currentUser();
		return me == null ? new LinkedHashMap<String, EMConversation>() : ChatStore.conversations(me);
	}

	/** Conversations are kept in memory for the whole process, so they are always loaded. */
	public void loadAllConversations() {
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends on the SDK thread from the logged-in user to the message's receipt: the message is
	 * kept in the sender's conversation and an unread copy in each receiver's.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		ChatStore.post(new Runnable() {
			@Override
			public void run() {
				String me = ChatStore.currentUser();
				if (me == null || message.getTo() == null || message.getTo().length() == 0) {
					message.setStatus(EMMessage.Status.FAIL);
					if (callback != null) {
						callback.onError(me == null ? ERROR_NOT_LOGGED_IN : ERROR_INVALID_ARGUMENT,
								me == null ? "not logged in" : "message has no receipt");
					}
					return;
				}
				message.setFrom(me);
				ChatStore.deliver(message);
				message.setStatus(EMMessage.Status.SUCCESS);
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Accepts an invitation: both become contacts; the inviter hears onContactAgreed and onContactAdded. */
	public void acceptInvitation(String username) throws EaseMobException {
		String me = EMContactManager.requireLogin();
		accept(me, username);
		ChatStore.queueContactEvent(me, ChatStore.EVENT_ADDED, username, null);
		EMContactManager.getInstance().deliverPendingEvents();
	}

	/** Refuses an invitation; the inviter hears onContactRefused. */
	public void refuseInvitation(String username) throws EaseMobException {
		String me = EMContactManager.requireLogin();
		ChatStore.queueContactEvent(username, ChatStore.EVENT_REFUSED, me, null);
	}

	static void accept(String me, String inviter) {
		ChatStore.makeContacts(me, inviter);
		ChatStore.queueContactEvent(inviter, ChatStore.EVENT_AGREED, me, null);
		ChatStore.queueContactEvent(inviter, ChatStore.EVENT_ADDED, me, null);
	}

	/** No voice or video call is ever placed through this replacement, so there is none to end. */
	public void endCall() {
	}
}
