/*
 * Hosts four task lists for one analysis in a pager under a row of title tabs, built the same way
 * as the assigned view but with status codes 1, 3, 6 and 9. initView reads the arguments first,
 * because initViewPager copies analyze_id and type into each page's bundle. A tab tap restyles all
 * tabs so only the tapped one is selected and red, then shows the page with the same index, so the
 * order of the tabs must match the order of the pages.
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

public class ComparativeExecutedFragment extends BaseFragment{

	private View view;
	private LinearLayout ll_title;
	private TextView tv_tobe_executed;
	private TextView tv_tobe_confirm;
	private TextView tv_has_confirmed;
	private MainViewPager mvp_schedule_task_list;
	
	private String analyze_id;
	private String type;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_comparative_executed, R.id.ll_title, R.id.mvp_schedule_task_list);
		
		//获取数据
		fetcIntent();
		
		//孩子视图绑定
		bindViews();
		
		//viewpager的初始化
		initViewPager();
		
		//事件绑定
		bindListener();
		
		//数据初始化
		initDatas();
		
		return view;
	}

	private void initDatas() {
		
	}

	private void bindListener() {
		// Each child of ll_title is treated as a TextView and bound to a listener that remembers
		// its index; any other kind of child would throw ClassCastException.
		for(int i = 0; i < ll_title.getChildCount(); i ++){
			final int index = i;
			final TextView tv = (TextView) ll_title.getChildAt(i);
				tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Walks every tab on each tap, so the previous selection is cleared and only
					// one tab stays highlighted.
					for(int i = 0; i < ll_title.getChildCount(); i ++){
						TextView tv = (TextView) ll_title.getChildAt(i);
						if(index == i){
							tv.setSelected(true);
							tv.setTextColor(getResources().getColor(R.color.font_red));
							mvp_schedule_task_list.setCurrentItem(i);
						}else{
							tv.setSelected(false);
							tv.setTextColor(getResources().getColor(R.color.font_black));
						}
					}
				}
			});
		}
	}
	
	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_tobe_executed:
			break;
		case R.id.tv_tobe_confirm:
			break;
		case R.id.tv_has_confirmed:
			break;
		default:
			break;
		}
	}

	private void initViewPager() {
		BaseFragment fragment1 = new ComparativeAnalysisListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("analyze_id", analyze_id);
		bundle1.putString("type", type+"");
		// Status 1 decides what the first page fetches; the later pages use 3, 6 and 9.
		bundle1.putInt("status", 1);
		fragment1.setArguments(bundle1);
		
		BaseFragment fragment2 = new ComparativeAnalysisListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("analyze_id", analyze_id);
		bundle2.putString("type", type+"");
		bundle2.putInt("status", 3);
		fragment2.setArguments(bundle2);
		
		BaseFragment fragment3 = new ComparativeAnalysisListFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("analyze_id", analyze_id);
		bundle3.putString("type", type+"");
		bundle3.putInt("status", 6);
		fragment3.setArguments(bundle3);

		BaseFragment fragment4 = new ComparativeAnalysisListFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putString("analyze_id", analyze_id);
		bundle4.putString("type", type+"");
		bundle4.putInt("status", 9);
		fragment4.setArguments(bundle4);

		// Clearing first keeps the list at exactly four pages if this method runs again.
		fragments.clear();
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		fragments.add(fragment4);
		// Pages are added through the child fragment manager, so they belong to this fragment
		// rather than to the activity.
		mvp_schedule_task_list.setAdapter(new VpContentAdapter(getChildFragmentManager())); 
		
		//设置默认选择项
		mvp_schedule_task_list.setCurrentItem(0);
		// The first tab is highlighted by hand, since the listeners only change styles after a
		// tap.
		ll_title.getChildAt(0).setSelected(true);
		((TextView)ll_title.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_red));
		
	}
	
	/**
	 * Hands out the prebuilt pages by index, and its count follows the fragments list.
	 */
	class VpContentAdapter extends FragmentPagerAdapter{
		
		public VpContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	
	
	//获取数据
	private void fetcIntent() {
		// Needs an arguments bundle with analyze_id and type; both are forwarded to every page
		// unchanged.
		analyze_id = getArguments().getString("analyze_id");
		type = getArguments().getString("type");
	}

	//绑定视图
	private void bindViews() {
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		tv_tobe_executed = (TextView) view.findViewById(R.id.tv_tobe_executed);
		tv_tobe_confirm = (TextView) view.findViewById(R.id.tv_tobe_confirm);
		tv_has_confirmed = (TextView) view.findViewById(R.id.tv_has_confirmed);
		mvp_schedule_task_list = (MainViewPager) view.findViewById(R.id.mvp_schedule_task_list);
	}

}
