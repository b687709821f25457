/*
 * Edits the image attachments of one mark record and uploads the changes when the user taps save.
 * The entry list comes from the launching intent, and the album or camera can add more images.
 * Every part shares the mimes list: the adapter draws it, text watchers write remarks into it,
 * delete removes entries and records their server ids, and the upload reads it to build the
 * remarks JSON and the file list. A success reply sets RESULT_OK on the launching intent and
 * finishes.
 */
package com.artifex.mupdf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.GetMarkMimes;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PdfMarkMimeUploadActivity extends BaseActivity{

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TO_XIANGCE = 2;
	private static final int TO_ZHAOXIANGJI = 3;
	private ListView lv_mark_file;
	private PdfFileAdapter pdfFileAdapter;
	private String mime_mark_id; //pdf的id
	private List<GetMarkMimes.Mime> mimes = new ArrayList<GetMarkMimes.Mime>();
	private List<String> filelist = new ArrayList<String>();
	/**
	 * Server ids of entries the user deleted, sent with the upload as a JSON array.
	 */
	private List<Integer> mime_mark_mime_ids = new ArrayList<Integer>();
	private ImageView iv_upload_mark_file;
	/**
	 * Used only as the enclosing instance needed to create GetMarkMimes.Mime inner objects.
	 */
	private GetMarkMimes getMarkMimes = new GetMarkMimes();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_pdf_mark_mime_upload);
		// fetchIntent runs before bindViews so that the adapter's first layout counts the intent's
		// list, not the empty list the field starts with.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so no empty entry is added.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case TO_XIANGCE:
				String path = AlbumUtils.getAlbumPath(data,context);
				filelist.add(path);

				// A new entry has no mime_mark_mime_id, and its mime holds a local path; the
				// upload relies on both to treat it as a new file.
				GetMarkMimes.Mime xiangce_mime = getMarkMimes.new Mime();
				xiangce_mime.mime = path;
				xiangce_mime.remark = "";
				mimes.add(xiangce_mime);

				// Redraws the list so the added image appears at the end.
				pdfFileAdapter.notifyDataSetChanged();
				break;
			case TO_ZHAOXIANGJI:
				String photoPath = AlbumUtils.getPhoto(data,context);
				filelist.add(photoPath);
				GetMarkMimes.Mime zhaoxiangji_mime = getMarkMimes.new Mime();
				zhaoxiangji_mime.mime = photoPath;
				zhaoxiangji_mime.remark = "";
				mimes.add(zhaoxiangji_mime);
				pdfFileAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	private void initData() {
		setBaseTitle(getString(R.string.draw_management));
		setRight1Text(getString(R.string.save));
	}
	
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		markMimeUpload();
	}
	
	/**照片上传*/
	private void markMimeUpload() {
		// Form fields sent alongside the files in the multipart body.
		HashMap<String, String> map = new HashMap<String,String>();
		SpUtils spUtils = SpUtils.getInstance(context);
		spUtils.getString("token", null);
		map.put("mime_mark_id", mime_mark_id);
		//已删除的图片id
		map.put("mime_mark_mime_ids", JsonUtils.toJSonStr(mime_mark_mime_ids));

		List<ReMarkInfo> remarks = new ArrayList<ReMarkInfo>();
		// Builds one remark record per entry, in list order. Existing entries (with a server id)
		// send their stored name, remark and id. New entries send the path's last segment as the
		// name, so "/sdcard/DCIM/a.jpg" gives "a.jpg", and a null or empty remark becomes "".
		for (int i = 0; i < mimes.size(); i++) {
			ReMarkInfo markInfo = new ReMarkInfo();
			if(mimes.get(i).mime_mark_mime_id!=null){
				markInfo.mime_name = mimes.get(i).name;
				markInfo.remark = mimes.get(i).remark;
				markInfo.mime_mark_mime_id = mimes.get(i).mime_mark_mime_id;
			}else{
				markInfo.mime_name = mimes.get(i).mime.substring(mimes.get(i).mime.lastIndexOf("/")+1);
				if(mimes.get(i).remark!=null && !"".equals(mimes.get(i).remark)){
					markInfo.remark = mimes.get(i).remark;
				}else{
					markInfo.remark = "";
				}
			}
			remarks.add(markInfo);
		}
		map.put("remarks", JsonUtils.toJSonStr(remarks));

		ArrayList<File> addfiles = new ArrayList<File>();
		// Only entries whose mime does not start with "http" are attached as files; remote images
		// are referenced by id alone.
		for (int i = 0; i < mimes.size(); i++) {
			if(!mimes.get(i).mime.startsWith("http")){
				addfiles.add(new File(mimes.get(i).mime));
			}
		}
		
		// The progress dialog is shown before the request is queued, and each callback dismisses
		// it.
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		
		// Each upload gets its own queue, and both callbacks stop it once the single request ends.
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(ConstantUtils.markMimeUpload,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mQueue.stop();
								dialog.dismiss();
								ToastUtils.shortgmsg(context, getString(R.string.net_error));
							}
						}, new Response.Listener() {
							@Override
							public void onResponse(Object obj) {
								UtilLog.e("tag", "返回的结果"+obj);
								mQueue.stop();
								dialog.dismiss();
								try {
									JSONObject json = new JSONObject(obj.toString());
									// errcode is compared as the string "200". Any other code is
									// shown to the user, and the screen stays open for another
									// try.
									String errorCode = json.getString("errcode");
									json.getString("msg");
									if("200".equals(errorCode)){
										ToastUtils.shortgmsg(context, getString(R.string.uploaded_successfully));
										Intent intent = getIntent();
										setResult(RESULT_OK, intent);
										finish();
									}else{
										ToastUtils.shortEmptyPrompt(context, errorCode);
									}
								} catch (Exception e) {
									ToastUtils.shortgmsg(context, getString(R.string.net_error));
								}
							}
						},"addFiles", addfiles, map){

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						// Headers are rebuilt from Util on each request.
						Map<String, String> headers = new HashMap<String, String>();
						Util.putRequestParamsHeader(context, headers);
						return headers;
					}

				};
		// 10-second timeout with zero retries, so one timeout goes straight to the error listener.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		mQueue.add(request);
	}
	
	private void bindListener() {
		iv_upload_mark_file.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_upload_mark_file:
			showImageViewPicker();
			break;

		default:
			break;
		}
	}
	
	/**弹出相册或者照相机的dialog*/
	private void showImageViewPicker() {
		Util.showDialog(context, getString(R.string.selec_image_mode), 
			getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {//相册
				@Override
				public void onClick(View v) {
					// The first button picks an existing image from external media storage.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, TO_XIANGCE);
				}
			}, new DialogButtonOnClickListener() {//照相机
				@Override
				public void onClick(View v) {
					// The camera is only launched when external storage is mounted; otherwise the
					// user is told to insert an SD card.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(camera, TO_ZHAOXIANGJI);
					} else {
						ToastUtils.shortgmsg(context, getString(R.string.uninsert_sd_prompt));
					}
				}
			});
	}
	
	private void bindViews() {
		iv_upload_mark_file = (ImageView) findViewById(R.id.iv_upload_mark_file);//上传文件

		lv_mark_file = (ListView) findViewById(R.id.lv_mark_file);
		pdfFileAdapter = new PdfFileAdapter();
		lv_mark_file.setAdapter(pdfFileAdapter);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		mime_mark_id = intent.getStringExtra("mime_mark_id");
		mimes = (List<GetMarkMimes.Mime>) intent.getSerializableExtra("mimes");
	}

	/**
	 * Draws one row per entry of mimes, reading the field on every call so that changes made
	 * elsewhere show after notifyDataSetChanged.
	 */
	private class PdfFileAdapter extends BaseAdapter {
		
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		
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
			// Every row reports id 0.
			return 0;
		}
		
		/**
		 * Position of the row whose remark field last got a touch-up; it lets focus follow the
		 * right row after rows are rebound.
		 */
		private int mTouchItemPosition = -1;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView	= View.inflate(context, R.layout.item_mark_file, null);
				holder = new ViewHolder();
				holder.iv_dis_file = (ImageView) convertView	.findViewById(R.id.iv_dis_file);
				holder.et_content = (EditText) convertView.findViewById(R.id.et_content);
				holder.iv_delete_file = (ImageView) convertView	.findViewById(R.id.iv_delete_file);
				holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
				holder.mTextWatcher = new MyTextWatcher();
				holder.et_content.addTextChangedListener(holder.mTextWatcher);
				
				// A new watcher is bound to its row's position before any text is set.
				holder.mTextWatcher.updatePosition(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row moves its watcher to the new position before setText below.
				// setText fires afterTextChanged, and done in the other order it would overwrite
				// the previous entry's remark with this entry's.
				holder.updatePosition(position);
			}
			
			// The position tag is read by the touch listener and by the focus check below.
			holder.et_content.setTag(position);
			
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
			bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
			// 先读取已缓存的文件
			bitmapUtils.getBitmapFileFromDiskCache(mimes.get(position).mime);
			// Loads the thumbnail from either a local path or an http URL, with the placeholder
			// shown while loading or on failure.
			bitmapUtils.display(holder.iv_dis_file, mimes.get(position).mime);
			
			holder.et_content.setText(mimes.get(position).remark);
			
			holder.iv_delete_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除已有照片
					Util.showDialog(context,  getString(R.string.whether_delete)+"?", getString(R.string.no), 
							getString(R.string.yes), new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
									// Entries already on the server queue their id for deletion on
									// save; new entries are only dropped from the list.
									if(mimes.get(position).mime_mark_mime_id!=null){
										mime_mark_mime_ids.add(Integer.parseInt(mimes.get(position).mime_mark_mime_id));
									}
									// Removes by the position captured when this row was bound.
									mimes.remove(position);
									if (pdfFileAdapter != null) {
										pdfFileAdapter.notifyDataSetChanged();
									}
								}
					});
				}
			});
			
			holder.et_content.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records which row was last touched so focus can be restored after the list
					// redraws.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mTouchItemPosition = (Integer) v.getTag();
					}
					if (v.getId() == R.id.et_content) {
	                    // While the remark text can scroll, the ListView is kept from taking the
	                    // gesture so the text scrolls instead; interception is allowed again on
	                    // finger-up.
	                    if (canVerticalScroll((EditText) v)) {
	                        v.getParent().requestDisallowInterceptTouchEvent(true);
	                        if (event.getAction() == MotionEvent.ACTION_UP) {
	                            v.getParent().requestDisallowInterceptTouchEvent(false);
	                        }
	                    }
	                }
					// Returning false lets the EditText still handle the touch normally.
					return false;
				}
			});
			
			// Only the last touched row keeps focus, with the cursor at the end; recycled rows
			// clear focus so it does not jump to another entry.
			if (mTouchItemPosition == (Integer) holder.et_content.getTag()) {
				holder.et_content.requestFocus();
				holder.et_content.setSelection(holder.et_content.getText().length()); 
				UtilLog.e("tag", "mTouchItemPosition:"+mTouchItemPosition+"--position:"+position+"--holder.et_content.getTag():"+holder.et_content.getTag());
			} else {
				holder.et_content.clearFocus();
			}
			return convertView;
		}
		
	}
	
    /**                                              
     * 判断多行文本框是否可以进行垂直方向上的滑动                              
     *                                                
     * @param multiText edit Text                     
     * @return true : 可以进行垂直方向上的滑动 false ：不能进行滑动或者不是多行文本框  
     */
    private boolean canVerticalScroll(EditText multiText) {
        // Text layout height minus the visible height gives the scrollable distance. For example,
        // a layout of 300 in a view of height 120 with paddings 10 and 10 gives an extent of 100
        // and a difference of 200. At scrollY 0, 0 < 199 returns true. When the text is shorter,
        // the difference is negative and both tests fail.
        int scrollY = multiText.getScrollY();
        int scrollRange = multiText.getLayout().getHeight();
        int scrollExtent = multiText.getHeight() - multiText.getCompoundPaddingTop() - multiText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        if (scrollDifference == 0) {
            return false;
        }
        return scrollY > 0 || scrollY < scrollDifference - 1;
    }
	
	/**
	 * Caches a row's views and its text watcher so recycled rows skip the lookups.
	 */
	static class ViewHolder {

		public ImageView iv_dis_file;
		public EditText et_content;
		public ImageView iv_delete_file;
		public MyTextWatcher mTextWatcher;
		public ImageView iv_mark;
		
		public void updatePosition(int position) {
			mTextWatcher.updatePosition(position);
		}
		
	}
	
	/**
	 * Writes the edited remark into the entry at mPosition, which the adapter updates whenever the
	 * row is rebound.
	 */
	class MyTextWatcher implements TextWatcher {
        private int mPosition;

        public void updatePosition(int position) {
            mPosition = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mimes.get(mPosition).remark = s.toString();
        }
	}
	
	/**
	 * One record per entry in the "remarks" field of the upload.
	 */
	public class ReMarkInfo{
		public String mime_name ; //文件名
		public String remark ; //文件备注
		/**
		 * Null for images added in this session.
		 */
		public String mime_mark_mime_id ; //文件id
		
	}
}
