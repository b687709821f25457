/*
 * Feeds a ListView from the groups held in a MyGroupList response; each row shows one group's name
 * and an icon that opens GroupDetail for that group. The constructor pulls the groups list out
 * once, and every adapter callback reads that same list, so it must be non-null before the adapter
 * is attached.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.addresslist.GroupDetail;
import com.bralarel.ejianli.bean.MyGroupList;
import com.easemob.chat.EMGroup;

import java.util.List;

/**
 * 群组列表adapter
 *
 */
public class MyGroupListAdapter extends BaseAdapter {

	private Activity activity;
	private MyGroupList mygrouplist;
	private List<EMGroup> value; 
	/**
	 * Public and read by index in getView and in the click handler, so rows and clicks always use
	 * its current contents; after changing it, notifyDataSetChanged is needed to refresh the list.
	 */
	public List<MyGroupList.MsgEntity.GroupsEntity> mygroup;

	public MyGroupListAdapter(Activity activity, MyGroupList mygrouplist) {
		super();
		this.activity = activity;
		this.mygrouplist = mygrouplist;
		this.mygroup=mygrouplist.getMsg().getGroups();

	}



	@Override
	public int getCount() {
		return mygroup.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mygroup.get(arg0);		
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(activity, R.layout.item_group_list, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_group_name);
			holder.iv_change_grouplist = (ImageView) view.findViewById(R.id.iv_change_group_list);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_name.setText(mygroup.get(position).getGroup_name());
		
		// A new listener is set on each bind and replaces any listener left from a recycled row,
		// so a click always uses this row's position; the group id is sent as text under the key
		// group_id.
		holder.iv_change_grouplist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,GroupDetail.class);
				intent.putExtra("group_id",  ""+mygroup.get(position).getGroup_id());
				activity.startActivity(intent);
				
			}
		});
		return view;
	}

	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_change_grouplist;
		
	}

}
