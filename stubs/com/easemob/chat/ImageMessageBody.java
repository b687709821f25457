// Small working replacement of EaseMob chat 2.x / EaseUI for this project: an image message's content (a local file).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String localUrl;
	private final String fileName;
	private boolean sendOriginalImage;

	public ImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
		fileName = imageFile.getName();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setSendOriginalImage(boolean sendOriginalImage) {
		this.sendOriginalImage = sendOriginalImage;
	}

	public boolean isSendOriginalImage() {
		return sendOriginalImage;
	}

	@Override
	public String toString() {
		return "image:" + fileName + ",localurl:" + localUrl + ",original:" + sendOriginalImage;
	}
}
