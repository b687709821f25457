/*
 * Shows a grid of files passed in by intent as a URL list with an optional parallel name list, and
 * opens a file when its cell is tapped. An integer type code from the intent picks the screen
 * title and, inside MyAdapter, both the cell icon and the tap action. onCreate reads the extras,
 * binds the grid, then initDatas pairs URLs with names into MyFile entries and attaches the
 * adapter. Images go to a full-screen pager, video and audio to a system VIEW intent, PDFs and
 * templates to in-app screens, and word, excel and CAD files are downloaded first and then handed
 * to an outside app. Each successful download path is kept in downPathList so onDestroy can delete
 * those files.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseShowFileListActivity extends BaseActivity {

	private GridView gv;
	/**
	 * Going by the titles set in initDatas: 0 picture, 1 video, 2 audio, 3 word, 4 pdf, 5 excel, 6
	 * template, 7 CAD; it stays -1 when the extra is absent, which falls to the default branches.
	 */
	private int type = -1;//判断是图片/视频/音频等
	private boolean isSign = false;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	/**
	 * Backing list for MyAdapter, one entry per urlList item in the same order.
	 */
	private List<MyFile> fileList = new ArrayList<MyFile>();
	private Dialog selectDialog;
	private final int TO_PDF = 0;
	/**
	 * Directory created under external storage in initDatas; the download click handler uses its
	 * own local downPath under UtilVar.FILE_PARENT_PATH, not this field.
	 */
	private String downPath;
	private ProgressDialog progressDialog;
	/**
	 * Paths of files downloaded successfully by the click handler, deleted again in onDestroy.
	 */
	private List<String> downPathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitle(R.layout.base_img_show);
		// Must run before initDatas, which reads type and urlList; bindViews must also precede it
		// because initDatas sets the grid's adapter.
		fetchIntent();
		bindViews();
		initDatas();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		this.type = intent.getIntExtra("type", -1);
		// urlList has to be present, since initDatas calls size() on it without a null check.
		this.urlList = intent.getStringArrayListExtra("urlList");
		this.nameList = intent.getStringArrayListExtra("nameList");
		this.isSign = intent.getBooleanExtra("isSign", false);
	}

	private void bindViews() {
		gv = (GridView) findViewById(R.id.gv_base_img_show);
	}

	private void initDatas() {
		WindowManager wm = this.getWindowManager();
		// Stored in shared static fields because MyAdapter sizes every cell from
		// UtilVar.screenWidth, so this has to happen before the adapter is attached.
		UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
		UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();
		switch (type) {
		case 0:
			setBaseTitle(getString(R.string.picture_show));
			break;
		case 1:
			setBaseTitle(getString(R.string.vidio_show));
			break;
		case 2:
			setBaseTitle(getString(R.string.audio_show));
			break;
		case 3:
			setBaseTitle(getString(R.string.word_show));
			break;
		case 4:
			setBaseTitle(getString(R.string.pdf_show));
			break;
		case 5:
			setBaseTitle(getString(R.string.excel_show));
			break;
		case 6:
			setBaseTitle(getString(R.string.template_show));
			break;
		case 7:
			setBaseTitle(getString(R.string.cad_show));
			break;
		default:
			break;
		}
		// Entries are paired by index: a null or empty nameList leaves every name null, which
		// hides the label, while a non-empty nameList shorter than urlList makes get(i) throw.
		for (int i = 0, size = urlList.size(); i < size; i++) {
			MyFile myFile = new MyFile();
			myFile.url = urlList.get(i);
			if (nameList != null && nameList.size() > 0) {
				myFile.name = nameList.get(i);
			}
			fileList.add(myFile);
		}
		gv.setAdapter(new MyAdapter(context, fileList));
		downPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/bralarel/file/";
		File file = new File(downPath);
		Util.mkDirs(file.getAbsolutePath());
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("...");
	}

	/**
	 * Grid adapter for fileList; the type code fixes the placeholder icon in the constructor and
	 * the icon and tap action in getItemView.
	 */
	class MyAdapter extends BaseListAdapter<MyFile> {
		/**
		 * A single holder field, reassigned on every getItemView call before use; the click
		 * listener captures the local path, fileName and position rather than this holder.
		 */
		ViewHolder viewHolder = null;
		BitmapUtils bitmapUtils;

		public MyAdapter(Context context, List<MyFile> list) {
			super(context, list);
			// Only type 0 actually loads through bitmapUtils, so only the picture case also sets a
			// failure image; the other placeholders are set but the cells show static icons.
			bitmapUtils = new BitmapUtils(context);
			switch (type) {
			case 0:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
				// 加载图片失败
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
				break;
			case 1:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_wav);
				break;
			case 2:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_mp3);
				break;
			case 3:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_doc);
				break;
			case 4:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_pdf);
				break;
			case 5:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_xls);
				break;
			case 6:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_html);
				break;
			case 7://DWG
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_cad);
				break;
			default:
				break;
			}
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_iv, null);
				// Four cells per row: width is a quarter screen minus 10 dp and height is (quarter
				// screen plus 20 dp) times 4/3. For example, with a 1080 px screen and Util.dip2px
				// returning 30 and 60, the cell is 270 - 30 = 240 px wide and (270 + 60) * 4 / 3 =
				// 440 px tall.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						UtilVar.screenWidth / 4 - Util.dip2px(context, 10),
						(UtilVar.screenWidth / 4 + Util.dip2px(context, 20))
								* 4 / 3);
				convertView.setLayoutParams(layoutParams);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv_base);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.base_file_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyFile file = list.get(position);
			viewHolder.iv.setTag(Integer.valueOf(position));
			final String path = file.url;
			final String fileName = file.name;
			// INVISIBLE rather than GONE keeps the label's space, so cells with and without names
			// keep the same layout.
			if(StringUtil.isNullOrEmpty(fileName)){
				viewHolder.tv_name.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				viewHolder.tv_name.setText(fileName);				
			}
			switch (type) {
			case 0:
				if (path.startsWith("http")) {
					bitmapUtils.display(viewHolder.iv, path);
				} else {
					ImageLoader.getInstance().displayImage("file://" + path,
							viewHolder.iv);
				}
				break;
			case 1:
				viewHolder.iv.setImageResource(R.drawable.history_wav);
				break;
			case 2:
				viewHolder.iv.setImageResource(R.drawable.history_mp3);
				break;
			case 3:
				viewHolder.iv.setImageResource(R.drawable.history_doc);
				break;
			case 4:
				viewHolder.iv.setImageResource(R.drawable.history_pdf);
				break;
			case 5:
				viewHolder.iv.setImageResource(R.drawable.history_xls);
				break;
			case 6:
				viewHolder.iv.setImageResource(R.drawable.history_html);
				break;
			case 7:
				viewHolder.iv.setImageResource(R.drawable.history_cad);
				break;
			default:
				break;
			}
			// A new listener is attached on every bind so that recycled views open the row now
			// shown and not the one they were first created for.
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 0) {
						Intent imgintent = new Intent(context,
								PicFullScreenShowActivity.class);
						Bundle imgBundle = new Bundle();
						// Passes the whole URL list plus the tapped index, so the full-screen
						// viewer starts at that picture and can move to the others.
						imgBundle.putSerializable("imgPath", urlList);
						imgBundle.putInt("startIndex", position);
						UtilLog.e("tag", "点击的位置" + position);
						imgintent.putExtras(imgBundle);
						startActivity(imgintent);
					} else if (type == 1) {
						Intent intent = new Intent(
								"android.intent.action.VIEW");
						intent.setDataAndType(Uri.parse(path), "video/*");
						startActivity(intent);
					} else if (type == 2) {
						Intent intent = new Intent(
								"android.intent.action.VIEW");
						intent.setDataAndType(Uri.parse(path), "audio/MP3");
						startActivity(intent);
					} else if (type == 3
							|| type == 5
							|| type == 7) {// word/excel/dwg 先下载再打开
						// Download-then-open flow: ensure the parent folder, delete any old copy
						// at the target, show a progress dialog, download, then on success record
						// the path and open it with the MIME type for its type code.
						HttpUtils httpUtils = new HttpUtils();
						File parentFile = new File(UtilVar.FILE_PARENT_PATH);
						Util.mkDirs(parentFile.getAbsolutePath());// 创建路径
						// The local name comes from StringUtil.getHtmlName(path), so URLs that
						// yield the same name share one target file, and any earlier copy is
						// deleted before the new download.
						final String downPath = UtilVar.FILE_PARENT_PATH
								+ "/" + StringUtil.getHtmlName(path);// 下载文件的路径
						File downFile = new File(downPath);
						if (downFile.exists())
							downFile.delete();
						final Dialog dialog = Util.createProgressDialog(
								context, "...");
						dialog.show();
						httpUtils.download(path, downPath, true, false,
								new RequestCallBack<File>() {

									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {

									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// On failure the dialog closes and a network error toast
										// appears; nothing is added to downPathList, so there is
										// nothing for onDestroy to remove.
										dialog.dismiss();
										ToastUtils.shortgmsg(
												context,
												context.getResources()
														.getString(
																R.string.net_error));
									}

									@Override
									public void onSuccess(
											ResponseInfo<File> responseInfo) {
										// The path is recorded before the file is opened, so
										// onDestroy deletes it whether or not an outside app can
										// open it.
										downPathList.add(downPath);
										UtilLog.e("tag", "当前下载的path"
												+ downPath);
										dialog.dismiss();
										if (type == 3) {// word
											Intent intent = new Intent(
													"android.intent.action.VIEW");
											intent.addCategory("android.intent.category.DEFAULT");
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Uri uri = Uri.fromFile(new File(
													downPath));
											intent.setDataAndType(uri,
													"application/msword");
											Util.openSanfangIntent(context,
												intent);
										} else if (type == 5) {// excel
											Intent intent = new Intent(
													"android.intent.action.VIEW");
											intent.addCategory("android.intent.category.DEFAULT");
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Uri uri = Uri.fromFile(new File(
													downPath));
											intent.setDataAndType(uri,
													"application/vnd.ms-excel");
											Util.openSanfangIntent(context,
												intent);
										} else if (type == 7) {// dwg
											Intent intent = new Intent(
													"android.intent.action.VIEW");
											intent.addCategory("android.intent.category.DEFAULT");
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Uri uri = Uri.fromFile(new File(
													downPath));
											intent.setDataAndType(uri,
													"application/x-autocad");
											Util.openSanfangIntent(context,
												intent);
										}

									}
								});
						
					} else if (type == 4) {
						// PDFs are not downloaded here; the URL and display name go to
						// BasePDFActivity as they are.
						Intent intent = new Intent(context,
								BasePDFActivity.class);
						intent.putExtra("url_path", path);
						intent.putExtra("pdf_name", fileName);
						startActivity(intent);
					} else if (type == 6) {
						// Templates open in BaseShowWebViewActivity, which reads these "url" and
						// "title" extras.
						Intent intent = new Intent(context,
								BaseShowWebViewActivity.class);
						intent.putExtra("url", path);
						intent.putExtra("title",
								getString(R.string.browse_web));
						startActivity(intent);
					} else {
						// Fallback for any type code outside 0–7, including -1: the raw path is
						// given to a generic VIEW intent.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(path);
						intent.setData(content_url);
						Util.openSanfangIntent(context, intent);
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

	/**
	 * One grid entry: url is always set from urlList, and name may stay null when no names were
	 * passed.
	 */
	class MyFile implements Serializable {
		String url;
		String name;
	}

	/**
	 * Plain text-row adapter that recycles views through a ViewHolder tag, showing each string as
	 * it is.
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
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_base_item_tv);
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

	/**
	 * Removes every file this screen downloaded, so files handed to outside apps do not stay on
	 * storage after the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 删除下载的文件
		if (downPathList != null && downPathList.size() > 0) {
			for (String string : downPathList) {
				File file = new File(string);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
