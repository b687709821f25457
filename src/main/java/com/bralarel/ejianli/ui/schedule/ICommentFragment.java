/*
 * Hosts two MyReplyFragment pages in a MainViewPager, one created with type "1" and one with type
 * "2", switched by two header tabs. initView binds the views before building the pager because
 * initViewPager also sets the first tab's highlight. Tapping a tab recolors both labels, shows the
 * underline view on its side and hides the other, then moves the pager to page 0 or 1.
 */
package com.bralarel.ejianli.ui.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 评论-我的回复
 */
public class ICommentFragment extends BaseFragment {
	private LinearLayout ll_title;
	private MainViewPager mvp_reply;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView tv_be_reply;
	private TextView tv_i_reply;
	private RelativeLayout rl_be_reply;
	private RelativeLayout rl_i_reply;
	private View view;
	private View view_left;
	private View view_right;

	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_i_comment, R.id.ll_title,
				R.id.mvp_reply);
		fetchIntent();
		bindViews();
		initViewPager();
		bindListener();
		return view;
	}

	private void bindListener() {
		// Both tabs route to this fragment's onClick, which tells them apart by view id.
		rl_be_reply.setOnClickListener(this);
		rl_i_reply.setOnClickListener(this);
	}

	/**
	 * Calls the base handler first, then applies the tab state; the pager page index matches the
	 * tab, 0 for rl_be_reply and 1 for rl_i_reply.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_be_reply:
			tv_be_reply.setTextColor(getResources().getColor(
					R.color.base_title_bg));
			view_left.setVisibility(View.VISIBLE);
			view_right.setVisibility(View.GONE);
			tv_i_reply.setTextColor(getResources().getColor(R.color.font_black));
			mvp_reply.setCurrentItem(0);
			break;

		case R.id.rl_i_reply:
			tv_be_reply.setTextColor(getResources().getColor(R.color.font_black));
			tv_i_reply.setTextColor(getResources().getColor(
					R.color.base_title_bg));
			view_left.setVisibility(View.GONE);
			view_right.setVisibility(View.VISIBLE);
			mvp_reply.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private void initViewPager() {
		BaseFragment beReplyFragment = new MyReplyFragment();
		Bundle beRplyBundle = new Bundle();
		beRplyBundle.putString("type", "1");
		beReplyFragment.setArguments(beRplyBundle);
		BaseFragment iReplyFragment = new MyReplyFragment();
		Bundle iRplyBundle = new Bundle();
		iRplyBundle.putString("type", "2");
		iReplyFragment.setArguments(iRplyBundle);

		// Cleared before adding so a second initView call on a recreated view does not append
		// duplicates and grow the page count from 2 to 4.
		fragments.clear();
		fragments.add(beReplyFragment);
		fragments.add(iReplyFragment);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mvp_reply.setAdapter(new VpContentAdapter(getChildFragmentManager()));
		mvp_reply.setCurrentItem(0);
		// Sets the same start state as tapping rl_be_reply, except tv_i_reply keeps its color from
		// the layout.
		tv_be_reply.setTextColor(getResources().getColor(R.color.base_title_bg));
		view_left.setVisibility(View.VISIBLE);
		view_right.setVisibility(View.GONE);
	}

	private void bindViews() {
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		mvp_reply = (MainViewPager) view.findViewById(R.id.mvp_reply);
		tv_be_reply = (TextView) view.findViewById(R.id.tv_be_reply);
		tv_i_reply = (TextView) view.findViewById(R.id.tv_i_reply);
		rl_be_reply = (RelativeLayout) view.findViewById(R.id.rl_be_reply);
		rl_i_reply = (RelativeLayout) view.findViewById(R.id.rl_i_reply);
		view_left = view.findViewById(R.id.view_left);
		view_right = view.findViewById(R.id.view_right);
	}

	private void fetchIntent() {

	}

	/**
	 * Serves pages straight from fragments by index, so page 0 is the type "1" list and page 1 the
	 * type "2" list.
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
