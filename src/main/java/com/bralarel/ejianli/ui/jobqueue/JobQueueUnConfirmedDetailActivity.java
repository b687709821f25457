/*
 * Shows one work-queue task that is waiting for confirmation and lets the user approve or reject
 * it. onCreate reads the task id from the launching intent, binds the views and listeners, and
 * starts getDatas, which fetches the task by id. On success the JSON in "msg" is parsed into
 * requstResult, and initPage fills the labels and adds thumbnail rows for pictures, videos and
 * recordings. Approve posts at once through confirmTask(null); reject first opens an editor for a
 * reason and posts it from onActivityResult. A successful post returns RESULT_OK and finishes, and
 * requstResult stays null until a load succeeds.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.BasePdfMarkActivity;
import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BaseEditActivity;
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作队列 待确认 详情Activity
 * 
 */
public class JobQueueUnConfirmedDetailActivity extends BaseActivity {
	// 任务名字
	private TextView tv_task_name;
	// 期望完成时间
	private TextView tv_expect_time;
	// 指派人
	private TextView tv_assigner;
	// 任务内容
	private TextView tv_content;
	// CAD 布局
	private LinearLayout ll_cad;
	// CAD 名称
	private TextView tv_cad_name;
	// CAD位标
	private ImageView bm_cad;
	// 计划
	private TextView tv_plan_name;
	// 节点
	private TextView tv_node_name;
	// 项目
	private TextView tv_project_name;
	// 接受人头像
	private CircleImageView civ_executor_icon;
	// 任务执行人
	private TextView tv_executor_name;
	// 任务执行结果
	private TextView tv_result;
	// 图片文件水平滚动布局
	private HorizontalScrollView hsv_pic;
	// 图片文件布局
	private LinearLayout ll_pic_list;

	// 录音滚动布局
	private HorizontalScrollView hsv_luyin;

	// 录音文件布局
	private LinearLayout ll_luyin_list;

	// 视频滚动布局
	private HorizontalScrollView hsv_shipin;

	// 视频文件布局
	private LinearLayout ll_luxiang_list;
	// ===========================数据源===========================================

	private RequstResult requstResult;
	// pic路径
	private List<String> picturePathList = new ArrayList<String>();

	// ===========================工具===========================================
	private BitmapUtils bitmapUtils;
	// 通过按钮（与用户确认按钮）
	private Button bt_adopt;
	// 拒绝按钮
	private Button bt_rejected;
	// 拒绝请求码
	private final int TO_REJECT = 0;
	// ===========================数据来源===========================================

	// 工作任务主键--页面唯一标识
	private String sm_task_id;

	/**
	 * The order of the calls matters: the task id must be read before getDatas builds its URL, and
	 * the views must be bound before listeners are attached or initPage writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_job_queue_unconfirmed_detail);
		fetchIntent();
		// 初始化所有View
		bindViews();
		// 绑定所有监听
		bindListeners();
		// 初始全局变量
		initDatas();
		// 获取数据
		getDatas();
	}

	/**
	 * 接受意图携带的参数列表
	 */
	private void fetchIntent() {
		// If the extra is absent this is null, and the string concatenation in getDatas then
		// produces a URL ending in "/null".
		sm_task_id = getIntent().getStringExtra("sm_task_id");

	}

	/**
	 * 初始化所有View对象
	 */
	private void bindViews() {
		tv_task_name = (TextView) findViewById(R.id.tv_task_name);
		tv_expect_time = (TextView) findViewById(R.id.tv_expect_time);
		tv_assigner = (TextView) findViewById(R.id.tv_assigner);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_cad = (LinearLayout) findViewById(R.id.ll_cad);
		tv_cad_name = (TextView) findViewById(R.id.tv_cad_name);
		bm_cad = (ImageView) findViewById(R.id.bm_cad);
		tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
		tv_node_name = (TextView) findViewById(R.id.tv_node_name);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		civ_executor_icon = (CircleImageView) findViewById(R.id.civ_executor_icon);
		tv_executor_name = (TextView) findViewById(R.id.tv_executor_name);
		tv_result = (TextView) findViewById(R.id.tv_result);
		hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
		ll_pic_list = (LinearLayout) findViewById(R.id.ll_pic_list);
		hsv_luyin = (HorizontalScrollView) findViewById(R.id.hsv_luyin);
		ll_luyin_list = (LinearLayout) findViewById(R.id.ll_luyin_list);
		hsv_shipin = (HorizontalScrollView) findViewById(R.id.hsv_shipin);
		ll_luxiang_list = (LinearLayout) findViewById(R.id.ll_luxiang_list);
		bt_adopt = (Button) findViewById(R.id.bt_adopt);
		bt_rejected = (Button) findViewById(R.id.bt_rejected);
	}

