// Small working replacement of EaseMob chat 2.x / EaseUI for this project: starts the chat SDK and holds the user profile provider.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.easeui.domain.EaseUser;

public class EaseUI {

	private static EaseUI instance;

	private EaseUserProfileProvider userProvider;

	/** Gives the nick and avatar that the chat screens show for a user name. */
	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/** Starts the chat SDK for this application; true when it is ready. */
	public synchronized boolean init(Context context) {
		if (context == null) {
			return false;
		}
		EMChat.getInstance().init(context);
		return true;
	}

	public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
		this.userProvider = userProvider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}
}
