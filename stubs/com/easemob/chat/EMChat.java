// Small working replacement of EaseMob chat 2.x / EaseUI for this project: SDK start-up state and login state.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance;

	private Context appContext;
	private volatile boolean appInited;
	private volatile boolean debugMode;

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	/**
	 * Called by EaseUI.init. The chat data lives in memory for as long as the application that
	 * started it, so a new application (a new process) starts with an empty store, logged out.
	 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app != appContext) {
			ChatStore.reset();
			appContext = app;
			appInited = false;
		}
	}

	public boolean isLoggedIn() {
		return ChatStore.currentUser() != null;
	}

	/** Contact events are held back until the application says it is ready for them. */
	public void setAppInited() {
		appInited = true;
		EMContactManager.getInstance().deliverPendingEvents();
	}

	boolean isAppInited() {
		return appInited;
	}

	/** There is no saved login to resume here: every process starts logged out. */
	public void setAutoLogin(boolean autoLogin) {
	}

	/** Debug mode logs logins, contact events and deliveries under the tag "EaseMob". */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	boolean isDebugMode() {
		return debugMode;
	}
}
