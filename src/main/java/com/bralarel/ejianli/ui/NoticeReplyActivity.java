/*
 * Lets the user answer a notice: it shows the notice's details from the launching Intent, collects
 * photos from the gallery or camera (optionally passed through a marking screen first), gets a
 * signature image, and posts everything as one multipart request. Photos are tracked in two
 * places: upLoadFilePathList holds the paths that get uploaded, and pictureFileList mirrors the
 * thumbnails in ll_inform_img_list index for index. picPath holds the signature file, either
 * downloaded from the server or returned by the drawing screen, and sendNotice refuses to send
 * while it is empty. Setup order matters because bindViews reads informType, which fetchIntent
 * sets. The nested adapter renders a reply list, grouping each reply's attachments by type code
 * into clickable links.
 */
package com.bralarel.ejianli.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.InformDetailsResult;
import com.bralarel.ejianli.bean.ReplyFile;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReplyActivity extends BaseActivity {
	
	/**
	 * Request codes that onActivityResult dispatches on: gallery pick, camera capture, marking a
	 * picture and drawing a signature.
	 */
	private static final int TO_XIANGCE = 0;
	private static final int TO_ZHAOXIANGJI = 1;
	private static final int TO_MARK_PIC = 5;
	
	private static final int TO_SIGN = 6;
	private EditText edt_zhenggai_content;
	private EditText edt_work_content;
	private TextView tv_reply_time;
	private TextView tv_num_ziliao;
	private EditText edt_notice_num;
	private TextView tv_group_name;
	private EditText edt_detail_content;
	private LinearLayout ll_reply_time;
	private TextView tv_reply_company;
	private String unit_name;
	private String project_group_name;
	private ImageView iv_sign;
	private ImageView iv_sign_icon;
	private LinearLayout ll_inform_img_list;
	private ImageView iv_inform_add_img;
	/**
	 * Output file handed to the camera. It is saved and restored with the instance state so the
	 * result can still find the file if the activity is recreated while the camera is open.
	 */
	private String curentZhaoxianjiPicPath;
	/**
	 * Paths sent under the "imgs" part. An entry is added only after the user answers the mark
	 * dialog, and removed when its thumbnail is deleted.
	 */
	private List<String> upLoadFilePathList;
	private HorizontalScrollView hsv_img_list;
	private String notice_id;
	private TextView tv_unit_name;
	private EditText edt_notice_num_2;
	private EditText edt_work_project;
	private LinearLayout ll_reply_work_1;
	private LinearLayout ll_jianli;
	/**
	 * One File per thumbnail in ll_inform_img_list, in the same order; each thumbnail's tag is its
	 * index here.
	 */
	private List<File> pictureFileList;
	private String content;
	/**
	 * Read with a default of 0. bindViews only changes the layout for 1, 2 and 3, so any other
	 * value keeps the layout's own visibilities.
	 */
	private int informType;
	private TextView tv_jianli;
	private TextView tv_zanting;
	private TextView tv_lianxi;
	private TextView tv_xiangxi_des;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so a camera result arriving after recreation still knows
		// which file to check.
		if (savedInstanceState != null) {
			curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
		}
		setViewTitleAndLoad(R.layout.notice_reply_zhenggai);
		// Created before any view or callback can touch them; addPictureImageView and sendNotice
		// assume they are non-null.
		upLoadFilePathList = new ArrayList<String>();
		signFile = new ArrayList<>();
		pictureFileList = new ArrayList<>();
		ActivityCollector.addActivity(this);
		// fetchIntent must run first: bindViews branches on informType, and initDatas fills the
		// views from the extras.
		fetchIntent();//接受数据
		bindViews();
		initDatas();
		bindListeners();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
	}

	private String reply_time;
	private String ziliao_num;
	/**
	 * Any missing string extra stays null. A null reply_time hides its row in initDatas, and a
	 * null notice_id leaves that parameter out of the request.
	 */
	private void fetchIntent() {
		Intent intent = getIntent();
		reply_time = intent.getStringExtra("reply_time");
		ziliao_num = intent.getStringExtra("ziliao_num");
		notice_id = intent.getStringExtra("notice_id");
		unit_name = intent.getStringExtra("name");
		content = intent.getStringExtra("content");
		project_group_name = intent.getStringExtra("project_group_name");
		informType = intent.getIntExtra("informType", 0);
		Log.i("tag", reply_time+" __"+ziliao_num+" __"+notice_id+" __"+unit_name+" __"+2);
	}

	

	private void bindViews() {
		tv_xiangxi_des = (TextView) findViewById(R.id.tv_xiangxi_des);
		edt_notice_num_2 = (EditText) findViewById(R.id.edt_notice_num_2);
		edt_work_project = (EditText) findViewById(R.id.edt_work_project);
		ll_reply_work_1 = (LinearLayout) findViewById(R.id.ll_reply_work_1);
		ll_jianli = (LinearLayout) findViewById(R.id.ll_jianli);
		tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
		edt_detail_content = (EditText) findViewById(R.id.edt_detail_content);
		edt_notice_num = (EditText) findViewById(R.id.edt_notice_num);
		edt_work_content = (EditText) findViewById(R.id.edt_work_content);
		edt_zhenggai_content = (EditText) findViewById(R.id.edt_zhenggai_content);
		tv_reply_time = (TextView) findViewById(R.id.tv_reply_time);
		tv_num_ziliao = (TextView) findViewById(R.id.tv_num_ziliao);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_reply_company = (TextView) findViewById(R.id.tv_reply_company);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		iv_sign_icon = (ImageView) findViewById(R.id.iv_sign_icon);
		ll_inform_img_list = (LinearLayout) findViewById(R.id.ll_inform_img_list);
		hsv_img_list = (HorizontalScrollView) findViewById(R.id.hsv_img_list);
		iv_inform_add_img = (ImageView) findViewById(R.id.iv_inform_add_img);
		ll_reply_time = (LinearLayout) findViewById(R.id.ll_reply_time);
		tv_jianli = (TextView) findViewById(R.id.tv_2);
		tv_zanting = (TextView) findViewById(R.id.tv_3);
		tv_lianxi = (TextView) findViewById(R.id.tv_4);
		
		// Type 2 shows the tv_2 label and the ll_jianli block; type 1 shows the same block with
		// the tv_4 label instead; type 3 hides both and shows ll_reply_work_1 with the detail
		// description.
		if (informType == 2) {
			tv_jianli.setVisibility(View.VISIBLE);
			ll_jianli.setVisibility(View.VISIBLE);
			ll_reply_work_1.setVisibility(View.GONE);
			tv_lianxi.setVisibility(View.GONE);
		} else if (informType == 1) {
			tv_jianli.setVisibility(View.GONE);
			ll_jianli.setVisibility(View.VISIBLE);
			ll_reply_work_1.setVisibility(View.GONE);
			tv_lianxi.setVisibility(View.VISIBLE);
		}else if (informType == 3) {
			tv_jianli.setVisibility(View.GONE);
			ll_jianli.setVisibility(View.GONE);
			tv_xiangxi_des.setVisibility(View.VISIBLE);
			tv_lianxi.setVisibility(View.GONE);
			ll_reply_work_1.setVisibility(View.VISIBLE);
			tv_xiangxi_des.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		iv_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getSignature();
			}
		});
		iv_inform_add_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImagePicker();//图片选择器
			}
		});
	}
	
	/**
	 * The first dialog button opens the gallery and the second starts the camera; both finish in
	 * onActivityResult.
	 */
	private void ShowImagePicker() {
		Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
			
			@Override
			public void onClick(View v) {
				//1、相册
				Intent xiangceIntent = new Intent(
						Intent.ACTION_PICK,null);
				// ACTION_PICK over the external image store returns a content Uri, which
				// AlbumUtils later resolves to a file path.
				xiangceIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(xiangceIntent, TO_XIANGCE);
			}
		}, new DialogButtonOnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 2、摄像头
				if(Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)){
					File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM");
					// The directory has to exist before the camera app tries to write into it.
					Util.mkDirs(path.getAbsolutePath());
					// The timestamp keeps each shot's file distinct. With two pictures already
					// added, this gives "0_<millis>_3.jpg".
					curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/0_"+System.currentTimeMillis()+"_"+(pictureFileList.size()+1)+".jpg";
					File file = new File(curentZhaoxianjiPicPath);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					// With EXTRA_OUTPUT the camera writes the full image to this file and may
					// return a null result Intent, which is why the camera result is checked
					// outside the data != null branch.
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, TO_ZHAOXIANGJI);
				}else{
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				}				
			}
		});
		
	}
	
	/**
	 * 添加图片
	 */
	private void addPictureImageView(String picPath){
		// The file is appended before the thumbnail, so size()-1 below equals this thumbnail's
		// child index in ll_inform_img_list.
		pictureFileList.add(new File(picPath));//这个list用来安装个数存放图片等..
		View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
		ImageView iv_task_content  = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
		iv_is_upload_sign.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin = Util.dip2px(context, 10);
		ImageLoader.getInstance().displayImage("file://"+picPath, iv_task_content);
		
		ll_inform_img_list.addView(view, params);
		// Posted rather than called directly so the scroll runs after the new child has been laid
		// out; otherwise the scroll range would not include it yet.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				hsv_img_list.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
		// The tag is the thumbnail's position and is rewritten after every deletion.
		view.setTag(pictureFileList.size()-1);
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				new AlertDialog.Builder(context).setTitle("是否删除？")
						.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 从上传列表中删除对应的图片
								int index = (Integer) view.getTag();//
								File file = pictureFileList.get(index);
								file.getAbsolutePath();
								// Only the one upload path naming this same file is removed.
								for (int i = 0; i < upLoadFilePathList.size(); i++) {
									String path = upLoadFilePathList.get(i);
									// File.equals compares the path text, so a path only matches
									// when it is spelled the same way as the one used for the
									// thumbnail.
									if (new File(path).equals(file)) {
										upLoadFilePathList.remove(i);
										break;
									}
								}
								// 删除界面上的图片
								ll_inform_img_list.removeViewAt(index);
								pictureFileList.remove(index);
								for (int i = 0; i < ll_inform_img_list.getChildCount(); i++) {
									ll_inform_img_list.getChildAt(i).setTag(i);
								}
								
							}

						})
						.show();

				// Returning true consumes the long press, so it does not also count as a normal
				// click.
				return true;
			}
		});
		
		
	}
	
	//回调方法
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK && data!=null){
			switch (requestCode) {
			case TO_XIANGCE: {//选择相册
				// This path is used in both dialog branches below, so it must stay effectively
				// final for the anonymous listeners.
				String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
				
				// With the first button the original file is added right away. With the second the
				// marking screen opens, and the marked copy is added later under TO_MARK_PIC
				// instead of the original.
				Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						upLoadFilePathList.add(xiangceFilePath);
						addPictureImageView(xiangceFilePath);//添加到iamgeview中,后面需要记录
					}
				}, new DialogButtonOnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, BasePicMarkActivity.class);
						intent.putExtra("path", xiangceFilePath);
						startActivityForResult(intent, TO_MARK_PIC);
					}
				});
				
				UtilLog.e("tag", "相册调用是否成功"+xiangceFilePath);

			}
				break;
			case TO_MARK_PIC:
				// picPathList是集合，取出它其中的每一个值就是你要的    
				List<String> list = (List<String>) data.getSerializableExtra("picPathList"); 
				upLoadFilePathList.add(list.get(0));
				addPictureImageView(list.get(0));
				break;
			case TO_SIGN://签名
				// A drawn signature replaces whatever picPath held before, including a downloaded
				// one.
				String picPathstr = data.getStringExtra("path");
				picPath = picPathstr;
				ImageLoader.getInstance().displayImage("file://"+picPathstr, iv_sign_icon);
				break;
			default:
				break;
			}
		}
		if (requestCode == TO_ZHAOXIANGJI  && resultCode == RESULT_OK) {//拍摄的照片path
			final File file = new File(curentZhaoxianjiPicPath);
			// A missing file means the camera did not write the image, so nothing is added.
			if (file.exists()) {
				Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
				try {
					Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
						@Override
						public void onClick(View v) {
							// The thumbnail is added before the path here while the gallery branch
							// does the reverse; either way both lists end up holding the picture.
							addPictureImageView(curentZhaoxianjiPicPath);//添加到iamgeview中,后面需要记录
							upLoadFilePathList.add(curentZhaoxianjiPicPath);
						}
					}, new DialogButtonOnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, BasePicMarkActivity.class);
							intent.putExtra("path", curentZhaoxianjiPicPath);
							startActivityForResult(intent, TO_MARK_PIC);
						}
					});
					
				} catch (Exception e) {
				}
			}
		}
	}
	

	/**
	 * Sets the title and the right-hand send text, then fills the read-only fields. The disabled
	 * edits show the notice number, content and project group so they cannot be changed before
	 * sending.
	 */
	private void initDatas() {
		setBaseTitle("回复通知单");
		setRight1Text("发送");
		if (reply_time!=null) {
			// A missing reply time hides the whole row instead of showing an empty value.
			tv_reply_time.setText(TimeTools.parseTimeYmd(context,reply_time));
		}else {
			ll_reply_time.setVisibility(View.GONE);
		}
		
		tv_reply_company.setText(unit_name);
		tv_num_ziliao.setText(ziliao_num);
		// The user's own unit name comes from shared preferences, defaulting to an empty string,
		// while tv_reply_company shows the name passed in the Intent.
		unit_name2 = SpUtils.getInstance(context).get("unit_name", "");
		tv_unit_name.setText(unit_name2);
		tv_group_name.setText(project_group_name);
		edt_notice_num.setText(ziliao_num);
		edt_detail_content.setText(content);
		
		edt_notice_num.setEnabled(false);
		edt_detail_content.setEnabled(false);
		edt_notice_num_2.setText(ziliao_num);
		edt_notice_num_2.setEnabled(false);
		edt_work_project.setText(project_group_name);
		edt_work_project.setEnabled(false);
	}
	
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		sendNotice();
	}

	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();

	//发送单位通知回复单
	private void sendNotice() {
		// The token defaults to null when none is stored and is sent as the Authorization header
		// value.
		final String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		
		List<String> fileValueList = new ArrayList<>();
		fileValueList.add("imgs");
		fileValueList.add("sign");
		List<List<File>> allFileList = new ArrayList<>();
		List<File> uploadFileList = new ArrayList<>();
		// The picture group may be empty, since pictures are optional and only the signature is
		// required.
		for (String path : upLoadFilePathList) {
			uploadFileList.add(new File(path));
		}
		allFileList.add(uploadFileList);
		UtilLog.e("tag", upLoadFilePathList.toString());
		if (StringUtil.isNullOrEmpty(picPath)) {
			Toast.makeText(context, "您还没有签名", Toast.LENGTH_SHORT).show();
		}else {
			// Clearing first keeps repeated send attempts from piling up signature files in the
			// same list.
			signFile.clear();
			signFile.add(new File(picPath));
			allFileList.add(signFile);
			Map<String, Object> params = new HashMap<>();
			if (notice_id != null) {
				params.put("notice_id", notice_id);
			}
			// The text is trimmed first, so input made only of spaces counts as empty.
			if (StringUtil.isNullOrEmpty("" + edt_zhenggai_content.getText().toString().trim())) {
				Toast.makeText(context, "详细内容不能为空", Toast.LENGTH_SHORT).show();
			}else {
				params.put("reply_content", edt_zhenggai_content.getText().toString().trim());
				// reply_work is sent even when empty; only reply_content is required.
				params.put("reply_work", edt_work_content.getText().toString().trim());
				
				// Both response listeners dismiss this dialog before doing anything else, so it
				// never stays on screen after a reply.
				final Dialog dialog = Util.createProgressDialog(context, "正在回复...");
				dialog.show();
				// One request queue is kept for this activity and stopped in onDestroy.
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(context);
				}
				RequestQueue mQueue = requestQueue;
				MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.replyNoticeAndSign,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								UtilLog.e("tag", error.toString());
								Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
							}
						}, new Response.Listener() {
							@Override
							public void onResponse(Object response) {
								// 请求成功后执行的方法
								dialog.dismiss();
								UtilLog.e("tag", "返回的结果" + response);
								
								try {
									JSONObject json = new JSONObject(response.toString());
									String errcode = json.getString("errcode");
									String msg = json.getString("msg");
									// Only errcode "200" counts as success. It sets RESULT_OK and
									// finishes every collected activity, including this one, which
									// registered itself in onCreate. Any other code shows the
									// server's msg.
									if ("200".equals(errcode)) {
										Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
										setResult(RESULT_OK);
										ActivityCollector.finishAll();
									}else{
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}, fileValueList, allFileList, params){
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> headers = new HashMap<String, String>();
						// Each request built here carries the token captured when sendNotice
						// started.
						headers.put("Authorization", token);
						return headers;
					}
				};
				mQueue.add(multipartRequest);
			}
		}
	}
	
	/**
	 * Reused across sends and always holds exactly one file once the signature check passes.
	 */
	private List<File> signFile ;
	/**
	 * Signature file path. It is null or empty until a download succeeds or the drawing screen
	 * returns a result.
	 */
	private String picPath;
	private RequestQueue requestQueue;

	@Override
	protected void onDestroy() {
		// Stopping the queue and clearing the field means a later send would create a fresh queue.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * GETs the user's stored signature. On a network failure or an empty signature URL it opens
	 * the drawing screen with TO_SIGN. Otherwise it downloads the image to a new timestamped PNG
	 * and shows it, setting picPath only once the download completes.
	 */
	private void getSignature() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String token = SpUtils.getInstance(this).getString("token", "");
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Intent intent = new Intent(NoticeReplyActivity.this.context,BaseSignatureActivity.class);
				startActivityForResult(intent, TO_SIGN);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("getUserSignature", responseInfo.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if (errcode.equals("200")) {
						// The msg field itself holds the signature object as JSON, which is parsed
						// into SignatureInfo.
						SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
						final HttpUtils httpUtils = new HttpUtils();
						if (StringUtil.isNullOrEmpty(signatureInfo.getSignature())) {
							Intent intent = new Intent(NoticeReplyActivity.this.context,BaseSignatureActivity.class);
							startActivityForResult(intent, TO_SIGN);
						}else{
							// picPath is set once the download succeeds. A failed download
							// resets it to empty so sendNotice asks for a signature again.
							final String downloadPath = UtilVar.TEMPLATE_SIGNATURE +"/"+ System.currentTimeMillis() + ".png";
							File filename = new File(downloadPath);
							// The file name uses the current millis, so an existing file is
							// unlikely; deleting one first ensures the download starts from
							// nothing.
							if(filename.exists()){
								filename.delete();
							}
							// xUtils is called with resume enabled and renaming from the response
							// disabled, so the file lands exactly at downloadPath.
							httpUtils.download(signatureInfo.getSignature(), downloadPath, true, false, new RequestCallBack<File>() {
								
								@Override
								public void onStart() {}
								
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									Log.e("TAG", "BaseSignatureManage下载失败==");
									Intent intent = new Intent(NoticeReplyActivity.this.context,BaseSignatureActivity.class);
									startActivityForResult(intent, TO_SIGN);
									picPath="";
								}
	
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									picPath = downloadPath;
									ImageLoader.getInstance().displayImage("file://"+picPath, iv_sign_icon);
								}
							});
						}
					}else{
						// A non-200 errcode only shows a toast; picPath keeps whatever value it
						// had.
						ToastUtils.shortgmsg(NoticeReplyActivity.this.context, "请求失败");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	/**
	 * User's unit name read from preferences in initDatas and shown in tv_unit_name.
	 */
	private String unit_name2;
	
	//回复列表adapter
	class MyAdapter extends BaseListAdapter<InformDetailsResult.Reply>{

		public MyAdapter(Context context, List<InformDetailsResult.Reply> list) {
			super(context, list);
			
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view-holder reuse: child views are looked up only when a row is first
			// inflated, then fetched from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_inform_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_tag = (TextView) convertView.findViewById(R.id.tv_rely_tag);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_rely_content);
				
				viewHolder.tv_img_list = (TextView) convertView.findViewById(R.id.tv_reply_img_list);
				viewHolder.tv_shipin_list = (TextView) convertView.findViewById(R.id.tv_reply_shipin_list);
				viewHolder.tv_yinpin_list = (TextView) convertView.findViewById(R.id.tv_reply_yinpin_list);
				
				viewHolder.tv_word_list = (TextView) convertView.findViewById(R.id.tv_reply_word_list);
				viewHolder.tv_pdf_list = (TextView) convertView.findViewById(R.id.tv_reply_pdf_list);
				viewHolder.tv_xls_list = (TextView) convertView.findViewById(R.id.tv_reply_xls_list);
				
				viewHolder.ll_file_list = (LinearLayout) convertView.findViewById(R.id.ll_reply_file_list);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final InformDetailsResult.Reply reply = list.get(position);
			// Replies without a name fall back to the bare label.
			if (!StringUtil.isNullOrEmpty(reply.name)) {
				viewHolder.tv_tag.setText(reply.name+"回复内容:");
			}else {
				viewHolder.tv_tag.setText("回复内容:");
			}
			viewHolder.tv_content.setText(reply.reply_content);
			
			// These lists are fresh for every bind and captured by the click listeners below, so a
			// recycled row always opens the current reply's files.
			final ArrayList<ReplyFile> imgList = new ArrayList<>();
			final List<ReplyFile> shipinList = new ArrayList<>();
			final List<ReplyFile> yinpinList = new ArrayList<>();
			final List<ReplyFile> wordList = new ArrayList<>();
			final List<ReplyFile> pdfList = new ArrayList<>();
			final List<ReplyFile> xlsList = new ArrayList<>();
			
			if (reply.replyMimes !=null && reply.replyMimes.size() > 0) {
				for (ReplyFile myFile : reply.replyMimes) {
					// Type codes 1, 2, 3, 4, 5 and 9 each fill one list. Any other code is
					// dropped, yet it still makes ll_file_list visible, in which case all six
					// links stay hidden.
					switch (myFile.type) {
					case 1:
						imgList.add(myFile);
						break;
					case 2:
						shipinList.add(myFile);
						break;
					case 3:
						yinpinList.add(myFile);
						break;
					case 4:
						wordList.add(myFile);
						break;	
					case 5:
						pdfList.add(myFile);
						break;
					case 9:
						xlsList.add(myFile);
						break;
					}
				}
				viewHolder.ll_file_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.ll_file_list.setVisibility(View.GONE);
			}
			if (imgList.size()>0) {
				viewHolder.tv_img_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_img_list.setVisibility(View.GONE);
			}
			if (shipinList.size()>0) {
				viewHolder.tv_shipin_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_shipin_list.setVisibility(View.GONE);
			}
			if (yinpinList.size()>0) {
				viewHolder.tv_yinpin_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_yinpin_list.setVisibility(View.GONE);
			}
			
			if (pdfList.size()>0) {
				viewHolder.tv_pdf_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_pdf_list.setVisibility(View.GONE);
			}
			if (wordList.size()>0) {
				viewHolder.tv_word_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_word_list.setVisibility(View.GONE);
			}
			if (xlsList.size()>0) {
				viewHolder.tv_xls_list.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_xls_list.setVisibility(View.GONE);
			}
			
			// Each link collects the names and mime values of its own list and opens the list
			// screen with a kind code: images 0, video 1, audio 2, word 3, pdf 4, xls 5. These
			// differ from the attachment type codes used above.
			viewHolder.tv_img_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> nameList = new ArrayList<>();
					ArrayList<String> urlList = new ArrayList<>();
					for (ReplyFile myFile : imgList) {
						nameList.add(myFile.name);
						urlList.add(myFile.mime);
					}
					Util.openFileListActivity(context, 0, urlList, nameList);		
				}
			});
			viewHolder.tv_shipin_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> nameList = new ArrayList<>();
					ArrayList<String> urlList = new ArrayList<>();
					for (ReplyFile myFile : shipinList) {
						nameList.add(myFile.name);
						urlList.add(myFile.mime);
					}
					Util.openFileListActivity(context, 1, urlList, nameList);		
				}
			});
			viewHolder.tv_yinpin_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> nameList = new ArrayList<>();
					ArrayList<String> urlList = new ArrayList<>();
					for (ReplyFile myFile : yinpinList) {
						nameList.add(myFile.name);
						urlList.add(myFile.mime);
					}
					Util.openFileListActivity(context, 2, urlList, nameList);		
				}
			});
			viewHolder.tv_pdf_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> nameList = new ArrayList<>();
					ArrayList<String> urlList = new ArrayList<>();
					for (ReplyFile myFile : pdfList) {
						nameList.add(myFile.name);
						urlList.add(myFile.mime);
					}
					Util.openFileListActivity(context, 4, urlList, nameList);		
				}
			});
			viewHolder.tv_word_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> nameList = new ArrayList<>();
					ArrayList<String> urlList = new ArrayList<>();
					for (ReplyFile myFile : wordList) {
						nameList.add(myFile.name);
						urlList.add(myFile.mime);
					}
					Util.openFileListActivity(context, 3, urlList, nameList);		
				}
			});
			viewHolder.tv_xls_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> nameList = new ArrayList<>();
					ArrayList<String> urlList = new ArrayList<>();
					for (ReplyFile myFile : xlsList) {
						nameList.add(myFile.name);
						urlList.add(myFile.mime);
					}
					Util.openFileListActivity(context, 5, urlList, nameList);		
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the row's label, content and six attachment links together with their container,
		 * so binding avoids repeated findViewById calls.
		 */
		class ViewHolder{
			TextView tv_tag;
			TextView tv_content;
			TextView tv_img_list;
			TextView tv_shipin_list;
			TextView tv_yinpin_list;
			TextView tv_word_list;
			TextView tv_pdf_list;
			TextView tv_xls_list;
			LinearLayout ll_file_list;
		}
		
	}
}
