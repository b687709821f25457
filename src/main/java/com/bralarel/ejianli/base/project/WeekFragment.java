/*
 * Shows a year of weekly reports for one project group as an expandable list: one group per month,
 * each with a single child row holding that month's week entries. getWeek fills the parallel
 * months and weeks lists from Calendar week-of-year numbers, and getData fetches the year's
 * reports over HTTP, then builds the adapter and expands every group. A week's status marker comes
 * from reports at index week number minus one. Resuming the fragment or receiving a local
 * broadcast with a different year clears all three lists and repeats both steps, since both append
 * to shared state.
 */
package com.bralarel.ejianli.base.project;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.MonthWeekDayListInfo;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.utils.CapitalUtil;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:周报
 */
@SuppressLint("ValidFragment")
public class WeekFragment extends BaseFragment {

	private View view;
	private ExpandableListView elv_week;
	private ElvAdapter elvAdapter;
	private String token;

	/**
	 * Read by position: week number n uses the entry at index n - 1.
	 */
	public List<MonthWeekDayListInfo.ReportList> reports = new ArrayList<MonthWeekDayListInfo.ReportList>();
	/**
	 * Month numbers as strings, "1" for January, one per list group.
	 */
	public List<String> months = new ArrayList<String>();
	public List<String> week = new ArrayList<String>();
	private String project_group_id;
	private String year;
	private boolean isHistory;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mYearChangeReceiver;
	/**
	 * Parallel to months: weeks.get(i) holds the week-of-year numbers, as strings, shown under
	 * months.get(i).
	 */
	private List<List<String>> weeks = new ArrayList<List<String>>();

	/**
	 * year is a numeric string; every use in getWeek goes through Integer.parseInt.
	 */
	public WeekFragment(String project_group_id, String year, boolean isHistory) {
		this.project_group_id = project_group_id;
		this.year = year;
		this.isHistory = isHistory;
	}

	@Override
	public View initView() {
		// The token must be read before any request, and bindViews must create the list before an
		// adapter is set on it.
		fetchIntent();
		bindViews();
		getWeek(Integer.parseInt(year));
		bindListener();
		registerBoardcast();// 注册广播

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The success handler appends with addAll and may drop the last week, so reports is emptied
		// and the weeks rebuilt before each fetch, to keep a resume from duplicating entries or
		// dropping more weeks.
		reports.clear();
		months.clear();
		weeks.clear();
		getWeek(Integer.parseInt(year));
		getData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration made in initView, so the receiver stops getting year changes
		// once the view is gone.
		broadcastManager.unregisterReceiver(mYearChangeReceiver);
	}

	/**
	 * Listens on the local broadcast manager only, for the action below, and reads the new year
	 * from the "year" extra.
	 */
	private void registerBoardcast() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");

		mYearChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String new_year = intent.getStringExtra("year");
				// Only a different year reloads; the lists are cleared first because getWeek and
				// the success handler both append.
				if (!new_year.equals(year)) {
					year = new_year;
					months.clear();
					weeks.clear();
					reports.clear();
					getWeek(Integer.parseInt(year));
					getData();
				}
			}
		};
		broadcastManager.registerReceiver(mYearChangeReceiver, intentFilter);
	}

	private void bindListener() {

	}

	/**
	 * For the current year, only January up to the current month is listed; any other year lists
	 * all twelve months.
	 */
	private void getWeek(int year) {
		// Calendar.MONTH is zero-based, so the bound curmonth + 2 stops at the current month: in
		// April curmonth is 3 and i runs from 1 to 4.
		int curmonth = Calendar.getInstance().get(Calendar.MONTH);
		int curyear = Calendar.getInstance().get(Calendar.YEAR);
		if (year == curyear) {
			for (int i = 1; i < curmonth + 2; i++) {
				Log.i("ii", i + "");
				months.add(i + "");
				int month = i;
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, hence month - 1.
				cal.set(year, month - 1, 1);
				// 月初所在的周数
				int firstWeek = cal.get(Calendar.WEEK_OF_YEAR);
				// January 1 can fall in the last week of the previous year, so January always
				// starts from week 1.
				if (month == 1) {
					firstWeek = 1;
				}
				int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				cal.getActualMaximum(Calendar.DAY_OF_WEEK);
				// 设置日历中月份的最大天数
				cal.set(year, month - 1, lastDay);
				// 查看某个月的第几周
				int lastWeek = cal.get(Calendar.WEEK_OF_YEAR);
				// Inclusive count: firstWeek 14 and lastWeek 18 give 5 weeks. A week spanning a
				// month boundary is listed under both months.
				int weekNum = lastWeek - firstWeek + 1;
				// This happens in December when the last day falls in week 1 of the next year.
				// With lastWeek 1 and firstWeek 49 the count is negative, so the weeks from 49 to
				// the year's last week are listed.
				if (weekNum < 0) {
					weekNum = cal.getActualMaximum(Calendar.WEEK_OF_YEAR) - firstWeek + 1;
				}
				List<String> monthWeeks = new ArrayList<String>();
				// Week numbers are stored as consecutive strings starting at firstWeek.
				for (int j = 0; j < weekNum; j++) {
					monthWeeks.add(firstWeek + "");
					firstWeek++;
				}
				weeks.add(monthWeeks);
			}
		}else{
			for (int i = 1; i < 13; i++) {
				months.add(i + "");
			}
			// Same per-month computation as the current-year branch above.
			for (int i = 1; i < 13; i++) {
				int month = i;
				Calendar cal = Calendar.getInstance();
				cal.set(year, month - 1, 1);
				// 月初所在的周数
				int firstWeek = cal.get(Calendar.WEEK_OF_YEAR);
				if (month == 1) {
					firstWeek = 1;
				}
				int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				// 设置日历中月份的最大天数
				cal.set(year, month - 1, lastDay);
				// 查看某个月的第几周
				int lastWeek = cal.get(Calendar.WEEK_OF_YEAR);
				int weekNum = lastWeek - firstWeek + 1;
				if (weekNum < 0) {
					weekNum = cal.getActualMaximum(Calendar.WEEK_OF_YEAR) - firstWeek + 1;
				}
				List<String> monthWeeks = new ArrayList<String>();
				for (int j = 0; j < weekNum; j++) {
					monthWeeks.add(firstWeek + "");
					firstWeek++;
				}
				weeks.add(monthWeeks);
			}
		}
	}

	/**
	 * @function:得到token
	 */
	private void fetchIntent() {
		// Falls back to null if no token has been stored; the value is sent as the Authorization
		// header.
		token = SpUtils.getInstance(context).get("token", null);
	}

	/**
	 * @function:获取数据
	 */
	private void getData() {
		// Requests every weekly report of the year for this project group with a GET whose type
		// parameter is NumConstant.WEEK.
		String url = ConstantUtils.getReports;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_group_id", project_group_id);
		params.addQueryStringParameter("type", NumConstant.WEEK + "");
		params.addQueryStringParameter("year", year + "");
		Log.e("params", year + "--" + NumConstant.WEEK + "--" + project_group_id);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request switches to the no-network state and shows a toast.
				loadNonet();
				Log.i("week", s.toString());
				ToastUtils.shortgmsg(context, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("week", responseInfo.result.toString());
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// errcode is compared as a string, and msg holds the report data as JSON text
					// for Gson; any code other than "200" shows the no-data state.
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						MonthWeekDayListInfo month = JsonUtils.ToGson(msg, MonthWeekDayListInfo.class);
						Log.i("dd", month.reports.size() + "");
						reports.addAll(month.reports);
						// If there are fewer reports than the last week number of the last month,
						// that trailing week is removed from weeks in place. For example, the last
						// list ends in "20" and there are 19 reports, so "20" is dropped. The
						// weeks are rebuilt on the next resume or year change.
						List<String> lastmonth = weeks.get(weeks.size() - 1);
						if(reports.size()<Integer.parseInt(lastmonth.get(lastmonth.size() - 1)))
							weeks.get(weeks.size() - 1).remove(lastmonth.get(lastmonth.size() - 1));
						// A new adapter is set on each success, and every group is expanded so all
						// week rows are visible without tapping.
						elvAdapter = new ElvAdapter();
						elv_week.setAdapter(elvAdapter);
						for (int i = 0; i < months.size(); i++) {
							elv_week.expandGroup(i);
						}
					} else {
						loadNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void bindViews() {
		view = createViewLoad(R.layout.fragment_week, 0, R.id.elv_week);
		elv_week = (ExpandableListView) view.findViewById(R.id.elv_week);
	}

	/**
	 * Groups map to months; each group has exactly one child, whose view builds a row with one
	 * entry per week of that month.
	 */
	class ElvAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			Log.i("ii", months.size() + "months.size()");
			return months.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per month; the weeks are laid out inside it rather than as separate
			// children.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return months.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return week;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses the holder kept in the recycled view's tag to avoid repeated findViewById
			// calls.
			GroupHolder hodler = null;
			if (convertView == null) {
				hodler = new GroupHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_monthly_report, null);
				hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				hodler.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_time);
				convertView.setTag(hodler);
			} else {
				hodler = (GroupHolder) convertView.getTag();
			}

			// English shows the month name followed by the year, for example "March 2024";
			// otherwise the Chinese year-month form is used.
			if (Util.isCurrentEnvironmentEnglish(context)) {
				int month = Util.parseInt(months.get(groupPosition));
				hodler.tv_time.setText(Util.getEnMonthName(month)+" "+year);
			} else {
				hodler.tv_time.setText(year + "年" + months.get(groupPosition) + "月");
			}
			// The arrow drawable swaps with the group's expanded state.
			if (isExpanded) {
				hodler.iv_arrow.setBackgroundResource(R.drawable.close);
			} else {
				hodler.iv_arrow.setBackgroundResource(R.drawable.open);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = View.inflate(context, R.layout.item_week, null);
				childHolder.ll_week = (LinearLayout) convertView.findViewById(R.id.ll_week);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			// A recycled child view may still hold another month's week entries, so they are
			// removed before rebuilding.
			childHolder.ll_week.removeAllViews();
			for (int i = 0; i < weeks.get(groupPosition).size(); i++) {
				final int position = i;
				View view = View.inflate(context, R.layout.item_one_week, null);
				TextView tv_one_week = (TextView) view.findViewById(R.id.tv_one_week);
				ImageView iv_week_status = (ImageView) view.findViewById(R.id.iv_week_status);
				if (Util.isCurrentEnvironmentEnglish(context)) {
					// English labels use the ordinal from getEnWeek; otherwise the week number is
					// turned into Chinese numerals by CapitalUtil.
					tv_one_week.setText(getEnWeek(Integer.parseInt((weeks.get(groupPosition)).get(i))));
				} else {
					tv_one_week.setText("第" + CapitalUtil.toChinese(Integer.parseInt((weeks.get(groupPosition)).get(i))) + "周");
				}
				tv_one_week.setGravity(Gravity.CENTER);
				int p = Util.dip2px(context, 5);
				tv_one_week.setPadding(p, p, p, p);
				Log.i("aa", weeks.get(groupPosition).size() + "--" + (weeks.get(groupPosition)).get(i) + "--" + reports.size());
				String is_verified = null;
				// Weeks past the end of reports get no status: week 20 with 19 reports gives index
				// 19, which fails the test, so the marker stays hidden.
				if (Integer.parseInt((weeks.get(groupPosition)).get(i)) - 1 < reports.size()) {
					is_verified = reports.get(Integer.parseInt((weeks.get(groupPosition)).get(i)) - 1).is_verified;
				}
				// "-1" hides the marker, "0" shows yellow and "1" shows blue; any other value
				// leaves the marker as inflated.
				if (is_verified != null) {
					if (is_verified.equals("-1")) {
						iv_week_status.setVisibility(View.INVISIBLE);
					} else if (is_verified.equals("0")) {
						iv_week_status.setVisibility(View.VISIBLE);
						iv_week_status.setImageResource(R.drawable.yellow);
					} else if (is_verified.equals("1")) {
						iv_week_status.setVisibility(View.VISIBLE);
						iv_week_status.setImageResource(R.drawable.blue);
					}
				} else {
					iv_week_status.setVisibility(View.INVISIBLE);
				}
				// The click listener needs an effectively final copy of the status.
				final String finalIs_verified = is_verified;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The weeks are copied into an ArrayList, the type putStringArrayListExtra
						// requires.
						ArrayList<String> list = new ArrayList<String>();
						list.addAll(weeks.get(groupPosition));
						Intent intent = new Intent(context, MonthReportActivity.class);
						intent.putExtra("project_group_id", project_group_id);
						intent.putExtra("type", NumConstant.WEEK + "");
						intent.putExtra("year", year);
						// position is the index within this month's list, so the extra carries the
						// week number itself, such as "14".
						intent.putExtra("week", weeks.get(groupPosition).get(position));
						intent.putExtra("is_verified", finalIs_verified);
						intent.putExtra("isHistory", isHistory);
						intent.putStringArrayListExtra("weeks", list);
						Bundle bundle = new Bundle();
						// reports is declared as List but created as an ArrayList, which is
						// Serializable, so the cast succeeds.
						bundle.putSerializable("reports", (Serializable) reports);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				childHolder.ll_week.addView(view);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches the row container for one month's week entries inside a recycled child view.
	 */
	static class ChildHolder {
		private LinearLayout ll_week;
	}

	/**
	 * Caches the title and arrow views of a recycled group view.
	 */
	static class GroupHolder {
		public TextView tv_time;
		public ImageView iv_arrow;
	}

	/**
	 * @function: 数字影射
	 */
	private String getEnWeek(int weekNumber) {
		// Only 1, 2 and 3 get "st", "nd" and "rd"; every other number gets "th", for example 4
		// gives "4th week".
		return weekNumber == 1 ? "1st week" : (weekNumber == 2 ? "2nd week" : (weekNumber == 3 ? "3rd week" : weekNumber + "th week"));
	}
}
