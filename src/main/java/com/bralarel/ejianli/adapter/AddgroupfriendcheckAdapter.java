/*
 * Fills a checkable friend list. Each row shows an avatar, a name and a checkbox tied to that
 * friend's isChecked flag, plus a first-letter header that appears only where the letter changes.
 * Rows are recycled through ViewHolder, so each getView call sets every displayed property again.
 * getItemId reads friendids at the same position, so that array must be at least as long as the
 * list.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.utils.PinYinUtils;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 可勾选的好友列表adapter，勾选状态保存在 FriendsEntity 的 isChecked 中
 */
public class AddgroupfriendcheckAdapter extends BaseAdapter {
	/**
	 * Read by getItemId at the same index as friends.
	 */
	private int[] friendids;
	private Activity activity;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private BitmapUtils bitmapUtils;

	public AddgroupfriendcheckAdapter(int[] friendids, Activity activity,
			List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		super();
		this.friendids = friendids;
		this.activity = activity;
		this.friends = friends;
		// The same avatar is shown while loading and when loading fails.
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return friendids[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_add_group_friend, null);
			holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon_friends_addresslist);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
			holder.tv_item_first_word = (TextView) convertView.findViewById(R.id.tv_item_first_word);
			holder.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddressListInfo.MsgEntity.FriendsEntity friend = friends.get(position);
		bitmapUtils.display(holder.iv_icon, friend.getUser_pic());
		holder.tv_name.setText(friend.getName());
		// The type text is hidden in every row.
		holder.tv_type.setVisibility(View.GONE);

		// 首字母：与上一项相同则不显示
		String firstWord = firstWord(friend.getName());
		holder.tv_item_first_word.setText(firstWord);
		// Compares with the previous row's letter, so a header shows on the first row and at each
		// change of letter. Grouping therefore depends on the list being ordered by that letter.
		if (position == 0 || !firstWord.equals(firstWord(friends.get(position - 1).getName()))) {
			holder.tv_item_first_word.setVisibility(View.VISIBLE);
		} else {
			holder.tv_item_first_word.setVisibility(View.GONE);
		}

		// The listener of this position is set before setChecked, so a recycled row does not
		// write its state onto another friend.
		holder.cb_isadd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes directly into the friend object held in the shared list.
				friend.setisChecked(isChecked);
			}
		});
		holder.cb_isadd.setChecked(friend.getisChecked());
		return convertView;
	}

	private static String firstWord(String name) {
		// A null or empty name gives an empty letter, which matches other empty letters in the
		// header check.
		if (name == null || name.length() == 0) {
			return "";
		}
		String pinyin = PinYinUtils.getPinYin(name);
		// The header letter is the first character of the pinyin, in upper case.
		return pinyin == null || pinyin.length() == 0 ? "" : pinyin.substring(0, 1).toUpperCase();
	}

	/**
	 * Holds the row's child views; it is stored as the row's tag so a recycled row skips the
	 * lookups.
	 */
	static class ViewHolder {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
		public CheckBox cb_isadd;
	}
}
