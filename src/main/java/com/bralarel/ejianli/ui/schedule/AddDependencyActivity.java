/*
 * Builds a task plan tree from the server for one file and shows it as a selectable list, so the
 * user can tick tasks and give each ticked task a dependency type and a day offset. getDatas
 * fetches the flat task list, parseData links children to parents by matching parent_seq to sm_id,
 * flattens the tree depth-first into saveList, and filters it into displayList for LvAdapter.
 * Ticking a row adds it to changeList, and a popup fills that row's local_before_node.
 * onRight1Click returns changeList only when every ticked task has a dependency set. Call order
 * matters: fetchIntent must run before getDatas, because the request needs file_id.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFile;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度管理--依赖关系
 */
public class AddDependencyActivity extends BaseActivity {


	private ListView lv_schedule_node;
	private LinearLayout ll_content;
	private LvAdapter lvAdapter;
	private String file_id;
	private String token;
	private String pager_type;
	/**
	 * Top-level nodes, meaning those whose parent_seq is null or "0", rebuilt on each successful
	 * load.
	 */
	private List<GetSmFile.File> rootList = new ArrayList<>();
	/**
	 * Rows the adapter shows. parseData replaces this list with a new filtered list instead of
	 * filling it in place.
	 */
	private List<GetSmFile.File> displayList = new ArrayList<>();
	/**
	 * Every node in depth-first order: each root comes first, followed by all of its descendants.
	 */
	private List<GetSmFile.File> saveList = new ArrayList<>();
	/**
	 * Tasks the user has ticked, in the order they were ticked. It is not cleared on reload, and
	 * it is the list handed back when saving.
	 */
	private List<GetSmFile.File> changeList = new ArrayList<>();

