/*
 * Shows a grid of PDF tiles built from parallel Intent lists of URLs, names, file ids and signing
 * flags, all read by the same position. Tapping a tile whose flag is false hands the URL to any
 * app that can view it. A true flag offers a choice between viewing the URL and downloading it
 * into the app folder on external storage, then opening the copy in MuPDFActivity. When
 * MuPDFActivity returns RESULT_OK, this screen passes its path and the file id of the last tapped
 * tile back to its own caller and closes, with the fileId field carrying that id across the round
 * trip.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilVar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BasePdfSignListActivity extends BaseActivity {

	/**
	 * Request code for MuPDFActivity, checked again in onActivityResult.
	 */
	private final int TO_PDF = 0;
	private GridView gv;
	private String downPath;
	/**
	 * Id of the most recently tapped tile, set on every tap so onActivityResult can report which
	 * file was opened.
	 */
	private String fileId;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	private ArrayList<String> fileIdList;
	private ArrayList<Boolean> isSingList;
	private Dialog selectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewTitle(R.layout.base_img_show);
		fetchIntent();
		bindViews();
		initDatas();
	}

	private void fetchIntent() {

		Intent intent = getIntent();
		urlList = intent.getStringArrayListExtra("urlList");
		nameList = intent.getStringArrayListExtra("nameList");
		fileIdList = intent.getStringArrayListExtra("fileIdList");
		isSingList = (ArrayList<Boolean>) intent.getSerializableExtra("isSingList");
	}

	private void bindViews() {
		gv = (GridView) findViewById(R.id.gv_base_img_show);
	}

	private void initDatas() {
		// Without names, each URL gets the same fixed default name, so nameList.get(position) has
		// an entry for every tile.
		if (nameList == null || nameList.size() == 0) {
			if (nameList == null) {
				nameList = new ArrayList<String>();
			}
			for (int i = 0; i < urlList.size(); i++) {
				nameList.add("未命名.pdf");
			}
		}
		WindowManager wm = this.getWindowManager();
		// The screen width goes into UtilVar before the adapter is created, because MyAdapter
		// sizes its cells from it.
		UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
		UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();
		setBaseTitle("pdf展示");
		gv.setAdapter(new MyAdapter(BasePdfSignListActivity.this.context, urlList));

		// Download folder under external storage, created here so later downloads have a directory
		// to write into.
		downPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bralarel/file/";
		File file = new File(downPath);
		Util.mkDirs(file.getAbsolutePath());

	}

	/**
	 * Returns the canonical path of name inside downPath, or null when it would fall outside. For
	 * a folder /x/file, "a.pdf" gives /x/file/a.pdf, while "../a.pdf" resolves to /x/a.pdf and
	 * fails the prefix test. Requiring the trailing separator also rejects the folder itself and
	 * siblings such as /x/file2. A null name becomes the text "null".
	 */
	private String resolveDownloadPath(String name) {
		try {
			File base = new File(downPath).getCanonicalFile();
			File target = new File(base, String.valueOf(name)).getCanonicalFile();
			if (target.getPath().startsWith(base.getPath() + File.separator)) {
				return target.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Row adapter for the open-mode dialog, showing each string in one TextView and keeping a
	 * ViewHolder in the row tag.
	 */
	class TypeAdapter extends BaseListAdapter<String> {

		public TypeAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.base_item_tv, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv.setText(list.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

	class MyAdapter extends BaseListAdapter<String> {

		ViewHolder viewHolder = null;
		BitmapUtils bitmapUtils;
		public MyAdapter(Context context, List<String> list) {
			super(context, list);
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.history_pdf);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_pdf);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_iv, null);
				// Cells are about a third of the screen wide: on a 1080-pixel screen the width is
				// 360 minus Util.dip2px(context, 10) and the height is 360 plus
				// Util.dip2px(context, 20).
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(UtilVar.screenWidth / 3 - Util.dip2px(context, 10), UtilVar.screenWidth / 3 + Util.dip2px(context, 20));
				convertView.setLayoutParams(params);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_base);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.base_file_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String url = list.get(position);
			viewHolder.iv.setTag(position);
			final String fileName = nameList.get(position);
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in the field rather than only captured here, because onActivityResult
					// runs later and needs the id of this tile.
					fileId = fileIdList.get(position);

					boolean isSign = isSingList.get(position);
					if (isSign) {
						List<String> list = new ArrayList<String>();
						list.add("在线浏览");
						list.add("下载并打开");
						selectDialog = Util.createSelectDialog(context, "选择打开方式", new TypeAdapter(context, list), new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
								selectDialog.dismiss();
								// The first dialog row opens the URL with ACTION_VIEW; the other
								// row downloads.
								if (postion == 0) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									final String savePath = resolveDownloadPath(fileName);
									if (savePath == null) {
										// A name rejected by resolveDownloadPath stops here,
										// before any dialog or request starts.
										Toast.makeText(context, "下载失败", 2000).show();
										return;
									}
									final Dialog downDialog = Util.createProgressDialog(context, "正在下载...");

									downDialog.show();

									HttpUtils httpUtils = new HttpUtils();

									File file = new File(savePath);
									if (file.exists()) {
										// Any earlier copy is removed so the file at savePath
										// comes from this download.
										file.delete();
									}
									httpUtils.download(url, savePath, true, false, new RequestCallBack<File>() {
										@Override
										public void onFailure(HttpException arg0, String arg1) {
											downDialog.dismiss();

											Toast.makeText(context, "下载失败", 2000).show();
										}

										@Override
										public void onSuccess(ResponseInfo<File> arg0) {
											downDialog.dismiss();

											// The downloaded copy opens in MuPDFActivity for a
											// result, which onActivityResult turns into this
											// screen's own result.
											Intent intent = new Intent(context, MuPDFActivity.class);
											intent.putExtra("path", savePath);
											startActivityForResult(intent, TO_PDF);
										}
									});
								}
							}
						});
						selectDialog.show();
					} else {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv_name;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_PDF && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			// Only RESULT_OK from the TO_PDF request is forwarded; any other result leaves this
			// screen open.
			intent.putExtra("path", data.getStringExtra("path"));
			intent.putExtra("fileId", fileId);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
