/*
 * Collects a task name, notes, an expected start and end time, a leader and extra users, then
 * posts them as JSON to ConstantUtils.addSmFileAnalyzeTask. onCreate reads the intent extras and
 * the stored token and project group, finds the views and wires the listeners. The date fields
 * open a popup time picker that fills start_date and end_date. The leader and users come back from
 * AssignSchedulePersonActivity through onActivityResult, matched by the ADD_PEOPLE and ADD_USERS
 * request codes. Picking a new leader clears the users, and the leader is kept out of the users
 * list; the activity finishes with RESULT_OK when the server answers errcode "200".
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetAssignUser;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;
import com.fasterxml.jackson.databind.ObjectMapper;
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

/*
 * 计划任务--分配任务页面
 */
public class AssignComparativeAnalysisTaskActivity extends BaseActivity {

	/**
	 * tv_expend_time only shows the inline picker's value; its text is not put into the submitted
	 * map.
	 */
	private TextView tv_compare_name, tv_start_date, tv_end_date, tv_plan_name,
			tv_expend_time, tv_leader, tv_users;
	private EditText et_task_name, et_notes;
	private TimePickerView tpv_expect_time;
	private ImageView iv_choose_leader, iv_choose_users;
	private LinearLayout ll_users, ll_content;
	private TextView tv_complete;
	/**
	 * START_TIME and END_TIME tell showTimePicker which date field to fill; ADD_PEOPLE and
	 * ADD_USERS are the request codes that onActivityResult matches.
	 */
	private final int START_TIME = 1, END_TIME = 2, ADD_PEOPLE = 3,
			ADD_USERS = 4;// 点击当前Item的类型
	/**
	 * Holds the time picked in the popup wheel; showTimePicker sets it back to null each time a
	 * popup opens.
	 */
	private String newTime;

