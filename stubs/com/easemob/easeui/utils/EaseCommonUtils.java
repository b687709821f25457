// Small working replacement of EaseMob chat 2.x / EaseUI for this project: display text for users and messages.
package com.easemob.easeui.utils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;

public class EaseCommonUtils {

	/** The nick the profile provider gives, else the user name itself. */
	public static String getUserNick(String username) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		EaseUser user = provider == null ? null : provider.getUser(username);
		if (user != null && user.getNick() != null && user.getNick().length() > 0) {
			return user.getNick();
		}
		return username;
	}

	/** One line of a message: its text, or [图片] for an image. */
	public static String getMessageDigest(EMMessage message) {
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		if (message.getBody() instanceof ImageMessageBody) {
			return "[图片]";
		}
		return "";
	}
}
