// Small working replacement of EaseMob chat 2.x / EaseUI for this project: contacts and invitations between users of the in-process store.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.List;

public class EMContactManager {

	private static EMContactManager instance;

	private volatile EMContactListener contactListener;

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
		deliverPendingEvents();
	}

	/** Invites a user; the invitation reaches that user's listener once that user is logged in. */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		String me = requireLogin();
		if (toAddUsername == null || toAddUsername.length() == 0 || toAddUsername.equals(me)) {
			throw new EaseMobException("cannot add user '" + toAddUsername + "'");
		}
		ChatStore.queueContactEvent(toAddUsername, ChatStore.EVENT_INVITED, me, reason);
	}

	/** Ends the contact on both sides and tells the other user. */
	public void deleteContact(String username) throws EaseMobException {
		String me = requireLogin();
		ChatStore.removeContacts(me, username);
		ChatStore.queueContactEvent(username, ChatStore.EVENT_DELETED, me, null);
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return ChatStore.contacts(requireLogin());
	}

	static String requireLogin() throws EaseMobException {
		String me = ChatStore.currentUser();
		if (me == null) {
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		return me;
	}

	/** Hands the logged-in user's queued contact events to the listener, on the SDK thread. */
	void deliverPendingEvents() {
		ChatStore.post(new Runnable() {
			@Override
			public void run() {
				EMContactListener listener = contactListener;
				String me = ChatStore.currentUser();
				if (listener == null || me == null || !EMChat.getInstance().isAppInited()) {
					return;
				}
				for (ChatStore.ContactEvent e : ChatStore.takeContactEvents(me)) {
					dispatch(listener, me, e);
				}
			}
		});
	}

	private void dispatch(EMContactListener listener, String me, ChatStore.ContactEvent e) {
		switch (e.kind) {
		case ChatStore.EVENT_INVITED:
			if (EMChatManager.getInstance().getChatOptions().getAcceptInvitationAlways()) {
				EMChatManager.accept(me, e.user);
				listener.onContactAdded(Collections.singletonList(e.user));
			} else {
				listener.onContactInvited(e.user, e.reason);
			}
			break;
		case ChatStore.EVENT_AGREED:
			listener.onContactAgreed(e.user);
			break;
		case ChatStore.EVENT_REFUSED:
			listener.onContactRefused(e.user);
			break;
		case ChatStore.EVENT_ADDED:
			listener.onContactAdded(Collections.singletonList(e.user));
			break;
		case ChatStore.EVENT_DELETED:
			listener.onContactDeleted(Collections.singletonList(e.user));
			break;
		default:
			break;
		}
	}
}
