/*
 * Search results are shown with AddressListAdapter unchanged; this class only passes the activity
 * and the friend list to the parent.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;

import com.bralarel.ejianli.bean.AddressListInfo;

import java.util.List;

/**
 * 好友搜索结果adapter：与好友列表相同的行（头像与姓名）
 */
public class SearchAdapter extends AddressListAdapter {

	public SearchAdapter(Activity activity, List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		super(activity, friends);
	}
}
