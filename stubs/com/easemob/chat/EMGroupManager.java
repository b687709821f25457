// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the logged-in user's chat groups.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are made on the application's server; a user joins a group's chat here by opening its
 * conversation (EMChatManager.getConversation(id, true)) and gets its messages, the earlier ones too.
 */
public class EMGroupManager {

	private static EMGroupManager instance;

	private List<EMGroup> allGroups = new ArrayList<EMGroup>();

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public synchronized void loadAllGroups() {
		String me = ChatStore.currentUser();
		allGroups = me == null ? new ArrayList<EMGroup>() : ChatStore.groupsOf(me);
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(allGroups);
	}
}
