/*
 * Hosts three task-list pages in a MainViewPager and switches between them with three tab buttons,
 * highlighting the chosen one. The area, file_id and sm_id extras from the launching Intent are
 * copied into each page's argument bundle, with area stored as rang, and area is also passed to
 * the search screen. onCreate must call fetchIntent before initViewPager so the bundles see those
 * values, and bindViews before anything that touches the views.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务主界面
 * 
 */
public class ScheduleMyTaskMainActivity extends BaseActivity {
	private LinearLayout ll_title, ll_back;
	private Button btn_assigned, btn_execute, btn_all;
	private ImageView iv_search;

	private MainViewPager mvp_my_or_all;

	/**
	 * Holds the MyAssignedFragment, MyExecuteFragment and AllTaskFragment instances at indices 0,
	 * 1 and 2, the indices that onClick passes to setCurrentItem.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private final int PROJECT_GROUP = 1, PALN = 2, NOTE = 3;

	/**
	 * Taken from the "area" extra, defaulting to 1 when it is absent.
	 */
	private int area;
	private String file_id, sm_id;
	
	private final int MyTask=1,AllTask=2,MyAssigned=3,MyExecute=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_schedule_my_task_main, R.id.ll_title,
				R.id.mvp_my_or_all);
		fetchIntent();
		bindViews();
		initViewPager();
		// initData highlights btn_assigned, which matches page 0, the page initViewPager selects.
		initData();
		bindListener();
	}

	private void bindListener() {
		btn_assigned.setOnClickListener(this);
		btn_execute.setOnClickListener(this);
		btn_all.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Each tab case marks its own button selected with red text and the other two white, then
		// shows its page.
		case R.id.btn_all:
			btn_assigned.setSelected(false);
			btn_execute.setSelected(false);
			btn_all.setSelected(true);
			btn_assigned.setTextColor(getResources().getColor(R.color.white));
			btn_execute.setTextColor(getResources().getColor(R.color.white));
			btn_all.setTextColor(getResources().getColor(R.color.font_red));
			mvp_my_or_all.setCurrentItem(2);
			break;
		case R.id.btn_assigned:
			btn_assigned.setSelected(true);
			btn_execute.setSelected(false);
			btn_all.setSelected(false);
			btn_assigned.setTextColor(getResources()
					.getColor(R.color.font_red));
			btn_execute.setTextColor(getResources().getColor(R.color.white));
			btn_all.setTextColor(getResources().getColor(R.color.white));
			mvp_my_or_all.setCurrentItem(0);
			break;
		case R.id.btn_execute:
			btn_assigned.setSelected(false);
			btn_execute.setSelected(true);
			btn_all.setSelected(false);
			btn_assigned.setTextColor(getResources().getColor(R.color.white));
			btn_execute.setTextColor(getResources().getColor(R.color.font_red));
			btn_all.setTextColor(getResources().getColor(R.color.white));
			mvp_my_or_all.setCurrentItem(1);
			break;
		// The search screen receives only area, as rang; file_id and sm_id are not passed to it.
		case R.id.iv_search:
			Intent intent = new Intent(context,
					SearchScheduleTaskActivity.class);
			intent.putExtra("rang", area);
			startActivity(intent);
		default:
			break;
		}
	}

	private void initData() {
		btn_assigned.setSelected(true);
		btn_execute.setSelected(false);
		btn_all.setSelected(false);
		btn_assigned.setTextColor(getResources().getColor(R.color.font_red));
		btn_execute.setTextColor(getResources().getColor(R.color.white));
		btn_all.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Builds the three pages with the same rang and optional file_id and sm_id; the first two get
	 * type 1 and the all-tasks page gets type 2. Ids are put only when non-null, so a page reads
	 * null for a missing id.
	 */
	private void initViewPager() {
		BaseFragment myTaskFragment = new MyAssignedFragment();
		Bundle bundleMyTask = new Bundle();
		bundleMyTask.putInt("rang", area);
		bundleMyTask.putInt("type", 1);
		if (file_id != null) {
			bundleMyTask.putString("file_id", file_id);
		}
		if (sm_id != null) {
			bundleMyTask.putString("sm_id", sm_id);
		}
		myTaskFragment.setArguments(bundleMyTask);

		BaseFragment myExecuteTaskFragment = new MyExecuteFragment();
		Bundle bundleMyExecuteTask = new Bundle();
		bundleMyExecuteTask.putInt("rang", area);
		bundleMyExecuteTask.putInt("type", 1);
		if (file_id != null) {
			bundleMyExecuteTask.putString("file_id", file_id);
		}
		if (sm_id != null) {
			bundleMyExecuteTask.putString("sm_id", sm_id);
		}
		myExecuteTaskFragment.setArguments(bundleMyExecuteTask);

		BaseFragment allTaskFragment = new AllTaskFragment();
		Bundle bundleAllTask = new Bundle();
		bundleAllTask.putInt("rang", area);
		bundleAllTask.putInt("type", 2);
		if (file_id != null) {
			bundleAllTask.putString("file_id", file_id);
		}
		if (sm_id != null) {
			bundleAllTask.putString("sm_id", sm_id);
		}
		allTaskFragment.setArguments(bundleAllTask);

		fragments.add(myTaskFragment);
		fragments.add(myExecuteTaskFragment);
		fragments.add(allTaskFragment);

		// The fragments are created up front, and the adapter hands out these same instances.
		mvp_my_or_all
				.setAdapter(new VpContentAdapter(getSupportFragmentManager()));
		mvp_my_or_all.setCurrentItem(0);
	}

	private void bindViews() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);// 标题布局
		ll_back = (LinearLayout) findViewById(R.id.ll_back);// 返回
		btn_assigned = (Button) findViewById(R.id.btn_assigned);// 我指派的
		btn_execute = (Button) findViewById(R.id.btn_execute);// 我执行的
		btn_all = (Button) findViewById(R.id.btn_all);// 所有任务
		iv_search = (ImageView) findViewById(R.id.iv_search);// 搜索
		mvp_my_or_all = (MainViewPager) findViewById(R.id.mvp_my_or_all);

	}

	private void fetchIntent() {
		Intent intent = getIntent();
		area = intent.getIntExtra("area", 1);
		file_id = intent.getStringExtra("file_id");
		sm_id = intent.getStringExtra("sm_id");
	}

	/**
	 * FragmentPagerAdapter calls getItem only for positions that have no fragment in the manager
	 * yet, so the entries of fragments are the instances shown.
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
