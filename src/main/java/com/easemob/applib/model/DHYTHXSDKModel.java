/*
 * Returns the logged-in chat user name by reading the localuserid key from SpUtils for the Context
 * given at construction, or null if that key is unset.
 */
package com.easemob.applib.model;

import android.content.Context;

import com.bralarel.ejianli.utils.SpUtils;

/**
 * 环信SDK的应用数据模型：当前环信登录用户名
 */
public class DHYTHXSDKModel {

    private Context context;

    public DHYTHXSDKModel(Context context) {
        this.context = context;
    }

    /**
     * 当前环信登录用户名，即登录时保存的 "localuserid"
     */
    public String getCurrentUsernName() {
        return SpUtils.getInstance(context).get("localuserid", null);
    }
}
