/*
 * Shows four ScheduleMyTaskListFragment pages in a MainViewPager, each given the same rang, type
 * and optional file_id and sm_id from this fragment's arguments plus its own status value: 8, 2, 5
 * and 4 in page order. The children of ll_title act as tabs: the child at index i selects page i,
 * turns red and marks itself selected while all other children turn black. initView reads the
 * arguments before building the pages, since every page bundle copies them, and binds views before
 * both steps that use ll_title.
 */
package com.bralarel.ejianli.ui.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度——已交底
 */
public class MyAssignedFragment extends BaseFragment {
	/**
	 * Page list indexed the same way as ll_title's children; rebuilt in initViewPager.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private LinearLayout ll_title;
	private MainViewPager mvp_schedule_task_list;
	private TextView tv_tobe_executed;
	private TextView tv_tobe_confirm;
	private TextView tv_rejected;
	private TextView tv_has_confirmed;
	View view;
	/**
	 * Copied from this fragment's arguments into every page bundle.
	 */
	private int rang;
	private int type;
	private String file_id;
	private String sm_id;

	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_my_assigned, R.id.ll_title,
				R.id.mvp_schedule_task_list);
		fetchIntent();
		bindViews();
		initViewPager();
		bindListener();
		return view;
	}

	/**
	 * Each child of ll_title must be a TextView, and there must be no more children than pages,
	 * because child index i is used as the page index.
	 */
	private void bindListener() {
		for (int i = 0; i < ll_title.getChildCount(); i++) {
			final int index = i;
			TextView tv = (TextView) ll_title.getChildAt(i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Walks every tab on each tap, so exactly one tab ends up selected and red;
					// for example, tapping the third child selects page 2, the status 5 list.
					for (int j = 0; j < ll_title.getChildCount(); j++) {
						TextView tv = (TextView) ll_title.getChildAt(j);
						if (index == j) {// 改变组件选中状态
							tv.setSelected(true);
							tv.setTextColor(getResources().getColor(
									R.color.font_red));
							mvp_schedule_task_list.setCurrentItem(j);
						} else {// 将其他组件改为非选中状态
							tv.setSelected(false);
							tv.setTextColor(getResources().getColor(
									R.color.font_black));
						}
					}
				}
			});

		}
	}

	private void initViewPager() {
		// one task list page per status tab
		BaseFragment executeFragment = new ScheduleMyTaskListFragment();
		Bundle executeBundle = new Bundle();
		executeBundle.putInt("rang", rang);
		executeBundle.putInt("type", type);
		// file_id and sm_id are only put when present; getString on a missing key gives null, so a
		// page reading them sees the same as when they were never passed.
		if (file_id != null) {
			executeBundle.putString("file_id", file_id);
		}
		if (sm_id != null) {
			executeBundle.putString("sm_id", sm_id);
		}
		// The status value is the only thing that differs between the four page bundles.
		executeBundle.putInt("status", 8);
		executeFragment.setArguments(executeBundle);
		BaseFragment submitFragment = new ScheduleMyTaskListFragment();
		Bundle submitBundle = new Bundle();
		submitBundle.putInt("rang", rang);
		submitBundle.putInt("type", type);
		if (file_id != null) {
			submitBundle.putString("file_id", file_id);
		}
		if (sm_id != null) {
			submitBundle.putString("sm_id", sm_id);
		}
		submitBundle.putInt("status", 2);
		submitFragment.setArguments(submitBundle);
		BaseFragment rejectFragment = new ScheduleMyTaskListFragment();
		Bundle rejectBundle = new Bundle();
		rejectBundle.putInt("rang", rang);
		rejectBundle.putInt("type", type);
		if (file_id != null) {
			rejectBundle.putString("file_id", file_id);
		}
		if (sm_id != null) {
			rejectBundle.putString("sm_id", sm_id);
		}
		rejectBundle.putInt("status", 5);
		rejectFragment.setArguments(rejectBundle);
		BaseFragment confirmedFragment = new ScheduleMyTaskListFragment();
		Bundle confirmedBundle = new Bundle();
		confirmedBundle.putInt("rang", rang);
		confirmedBundle.putInt("type", type);
		if (file_id != null) {
			confirmedBundle.putString("file_id", file_id);
		}
		if (sm_id != null) {
			confirmedBundle.putString("sm_id", sm_id);
		}
		confirmedBundle.putInt("status", 4);
		confirmedFragment.setArguments(confirmedBundle);
		// Cleared first so rebuilding the view does not add a second set of four pages.
		fragments.clear();
		fragments.add(executeFragment);
		fragments.add(submitFragment);
		fragments.add(rejectFragment);
		fragments.add(confirmedFragment);
		mvp_schedule_task_list.setAdapter(new VpContentAdapter(
				getChildFragmentManager()));
		mvp_schedule_task_list.setCurrentItem(0);
		// Sets the first tab to the state a tap on it would give; the other tabs keep their layout
		// colors.
		ll_title.getChildAt(0).setSelected(true);
		((TextView) ll_title.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.font_red));
	}

	private void bindViews() {
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		tv_tobe_executed = (TextView) view.findViewById(R.id.tv_tobe_executed);
		tv_tobe_confirm = (TextView) view.findViewById(R.id.tv_tobe_confirm);
		tv_rejected = (TextView) view.findViewById(R.id.tv_rejected);
		tv_has_confirmed = (TextView) view.findViewById(R.id.tv_has_confirmed);
		mvp_schedule_task_list = (MainViewPager) view
				.findViewById(R.id.mvp_schedule_task_list);
	}

	private void fetchIntent() {
		// Arguments must be present; getInt gives 0 for a missing rang or type.
		rang = getArguments().getInt("rang");
		type = getArguments().getInt("type");
		file_id = getArguments().getString("file_id");
		sm_id = getArguments().getString("sm_id");
	}

	/**
	 * Returns pages straight from fragments, so the page count follows the list size, four after
	 * initViewPager.
	 */
	class VpContentAdapter extends FragmentPagerAdapter {

		public VpContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