	/**
	 * Each holds TimeTools.createTime output; null means not chosen, and submitting is refused
	 * while either one is null.
	 */
	private String start_date, end_date;
	/**
	 * analyze_id and file_id come from the launching intent; token and project_group_id are read
	 * from SpUtils and stay null if they were never stored.
	 */
	private String analyze_id, file_id,token,project_group_id;
	/**
	 * User id string of the chosen leader; it is null until the leader picker returns a result.
	 */
	private String leader;
	/**
	 * Integer ids of the extra users; each time users are picked, entries equal to the current
	 * leader are left out.
	 */
	private List<Integer> users = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViewTitleAndLoad must run first so bindViews can find the views, and bindViews must
		// run before bindListener attaches listeners to them.
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_assign_comparative_analysis_task);
		fetchIntent();
		bindViews();
		bindListener();
		inidData();

	}

	/**
	 * 初始化数据
	 */
	private void inidData() {
		setBaseTitle("分配任务");

	}

	/**
	 *  Activity跳转调用及回传数据
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes state, so a cancelled picker keeps the earlier leader and users.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_PEOPLE) {
                leader = data.getStringExtra("leader");
                tv_leader.setText(data.getStringExtra("leader_name"));
                // The users were filtered against the old leader, so they are cleared and must be
                // picked again against the new one.
                users.clear();
                tv_users.setText("");
            } else if (requestCode == ADD_USERS) {
                users.clear();
                // This local list shadows the field; this.users below refers to the field.
                List<GetAssignUser.AssignUser.User> users = new ArrayList<GetAssignUser.AssignUser.User>();
                users.addAll((List<GetAssignUser.AssignUser.User>) data
                        .getSerializableExtra("users"));

                String users_name = "";
                if (users != null && users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        // For example, with leader "5" and picked ids 3, 5 and 7, users becomes
                        // [3, 7] and the text shows those two names joined by a comma.
                        if (leader == null || !leader.equals(users.get(i).user_id)) {
                            // Integer.parseInt throws NumberFormatException if a user_id is not
                            // numeric.
                            this.users.add(Integer.parseInt(users.get(i).user_id));
                            // The first name is taken as is, and later names get a leading comma,
                            // so the text has no stray separator.
                            if (StringUtil.isNullOrEmpty(users_name)) {
                                users_name = users.get(i).user_name;
                            } else {
                                users_name += ("," + users.get(i).user_name);
                            }
                        }
                    }
                    tv_users.setText(users_name);
                }

            }
        }
    }

    private void bindListener() {
		tv_start_date.setOnClickListener(this);
		tv_end_date.setOnClickListener(this);
		tv_expend_time.setOnClickListener(this);
		iv_choose_leader.setOnClickListener(this);
		tv_users.setOnClickListener(this);
		iv_choose_users.setOnClickListener(this);

		tpv_expect_time
				.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

					@Override
					public void getTime(String time) {
						// Shows only the first 11 characters of the picker's time string, so the
						// string must have at least 11 characters or substring throws.
						tv_expend_time.setText(time.substring(0, 11));
					}
				});

		// 为“确定”按钮添加事件
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation and sending both happen in addSmTaskOfNode.
				addSmTaskOfNode();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so that BaseActivity can handle its own views before the ids
		// below.
		super.onClick(v);
		switch (v.getId()) {
		// 点击开始时间框
		case R.id.tv_start_date:
			showTimePicker(START_TIME);
			break;
		// 点击结束时间框
		case R.id.tv_end_date:
			showTimePicker(END_TIME);
			break;
		// 点击预计时间框
		case R.id.tv_expend_time:
			// Each click toggles the inline picker between shown and hidden.
			if (tpv_expect_time.getVisibility() == View.VISIBLE) {
				tpv_expect_time.setVisibility(View.GONE);
			} else {
				tpv_expect_time.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_choose_leader:
			// No "isSingle" extra is sent here, unlike the users picker; file_id is passed on
			// every launch.
			Intent intent = new Intent(context,
					AssignSchedulePersonActivity.class);
			intent.putExtra("file_id", file_id);
			startActivityForResult(intent, ADD_PEOPLE);
			break;
		// tv_users and iv_choose_users start the same multi-select picker with the same request
		// code.
		case R.id.tv_users:
			Intent intent_user = new Intent(context,
					AssignSchedulePersonActivity.class);
			intent_user.putExtra("isSingle", false);
			intent_user.putExtra("file_id", file_id);
			startActivityForResult(intent_user, ADD_USERS);
			break;
		case R.id.iv_choose_users:
			Intent intent_choose_users = new Intent(context,
					AssignSchedulePersonActivity.class);
			intent_choose_users.putExtra("isSingle", false);
			intent_choose_users.putExtra("file_id", file_id);
			startActivityForResult(intent_choose_users, ADD_USERS);
			break;
		}
	}

	// 提交对比分析任务
	private void addSmTaskOfNode() {
		String url = ConstantUtils.addSmFileAnalyzeTask;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();


		// Checks run in order: task name, notes, both dates, leader. The first empty value shows a
		// toast and returns before the dialog opens or any request is sent.
		map.put("project_group_id", project_group_id);
		map.put("sm_analyze_id", analyze_id);
		if (!StringUtil.isNullOrEmpty(et_task_name.getText().toString())) {
			map.put("task_name", et_task_name.getText().toString());
		} else {
			ToastUtils.shortgmsg(context, "计划名称不能为空");
			return;
		}
		if (!StringUtil.isNullOrEmpty(et_notes.getText().toString())) {
			map.put("notes", et_notes.getText().toString());
		} else {
			ToastUtils.shortgmsg(context, "描述不能为空");
			return;
		}
        if (start_date == null || end_date == null) {
            ToastUtils.shortgmsg(context, "预计时间不能为空");
            return;
        }
			// Both times are added only after the null check above, so neither is ever sent as
			// null.
			map.put("expect_start_time", start_date);
			map.put("expect_end_time", end_date);
		if (leader != null) {
			map.put("leader", leader);
		} else {
			ToastUtils.shortgmsg(context, "主责人不能为空");
			return;
		}
		// users starts as an empty list, so this check always passes and an empty selection is
		// sent as an empty array.
		if (users != null) {
			map.put("users", users);
		}
		map.put("file_id", file_id);
		// Jackson turns the map into JSON, with users written as an array of numbers.
		ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonText = mapper.writeValueAsString(map);
			StringEntity entity = new StringEntity(jsonText.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e1) {
			// If serialization throws, the exception is printed and the POST still goes out with
			// no body.
			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();

		// The dialog is shown before sending and dismissed in both callbacks.
		final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("addSmFile", responseInfo.result.toString());
						dialog.dismiss();
						try {
							// errcode is read as a string and compared with "200"; if a key is
							// missing, JSONException is printed and nothing else happens, because
							// the dialog is already dismissed.
							JSONObject json = new JSONObject(responseInfo.result);
							String errCode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errCode.equals("200")) {
								ToastUtils.imgmsg(context, "提交成功",
										true);
								// The launching intent is returned with RESULT_OK so that the
								// caller knows the task was created.
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtils.imgmsg(context, msg,
										false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A network failure only dismisses the dialog and shows a toast; the form
						// keeps its values so the user can submit again.
						Log.i("addSmFile", s.toString());
						dialog.dismiss();
						ToastUtils.imgmsg(context, "提交失败,请检查网络",
								false);
					}


				});
	}

	private void bindViews() {
		tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
		tv_compare_name = (TextView) findViewById(R.id.tv_compare_name);
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		tv_expend_time = (TextView) findViewById(R.id.tv_expend_time);
		tpv_expect_time = (TimePickerView) findViewById(R.id.tpv_expect_time);
		et_notes = (EditText) findViewById(R.id.et_notes);
		tv_leader = (TextView) findViewById(R.id.tv_leader);
		iv_choose_leader = (ImageView) findViewById(R.id.iv_choose_leader);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		// ll_content is the anchor view for the time picker popup.
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_choose_users = (ImageView) findViewById(R.id.iv_choose_users);
		tv_users = (TextView) findViewById(R.id.tv_users);
		ll_users = (LinearLayout) findViewById(R.id.ll_users);

	}

	/**
	 * @Title fetchIntent
	 * @Description: 接收传入的数据
	 */
	private void fetchIntent() {
		Intent intent = getIntent();
		analyze_id = intent.getStringExtra("analyze_id");
		file_id = intent.getStringExtra("file_id");
		// Both stored values default to null; a null token becomes the Authorization header as is.
		token = SpUtils.getInstance(context).get("token", null);
		project_group_id = SpUtils.getInstance(context).get("project_group_id",null);

	}

	/**
	 * A new popup is built on every call; type decides whether submit writes the start or the end
	 * date.
	 */
	private void showTimePicker(final int type) {
		// 设置PopWindow弹出窗体的宽高
		final PopupWindow pw_timepicker = new PopupWindow(context);
		pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 1.加载布局
		View view = View.inflate(context, R.layout.pw_show_time_picker, null);
		// 2.初始化控件
		TimePickerView tpv_base = (TimePickerView) view
				.findViewById(R.id.tpv_base);
		TextView tv_cancle, tv_submit, tv_clear;
		tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		// Cleared so that a value from an earlier popup is not reused when the wheel is not
		// turned.
		newTime = null;
		tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
			@Override
			public void getTime(String time) {
				// newTime is reset each time a popup opens. Submitting without turning the wheel
				// uses the current time.
				newTime = TimeTools.createTime(time);

			}


		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the wheel was never turned, the current time is used: the raw getCurTime text
				// is shown and its createTime form is stored.
				if (type == START_TIME) {
					if (newTime != null) {
						tv_start_date.setText(TimeTools.parseTime(context,
								newTime));
						start_date = newTime;
					} else {
						start_date = TimeTools.createTime(TimeTools.getCurTime());
						tv_start_date
								.setText(TimeTools.getCurTime());
					}

				} else if (type == END_TIME) {
					if (newTime != null) {
						tv_end_date
								.setText(TimeTools.parseTime(context, newTime));
						end_date = newTime;
					} else {
						end_date = TimeTools.createTime(TimeTools.getCurTime());
						tv_end_date
								.setText(TimeTools.getCurTime());
					}

				}
				pw_timepicker.dismiss();
			}
		});

		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_timepicker.dismiss();
			}
		});
		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear resets both dates whatever the type, so submitting needs both to be picked
				// again.
				tv_start_date.setText("");
				tv_end_date.setText("");
				start_date = null;
				end_date = null;
				pw_timepicker.dismiss();
			}
		});
		// Dims the screen to 0.7; the dismiss listener sets it back to 1 however the popup closes.
		Util.setScreenAlpha(this, 0.7f);
		pw_timepicker.setContentView(view);// 设置要显示的view
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup on older platform versions.
		pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
		pw_timepicker.setFocusable(true);// 点击back键的时候，窗口消失
		pw_timepicker.setOutsideTouchable(true); // 设置点击外面关闭窗口

		pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
		// 设置好参数之后再show 显示在底部
		pw_timepicker.showAtLocation(ll_content, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		// Hides the soft keyboard, which may still be open from the task name or notes fields.
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Submit, cancel, clear and outside touches all close the popup through dismiss, so this
		// listener restores the screen alpha in every case.
		pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(AssignComparativeAnalysisTaskActivity.this,
						1f);
			}
		});
	}
}
