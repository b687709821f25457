// Small working replacement of EaseMob chat 2.x / EaseUI for this project: told when the chat connection comes up or goes down.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