	/**
	 * Views and the adapter must exist before getDatas, whose callback fills displayList and calls
	 * notifyDataSetChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_add_dependency);
		setBaseTitle(getString(R.string.add_node));
		fetchIntent();
		bindViews();
		initData();
		getDatas();
	}

	/**
	 * Sends an asynchronous GET with file_id. A non-200 errcode, a JSON error or a network failure
	 * all end in the no-network state, while an empty or null file list ends in the no-data state.
	 */
	private void getDatas() {
		// 获取计划树
		String url = ConstantUtils.getSmFile;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Adds the shared request headers to the parameters before the query string is added.
		Util.putRequestParamsHeader(context, params);
		params.addQueryStringParameter("file_id", file_id);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("getSmFile", responseInfo.result.toString());
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// errcode is compared as a string, so a success code of "200" works whether
					// the server sends it as a string or as a number.
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						// msg holds the payload itself. It is read as a string and then mapped
						// onto GetSmFile.
						GetSmFile getSmFile = JsonUtils.ToGson(msg, GetSmFile.class);
						if (getSmFile.file != null && getSmFile.file.size() > 0) {
							// All three lists are cleared first because parseData and addNote only
							// append. Without this, a second load would duplicate every row.
							saveList.clear();
							displayList.clear();
							rootList.clear();
							parseData(getSmFile.file);
							// At this point lvAdapter is the new adapter that parseData just
							// attached.
							lvAdapter.notifyDataSetChanged();
						} else {
							loadNoData();
						}
					} else {
						loadNonet();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadNonet();
			}

		});


	}

	/**
	 * Links nodes into a tree by comparing every pair, roughly n²/2 comparisons, so the input
	 * order does not decide which node is the parent. For example, with A(sm_id a, parent_seq 0)
	 * and B(parent_seq a), B becomes a child of A, and B's top_sm_id becomes a.
	 */
	private void parseData(List<GetSmFile.File> files) {
		//标识如果一个项目有很多根目录千万，有的根目录下不仅仅只有一个子集的处理
		for (int i = 0; i < files.size(); i++) {
			files.get(i).isExpand = true;
			files.get(i).file = new ArrayList<>();
		}
		for (int i = 0; i < files.size(); i++) {
			GetSmFile.File rootFile = files.get(i);
			// This is only a provisional number. filterVisibleNode overwrites position with the
			// row's place in displayList.
			rootFile.position = i + 1; //设置序号
			for (int j = i + 1; j < files.size(); j++) { //生成其子集
				GetSmFile.File childFile = files.get(j);
				// Case 1: the later node j points at the earlier node i, so j is added under i.
				if (childFile != null && childFile.parent_seq != null && rootFile.sm_id.equals(childFile.parent_seq)) {
					//给每个子集设置其父集节点的关系
					rootFile.file.add(childFile);
					childFile.parentFile = rootFile; //设置其父集关系
					// top_sm_id is copied from the parent at the moment a pair is linked. It
					// reaches the topmost ancestor only if the parent was already linked to its
					// own parent earlier in the scan. Otherwise it holds the parent's own sm_id.
					if (rootFile.top_sm_id != null) {
						childFile.top_sm_id = rootFile.top_sm_id; //子集也添加其顶点父集的id
					} else {
						childFile.top_sm_id = rootFile.sm_id;
					}
				} else if (rootFile != null && rootFile.parent_seq != null && childFile.sm_id.equals(rootFile.parent_seq)) {
					childFile.file.add(rootFile);//拿到其子集节点的信息
					rootFile.parentFile = childFile; //设置子集节点的父集关系
					if (childFile.top_sm_id != null) {
						rootFile.top_sm_id = childFile.top_sm_id;
					} else {
						rootFile.top_sm_id = childFile.sm_id;
					}
				}
			}
		}

		// A node counts as a root when parent_seq is null or "0". Nodes whose parent_seq matches
		// no sm_id are never added to rootList, so they never reach saveList.
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).parent_seq == null) {
				rootList.add(files.get(i));
			} else {
				if (files.get(i).parent_seq != null && files.get(i).parent_seq.equals("0")) {
					rootList.add(files.get(i));
				}
			}
		}
		for (GetSmFile.File root : rootList) {
			addNote(root, 1);
		}
		// displayList is built from the depth-first saveList, so a child row always follows its
		// parent and its earlier siblings' subtrees.
		displayList = filterVisibleNode(saveList);
		// A fresh adapter is attached, so the list binds to the new displayList object.
		lvAdapter = new LvAdapter();
		lv_schedule_node.setAdapter(lvAdapter);
	}

	//显示过滤后的数据
	private List<GetSmFile.File> filterVisibleNode(List<GetSmFile.File> fileList) {
		// Keeps nodes whose parent_seq is "0", plus nodes whose parentFile is expanded. position
		// is then renumbered from 1 in kept order; for example, the third kept node gets position
		// 3. A node with a null parent_seq and no parentFile is left out here, even though
		// parseData counts it as a root.
		List<GetSmFile.File> returnList = new ArrayList<>();
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).parent_seq != null && fileList.get(i).parent_seq.equals("0")) {
				returnList.add(fileList.get(i));
				returnList.get(returnList.size() - 1).position = returnList.size();
			} else {
				if (fileList.get(i).parentFile != null && fileList.get(i).parentFile.isExpand) {
					returnList.add(fileList.get(i));
					returnList.get(returnList.size() - 1).position = returnList.size();
				}
			}

		}
		return returnList;
	}


	//递归在指定的层级显示节点
	private void addNote(GetSmFile.File root, int curLevel) {
		// Pre-order traversal: the node is added before its children, and the children follow in
		// the order they were linked in parseData.
		saveList.add(root);
		if (root.file != null && root.file.size() > 0) {
			for (int i = 0; i < root.file.size(); i++) {
				addNote(root.file.get(i), curLevel + 1);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setRight1Text(getString(R.string.save));
	}

	/**
	 * Saving requires every ticked task to have a dependency. If any entry in changeList still has
	 * a null local_before_node, a toast is shown and the screen stays open. An empty changeList
	 * passes and returns an empty list.
	 */
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		int j = 0;
		for (int i = 0; i < changeList.size(); i++) {
			if (changeList.get(i).local_before_node == null) {
				j++;
			}
		}
		if (j == 0) {
			Intent intent = getIntent();
			// The result is attached to the same intent that started this screen, so the caller
			// receives its original extras together with before_task. changeList must hold
			// serializable elements for this cast to work.
			intent.putExtra("before_task", (Serializable) changeList);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtils.shortgmsg(context, getString(R.string.setting_day));
		}

	}

	/**
	 * initViews
	 */
	private void bindViews() {
		lv_schedule_node = findViewById(R.id.lv_schedule_node);
		ll_content = findViewById(R.id.ll_content);

		// An adapter over the still-empty displayList is attached so the list is valid before data
		// arrives. parseData later replaces it.
		lvAdapter = new LvAdapter();
		lv_schedule_node.setAdapter(lvAdapter);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		file_id = intent.getStringExtra("file_id");
		pager_type = intent.getStringExtra("pager_type");
		// The token is read from shared preferences, with null as the default when none is stored.
		token = SpUtils.getInstance(context).get("token", null);
	}

	public class BeforeTask {
		private String task_type;
		private String day;
		private String depend_sm_id;
		private String name;
		private String seq;

	}

	/**
	 * Adapter over displayList, indexed by list position. getView attaches the tick and edit
	 * handlers for each row.
	 */
	private class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public Object getItem(int position) {
			return displayList.get(position);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0, so stable ids cannot tell rows apart.
			return 0;
		}

		/**
		 * Rebinds the whole row on every call. Because rows are recycled, every view state (tick,
		 * panel visibility, background, status icon, dependency text) is set in both branches so
		 * that no stale value carries over.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Only the ViewHolder fields are cached. The tick icon, dependency panel, type and day
			// labels and the seek bar are looked up on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_add_dependency, null);
				holder.tv_number = convertView.findViewById(R.id.tv_number);
				holder.tv_expect_start_time = convertView.findViewById(R.id.tv_expect_start_time);
				holder.tv_expect_end_time = convertView.findViewById(R.id.tv_expect_end_time);
				holder.tv_actual_end_time = convertView.findViewById(R.id.tv_actual_end_time);
				holder.tv_task_name = convertView.findViewById(R.id.tv_task_name);
				holder.tv_actual_start_time = convertView.findViewById(R.id.tv_actual_start_time);
				holder.tv_actual_end_time = convertView.findViewById(R.id.tv_actual_end_time);
				holder.tv_sb_progress = convertView.findViewById(R.id.tv_sb_progress);
				holder.iv_pb_task = convertView.findViewById(R.id.iv_pb_task);
				holder.tv_task_status = convertView.findViewById(R.id.tv_task_status);
				holder.ll_item_content = convertView.findViewById(R.id.ll_item_content);
				holder.ll_parent = convertView.findViewById(R.id.ll_parent);
				holder.tv_cycle = convertView.findViewById(R.id.tv_cycle);
				holder.tv_change_data = convertView.findViewById(R.id.tv_change_data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageView  iv_checked = convertView.findViewById(R.id.iv_checked);
			final RelativeLayout rl_change_data = convertView.findViewById(R.id.rl_change_data);
			final TextView tv_type = convertView.findViewById(R.id.tv_type);
			final TextView tv_day = convertView.findViewById(R.id.tv_day);
			SeekBar sb_plan = convertView.findViewById(R.id.sb_plan);
			// The seek bar is display only. percentage_work_complete must be integer text, because
			// Integer.parseInt throws on anything else, while null shows 0.
			sb_plan.setEnabled(false);
			if (displayList.get(position).percentage_work_complete != null) {
				sb_plan.setProgress(Integer.parseInt(displayList.get(position).percentage_work_complete));
			} else {
				sb_plan.setProgress(0);
			}

			holder.tv_number.setText(displayList.get(position).number + "");
			if (displayList.get(position).start_date != null) {
				holder.tv_expect_start_time.setText(TimeTools.parseTime(context, displayList.get(position).start_date, TimeTools.BAR_YMD));
			} else {
				holder.tv_expect_start_time.setText("");
			}

			if (displayList.get(position).end_date != null) {
				holder.tv_expect_end_time.setText(TimeTools.parseTime(context, displayList.get(position).end_date, TimeTools.BAR_YMD));
			} else {
				holder.tv_expect_end_time.setText("");
			}

			holder.tv_task_name.setText(displayList.get(position).task_name);
			if (displayList.get(position).actual_start != null) {
				holder.tv_actual_start_time.setText(TimeTools.parseTime(context, displayList.get(position).actual_start, TimeTools.BAR_YMD));
			} else {
				holder.tv_actual_start_time.setText("");
			}

			if (displayList.get(position).actual_end != null) {
				holder.tv_actual_end_time.setText(TimeTools.parseTime(context, displayList.get(position).actual_end, TimeTools.BAR_YMD));
			} else {
				holder.tv_actual_end_time.setText("");
			}

			holder.tv_sb_progress.setText(displayList.get(position).percentage_work_complete + "%");

			// Toggles the row's ticked state. Unticking removes the entry from changeList by
			// sm_id; ticking appends this row's object to changeList.
			holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (displayList.get(position).ischecked) {
						displayList.get(position).ischecked = false;
						rl_change_data.setVisibility(View.GONE);
						iv_checked.setSelected(false);
						// Only the first entry with this sm_id is removed, because the loop breaks
						// after a match.
						for (int i = 0; i < changeList.size(); i++) {
							if (changeList.get(i).sm_id.equals(displayList.get(position).sm_id)) {
								changeList.remove(i);
								Log.i("delete", i + "");
								// A deselected task has its LocalBeforeNode cleared to null, so
								// the row shows blanks and a dependency must be set again before
								// saving.
								displayList.get(position).local_before_node = null;
								break;
							}
						}
					} else {
						iv_checked.setSelected(true);
						displayList.get(position).ischecked = true;
						changeList.add(displayList.get(position));
						rl_change_data.setVisibility(View.VISIBLE);
					}
					// A full refresh reapplies the ticked state below, including the green or gray
					// border that this handler does not set itself.
					notifyDataSetChanged();
				}
			});
			if (displayList.get(position).ischecked) {
				iv_checked.setSelected(true);
				rl_change_data.setVisibility(View.VISIBLE);
				holder.ll_parent.setBackgroundResource(R.drawable.bg_green_bian);
			} else {
				iv_checked.setSelected(false);
				rl_change_data.setVisibility(View.GONE);
				holder.ll_parent.setBackgroundResource(R.drawable.bg_gray_dark_bian);
			}
			String task_status;
			// Status codes: "0" not started, "1" ahead by befor_day days with an icon, "2" normal,
			// "3" delayed by befor_day days with an icon, and anything else blank. ahead_or_lag
			// must not be null, because equals is called on it.
			if (displayList.get(position).ahead_or_lag.equals("0")) {
				task_status = getString(R.string.no_started);
				holder.iv_pb_task.setVisibility(View.GONE);
			} else if (displayList.get(position).ahead_or_lag.equals("1")) {
				task_status = getString(R.string.advance) + displayList.get(position).befor_day + getString(R.string.days);
				holder.iv_pb_task.setVisibility(View.VISIBLE);
				holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_before));
			} else if (displayList.get(position).ahead_or_lag.equals("2")) {
				task_status = getString(R.string.normal);
				holder.iv_pb_task.setVisibility(View.GONE);
			} else if (displayList.get(position).ahead_or_lag.equals("3")) {
				task_status = getString(R.string.delay) + displayList.get(position).befor_day + getString(R.string.days);
				holder.iv_pb_task.setVisibility(View.VISIBLE);
				holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_behind));
			} else {
				task_status = "";
				holder.iv_pb_task.setVisibility(View.GONE);
			}
			holder.tv_task_status.setText(task_status);

			// The type and day labels reflect the dependency stored on the row. Both are blank
			// until the popup's submit button stores a dependency.
			if (displayList.get(position).local_before_node != null && displayList.get(position).local_before_node.task_type != null) {
				tv_type.setText(displayList.get(position).local_before_node.task_type);
			} else {
				tv_type.setText("");
			}
			if (displayList.get(position).local_before_node != null && displayList.get(position).local_before_node.day != null) {
				tv_day.setText(displayList.get(position).local_before_node.day + getString(R.string.days));
			} else {
				tv_day.setText("");
			}

			//更改部分信息
			holder.tv_change_data.setOnClickListener(new View.OnClickListener() {
				// Holds the dependency type chosen in the popup, shared by the four type buttons
				// and the submit handler. It is reset to "FS" each time the popup opens.
				String type = null;

				@Override
				public void onClick(View v) {
					showsfPW();
				}

				// Opens a centered dialog-like popup to choose a dependency type and a day offset
				// for this row. The window behind is dimmed to 0.7 alpha and brought back to full
				// alpha when the popup is dismissed.
				private void showsfPW() {
					final PopupWindow pw = new PopupWindow(context);
					View view = View.inflate(context, R.layout.pw_show_sf, null);
					int screenWidth = Util.getScreenWidth(context);
					pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					// The popup is 80% of the screen width; for example, a 1080 px wide screen
					// gives an 864 px popup.
					pw.setWidth((int) (screenWidth * 0.8));
					Util.setScreenAlpha(AddDependencyActivity.this, 0.7f);
					pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Util.setScreenAlpha(AddDependencyActivity.this, 1f);
						}
					});

					final TextView tv_fs = view.findViewById(R.id.tv_fs);
					final TextView tv_ff = view.findViewById(R.id.tv_ff);
					final TextView tv_sf = view.findViewById(R.id.tv_sf);
					final TextView tv_ss = view.findViewById(R.id.tv_ss);

					final ImageView iv_add = view.findViewById(R.id.iv_add);
					final ImageView iv_delete = view.findViewById(R.id.iv_delete);
					final EditText et_delayed_days = view.findViewById(R.id.et_delayed_days);
					TextView tv_cancle = view.findViewById(R.id.tv_cancle);
					TextView tv_submit = view.findViewById(R.id.tv_submit);

					// FS is preselected, both visually and in type, so submitting without touching
					// a type button stores "FS".
					tv_fs.setSelected(true);
					tv_fs.setTextColor(getResources().getColor(R.color.white));
					type = "FS";
					// The four type buttons behave as radio buttons: each one selects itself,
					// clears the other three, and sets type.
					tv_fs.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_fs.setSelected(true);
							tv_ff.setSelected(false);
							tv_sf.setSelected(false);
							tv_ss.setSelected(false);
							tv_fs.setTextColor(getResources().getColor(R.color.white));
							tv_ff.setTextColor(getResources().getColor(R.color.font_black));
							tv_sf.setTextColor(getResources().getColor(R.color.font_black));
							tv_ss.setTextColor(getResources().getColor(R.color.font_black));
							type = "FS";
						}
					});
					tv_ff.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_fs.setSelected(false);
							tv_ff.setSelected(true);
							tv_sf.setSelected(false);
							tv_ss.setSelected(false);
							tv_fs.setTextColor(getResources().getColor(R.color.font_black));
							tv_ff.setTextColor(getResources().getColor(R.color.white));
							tv_sf.setTextColor(getResources().getColor(R.color.font_black));
							tv_ss.setTextColor(getResources().getColor(R.color.font_black));
							type = "FF";
						}
					});
					tv_sf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_fs.setSelected(false);
							tv_ff.setSelected(false);
							tv_sf.setSelected(true);
							tv_ss.setSelected(false);
							tv_fs.setTextColor(getResources().getColor(R.color.font_black));
							tv_ff.setTextColor(getResources().getColor(R.color.font_black));
							tv_sf.setTextColor(getResources().getColor(R.color.white));
							tv_ss.setTextColor(getResources().getColor(R.color.font_black));
							type = "SF";
						}
					});
					tv_ss.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_fs.setSelected(false);
							tv_ff.setSelected(false);
							tv_sf.setSelected(false);
							tv_ss.setSelected(true);
							tv_fs.setTextColor(getResources().getColor(R.color.font_black));
							tv_ff.setTextColor(getResources().getColor(R.color.font_black));
							tv_sf.setTextColor(getResources().getColor(R.color.font_black));
							tv_ss.setTextColor(getResources().getColor(R.color.white));
							type = "SS";
						}
					});
					//delayed_days++
					iv_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Increment and decrement act only when the field is not empty, and
							// the text must be an integer or parseInt throws. Decrement has no
							// floor, so the value can go below zero.
							if (!(StringUtil.isNullOrEmpty(et_delayed_days.getText().toString().trim()))) {
								int i = Integer.parseInt(et_delayed_days.getText().toString().trim());
								i++;
								et_delayed_days.setText(i + "");
							}

						}
					});
					//delayed_days--
					iv_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!(StringUtil.isNullOrEmpty(et_delayed_days.getText().toString().trim()))) {
								int i = Integer.parseInt(et_delayed_days.getText().toString().trim());
								i--;
								et_delayed_days.setText(i + "");
							}
						}
					});

					tv_cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pw.dismiss();
						}
					});

					tv_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup closes first. The value is stored only if this row's sm_id
							// is found in changeList, meaning the row is ticked; otherwise nothing
							// is saved.
							pw.dismiss();
							for (int i = 0; i < changeList.size(); i++) {
								// A new LocalBeforeNode is made for each entry checked, but only
								// the one made for the matching entry is kept.
								GetSmFile.File.LocalBeforeNode local_before_node = changeList.get(i).new LocalBeforeNode();
								if (changeList.get(i).sm_id.equals(displayList.get(position).sm_id)) {
									local_before_node.task_type = type;
									// depend_sm_id and depend_number come from this same row, and
									// seq comes from its before_number.
									local_before_node.depend_sm_id = displayList.get(position).sm_id;
									local_before_node.depend_number = displayList.get(position).number;
									local_before_node.seq = displayList.get(position).before_number;
									// An empty day field is stored as "0"; for example, a blank
									// field gives day "0", and typing "3" gives day "3".
									if (!StringUtil.isNullOrEmpty(et_delayed_days.getText().toString().trim())) {
										local_before_node.day = et_delayed_days.getText().toString().trim();
									} else {
										local_before_node.day = "0";
									}
									// The dependency is assigned to both the changeList entry and
									// the displayed row. This keeps the save check in
									// onRight1Click and the row labels in step, even if the two
									// objects differ.
									changeList.get(i).local_before_node = local_before_node;
									displayList.get(position).local_before_node = local_before_node;
									tv_type.setText(changeList.get(i).local_before_node.task_type);
									tv_day.setText(changeList.get(i).local_before_node.day + "天");
									break;
								}
							}
						}
					});
					pw.setContentView(view);
					// A background drawable together with outside-touchable lets a tap outside the
					// popup dismiss it. Focusable lets the day field take keyboard input.
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setFocusable(true);
					pw.setOutsideTouchable(true);
					pw.showAtLocation(ll_content, Gravity.CENTER, 0, 0);

				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the row views that are found once when a row is inflated and then reused whenever that
	 * row is recycled.
	 */
	static class ViewHolder {
		public TextView tv_number;
		public TextView tv_expect_start_time;
		public TextView tv_expect_end_time;
		public TextView tv_task_name;
		public TextView tv_actual_start_time;
		public TextView tv_actual_end_time;
		public ImageView iv_pb_task;
		public TextView tv_task_status;
		public LinearLayout ll_item_content;
		public LinearLayout ll_parent;
		public TextView tv_sb_progress;
		public SeekBar sb_plan;
		public TextView tv_cycle;
		public TextView tv_change_data;
	}
}
