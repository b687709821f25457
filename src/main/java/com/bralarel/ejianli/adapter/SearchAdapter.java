package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 好友搜索结果adapter：头像与姓名
 */
public class SearchAdapter extends BaseAdapter {
	private Activity activity;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private BitmapUtils bitmapUtils;

	public SearchAdapter(Activity activity, List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		super();
		this.activity = activity;
		this.friends = friends;
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
	}

	@Override
	public int getCount() {
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_address_list, null);
			holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon_friends_addresslist);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressListInfo.MsgEntity.FriendsEntity friend = friends.get(position);
		bitmapUtils.display(holder.iv_icon, friend.getUser_pic());
		holder.tv_name.setText(friend.getName());
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView iv_icon;
		public TextView tv_name;
	}
}
