/*
 * Reads the user record saved under the "userinfo" key, parses it into NewUserInfo and returns its
 * user, authorization or unit section. Each getter parses the stored JSON afresh and overwrites
 * the static fields, so they hold only the latest parse.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;

import com.bralarel.ejianli.bean.NewUserInfo;

public class UserTools {
	private Context context;
	private static NewUserInfo userinfo;
	private static NewUserInfo.MsgEntity.UserEntity user;
	private static NewUserInfo.MsgEntity.AuthorityEntry authorityEntry;
	private static NewUserInfo.MsgEntity.UnitEntity unit;

	public UserTools(Context context) {
		super();
		this.context = context;
	}
	
	public static NewUserInfo.MsgEntity.UserEntity getUser(Context context) {
		String userStr = SpUtils.getInstance(context).get("userinfo", null);
		userinfo = JsonUtils.ToGson(userStr, NewUserInfo.class);
		// The returned value comes from this parse; no earlier result is reused.
		user = userinfo.getMsg().getUser();
		return user;
	}
	public static NewUserInfo.MsgEntity.AuthorityEntry getAuthorityEntry(Context context) {
		String userStr = SpUtils.getInstance(context).get("userinfo", null);
		userinfo = JsonUtils.ToGson(userStr, NewUserInfo.class);
		authorityEntry = userinfo.getMsg().getAuthorization();
		return authorityEntry;
	}
	public static NewUserInfo.MsgEntity.UnitEntity getUnit(Context context) {
		String userStr = SpUtils.getInstance(context).get("userinfo", null);
		userinfo = JsonUtils.ToGson(userStr, NewUserInfo.class);
		unit = userinfo.getMsg().getUnit();
		return unit;
	}
}
