// Small working replacement of EaseMob chat 2.x / EaseUI for this project: chat options.
package com.easemob.chat;

public class EMChatOptions {

	private volatile boolean acceptInvitationAlways = true;

	/** When true, an invitation is accepted as it arrives instead of reaching onContactInvited. */
	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public boolean getAcceptInvitationAlways() {
		return acceptInvitationAlways;
	}
}
