/*
 * A group list adapter that adds nothing to MyGroupListAdapter; it only passes the activity and
 * the group list to the parent constructor.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;

import com.bralarel.ejianli.bean.MyGroupList;

/**
 * 群组列表adapter (the same list as MyGroupListAdapter)
 */
public class GroupListAdapter extends MyGroupListAdapter {

	public GroupListAdapter(Activity activity, MyGroupList mygrouplist) {
		super(activity, mygrouplist);
	}
}
