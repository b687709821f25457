// Small working replacement of EaseMob chat 2.x / EaseUI for this project: result callback of an asynchronous chat call.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
