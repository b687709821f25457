/*
 * Shows the attendance screen: two WorkFragment pages, built with "1" and "2", sit in a swipe
 * pager that two tab buttons switch between, plus a back button and a menu whose form depends on
 * the current project's admin flag. onCreate must run bindViews before the listener, pager and
 * data steps, because those steps use the view fields that bindViews fills. Child screens are
 * started with request code 10001. Their results come back to onActivityResult, which either
 * closes this screen or hands the result to both fragments.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.CallBackValue;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.BasePopWindow;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤界面
 */
public class CheckOnWorkActivity extends BaseActivity implements CallBackValue{
	private Button btn_work, btn_out;
	private RelativeLayout iv_back_design_change;
	private RelativeLayout rl_more;
	private ImageView iv_more;
	private MainViewPager vp_change;// 切换控制器
	/**
	 * Pages of the pager in order: index 0 is the work page and index 1 the out page. The adapter
	 * reads this list, so it must be filled before the adapter is set.
	 */
	private ArrayList<WorkFragment> fragments = new ArrayList<WorkFragment>();
	WorkFragment workFragment1, workFragment2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_checkon_work,
				R.id.rl_head_chage, R.id.vp_change);
		bindViews();
		bindListener();
		initViewPager();
		initDatas();
	}

	/**
	 * Builds both pages and attaches the adapter. It then marks the work button and shows page 0,
	 * so the tab highlight and the visible page agree from the start.
	 */
	private void initViewPager() {
		workFragment1 = new WorkFragment("1");
		workFragment2 = new WorkFragment("2");
		fragments.add(workFragment1);
		fragments.add(workFragment2);
		DesignChangeAdapter designChangeAdapter = new DesignChangeAdapter(
				getSupportFragmentManager());
		vp_change.setAdapter(designChangeAdapter);
		// 设置默认工作的fragment
		selectedButton(btn_work);
		vp_change.setCurrentItem(0);
	}

	/**
	 * An admin value of 1 shows the menu icon, which opens the three-item popup, and hides the
	 * direct link. Any other value hides the icon and shows the area that opens the attendance
	 * record screen directly.
	 */
	private void initDatas() {
		if (Util.getCurrentProject(context).admin == 1) {
			iv_more.setVisibility(View.VISIBLE);
			rl_more.setVisibility(View.GONE);
		} else {
			iv_more.setVisibility(View.GONE);
			rl_more.setVisibility(View.VISIBLE);
		}
	}

	private void bindListener() {
		btn_work.setOnClickListener(this);
		btn_out.setOnClickListener(this);
		iv_back_design_change.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		rl_more.setOnClickListener(this);
	}

	private void bindViews() {
		btn_work = (Button) findViewById(R.id.btn_work);
		btn_out = (Button) findViewById(R.id.btn_out);
		iv_back_design_change = (RelativeLayout) findViewById(R.id.iv_back_design_change);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		vp_change = (MainViewPager) findViewById(R.id.vp_change);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
	}

	/**
	 * Serves pages straight from the fragments list, so the page count is always that list's size,
	 * which is 2 here.
	 */
	class DesignChangeAdapter extends FragmentPagerAdapter {

		public DesignChangeAdapter(FragmentManager fm) {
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each tab button both moves the highlight and switches the page: work goes to 0 and out
		// goes to 1.
		case R.id.iv_back_design_change:// 回退键
			finish();
			break;
		case R.id.btn_work:
			selectedButton(btn_work);
			vp_change.setCurrentItem(0);
			break;
		case R.id.btn_out:
			selectedButton(btn_out);
			vp_change.setCurrentItem(1);
			break;
		case R.id.iv_more:
			showChoosePW();
			break;
		case R.id.rl_more:
			// Passes the current project's group id and uses request code 10001, the same code the
			// popup's record and query entries use.
			Intent intent = new Intent(this,
					CheckOnWorkNoteActivity.class);
			intent.putExtra("project_group_id", Util
					.getCurrentProject(context).project_group_id);
			startActivityForResult(intent, 10001);
			break;
		}

	}

	/**
	 * popwindow展示精确选择
	 */
	private void showChoosePW() {
		// The three lists are parallel: the entries at index i of the text, icon and listener
		// lists make up one popup row. Entries must be added in the same order in all three, here
		// setting, records, query.
		List<String> list = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();

		list.add(getString(R.string.attendance_setting));// 考勤设置
		list.add(getString(R.string.my_records));// 考勤记录
		list.add(getString(R.string.attendance_check));// 考勤查询
		listenerList.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CheckOnWorkSettingActivity.class);
				startActivity(intent);
			}
		});
		listenerList.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckOnWorkActivity.this,
						CheckOnWorkNoteActivity.class);
				intent.putExtra("project_group_id", Util
						.getCurrentProject(context).project_group_id);
				CheckOnWorkActivity.this.startActivityForResult(intent,
						10001);
			}
		});
		listenerList.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckOnWorkActivity.this,
						CheckOnWorkQueryActivity.class);
				intent.putExtra("project_group_id", Util
						.getCurrentProject(context).project_group_id);
				CheckOnWorkActivity.this.startActivityForResult(intent,
						10001);
			}
		});

		iconList.add(R.drawable.kaoqin_setting);
		iconList.add(R.drawable.work_my_record);
		iconList.add(R.drawable.work_see);

		BasePopWindow pw = new BasePopWindow(context, list, iconList,
				listenerList, 3, 0, 0);
		pw.setTextColor(getResources().getColor(R.color.white));
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_change_pw));
		pw.showPopupWindow(iv_more);
	}

	/**
	 * 切换tag
	 * 
	 * @param button
	 *            当前点击的button
	 */
	private void selectedButton(Button button) {
		// Resets both buttons to unselected with the title color before marking the given one, so
		// exactly one tab looks selected after each call.
		btn_work.setSelected(false);
		btn_out.setSelected(false);
		btn_work.setTextColor(getResources().getColor(R.color.base_title_bg));
		btn_out.setTextColor(getResources().getColor(R.color.base_title_bg));
		button.setSelected(true);
		button.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10004 from a child screen closes this screen as well. Any other result is
		// passed unchanged to both fragments, whatever its request code.
		if (resultCode == 10004) {
			finish();
		} else {
			workFragment1.onActivityResult(requestCode, resultCode, data);
			workFragment2.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void SendMessageValue(Object strValue) {
		((Integer) strValue).intValue();
	}
}
