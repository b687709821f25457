/*
 * Shows the members of a group followed by two action cells. Positions below the member count show
 * the member's avatar and a black name. The position equal to the member count shows the add
 * label, and the next position shows the remove label; both use the title colour and hide the
 * avatar. getItem returns null for the two action cells.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GroupDetailInfo;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 群成员adapter：成员之后是"添加"和"移除"两格(位置 users.size() 与 users.size()+1，由GroupDetail处理点击)
 */
public class GroupDetailAdapter extends BaseAdapter {
	private Activity activity;
	private List<GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity> users;
	private BitmapUtils bitmapUtils;

	public GroupDetailAdapter(Activity activity,
			List<GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity> users) {
		super();
		this.activity = activity;
		this.users = users;
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
	}

	/**
	 * A null list counts as zero members, so only the two action cells are shown.
	 */
	private int userCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public int getCount() {
		// Example: 3 members give a count of 5. Positions 0 to 2 are members, 3 is add and 4 is
		// remove.
		return userCount() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Action positions have no item and return null, so callers must check the position before
		// using the result.
		return position < userCount() ? users.get(position) : null;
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
			convertView = View.inflate(activity, R.layout.item_group_detail, null);
			holder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_group_member);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_group_member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < userCount()) {
			GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity user = users.get(position);
			// Visibility and colour are reset in both branches because a recycled cell may last
			// have been an action cell with a hidden avatar and the title colour.
			holder.civ_head.setVisibility(View.VISIBLE);
			bitmapUtils.display(holder.civ_head, user.getUser_pic());
			holder.tv_name.setText(user.getName());
			holder.tv_name.setTextColor(activity.getResources().getColor(R.color.font_black));
		} else {
			// INVISIBLE instead of GONE keeps the avatar's space in the layout, so the label stays
			// where a member's name would be.
			holder.civ_head.setVisibility(View.INVISIBLE);
			// Only the first position past the members is add; every later position shows the
			// remove label.
			holder.tv_name.setText(position == userCount() ? R.string.base_group_add : R.string.base_group_remove);
			holder.tv_name.setTextColor(activity.getResources().getColor(R.color.base_title_bg));
		}
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView civ_head;
		public TextView tv_name;
	}
}
