// Small working replacement of EaseMob chat 2.x / EaseUI for this project: receives the chat events it registered for.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
