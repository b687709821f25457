package com.bralarel.ejianli.base.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ScheduleInfo;
import com.bralarel.ejianli.bean.ScheduleInfo.MsgEntity.ScheduleEntity.FilesEntity;
import com.bralarel.ejianli.bean.ScheduleInfo.MsgEntity.ScheduleEntity.ReplyFilesEntity;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SchedulesPDF extends Activity {

	@ViewInject(R.id.iv_back_main)
	private ImageView iv_back_main;
	@ViewInject(R.id.iv_title_project)
	private ImageView iv_title_project;
	@ViewInject(R.id.tv_title)
	private TextView title;
	@ViewInject(R.id.gv_risk_photo)
	private GridView gv_risk_photo;

	private ScheduleInfo scheduleInfo;
	private List<FilesEntity> files;
	private List<ReplyFilesEntity> replyfiles;
	private PhotoAdapter photoAdapter;
	private ReplyPhotoAdapter replyPhotoAdapter;
	private String json;
	private BitmapUtils bitmapUtils;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedules_pdf);
		ViewUtils.inject(this, this);
		// Must run before the type check: type is set only by getData, and a missing "type" extra
		// leaves it null so type.equals throws.
		getData();
		title.setText("相关图片");
		iv_title_project.setVisibility(View.INVISIBLE);
		iv_back_main.setVisibility(View.VISIBLE);
		iv_back_main.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityCollector.finishAll();
			}
		});
		// Any type other than "mine" or "reply" sets no adapter, leaving the grid blank.
		if (type.equals("mine")) {
			photoAdapter = new PhotoAdapter();
			gv_risk_photo.setAdapter(photoAdapter);
			gv_risk_photo.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Grid positions match the indexes of the filtered files list, since
					// PhotoAdapter draws that same list.
					String url = files.get(position).getMime();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The getMime value becomes an ACTION_VIEW URI. With no app to handle it,
					// a toast says so.
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					Util.openSanfangIntent(SchedulesPDF.this, intent);
				}
			});
		} else if (type.equals("reply")) {
			replyPhotoAdapter = new ReplyPhotoAdapter();
			gv_risk_photo.setAdapter(replyPhotoAdapter);
			gv_risk_photo.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads replyfiles, the list ReplyPhotoAdapter draws, so the position lines up
					// with the tapped cell.
					String url = replyfiles.get(position).getMime();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					Util.openSanfangIntent(SchedulesPDF.this, intent);
				}
			});
		}
	}

	/**
	 * Filtering happens in place on the lists held by scheduleInfo, so files and replyfiles and
	 * the parsed object share the same trimmed lists.
	 */
	private void getData() {
		Intent intent = getIntent();
		json = intent.getStringExtra("jsoninfo");
		type = intent.getStringExtra("type");
		Log.i("json", json.toString());
		scheduleInfo = JsonUtils.ToGson(json, ScheduleInfo.class);
		// A null list leaves its field null; the adapter for that list would then throw on size()
		// when the grid asks for its count.
		if (scheduleInfo.getMsg().getSchedule().getFiles() != null) {
			files = scheduleInfo.getMsg().getSchedule().getFiles();
			for (int i = 0; i < files.size(); i++) {
				// Stepping i back after a removal re-examines the entry that moved into slot i.
				// For types [5,5,3]: i=2 removes 3, i becomes 1, then 2 equals the new size, so
				// the loop ends with [5,5].
				if (files.get(i).getType() != 5) {
					files.remove(i);
					i = i - 1;
				}
			}
		}
		if (scheduleInfo.getMsg().getSchedule().getReplyFiles() != null) {
			replyfiles = scheduleInfo.getMsg().getSchedule().getReplyFiles();
			for (int i = 0; i < replyfiles.size(); i++) {
				if (replyfiles.get(i).getType() != 5) {
					replyfiles.remove(i);
					i = i - 1;
				}
			}
		}

	}

	/**
	 * Kept in each cell's tag so reused cells get their ImageView without another findViewById.
	 */
	static class ViewHolder {
		public ImageView imageview;
	}

	class ReplyPhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {// 有多少条目
			return replyfiles.size();
		}

		@Override
		public Object getItem(int position) {
			return replyfiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is always 0; nothing shown reads it.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Only a new cell is inflated and tagged. A recycled convertView already holds its
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_risk_pohto, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.iv_risk_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each call replaces bitmapUtils with a fresh instance. The failed-load image is
			// configured before display, so this cell falls back to the pdf drawable.
			bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.pdf);
			bitmapUtils.display(holder.imageview, replyfiles.get(position).getMime());
			return convertView;
		}

	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {// 有多少条目
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_risk_pohto, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.iv_risk_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.pdf);
			bitmapUtils.display(holder.imageview, files.get(position).getMime());
			return convertView;
		}

	}

}
