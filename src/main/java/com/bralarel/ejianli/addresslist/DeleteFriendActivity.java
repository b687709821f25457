/*
 * Lets the user tick members of a group and remove them from it with one server request. The
 * member list and group id arrive in the intent. Each row tap flips the member's ischecked flag,
 * and the flag is stored on the shared users list. The right title button collects every checked
 * member's id into a JSON body and sends it as a PUT, showing a progress dialog until the reply
 * arrives.
 */
package com.bralarel.ejianli.addresslist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetGroup;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.CircleImageView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendActivity extends BaseActivity {

	private ListView lv_delete;
	private String group_id;
	/**
	 * Replaced by the list from the intent in fetchIntent; the adapter and deleteFriend both read
	 * the replaced list and its ischecked flags.
	 */
	private List<GetGroup.Group.User> users = new ArrayList<GetGroup.Group.User>();
	private DeleteAdapter deleteAdapter;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewTitleAndLoad(R.layout.activity_delete_friend);
		setBaseTitle("删除人员");
		setRight1Text("删除");

		fetchIntent();
		bindViews();

	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		//1.删除请求
		deleteFriend();
	}

	private void deleteFriend() {
		String url = ConstantUtils.kitoutgroup;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		// The body becomes a JSON object with keys group_id (a string) and users (an array of
		// ints).
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("group_id", group_id);
		List<Integer> list = new ArrayList<Integer>();
		//选择了的人
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).ischecked){
				list.add(Integer.parseInt(users.get(i).user_id));				
			}
		}
		map.put("users", list);
		ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonText = mapper.writeValueAsString(map);
			// If serialization fails, the exception is only printed and the request still goes out
			// without a JSON body.
			params.setBodyEntity(new StringEntity(
					jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
		// fails.
		final Dialog dialog = Util.createProgressDialog(context, "正在删除....");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtils.imgmsg(context, "删除失败!请检查网络", false);
						Log.i("Faddgroup", arg0.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						Log.i("addgroup", responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							// 1.判断错误码
							String msg = json.getString("msg");
							// Only "200" closes the screen. A JSONException leaves it open with the
							// failure toast.
							if (errcode.equals("200")) {
								ToastUtils.imgmsg(context, "删除成功!", true);
								finish();
							} else {
								ToastUtils.imgmsg(context, "删除失败!", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.imgmsg(context, "删除失败!", false);
						}
					}
				});

	}

	private void bindViews() {
		lv_delete = (ListView) findViewById(R.id.lv_delete);
		deleteAdapter = new DeleteAdapter();
		lv_delete.setAdapter(deleteAdapter);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		users = (List<GetGroup.Group.User>) intent.getSerializableExtra("users");
		// group_id comes from an int extra, so a missing "groupid" becomes the string "0".
		group_id = intent.getIntExtra("groupid", 0) + "";
		token = SpUtils.getInstance(context).get("token", null);
	}

	private class DeleteAdapter extends BaseAdapter {
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		@Override
		public int getCount() {
			// Counts and rows come straight from users, so toggles made here show up in
			// deleteFriend.
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_delete_friend, null);
				holder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The check icon is looked up on every bind, and its state is set from ischecked. That
			// way a recycled row shows the right mark for its new position.
			final ImageView iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			if (users.get(position).ischecked) {
				iv_checked.setSelected(true);
			} else {
				iv_checked.setSelected(false);
			}
			bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
			bitmapUtils.display(holder.civ_head, users.get(position).user_pic);
			holder.tv_name.setText(users.get(position).name);
			// A new listener is attached on each bind, replacing the one from the view's previous
			// position. It flips both the model flag and the icon, so the two stay in step.
			holder.ll_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (users.get(position).ischecked) {
						users.get(position).ischecked = false;
						iv_checked.setSelected(false);
					} else {
						users.get(position).ischecked = true;	
						iv_checked.setSelected(true);
					}
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		public TextView tv_name;
		public LinearLayout ll_content;
		public CircleImageView civ_head;
		public ImageView iv_checked;
	}
}
