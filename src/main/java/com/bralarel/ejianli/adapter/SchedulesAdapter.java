/*
 * Shows a list of schedule entries, each row with its name, unit name and a time formatted as
 * year-month-day hour:minute. getView uses the entry's finish flag to choose which of two time
 * fields to show, falls back to the other field when the preferred one is null, and reads the
 * chosen text as whole seconds.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.SchedulesInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SchedulesAdapter extends BaseAdapter {
	private SchedulesInfo schedulesInfo;
	private List<SchedulesInfo.MsgEntity.SchedulesEntity> schedules;
	private Activity activity;

	public SchedulesAdapter(Activity activity,
			List<SchedulesInfo.MsgEntity.SchedulesEntity> schedules) {
		super();
		this.activity = activity;
		this.schedules = schedules;

	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int arg0) {
		return schedules.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Returns 0 for every row, so rows are identified by position only.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_scheduleslist,
					null);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title_schedules);
			holder.tv_unit_name = (TextView) convertView
					.findViewById(R.id.tv_unit_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(schedules.get(position).getName());
		holder.tv_unit_name.setText(schedules.get(position).getUnit_name());
		String time;
		// A finished entry (is_finish equal to 1) prefers its real finish time, and any other
		// value prefers the expected end time; in both branches the second field is used only when
		// the first is null.
		if (schedules.get(position).getIs_finish() == 1) {
			if (schedules.get(position).getReal_finish_time() != null) {
				time = schedules.get(position).getReal_finish_time();
			} else {
				time = schedules.get(position).getExpected_end_time();
			}
			Log.i("time", time);
		} else {
			if (schedules.get(position).getExpected_end_time() != null) {
				time = schedules.get(position).getExpected_end_time();
			} else {
				time = schedules.get(position).getReal_finish_time();
			}
			Log.i("time", time);
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Log.i("time", time);
		// The text is parsed as seconds and multiplied by 1000 because Date takes milliseconds,
		// e.g. "90" becomes 90000 ms; text that is not a whole number makes Long.valueOf throw
		// NumberFormatException.
		long seconds = Long.valueOf(time);
		holder.tv_time.setText(formatter.format(new Date(seconds * 1000)));

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_unit_name;
		public TextView tv_time;
	}
}
