/*
 * Shows a read-only detail screen for one task fetched from the server, using the id passed in the
 * launching intent. onCreate reads the intent extras, binds the views, starts a GET request and
 * then wires the CAD row click. A response with errcode 200 is parsed into the nested model class,
 * and initData fills the text fields and adds one thumbnail per attachment to the picture, video
 * or audio strip. The model field stays unset until such a response arrives. Picture thumbnails
 * share picturePathList, whose order matches the picture strip's children, so a tapped index opens
 * the full-screen viewer at that picture.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalDataDetailActivity extends BaseActivity
{
	private CircleImageView civ_executor_icon;
	private HorizontalScrollView hsv_pic;
	private LinearLayout ll_pic_list;
	private HorizontalScrollView hsv_luyin;
	private LinearLayout ll_luyin_list;
	private HorizontalScrollView hsv_shipin;
	private LinearLayout ll_luxiang_list;
	private Button bt_adopt;
	private Button bt_rejected;
	private TextView tv_task_name;
	private TextView tv_expect_time;
	private TextView tv_assigner;
	private TextView tv_project_name;
	private TextView tv_content;
	private LinearLayout ll_cad;
	private TextView tv_cad_name;
	private ImageView bm_cad;
	private TextView tv_plan_name;
	private TextView tv_node_name;
	private TextView tv_executor_name;
	private TextView tv_result;
	private String sm_task_id;
	private String document_mime;
	private String document_name;
	private String document_type;
	private String plan_name;
	/**
	 * Parsed task from the latest successful response; each reload that succeeds replaces it, and
	 * the CAD click reads its document fields.
	 */
	private getSmTaskOfNode getSmTaskOfNode;
	/**
	 * Paths of picture attachments in the order their views were added, so list index i matches
	 * child i of ll_pic_list and the Integer tag stored on that view.
	 */
	private List<String> picturePathList = new ArrayList<String>();
	/**
	 * Created during field initialisation on the UI thread, so posted runnables run on the main
	 * looper after the current layout pass.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout also holds adopt and reject buttons, which initData hides because this screen
		// only displays the task.
		setViewTitleAndLoad(R.layout.activity_job_queue_unconfirmed_detail);
		// fetchIntent must run before getData because the request URL is built from sm_task_id,
		// and bindViews must run before any callback touches the views.
		fetchIntent();
		bindViews();
		getData();
		bindListeners();
	}
	
	@Override
	public void onReloadClick()
	{
		super.onReloadClick();
		// Repeats the same request after the base activity's reload action, for example after a
		// network failure.
		getData();
	}
	
	private void getData()
	{
		// Enters the loading state; every path below ends in loadSuccess, loadNoData or loadNonet.
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		// For an id of "42" the request goes to ConstantUtils.getSmTaskOfNode followed by "/42".
		String url = ConstantUtils.getSmTaskOfNode+"/"+sm_task_id;
		RequestParams params = new RequestParams();
		// Util adds the app's common request headers to params before sending.
		Util.putRequestParamsHeader(context, params);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
		{
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// Called before parsing, so an error code or bad JSON below switches the screen on
				// to the no-data or no-network state.
				loadSuccess();
				UtilLog.e("TAG", "responseInfo="+responseInfo.result);
				try
				{
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getString also returns a numeric 200 as the string "200"; a missing key
					// throws JSONException and ends in the no-network state.
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if(errcode.equals("200"))
					{
						// msg carries the task itself as a JSON string, which JsonUtils turns into
						// the inner model before initData reads it.
						getSmTaskOfNode = JsonUtils.ToGson(msg, getSmTaskOfNode.class);
						initData();
					}else
					{
						loadNoData();
						// The toast shows the raw errcode from the server.
						ToastUtils.shortErrorMsg(context, errcode);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// Malformed JSON is shown the same way as a network failure.
					loadNonet();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s)
			{	
				UtilLog.e("TAG", "e="+e.getMessage()+"s="+s);
				loadNonet();
			}
		});
		
	}
	
	private void initData()
	{
		bt_adopt.setVisibility(View.GONE);
		bt_rejected.setVisibility(View.GONE);
		setLeftVisible(View.VISIBLE);
		setBaseTitle(context.getString(R.string.task_detail));
		
		tv_task_name.setText(getSmTaskOfNode.task_name);
		// A value of 0 means no expected end time, and the label keeps its layout text; otherwise
		// the timestamp is passed as a string to TimeUtil and formatted with BAR_YMD.
		if(getSmTaskOfNode.expect_end_time!=0)
			tv_expect_time.setText(context.getString(R.string.expected_time_colon)+TimeUtil.parseTime(context, getSmTaskOfNode.expect_end_time+"", TimeUtil.BAR_YMD));
		tv_assigner.setText(context.getString(R.string.assigned_by_colon)+getSmTaskOfNode.assign_user_name);
		
		tv_content.setText(getSmTaskOfNode.notes);
		// The choice uses document_name from the intent, not from the response; with a name the
		// CAD row is shown and the plan name hidden, otherwise the reverse.
		if(!StringUtil.isNullOrEmpty(document_name))
		{
			tv_cad_name.setText("CAD:"+document_name);
			tv_plan_name.setVisibility(View.GONE);
		}
		else 
		{
			ll_cad.setVisibility(View.GONE);
			tv_plan_name.setText(context.getString(R.string.plan_name_colon)+plan_name);
		}
		// The node name is hidden in every case on this screen.
		tv_node_name.setVisibility(View.GONE);
		tv_project_name.setText(context.getString(R.string.project_name_colon)+getSmTaskOfNode.project_group_name);
		tv_executor_name.setText(context.getString(R.string.executor_colon)+getSmTaskOfNode.excute_user_name);
		tv_result.setText(getSmTaskOfNode.result);
		
		// The executor avatar shows the people drawable both while loading and when the load
		// fails.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.people);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
		bitmapUtils.display(civ_executor_icon, getSmTaskOfNode.excute_user_pic);
		// A null or empty list adds no thumbnails; a type other than 1, 2 or 3 is skipped.
		if(getSmTaskOfNode.MobileMimes!=null&&getSmTaskOfNode.MobileMimes.size()>0)
		{
			// 附件类型：1图片 2录像 3录音
			for(getSmTaskOfNode.MobileMime file : getSmTaskOfNode.MobileMimes)
			{
				if(1==file.type)
				{
					addPictureImageView(file.mime);
				}else if(2==file.type)
				{
					addShipinImageView(file.mime);
				}else if(3==file.type)
				{
					addYinpinImageView(file.mime);
				}
			}
		}
	}
	
	private void addPictureImageView(final String path)
	{
		// Added before the view so that the list index matches the tag computed after addView.
		picturePathList.add(path);
		View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
		final ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
		final TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
		final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		UtilLog.e("tag", "pic的高度"+view.getHeight());
		params.rightMargin = Util.dip2px(context, 10);
		iv_select.setVisibility(View.GONE);
		tv_des.setVisibility(View.GONE);
		if(!StringUtil.isNullOrEmpty(path))
		{
			if(path.startsWith("http"))
			{
				iv_isupload.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,  Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						iv.setImageBitmap(loadedImage);
					}
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						super.onLoadingStarted(imageUri, view);
						iv.setImageResource(R.drawable.picture_suoluetu);
					}
				});
			}
			else 
			{
				iv_isupload.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://"+path, iv);
			}
		}
		else 
		{
			iv_isupload.setVisibility(View.GONE);	
		}
		ll_pic_list.addView(view, params);
		// The tag is the view's position in the strip; for example, the third picture added gets
		// tag 2, which the click handler passes as startIndex.
		view.setTag(ll_pic_list.getChildCount()-1);
		// Posted rather than called directly, so the scroll runs after the new child has been
		// measured and the strip's width includes it.
		handler.post(new Runnable()
		{
			public void run()
			{
				hsv_pic.fullScroll(View.FOCUS_RIGHT);
			}
		});
		view.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, PicFullScreenShowActivity.class);
				Bundle bundle = new Bundle();
				// Passes a copy of every picture path as a Serializable ArrayList under "imgPath",
				// with the tapped position under "startIndex".
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < picturePathList.size(); i++)
				{
					list.add(picturePathList.get(i));
				}
				bundle.putSerializable("imgPath", (Serializable) list);
				int index = (Integer) v.getTag();
				bundle.putInt("startIndex", index);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void addShipinImageView(final String path)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
		final ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
		final TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
		final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = Util.dip2px(context, 10);
		// Videos use a fixed thumbnail drawable; no frame is loaded from the file.
		iv.setImageResource(R.drawable.suoluetu_luxiang);
		if(!StringUtil.isNullOrEmpty(path))
		{
			if(path.startsWith("http"))
			{
				iv_isupload.setVisibility(View.VISIBLE);
			}
			else 
			{
				iv_isupload.setVisibility(View.GONE);
			}
		}
		else 
		{
			iv_isupload.setVisibility(View.GONE);
		}
		ll_luxiang_list.addView(view, params);
		tv_des.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtil.isNullOrEmpty(path))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if(path.startsWith("http"))
					{
						intent.setDataAndType(Uri.parse(path), "video/*");
					}
					else
                    {
                        intent.setDataAndType(Uri.parse("file://" + path), "video/*");
                    }
					Util.openSanfangIntent(context, intent);
				}
				else
                {
					// An empty path leaves nothing to open, so a toast says the file does not
					// exist.
					ToastUtils.shortgmsg(context, getString(R.string.current_file_not_exist));
				}

			}
		});
		handler.post(new Runnable()
		{
			public void run()
			{
				hsv_shipin.fullScroll(View.FOCUS_RIGHT);
			}
		});
		iv_select.setVisibility(View.GONE);
		view.setTag(ll_luxiang_list.getChildCount()-1);
		iv_select.setVisibility(View.GONE);
	}
	
	private void addYinpinImageView(final String path)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
		final ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
		final TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
		final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = Util.dip2px(context, 10);
		// Audio uses a fixed thumbnail drawable; the badge rule matches the picture and video
		// strips.
		iv.setImageResource(R.drawable.suoluetu_luyin);
		if(!StringUtil.isNullOrEmpty(path))
		{
			if(path.startsWith("http"))
			{
				iv_isupload.setVisibility(View.VISIBLE);
			}
			else 
			{
				iv_isupload.setVisibility(View.GONE);
			}
		}
		else 
		{
			iv_isupload.setVisibility(View.GONE);	
		}
		tv_des.setVisibility(View.GONE);
		ll_luyin_list.addView(view, params);
		handler.post(new Runnable()
		{
			public void run()
			{
				hsv_luyin.fullScroll(View.FOCUS_RIGHT);
			}
		});
		view.setTag(ll_luyin_list.getChildCount()-1);
		iv_select.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtil.isNullOrEmpty(path))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if(path.startsWith("http"))
					{
						// Recordings are opened with the MIME type audio/MP3 for both remote and
						// local paths.
						intent.setDataAndType(Uri.parse(path), "audio/MP3");
					}
					else 
					{
						intent.setDataAndType(Uri.parse("file://"+path), "audio/MP3");
					}
					Util.openSanfangIntent(context, intent);
				}
				else
				{
					ToastUtils.shortgmsg(context, getString(R.string.current_file_not_exist));
				}
			}
		});
	}
	
	private void bindListeners()
	{
		ll_cad.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, BasePdfMarkActivity.class);
				// These extras come from the response model, not from the intent extras read in
				// fetchIntent.
				intent.putExtra("url_path", getSmTaskOfNode.document_mime);
				intent.putExtra("pdf_name", getSmTaskOfNode.document_name);
				// The int id is sent as a string extra; isCanMark false opens the document without
				// marking.
				intent.putExtra("mime_id", getSmTaskOfNode.design_document_id+"");
				intent.putExtra("mime_mark_id", getSmTaskOfNode.mime_mark_id);
				intent.putExtra("isCanMark", false);
				startActivity(intent);
			}
		});
	}
	
	private void bindViews()
	{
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
	 * The "file_name" extra becomes plan_name, which initData shows when there is no document
	 * name.
	 */
	private void fetchIntent()
	{
		sm_task_id = getIntent().getStringExtra("sm_task_id");
		document_mime = getIntent().getStringExtra("document_mime");
		document_name = getIntent().getStringExtra("document_name");
		document_type = getIntent().getStringExtra("document_type");
		plan_name = getIntent().getStringExtra("file_name");
	}
	
	/**
	 * Holds one task as parsed from the msg string; initData reads the display fields, and the CAD
	 * click reads the document fields and mime_mark_id.
	 */
	class getSmTaskOfNode 
	{
		/**
		 * 任务名
		 */
		String task_name;
		/**
		 * 任务通知内容
		 */
		String notes;
		/**
		 * Shown as is in tv_result.
		 */
		String result;
		/**
		 * 分析合计名
		 */
		String analyze_name;
		/**
		 * 下属附件文件
		 */
		List<MobileMime> MobileMimes;
		/**
		 * 执行人名
		 */
		String excute_user_name ;
		/**
		 * Passed to the PDF screen as "mime_mark_id".
		 */
		public String mime_mark_id;
		/**
		 * 任务状态. 0：完成；1：验收；2：未执行 ;3：验收后的未完成未开始的任务；4分析合计5 中止 6 退回 ；
		 */
		int status;
		/**
		 * 用户任务执行类型：1 负责人 2执行人 3验收人
		 */
		int excute_type;
		/**
		 * 执行人头像
		 */
		String excute_user_pic;
		String file_name;
		/**
		 * 计划id
		 */
		int design_document_id;
		/**
		 * 预计结束时间
		 */
		long expect_end_time;
		/**
		 * 分配人id
		 */
		int assign_user_id;
		/**
		 * 用户任务id
		 */
		int sm_task_user_id;
		/**
		 * 操作标识： 默认值是0，是否终止,0不是终止 1已被终止
		 */
		int is_end;
		/**
		 * 分配人名称
		 */
		String assign_user_name;
		/**
		 * 执行人id
		 */
		int excute_user_id;
		/**
		 * 任务计划名
		 */
		String document_name;
		/**
		 * 计划文件路径
		 */
		String document_mime;
		String leader;
		/**
		 * 计划类型
		 */
		String document_type;
		/**
		 * 工程组名
		 */
		String project_group_name;
		/**
		 * 节点名
		 */
		String node_name;
		/**
		 * 用户
		 */
		String users;
		/**
		 * One attachment of the task; this activity reads only type, to pick the strip, and mime,
		 * as the file path or URL.
		 */
		class MobileMime 
		{
			/**
			 * 更新时间
			 */
			long update_time;
			/**
			 * 标识ID
			 */
			int user_id;
			int species;
			/**
			 * 附件类型：1图片 2录像 3录音
			 */
			int type;
			/**
			 * 归属id
			 */
			int sm_mime_id;
			/**
			 * 附件文件路径
			 */
			String mime;
			/**
			 * 文件名
			 */
			String mime_name;
			/**
			 * 上传人名
			 */
			String upload_user_name;
			/**
			 * 用户任务id
			 */
			int sm_task_user_id;
			/**
			 * 标识ID
			 */
			int sm_task_id;
		}
	}

}
