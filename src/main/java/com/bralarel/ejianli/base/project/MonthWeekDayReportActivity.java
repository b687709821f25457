/*
 * Hosts the month, week and day report fragments in a pager, with three tab buttons and a year
 * drop-down. onCreate reads the group id and history flag from the intent, takes the current year,
 * and loads the saved project info. It then builds the views, creates the three fragments with the
 * same arguments, and wires the clicks. The year picker never calls the fragments directly. It
 * sends a local broadcast carrying the chosen year, which MonthFragment's receiver uses to reload.
 * The years offered run from the project's start year to the current year.
 */
package com.bralarel.ejianli.base.project;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthWeekDayReportActivity extends BaseActivity {

    private ImageView iv_back_month, iv_search;
    private Button btn_month, btn_week, btn_day;
    private TextView tv_year;
    private MainViewPager mvp_content_month;
    private RelativeLayout rl_head_month;
    private String project_group_id;
    private String project_id, template_type_id, originated, name;
    private String year;
    /**
     * Parsed from the saved "peojectgroupinfo" preference; only its start_time is read, to build
     * the year list.
     */
    private ProjectGroupResut.Project project;
    /**
     * Order is month, week, day, matching the pager indexes 0, 1 and 2 that selectButton uses.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private boolean isHistory = false;//判断是否是历史项目


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // fetchIntent must come first so year and group id are set before the fragments are built;
        // initViewPager and bindListener need the views found by bindViews.
        fetchIntent();
        bindViews();
        initViewPager();
        bindListener();
        initData();
    }

    //初始化viewpager
    private void initViewPager() {
        // All three fragments start with the same current-year string; later year changes reach
        // them only through the broadcast.
        MonthFragment monthFragment = new MonthFragment(project_group_id, year, isHistory);
        WeekFragment weekFragment = new WeekFragment(project_group_id, year, isHistory);
        DayFragment dayFragment = new DayFragment(project_group_id, year, isHistory);
        //设置Fragment适配器
        fragments.add(monthFragment);
        fragments.add(weekFragment);
        fragments.add(dayFragment);
        ContentPagerAdapter contentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mvp_content_month.setAdapter(contentPagerAdapter);
        // With three pages, a limit of 3 keeps every fragment created, so each one stays
        // registered for year broadcasts even when it is not visible.
        mvp_content_month.setOffscreenPageLimit(3);
        // The screen opens on the month tab.
        selectButton(1);

    }

    private void initData() {
        // The search icon is shown only for history projects; bindViews hides it by default.
        if (isHistory)
            iv_search.setVisibility(View.VISIBLE);
        else iv_search.setVisibility(View.GONE);

        tv_year.setText(year);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back_month:
                finish();
                break;
            case R.id.btn_month:
                selectButton(1);
                break;
            case R.id.btn_week:
                selectButton(2);
                break;
            case R.id.btn_day:
                selectButton(3);
                break;
            case R.id.tv_year:
                showYearPW();
                break;
            default:
                break;
        }
    }

    private void showYearPW() {

        // If start_time is non-zero, TimeTools.getTimeArr splits it and the first element is
        // parsed as the start year. Every year from there to the current year is listed, so a
        // start three years back gives 4 entries. A start_time of 0 lists only the current year.
        int start_time = project.start_time;
        int cur_year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        if (start_time != 0) {
            String[] timeArr = TimeTools.getTimeArr("" + start_time);
            int time = Integer.parseInt(timeArr[0]);
            for (int i = time; i <= cur_year; i++) {
                years.add("" + i);
            }
        } else {
            years.add("" + cur_year);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new YearAdapter(years));
        listView.setBackgroundResource(R.drawable.black);
        listView.setPadding(0, Util.dip2px(context, 5), 0, 0);
        // Declared final so the row click listener below can dismiss the same popup.
        final PopupWindow pw = new PopupWindow(context);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label adds the localized year suffix, while the broadcast carries the bare
                // year so MonthFragment can compare it and parse it as a number.
                tv_year.setText(years.get(position) + getString(R.string.year));
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
                // This action must match the filter registered in MonthFragment.registerBoardcast,
                // or the fragment never reloads.
                Intent intentMy = new Intent("android.intent.action.CART_BROADCAST");
                intentMy.putExtra("year", years.get(position));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentMy);
            }
        });

        // The popup is as wide as the year label so the list lines up under it; the label has
        // already been laid out because it was just clicked.
        int width = tv_year.getWidth();
        pw.setWidth(width);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setContentView(listView);
        // The background drawable, together with setOutsideTouchable, lets a tap outside the popup
        // dismiss it; without focus, key events stay with the activity.
        pw.setBackgroundDrawable(new BitmapDrawable());

        pw.setFocusable(false);// 不获取焦点
        pw.setOutsideTouchable(true);// 允许触摸外部区域
        pw.showAsDropDown(tv_year, -5, 0);
    }

    // 根据切换选择对应按钮样式：1月 2周 3日
    private void selectButton(int type) {
        // All three buttons are reset first so only one ends up selected; a type outside 1 to 3
        // leaves none selected and the page unchanged.
        btn_month.setSelected(false);
        btn_week.setSelected(false);
        btn_day.setSelected(false);
        btn_month.setTextColor(getResources().getColor(R.color.white));
        btn_week.setTextColor(getResources().getColor(R.color.white));
        btn_day.setTextColor(getResources().getColor(R.color.white));
        switch (type) {
            case 1:
                btn_month.setSelected(true);
                btn_month.setTextColor(getResources().getColor(R.color.base_title_bg));
                mvp_content_month.setCurrentItem(0);
                break;
            case 2:
                btn_week.setSelected(true);
                btn_week.setTextColor(getResources().getColor(R.color.base_title_bg));
                mvp_content_month.setCurrentItem(1);
                break;
            case 3:
                btn_day.setSelected(true);
                btn_day.setTextColor(getResources().getColor(R.color.base_title_bg));
                mvp_content_month.setCurrentItem(2);
                break;
        }
    }

    private void bindListener() {
        iv_back_month.setOnClickListener(this);
        btn_month.setOnClickListener(this);
        btn_week.setOnClickListener(this);
        btn_day.setOnClickListener(this);
        tv_year.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        // Takes the first four characters of TimeTools.getCurTime() as the current year.
        year = TimeTools.getCurTime().substring(0, 4);
        String projectinfo = SpUtils.getInstance(context).getString("peojectgroupinfo", "");
        project = JsonUtils.ToGson(projectinfo, ProjectGroupResut.Project.class);
        // Defaults to false when the caller passes no flag.
        isHistory = intent.getBooleanExtra("isHistory", false);
        project_id = intent.getStringExtra("project_id");
        template_type_id = intent.getStringExtra("template_type_id");
        originated = intent.getStringExtra("originated");
        name = intent.getStringExtra("name");
    }

    private void bindViews() {
        setViewLoad(R.layout.activity_month_week_day_report, R.id.rl_head_month, 0);
        rl_head_month = (RelativeLayout) findViewById(R.id.rl_head_month);
        iv_back_month = (ImageView) findViewById(R.id.iv_back_month);
        btn_month = (Button) findViewById(R.id.btn_month);
        btn_week = (Button) findViewById(R.id.btn_week);
        btn_day = (Button) findViewById(R.id.btn_day);
        tv_year = (TextView) findViewById(R.id.tv_year);
        mvp_content_month = (MainViewPager) findViewById(R.id.mvp_content_month);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityCollector.removeActivity(this);
    }

    /**
     * Serves the prebuilt fragments by index, so the pager shows exactly the fragments in the
     * list.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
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

    class YearAdapter extends BaseAdapter {


        List<String> years = new ArrayList<>();

        public YearAdapter(List<String> years) {
            this.years = years;
        }


        @Override
        public int getCount() {
            return years.size();
        }

        @Override
        public Object getItem(int position) {
            return years.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView; the list is short,
            // one row per year.
            View view = View.inflate(context, R.layout.item_year, null);
            TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
            tv_year.setText(years.get(position) + getString(R.string.year));
            return view;
        }
    }


}
