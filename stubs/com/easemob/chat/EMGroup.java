// Small working replacement of EaseMob chat 2.x / EaseUI for this project: a chat group and its members.
package com.easemob.chat;

import java.util.List;

public class EMGroup {

	private final String groupId;
	private final List<String> members;

	EMGroup(String groupId, List<String> members) {
		this.groupId = groupId;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMembers() {
		return members;
	}
}
