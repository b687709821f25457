// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the in-process chat data (accounts, contacts, groups, conversations) and the SDK's worker thread.
package com.easemob.chat;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Everything the chat server would keep, held in memory for the life of the process (see
 * EMChat.init). Every user name that logs in, is invited or is written to gets an account.
 */
final class ChatStore {

	static final int EVENT_INVITED = 0;
	static final int EVENT_AGREED = 1;
	static final int EVENT_REFUSED = 2;
	static final int EVENT_ADDED = 3;
	static final int EVENT_DELETED = 4;

	/** A contact change waiting for its user to be logged in. */
	static final class ContactEvent {
		final int kind;
		final String user;
		final String reason;

		ContactEvent(int kind, String user, String reason) {
			this.kind = kind;
			this.user = user;
			this.reason = reason;
		}
	}

	private static final class Account {
		final Set<String> contacts = new LinkedHashSet<String>();
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final List<ContactEvent> contactEvents = new ArrayList<ContactEvent>();
		final List<EMMessage> offlineMessages = new ArrayList<EMMessage>();
	}

	private static final String TAG = "EaseMob";
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, Set<String>> groupMembers = new LinkedHashMap<String, Set<String>>();
	private static final Map<String, List<EMMessage>> groupHistory = new HashMap<String, List<EMMessage>>();
	private static String currentUser;

	/** The SDK's own thread: logins, sends and listener calls run here, one at a time. */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "easemob-worker");
			t.setDaemon(true);
			return t;
		}
	});

	private ChatStore() {
	}

	static void post(Runnable task) {
		worker.execute(task);
	}

	static void log(String message) {
		if (EMChat.getInstance().isDebugMode()) {
			Log.d(TAG, message);
		}
	}

	static synchronized void reset() {
		accounts.clear();
		groupMembers.clear();
		groupHistory.clear();
		currentUser = null;
	}

	static synchronized String currentUser() {
		return currentUser;
	}

	static synchronized void setCurrentUser(String name) {
		currentUser = name;
		if (name != null) {
			account(name);
		}
	}

	private static Account account(String name) {
		Account account = accounts.get(name);
		if (account == null) {
			account = new Account();
			accounts.put(name, account);
		}
		return account;
	}

	private static Set<String> members(String groupId) {
		Set<String> members = groupMembers.get(groupId);
		if (members == null) {
			members = new LinkedHashSet<String>();
			groupMembers.put(groupId, members);
		}
		return members;
	}

	/**
	 * The owner's conversation with a user or group, created on first use. Opening a group chat
	 * joins it (the members are kept on the application's server): a new member gets the group's
	 * earlier messages as unread.
	 */
	static synchronized EMConversation conversation(String owner, String peer, boolean group) {
		Account account = account(owner);
		EMConversation conversation = account.conversations.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer, group);
			account.conversations.put(peer, conversation);
		}
		if (conversation.getIsGroup() && members(peer).add(owner) && groupHistory.containsKey(peer)) {
			for (EMMessage m : groupHistory.get(peer)) {
				if (!owner.equals(m.getFrom())) {
					conversation.addMessage(m.receivedCopy());
				}
			}
		}
		return conversation;
	}

	static synchronized Map<String, EMConversation> conversations(String owner) {
		return new LinkedHashMap<String, EMConversation>(account(owner).conversations);
	}

	static synchronized List<String> contacts(String owner) {
		return new ArrayList<String>(account(owner).contacts);
	}

	static synchronized void makeContacts(String a, String b) {
		account(a).contacts.add(b);
		account(b).contacts.add(a);
	}

	static synchronized void removeContacts(String a, String b) {
		account(a).contacts.remove(b);
		account(b).contacts.remove(a);
	}

	/** Queues a contact event for a user; a newer invitation from the same user replaces the older one. */
	static synchronized void queueContactEvent(String to, int kind, String user, String reason) {
		List<ContactEvent> queue = account(to).contactEvents;
		if (kind == EVENT_INVITED) {
			for (Iterator<ContactEvent> it = queue.iterator(); it.hasNext();) {
				ContactEvent e = it.next();
				if (e.kind == EVENT_INVITED && e.user.equals(user)) {
					it.remove();
				}
			}
		}
		queue.add(new ContactEvent(kind, user, reason));
		log("contact event " + kind + " from " + user + " queued for " + to);
	}

	static synchronized List<ContactEvent> takeContactEvents(String owner) {
		List<ContactEvent> queue = account(owner).contactEvents;
		List<ContactEvent> taken = new ArrayList<ContactEvent>(queue);
		queue.clear();
		return taken;
	}

	static synchronized List<EMMessage> takeOfflineMessages(String owner) {
		List<EMMessage> queue = account(owner).offlineMessages;
		List<EMMessage> taken = new ArrayList<EMMessage>(queue);
		queue.clear();
		return taken;
	}

	/** The groups whose chat the user has joined, with their members. */
	static synchronized List<EMGroup> groupsOf(String user) {
		List<EMGroup> groups = new ArrayList<EMGroup>();
		for (Map.Entry<String, Set<String>> e : groupMembers.entrySet()) {
			if (e.getValue().contains(user)) {
				groups.add(new EMGroup(e.getKey(), new ArrayList<String>(e.getValue())));
			}
		}
		return groups;
	}

	/**
	 * Keeps a sent message in the sender's conversation and an unread copy in the conversation of
	 * each receiver: the user it is addressed to, or every other member of the group. The copies
	 * wait as offline messages until their owner logs in.
	 */
	static synchronized void deliver(EMMessage message) {
		String from = message.getFrom();
		String to = message.getTo();
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		conversation(from, to, group).addMessage(message);
		if (group) {
			if (!groupHistory.containsKey(to)) {
				groupHistory.put(to, new ArrayList<EMMessage>());
			}
			groupHistory.get(to).add(message);
		}
		List<String> receivers = group ? new ArrayList<String>(members(to)) : Collections.singletonList(to);
		for (String receiver : receivers) {
			if (receiver.equals(from)) {
				continue;
			}
			EMMessage copy = message.receivedCopy();
			conversation(receiver, group ? to : from, group).addMessage(copy);
			account(receiver).offlineMessages.add(copy);
		}
		log("message " + message.getMsgId() + " from " + from + " delivered to " + receivers);
	}
}