	/**
	 * 初始化一些全局变量
	 */
	private void initDatas() {
		// 初始化标题
		setBaseTitle(getString(R.string.detail));

		// Only the executor avatar in initPage uses this loader, and the same drawable serves as
		// both the loading and the failure placeholder.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.people);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);

	}

	/**
	 * 绑定所有监听
	 */
	private void bindListeners() {

		// 通过按钮
		bt_adopt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null reason makes confirmTask send type "0", which is the approve case.
				confirmTask(null);
			}
		});

		// 拒绝按钮
		bt_rejected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开编辑页
				Intent intent = new Intent(context, BaseEditActivity.class);
				// The editor's result comes back to onActivityResult under TO_REJECT, where the
				// typed reason is read from the "content" extra.
				intent.putExtra("isEditable", true);
				intent.putExtra("title", getString(R.string.reject));
				intent.putExtra("hintText", getString(R.string.reject_reasons));
				startActivityForResult(intent, TO_REJECT);
			}
		});

		// CAD单击事件
		ll_cad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开图纸页面
				Intent intent = new Intent(context, BasePdfMarkActivity.class);
				// The drawing viewer gets the document URL, name, id and the marker id, all taken
				// from requstResult, which only a successful getDatas fills.
				intent.putExtra("url_path", requstResult.document_mime);
				intent.putExtra("pdf_name", requstResult.document_name);
				intent.putExtra("mime_id", requstResult.design_document_id);
				// 图纸的位标ID
				intent.putExtra("mime_mark_id", requstResult.mime_mark_id);
				// 该图纸不能标注
				intent.putExtra("isCanMark", false);
				startActivity(intent);
			}
		});

	}

	/**
	 * 响应Activity页面返回事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the reject editor sends a request, so cancelling the editor
		// changes nothing. If the returned reason is empty, confirmTask sends type "0", the same
		// request as approving.
		if (requestCode == TO_REJECT && resultCode == RESULT_OK) {
			// 拒绝原因
			String rejectReson = data.getStringExtra("content");
			// 请求接口退回
			confirmTask(rejectReson);
		}
	}

	/**
	 * 获取网络数据
	 */
	private void getDatas() {
		// Each handled outcome of the request below leaves this loading state through either
		// loadSuccess or loadNonet.
		loadStart();
		// 创建Http对象
		HttpUtils http = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		// 不使用缓存
		http.configCurrentHttpCacheExpiry(0);
		// 发送请求
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getSmTaskOfNode + "/" + sm_task_id, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 未链接上服务器
				loadNonet();
				// A network failure shows the no-network state, from which onReloadClick can
				// retry.
				ToastUtils.shortgmsg(context, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The response is an envelope: "errcode" holds the status and "msg" holds the
					// task itself as a JSON string. If either key is missing, getString throws,
					// and the catch below handles it.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					UtilLog.e("tag", responseInfo.result);
					// errcode is parsed as an int, so "200" and "0200" both count as success here.
					if (Integer.parseInt(errcode) == 200) {
						loadSuccess();
						// The object is parsed before initPage runs because every field shown on
						// the page is read from it.
						requstResult = JsonUtils.ToGson(msg, RequstResult.class);
						// 初始化界面
						initPage();
					} else {
						// Any other code is passed to the toast helper, and the page falls back to
						// the reload state.
						ToastUtils.shortErrorMsg(context, errcode);
						loadNonet();
					}
				} catch (JSONException e) {
					// A malformed body shows the no-network state so the user can reload.
					e.printStackTrace();
					loadNonet();
				}

			}
		});

	}

	/**
	 * 获取数据之后初始化界面
	 */
	private void initPage() {
		// 任务名
		tv_task_name.setText(requstResult.task_name);
		// 期望完成时间
		tv_expect_time.setText(tv_expect_time.getText() + TimeTools.parseTimeYMDHM(context, requstResult.expect_end_time));
		// 指派人
		tv_assigner.setText(tv_assigner.getText() + requstResult.assign_user_name);
		// 任务内容
		tv_content.setText(requstResult.notes);
		// 计划名
		if (StringUtil.isNullOrEmpty(requstResult.file_name)) {
			tv_plan_name.setVisibility(View.GONE);
		} else {
			// Appending to getText keeps the label text from the layout as a prefix, so the result
			// reads as that label followed by the plan name; an empty name hides the row instead.
			tv_plan_name.setText(tv_plan_name.getText() + requstResult.file_name);
		}

		// 节点名
		if (StringUtil.isNullOrEmpty(requstResult.node_name)) {
			tv_node_name.setVisibility(View.GONE);
		} else {
			tv_node_name.setText(tv_node_name.getText() + requstResult.node_name);
		}

		// 项目名
		if (StringUtil.isNullOrEmpty(requstResult.project_group_name)) {
			tv_project_name.setVisibility(View.GONE);
		} else {
			tv_project_name.setText(tv_project_name.getText() + requstResult.project_group_name);
		}
		// CAD
		if (StringUtil.isNullOrEmpty(requstResult.document_name)) {
			// Hiding the CAD row also removes the only way to reach the drawing viewer from this
			// page.
			ll_cad.setVisibility(View.GONE);
		} else {
			tv_cad_name.setText(tv_cad_name.getText() + requstResult.document_name);
		}

		// 任务接受人头像
		bitmapUtils.display(civ_executor_icon, requstResult.excute_user_pic);
		// 任务执行人
		tv_executor_name.setText(requstResult.excute_user_name);
		// 任务执行结果
		tv_result.setText(requstResult.result);

		// A null or empty list adds no attachment rows. Type 1 is a picture, 2 a video and 3 a
		// recording; any other value is skipped.
		if (requstResult.MobileMimes != null && requstResult.MobileMimes.size() > 0) {

			for (RequstResult.MobileFile file : requstResult.MobileMimes) {
				// 判断类型
				if (1 == file.type) {
					// 当前是图片类型
					addPictureImageView(file.mime);
				} else if (2 == file.type) {
					// 当前是视频类型
					addShipinImageView(file.mime);
				} else if (3 == file.type) {
					// 当前是音频类型
					addYinpinImageView(file.mime);
				}
			}
		}

	}

	/**
	 * 添加一个图片
	 * 
	 * @param path
	 *            图片路径 url路径
	 */
	private void addPictureImageView(String path) {
		// 添加路径到集合中
		picturePathList.add(path);
		// 1.创建一个视图
		View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
		// 2.获取id
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
		ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
		TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		UtilLog.e("tag", "pic的高度" + view.getHeight());
		// The 10 dp right margin is converted to pixels for the screen density and spaces the
		// thumbnails apart in the horizontal row.
		params.rightMargin = Util.dip2px(context, 10);
		// 隐藏下面的标题神马的
		iv_select.setVisibility(View.GONE);
		tv_des.setVisibility(View.GONE);
		if (!StringUtil.isNullOrEmpty(path)) {
			if (path.startsWith("http")) {
				// 是联网路径，下载图片
				iv_isupload.setVisibility(View.VISIBLE);
				// loadImage is not bound to a view, so the listener writes into the captured final
				// iv: a placeholder when loading starts and the bitmap when it completes.
				ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						iv.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						iv.setImageResource(R.drawable.picture_suoluetu);
					}

				});
			} else {// file
					// 是本地的图片
				iv_isupload.setVisibility(View.GONE);
				// 显示本地图片
				ImageLoader.getInstance().displayImage("file://" + path, iv);

			}

		} else {
			// 路径为空
			iv_isupload.setVisibility(View.GONE);
		}

		// The path was added to picturePathList before the child was added here, so the child
		// index used as the tag matches the list position, provided ll_pic_list gets children only
		// from this method. For example, the third picture gets tag 2.
		ll_pic_list.addView(view, params);
		view.setTag(ll_pic_list.getChildCount() - 1);

		// The scroll is posted so that it runs after the new child has been laid out; scrolling at
		// once would use the row's old width and stop short of the new thumbnail.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 当前View显示在最后面
				hsv_pic.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// 启动大图浏览
				Intent intent = new Intent(context, PicFullScreenShowActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<String> list = new ArrayList<String>();
				// The copy is a fresh ArrayList, which can go into the Bundle as Serializable, and
				// it holds every picture added so far so the viewer can page through all of them.
				for (int i = 0; i < picturePathList.size(); i++) {
					list.add(picturePathList.get(i));
				}
				bundle.putSerializable("imgPath", list);
				// 点击的图片在集合中的下标
				int index = (Integer) v.getTag();
				bundle.putInt("startIndex", index);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * The Handler is created while the activity is being constructed, which happens on the main
	 * thread, so the posted scroll runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * 添加视频
	 * 
	 * @param path
	 *            视频凭证
	 */
	private void addShipinImageView(final String path) {
		// Videos reuse the picture item layout but show a fixed video thumbnail; nothing is
		// downloaded until the user taps the item.
		View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
		ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
		TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = Util.dip2px(context, 10);
		iv.setImageResource(R.drawable.suoluetu_luxiang);
		// 设置上传标签
		if (!StringUtil.isNullOrEmpty(path)) {
			if (path.startsWith("http")) {
				// 网络路径
				iv_isupload.setVisibility(View.VISIBLE);
			} else {
				// 本地路径
				iv_isupload.setVisibility(View.GONE);
			}
		} else {
			// 路径为空
			iv_isupload.setVisibility(View.GONE);
		}

		ll_luxiang_list.addView(view, params);
		tv_des.setVisibility(View.GONE);
		// 点击事件
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty path shows a toast instead of launching an intent with no data.
				if (!StringUtil.isNullOrEmpty(path)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (path.startsWith("http")) {
						intent.setDataAndType(Uri.parse(path), "video/*");
					} else {
						intent.setDataAndType(Uri.parse("file://" + path), "video/*");
					}
					// 调用第三方影音播放器播放
					Util.openSanfangIntent(context, intent);
				} else {
					ToastUtils.shortgmsg(context, getString(R.string.current_file_not_exist));
				}
			}
		});
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 当前View显示在最后面
				hsv_shipin.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

			}
		});
		iv_select.setVisibility(View.GONE);
		// The index tag is stored, but the click handler of this item does not read it; the video
		// plays straight from the captured path.
		view.setTag(ll_luxiang_list.getChildCount() - 1);
		iv_select.setVisibility(View.GONE);
	}

	/**
	 * 添加语音
	 * 
	 * @param path
	 *            语音凭证
	 */
	private void addYinpinImageView(final String path) {
		View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
		ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
		TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = Util.dip2px(context, 10);
		// Recordings get a fixed audio thumbnail and the same badge rule as videos: the badge
		// shows only for "http" paths.
		iv.setImageResource(R.drawable.suoluetu_luyin);
		// 设置上传标签
		if (!StringUtil.isNullOrEmpty(path)) {
			if (path.startsWith("http")) {
				// 网络路径
				iv_isupload.setVisibility(View.VISIBLE);
			} else {
				// 本地路径
				iv_isupload.setVisibility(View.GONE);
			}
		} else {
			iv_isupload.setVisibility(View.GONE);
		}
		tv_des.setVisibility(View.GONE);
		ll_luyin_list.addView(view, params);
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 当前View显示在最后面
				hsv_luyin.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

			}
		});
		view.setTag(ll_luyin_list.getChildCount() - 1);
		iv_select.setVisibility(View.GONE);
		// 设置监听
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(path)) {
					ToastUtils.shortgmsg(context, getString(R.string.current_file_not_exist));
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (path.startsWith("http")) {
					// The type is fixed to "audio/MP3" for both remote and local recordings.
					intent.setDataAndType(Uri.parse(path), "audio/MP3");
				} else {
					intent.setDataAndType(Uri.parse("file://" + path), "audio/MP3");

				}
				// 调用第三方影音播放器播放
				Util.openSanfangIntent(context, intent);
			}
		});

	}

	/**
	 * 确认或退回任务，退回原因为空时表示确认
	 * 
	 */
	private void confirmTask(String rejectReson) {
		// The body is built by hand as a JSON map and not sent as form fields, so the server
		// receives application content as one string entity.
		String url = ConstantUtils.SmAffirmNodeTask;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();

		// For example, rejecting with "wrong size" sends {"type":"1","reject_reason":"wrong
		// size","sm_task_id":...}, while approving sends only type "0" and the id. The key order
		// in the JSON is not fixed because the map is a HashMap.
		if (StringUtil.isNullOrEmpty(rejectReson)) {
			// 是确认
			hasMap.put("type", "0");
		} else {
			// 不是确认
			hasMap.put("type", "1");
			hasMap.put("reject_reason", rejectReson);
		}
		hasMap.put("sm_task_id", sm_task_id);
		Gson gson = new Gson();
		try {
			// The UTF-8 encoding keeps non-ASCII reject reasons intact in the request body.
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The progress dialog is dismissed in both callbacks, so it closes whether the post
		// succeeds or fails.
		final Dialog dialog = Util.createProgressDialog(context,"...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				Log.i("affirmNodeTask", responseInfo.result.toString());

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					json.getString("msg");
					// Here errcode is compared as a string, so only the exact text "200" counts as
					// success.
					if (errcode.equals("200")) {
						ToastUtils.shortgmsg(context, getString(R.string.request_success));
						// 页面可能需要刷新
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// On a non-200 code the page stays open, so the user can try again.
						ToastUtils.shortErrorMsg(context, errcode);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// The failure message is logged under the same tag as the success response.
				Log.i("affirmNodeTask", s.toString());
				dialog.dismiss();
				ToastUtils.shortgmsg(context, getString(R.string.net_error));
			}
		});
	}

	/**
	 * 重新刷新加载界面
	 */
	@Override
	public void onReloadClick() {
		// A reload runs the same fetch as onCreate, and on success initPage fills the page again.
		super.onReloadClick();
		getDatas();
	}

	// =====================================自定义类===========================================
	// 网络请求的内容
	private class RequstResult implements Serializable {

		// 任务名称
		public String task_name;
		// 期望完成时间
		public String expect_end_time;
		// 指派人Id
		public String assign_user_id;
		// 指派人名称
		public String assign_user_name;
		// 注释
		public String notes;
		// 计划名
		public String file_name;
		// 节点名
		public String node_name;
		// 项目群名-项目名
		public String project_group_name;
		// 图纸文档Id
		public String design_document_id;
		// 图纸名称
		public String document_name;
		// 图纸文档类型
		public int document_type;
		// 任务执行人ID
		public String excute_user_id;
		// 任务执行人姓名
		public String excute_user_name;
		// 任务执行人头像
		public String excute_user_pic;
		// 是否为终点节点
		public int is_end;
		// 工作流状态
		public int status;

		public String analyze_name;

		public String result;
		public String sm_task_user_id;
		public int excute_type;
		public String users;
		public String leader;
		/**
		 * The marker id and document URL are read only by the CAD click handler, which forwards
		 * them to the drawing viewer.
		 */
		public String mime_mark_id;
		public String document_mime;

		public List<PcFile> PCMimes;
		/**
		 * initPage reads only this list to build the attachment rows.
		 */
		public List<MobileFile> MobileMimes;

		class PcFile implements Serializable {

			public String user_id;
			public String mime_name;
			public String mime;
			public String update_time;

			public String sm_mime_id;
			public String sm_task_user_id;
			public String sm_task_id;

			public int type;
			public String upload_user_name;
			public int species;
		}

		/**
		 * Each entry becomes one thumbnail: type picks the row in initPage, and mime is the path
		 * or URL handed to the matching add method.
		 */
		class MobileFile implements Serializable {

			public String user_id;
			public String mime_name;
			public String mime;
			public String update_time;

			public String sm_mime_id;
			public String sm_task_user_id;
			public String sm_task_id;

			/**
			 * The codes 1, 2 and 3 select picture, video and recording; other values produce no
			 * thumbnail.
			 */
			public int type;
			public String upload_user_name;
			public int species;
		}

	}
}
