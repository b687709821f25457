// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the hook for custom message rows (the plain rows here take none).
package com.easemob.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
