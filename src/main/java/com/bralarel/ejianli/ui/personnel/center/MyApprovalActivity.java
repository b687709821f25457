/*
 * Hosts three MyProjectApprovalListFragment pages in a view pager, built with pageType arguments
 * 0, 1 and 2. They are matched by index to the pending, rejected and passed tab layouts. Tapping a
 * tab, or the initial changeTab(0), moves the pager and shows the indicator only under the
 * selected tab. When onActivityResult gets request code TO_DETAILS with RESULT_OK, every fragment
 * is told to refresh so all three lists reload.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseFragmentPagerAdapter;
import com.bralarel.ejianli.fragment.MyProjectApprovalListFragment;
import com.bralarel.ejianli.listener.OnFragmentRefreshListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的审批
 */
public class MyApprovalActivity extends BaseActivity {

	private MainViewPager vp;
	private List<OnFragmentRefreshListener> freshListenerList = new ArrayList<OnFragmentRefreshListener>();
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private LinearLayout ll_pending_approval;
	private LinearLayout ll_rejected;
	private LinearLayout ll_passed;
	/**
	 * Tab order must match fragmentList order, since tab i selects pager page i.
	 */
	private List<ViewGroup> viewList = new ArrayList<ViewGroup>();
	/**
	 * Request code compared in onActivityResult; only results carrying this code trigger the
	 * refresh.
	 */
	private final int TO_DETAILS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_my_approval);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
	}

	private void fetchIntent() {

	}

	private void bindViews() {
		ll_pending_approval = (LinearLayout) findViewById(R.id.ll_pending_approval);
		ll_rejected = (LinearLayout) findViewById(R.id.ll_rejected);
		ll_passed = (LinearLayout) findViewById(R.id.ll_passed);
		vp = (MainViewPager) findViewById(R.id.vp);
		viewList.add(ll_pending_approval);
		viewList.add(ll_rejected);
		viewList.add(ll_passed);
	}

	private void initDatas() {
		setBaseTitle(getString(R.string.my_approval));

		Fragment pendingFragment = new MyProjectApprovalListFragment();
		Bundle pendingBundle = new Bundle();
		pendingBundle.putInt("pageType", 0);
		pendingFragment.setArguments(pendingBundle);
		fragmentList.add(pendingFragment);
		// Each fragment must implement OnFragmentRefreshListener, or this cast throws
		// ClassCastException.
		freshListenerList.add((OnFragmentRefreshListener) pendingFragment);

		Fragment rejectedFragment = new MyProjectApprovalListFragment();
		Bundle rejectedBundle = new Bundle();
		rejectedBundle.putInt("pageType", 1);
		rejectedFragment.setArguments(rejectedBundle);
		fragmentList.add(rejectedFragment);
		freshListenerList.add((OnFragmentRefreshListener) rejectedFragment);

		Fragment passedFragment = new MyProjectApprovalListFragment();
		Bundle passedBundle = new Bundle();
		passedBundle.putInt("pageType", 2);
		passedFragment.setArguments(passedBundle);
		fragmentList.add(passedFragment);
		freshListenerList.add((OnFragmentRefreshListener) passedFragment);
		
		vp.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		// An offscreen limit of 3 covers all three pages, so none is destroyed and each can
		// receive onRefreshFragment.
		vp.setOffscreenPageLimit(3);

		changeTab(0);
	}

	private void bindListeners() {
		for (int i = 0; i < viewList.size(); i++) {
			ViewGroup vg = viewList.get(i);
			// A final copy of i is needed for the anonymous listener to capture the tab index.
			final int index = i;
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeTab(index);
				}
			});
		}
	}

	private void changeTab(int index) {
		vp.setCurrentItem(index);
		for (int i = 0; i < viewList.size(); i++) {
			LinearLayout ll = (LinearLayout) viewList.get(i);
			// Each tab layout is expected to have its indicator as child 1. INVISIBLE rather than
			// GONE keeps every tab the same height when the selection changes.
			View v = ll.getChildAt(1);
			if (i == index) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_DETAILS) {
			if (resultCode == Activity.RESULT_OK) {
				for (OnFragmentRefreshListener listener : freshListenerList) {
					// Refresh is sent with a null argument to all three lists, since an approval
					// or rejection changes more than one of them.
					listener.onRefreshFragment(null);
				}
			}
		}
	}
}
