/*
 * Lists a project's users so some can be picked as share recipients; each row shows an avatar
 * loaded through BitmapUtils, the name, the title (or a fixed label when the title is null), a
 * check box and a pinyin first-letter header. The check state lives on each user object, not in
 * the views: the check box listener writes it and every bind reads it back, so selections survive
 * row recycling and the caller can read the chosen users from the list it passed in.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.bean.UserOfProject;
import com.bralarel.ejianli.utils.PinYinUtils;
import com.bralarel.ejianli.utils.UserTools;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 联系人adapter
 *
 */
public class SharePeopleAdapter extends BaseAdapter {
	private int[] friendids;

	private Activity activity;
	private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users;
    private BitmapUtils bitmapUtils;
 

	public SharePeopleAdapter(Activity activity,int[] friendids,
			List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users) {
		super();
		this.activity = activity;
		this.friendids = friendids;
		this.users = users;
		// The 0.5f and 6 * 1024 * 1024 (6,291,456 bytes) arguments size the image caches, and
		// ARGB_4444 stores 2 bytes per pixel instead of 4 to lower memory use.
		bitmapUtils = new BitmapUtils(activity, "", 0.5f,
				6 * 1024 * 1024);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
	}

	

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int arg0) {
		return users.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.item_add_group_friend, null);
			holder.iv_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_icon_friends_addresslist);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_friends_addresslist);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type_friends_addresslist);
			holder.tv_item_first_word = (TextView) convertView
					.findViewById(R.id.tv_item_first_word);
			holder.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 首字母逻辑
		
		String fristword = PinYinUtils.getPinYin(users.get(position).getName())
				.substring(0, 1);

		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		
		bitmapUtils.display(holder.iv_icon, users.get(position).getUser_pic());

		holder.tv_name.setText(users.get(position).getName());
		if(users.get(position).getTitle()!=null)
		{
			holder.tv_type.setText(users.get(position).getTitle());
		}else
		{
			holder.tv_type.setText("公司ID");
		}
		
		holder.tv_item_first_word.setText(fristword);
		// A header letter is shown on the first row and wherever the initial differs from the row
		// above, e.g. initials A, A, B show headers on rows 0 and 2 only; only adjacent rows are
		// compared, so the order of the list passed in decides the grouping.
		if (position == 0) {
			holder.tv_item_first_word.setVisibility(View.VISIBLE);
		} else {
			UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = users.get(position - 1);
			String prevword = PinYinUtils.getPinYin(user.getName()).substring(0,
					1);
			if (prevword.equals(fristword)) { // 当前一项与上一项首字母相同那么就不显示当前的首字母
				holder.tv_item_first_word.setVisibility(View.GONE);
			} else {
				holder.tv_item_first_word.setVisibility(View.VISIBLE);
			}
		}
		// The listener is replaced before setChecked below, so setting the box fires this row's
		// listener and not one left from the position the view was recycled from, which would
		// overwrite another user's flag.
		holder.cb_isadd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Checking the logged-in user's own row shows a toast and leaves that
							// user's flag unset.
							if( users.get(position).getUser_id()== UserTools.getUser(activity).getUser_id())
							{
								Toast.makeText(activity, "不能分享给自己", Toast.LENGTH_SHORT).show();
							}else
							{
								users.get(position).setIsChecked(true);
							}
						} else {
							users.get(position).setIsChecked(false);
						}
					}
				});
		
		holder.cb_isadd.setChecked(users.get(position).getIsChecked());
		
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
		public CheckBox cb_isadd;
	}
}
