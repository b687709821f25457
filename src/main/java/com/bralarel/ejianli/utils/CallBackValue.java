package com.bralarel.ejianli.utils;

/**
 * Fragment 向所在 Activity 回传数据（如切换后的当前项目）
 */
public interface CallBackValue {
	void SendMessageValue(Object obj);
}
