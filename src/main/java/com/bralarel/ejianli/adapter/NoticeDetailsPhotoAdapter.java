/*
 * Shows notice attachment pictures. It starts empty, and addData appends entries and refreshes the
 * view. Each cell loads the mime URL of its entry through the BitmapUtils passed in by the caller,
 * so the caller's loading settings apply here too.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.NoticeDetailsMimes;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知附件图片adapter
 */
public class NoticeDetailsPhotoAdapter extends BaseAdapter {
	private Activity activity;
	private BitmapUtils bitmapUtils;
	/**
	 * The adapter owns this list and it is never null, so getCount needs no guard.
	 */
	private List<NoticeDetailsMimes> mimes = new ArrayList<NoticeDetailsMimes>();

	public NoticeDetailsPhotoAdapter(Activity activity, BitmapUtils bitmapUtils) {
		super();
		this.activity = activity;
		this.bitmapUtils = bitmapUtils;
	}

	public void addData(List<NoticeDetailsMimes> data) {
		// Appends rather than replaces, so adding the same data twice shows each picture twice. A
		// null argument makes addAll throw.
		mimes.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mimes.size();
	}

	@Override
	public Object getItem(int position) {
		return mimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_risk_pohto, null);
			iv = (ImageView) convertView.findViewById(R.id.iv_risk_photo);
			// With a single child view, the ImageView itself serves as the tag instead of a holder
			// object.
			convertView.setTag(iv);
		} else {
			iv = (ImageView) convertView.getTag();
		}
		bitmapUtils.display(iv, mimes.get(position).getMime());
		return convertView;
	}
}
