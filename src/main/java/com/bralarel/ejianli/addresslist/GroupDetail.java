/*
 * Shows one group chat's members in a grid and lets the user rename the group, switch whether it
 * is shown in contacts, and open screens that add or remove members. Each onResume calls getData.
 * It GETs the group, builds the grid adapter, and sets the name label, toggle image and isSave
 * from the response. It also reveals owner-only controls when the stored local user id equals the
 * group's user_id. fetchIntent fills group_id and userid in onCreate, and the later requests read
 * them. The rename popup feeds updateGroupName and the toggle button feeds isShowContact; both
 * send PUT requests and update the view from their callbacks.
 */
package com.bralarel.ejianli.addresslist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.GroupDetailAdapter;
import com.bralarel.ejianli.bean.GetGroup;
import com.bralarel.ejianli.bean.GroupDetailInfo;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetail extends BaseActivity{

	private GridView gv_groupdetail;
	private TextView tv_change_name;
	private Button btn_savegroup;
	/**
	 * Taken from the launching intent's "group_id" extra and used in the getData URL and in the
	 * rename and toggle request bodies.
	 */
	private String group_id;
	/**
	 * Replaced by each successful getData; the grid click listener reads it at click time rather
	 * than capturing the users list once.
	 */
	private GroupDetailInfo groupdetailinfo;
	private GroupDetailAdapter groupdetailadapter;
	/**
	 * Local id from SpUtils "localuserid"; equals is called on it after each successful load, so
	 * it must be non-null by then.
	 */
	private String userid;
	private Button btn_delete_group;
	private String token;
	private LinearLayout ll_group_detail;
	/**
	 * Mirrors the show-in-contacts toggle: true pairs with the open1 image, false with close1.
	 */
	private boolean isSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fetchIntent runs before any request so group_id and userid are set, and initClick comes
		// after bindListener so its delete-button listener is the one that stays.
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_group_detail);
		setBaseTitle(getString(R.string.group_detail));
		fetchIntent();
		bindViews();
		bindListener();
		initClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();

	}

	private void bindListener() {
		tv_change_name.setOnClickListener(this);
		btn_savegroup.setOnClickListener(this);
		btn_delete_group.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_change_name:
				changeName();
				break;
			case R.id.btn_savegroup:

				// The flag is flipped before the server answers, and isShowContact's failure
				// callback flips it back. The next getData resets it from the server's is_show.
				isSave =!isSave;
                // The image changes at once to match the new flag, and the same value is sent to
                // the server as is_show.
                if(isSave){
                	btn_savegroup.setBackgroundResource(R.drawable.open1);
					isShowContact(isSave);	
				}else{
					btn_savegroup.setBackgroundResource(R.drawable.close1);
					isShowContact(isSave);
				}

				break;
			case R.id.btn_delete_group:
				deleteGroup();
				break;
		}
	}
	/**
	 * Sends a DELETE with the stored token as Authorization plus the common headers, and shows a
	 * progress dialog that either callback dismisses. On errcode "200" it toasts and finishes this
	 * activity; otherwise it toasts the server's msg text.
	 */
	private void deleteGroup() {
		String url = ConstantUtils.updateGroupName;
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Util.putRequestParamsHeader(context, params);
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.DELETE,url, params,  new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("FDELETE",s.toString());
				dialog.dismiss();
				ToastUtils.imgmsg(context,getString(R.string.net_error),false);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// A body that is not JSON or lacks errcode or msg falls into the catch, which only
				// prints the trace and shows no toast.
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");// 获取二级Json对象数据
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(GroupDetail.this.context, getString(R.string.delete_success), true);
						finish();
					} else {
						ToastUtils.imgmsg(GroupDetail.this.context, msg, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//修改群聊名称
	private void changeName() {
		// Builds a centered popup, dims the window to 0.7 alpha while it is open, and on submit
		// hands the trimmed text to updateGroupName.
		final PopupWindow pw_rename = new PopupWindow(context);
		//位置
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Display width in pixels, for example 1080, which makes the popup 864 wide below.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		pw_rename.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pw_rename.setWidth((int) (screenWidth * 0.8));// 设置popwindow的宽度为屏幕宽度的0.8
		View view = View.inflate(context, R.layout.pw_custom_task, null);
		final EditText edt_add_custom_task = (EditText) view
				.findViewById(R.id.edt_add_custom_task);
		TextView tv_cancle_add_custom = (TextView) view
				.findViewById(R.id.tv_cancle_add_custom);
		TextView tv_submit_add_custom = (TextView) view
				.findViewById(R.id.tv_submit_add_custom);
		TextView tv_title_pw = (TextView) view.findViewById(R.id.tv_title_pw);
		tv_title_pw.setText(getString(R.string.retype_name));
		Util.setScreenAlpha(this, 0.7f);
		pw_rename.setContentView(view);
		// Setting a background lets the focusable, outside-touchable popup close on an outside
		// touch, after which onDismiss restores the alpha.
		pw_rename.setBackgroundDrawable(new BitmapDrawable());
		pw_rename.setFocusable(true);
		pw_rename.setOutsideTouchable(true);
		pw_rename.showAtLocation(ll_group_detail,
				Gravity.CENTER, 0, 0);
		// Restores full opacity however the popup closes, including outside touches that skip both
		// buttons.
		pw_rename.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(GroupDetail.this, 1.0f);
			}

		});
		tv_cancle_add_custom.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pw_rename.dismiss();
				Util.setScreenAlpha(GroupDetail.this, 1.0f);
			}
		});
		tv_submit_add_custom
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						pw_rename.dismiss();
						// The text is not checked here, so an empty name after trimming is still
						// sent.
						updateGroupName(edt_add_custom_task.getText().toString()
								.trim());

					}
				});

	}

	/**
	 * PUTs group_name and group_id with the common headers. Only errcode "200" updates the label,
	 * so it shows a name the server accepted. Other codes are passed to shortErrorMsg.
	 */
	private void updateGroupName(final String name) {
		String url=ConstantUtils.updateGroupName;
		HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		params.addBodyParameter("group_name",name);
		params.addBodyParameter("group_id",group_id);
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("group_name",responseInfo.result.toString());
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");// 获取二级Json对象数据
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								ToastUtils.imgmsg(GroupDetail.this.context, getString(R.string.modify_successfully), true);
								tv_change_name.setText(name);
							} else {
								ToastUtils.shortErrorMsg(GroupDetail.this.context,errcode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						ToastUtils.imgmsg(context,getString(R.string.net_error),false);
					}
				});
	}

	/**
	 * GETs getGroup/<group_id>/1; for example, group 42 gives ".../42/1". loadStart is paired with
	 * loadNonet on failure and with loadSuccess on any HTTP success, even when errcode is not
	 * "200".
	 */
	private void getData() {
		String url = ConstantUtils.getGroup+"/"+group_id+"/1";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		loadStart();

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("groupdetailF",s.toString());
			loadNonet();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("groupdetail",responseInfo.result.toString());
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");// 获取二级Json对象数据
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
  						// The whole body is parsed into GroupDetailInfo and the msg string
  						// separately into GetGroup; the second supplies the users list sent to
  						// DeleteFriendActivity.
  						groupdetailinfo = JsonUtils.ToGson(responseInfo.result, GroupDetailInfo.class);
						final GetGroup getGroup = JsonUtils.ToGson(msg,GetGroup.class);
						groupdetailadapter = new GroupDetailAdapter(
								GroupDetail.this, groupdetailinfo.getMsg()
								.getGroup().getUsers());
						gv_groupdetail.setAdapter(groupdetailadapter);
						//监听
						gv_groupdetail
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// Positions at and just past the end of the users list act
										// as add and remove: with 5 users, position 5 opens
										// AddGroupFriend and position 6 tries the remove screen.
										if (position == groupdetailinfo.getMsg()
												.getGroup().getUsers().size()) {
											Intent intent = new Intent(GroupDetail.this,
													AddGroupFriend.class);
											intent.putExtra("groupid",
													groupdetailinfo.getMsg().getGroup().getGroup_id());
											intent.putExtra("addOrdelete","add");
											startActivity(intent);
										} else if(position == groupdetailinfo.getMsg()
												.getGroup().getUsers().size()+1){
											Log.i("是不是群主",userid+"-"+groupdetailinfo.getMsg().getGroup().getUser_id());
									// Only the owner, whose user_id as a string equals the local
									// id, may open the remove screen; anyone else gets a toast.
									if(userid.equals(groupdetailinfo.getMsg()
											.getGroup().getUser_id()+"")){
										Intent intent = new Intent(GroupDetail.this,
												DeleteFriendActivity.class);
										intent.putExtra("groupid",
												groupdetailinfo.getMsg().getGroup().getGroup_id());
										// The users list is cast to Serializable so it can be
										// passed as an intent extra.
										intent.putExtra("users",(Serializable)getGroup.group.users);
										startActivity(intent);
									}else{
										Toast.makeText(getApplicationContext(), getString(R.string.no_group_manage_no_operate), Toast.LENGTH_SHORT).show();
									}
										}
									}
								});
						// Non-owners see a fixed message instead of the name, and the label stops
						// taking clicks, so changeName cannot open for them.
						if(!userid.equals(groupdetailinfo.getMsg().getGroup().getUser_id()+"")){

							tv_change_name.setText(getString(R.string.no_group_can_not_be_modified));
							tv_change_name.setClickable(false);
						}else{

							tv_change_name.setText(groupdetailinfo.getMsg().getGroup()
									.getGroup_name());
						}

						// An is_show of 1 turns the toggle on; any other value, including 0, turns
						// it off.
						int isShow = groupdetailinfo.getMsg().getGroup().getIs_show();
						if (isShow==1) {
							btn_savegroup.setBackgroundResource(R.drawable.open1);
							isSave = true;
						} else {
							btn_savegroup.setBackgroundResource(R.drawable.close1);
							isSave = false;
						}

						// Only the owner branch changes the delete button's visibility; for others
						// it keeps whatever visibility it already had.
						if (userid.equals(groupdetailinfo.getMsg().getGroup()
								.getUser_id()+"")) {
							//群主可见
							btn_delete_group.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtils.shortErrorMsg(GroupDetail.this.context,errcode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void bindViews(){
		gv_groupdetail = (GridView) findViewById(R.id.gv_groupdetail);
		tv_change_name = (TextView) findViewById(R.id.tv_change_name);
		btn_savegroup = (Button) findViewById(R.id.btn_savegroup);
		btn_delete_group = (Button) findViewById(R.id.btn_delete_group);
		ll_group_detail = (LinearLayout) findViewById(R.id.ll_group_detail);
	}

	private void fetchIntent(){
		// A key missing from SpUtils yields the null default passed here.
		group_id = getIntent().getStringExtra("group_id");
		userid = SpUtils.getInstance(getApplicationContext())
				.get("localuserid", null);
		token = SpUtils.getInstance(getApplicationContext()).get("token",null);

	}

	private void initClick(){
		// Replaces the listener set in bindListener with one that does nothing
		btn_delete_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	/**
	 * Sends is_show as "1" or "0" with group_id. Both results are logged, and a network failure
	 * restores the previous toggle state and image.
	 */
	protected void isShowContact(final boolean isSave) {
		String url=ConstantUtils.isShowContacturl;
		String token= SpUtils.getInstance(getApplicationContext()).get("token",null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		params.addHeader("Authorization", token);
		params.addBodyParameter("group_id",group_id);
		if(isSave){
			params.addBodyParameter("is_show",1+"");
		}else{
			params.addBodyParameter("is_show",0+"");
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT,url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("Sgroupisshow",responseInfo.result.toString());
					}
					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("Fgroupisshow",s.toString());
						// The parameter isSave is the value that was sent, so negating it gives
						// the state before the click. If true was sent, the flag reverts to false
						// and the image to close1.
						GroupDetail.this.isSave = !isSave;
						btn_savegroup.setBackgroundResource(isSave ? R.drawable.close1 : R.drawable.open1);
					}
				});
	}


}
