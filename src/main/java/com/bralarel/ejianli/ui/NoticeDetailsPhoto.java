/*
 * Shows a notice's attached images in a grid, fetched from the server for the notice id saved in
 * SpUtils. onCreate wires the views and adapter, then getData sends an authorized GET and fills
 * both the adapter and the image field from the parsed response. Tapping a cell opens that one
 * image full screen; tapping the outer layout closes the screen.
 */
package com.bralarel.ejianli.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.NoticeDetailsPhotoAdapter;
import com.bralarel.ejianli.bean.NoticeDetailsInfo;
import com.bralarel.ejianli.bean.NoticeDetailsMimes;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.UtilLog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsPhoto extends Activity {

	private GridView mGridView;
	private NoticeDetailsPhotoAdapter adapter;
	private BitmapUtils mBitmapUtils;
	/**
	 * Filled only by the request callback and read by the grid click listener by position, so it
	 * stays null until a response with attachments arrives.
	 */
	private List<NoticeDetailsMimes> image;
	private RelativeLayout layout1;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_details_photo);
		layout1 = (RelativeLayout) findViewById(R.id.notice_details_photo_layout1);
		mGridView = (GridView) findViewById(R.id.notice_details_photo_gridView1);
		mBitmapUtils = new BitmapUtils(this);
		// The adapter shares this activity's BitmapUtils, so all grid cells load images through
		// one instance.
		adapter = new NoticeDetailsPhotoAdapter(this, mBitmapUtils);
		mGridView.setAdapter(adapter);
		getData();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tapped image is passed, as a one-element list, which is why the start
				// index below is 0 and not the grid position.
				ArrayList<String> urlList = new ArrayList<String>();
				urlList.add(image.get(position).getMime());
				Intent imgintent = new Intent(NoticeDetailsPhoto.this, PicFullScreenShowActivity.class);
				Bundle imgBundle = new Bundle();
				imgBundle.putSerializable("imgPath", urlList);
				imgBundle.putInt("startIndex", 0);
				UtilLog.e("tag", "点击的位置" + 0);

				imgintent.putExtras(imgBundle);
				startActivity(imgintent);
			}
		});
		// The surrounding layout works as a close area: any click on it finishes the activity.
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
	}

	private void getData() {
		getIntent();
		// The token and notice id come from shared preferences rather than the launching Intent,
		// so the notice id must be stored there before this screen starts.
		String token = SpUtils.getInstance(getApplication()).get("token", null);
		String notice_id = SpUtils.getInstance(getApplicationContext()).getString("details_notice_id", null);

		Log.i("SSSDASDAG", notice_id);

		String url = ConstantUtils.getNotice + notice_id;

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token is sent as the Authorization header, and notice_id goes both into the path and
		// into the query string.
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("notice_id", notice_id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String errcode = jsonObject.getString("errcode");
					// errcode is parsed as a number, so 200 is the only value treated as success;
					// every other code shows the same failure toast as a network error.
					if (Integer.parseInt(errcode) == 200) {
						Log.i("NBodfsfa_img", "连接成功");
						String result = responseInfo.result;
						Log.i("NoDea_ropopk", result);
						Gson gson = new Gson();
						NoticeDetailsInfo noticeinfo = gson.fromJson(result, NoticeDetailsInfo.class);

						
						
						// A response with no mimes list shows a "no data" toast and leaves the
						// grid empty.
						image=noticeinfo.getMsg().getNotice().getMimes();
						if(image==null)
						{
							Toast.makeText(getApplicationContext(), "暂无资料", Toast.LENGTH_SHORT).show();
						}else
						{
						adapter.addData(image);
						}
					} else {

						Toast.makeText(getApplicationContext(), "数据请求不成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据请求不成功", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), "数据请求不成功", Toast.LENGTH_SHORT).show();

			}
		});

	}

}
