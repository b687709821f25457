// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
