/*
 * Hosts two AboutTaskFragment pages in a view pager for tasks linked to one item, picked by the
 * rang extra: a file ("2"), an sm record ("3") or a design document ("4"). onCreate reads the
 * extras, binds views, sets listeners and then builds both fragments with the matching id and
 * types "1" and "2". The two header buttons switch pages and highlight themselves. Search forwards
 * the same id to a search screen, and the add button opens task assignment for the file.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.schedule.AssignScheduleTaskActivity;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;

/**
 * Description：关连任务列表
 */
public class JobQueueAboutActivity extends BaseActivity {
    private LinearLayout activity_job_queue_about;
    private RelativeLayout rl_head_month;
    private RelativeLayout rl_back;
    private Button btn_me, btn_all;
    private ImageView iv_search, iv_add;
    private LinearLayout ll_search, ll_add;
    private MainViewPager view_pager;

    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    private String sm_id;
    private String file_id;
    private String rang;
    private String file_name;
    private String design_document_id;
    private String cad_name;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_queue_about);

        fetchIntent();
        bindView();
        setListener();
        initData();
    }

    private void initData() {
        // Stays "" when rang is none of "2", "3" or "4" (for example missing), and ll_add then
        // keeps its layout visibility.
        String id = "";
        if ("2".equals(rang)) {
            ll_add.setVisibility(View.VISIBLE);
            id = file_id;
        } else if ("3".equals(rang)) {
            ll_add.setVisibility(View.GONE);
            id = sm_id;
        } else if ("4".equals(rang)) {//图纸
            ll_add.setVisibility(View.GONE);
            id = design_document_id;
        }
        selectedButton(btn_me);
        // Both pages share rang and id and differ only in type. Index 0 is type "1" and index 1 is
        // type "2", matching the setCurrentItem values in onClick.
        AboutTaskFragment aboutTaskMeFragment = new AboutTaskFragment(rang, "1", id);//类型 1：我负责的；2：所有任务
        AboutTaskFragment aboutTaskAllFragment = new AboutTaskFragment(rang, "2", id);
        fragments.add(aboutTaskMeFragment);
        fragments.add(aboutTaskAllFragment);

        JobQueueChildrenAdapter childrenAdapter = new JobQueueChildrenAdapter(getSupportFragmentManager());
        view_pager.setAdapter(childrenAdapter);
        view_pager.setCurrentItem(0);

    }

    /**
     * Serves the prebuilt fragments by position; FragmentPagerAdapter keeps the fragments it
     * creates alive in the FragmentManager rather than rebuilding them on swipe.
     */
    class JobQueueChildrenAdapter extends FragmentPagerAdapter {

        public JobQueueChildrenAdapter(FragmentManager fm) {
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

    /**
     * Resets both buttons to unselected white text, then highlights the given one; written for
     * exactly these two buttons.
     */
    private void selectedButton(Button button) {
        btn_all.setSelected(false);
        btn_me.setSelected(false);
        btn_all.setTextColor(getResources().getColor(R.color.white));
        btn_me.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.base_title_bg));
    }

    /**
     * Any missing extra is left null. rang is always compared as a literal's equals, so a null
     * rang matches no branch.
     */
    private void fetchIntent() {
        rang = getIntent().getStringExtra("rang");
        sm_id = getIntent().getStringExtra("sm_id");
        file_id = getIntent().getStringExtra("file_id");
        file_name = getIntent().getStringExtra("file_name");
        design_document_id = getIntent().getStringExtra("design_document_id");
        cad_name = getIntent().getStringExtra("cad_name");
    }

    private void bindView() {
        activity_job_queue_about = (LinearLayout) findViewById(R.id.activity_job_queue_about);
        rl_head_month = (RelativeLayout) findViewById(R.id.rl_head_month);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_me = (Button) findViewById(R.id.btn_me);
        btn_all = (Button) findViewById(R.id.btn_all);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        view_pager = (MainViewPager) findViewById(R.id.view_pager);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        btn_me.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_all:
                selectedButton(btn_all);
                view_pager.setCurrentItem(1);
                break;
            case R.id.btn_me:
                selectedButton(btn_me);
                view_pager.setCurrentItem(0);
                break;
            case R.id.ll_search://搜索
                Intent searchIntent = new Intent(context, SearchQueueTaskActivity.class);
                // The search screen gets design_document_id for "4" and file_id for "2"; every
                // other rang, including null, sends sm_id.
                if ("4".equals(rang)) {
                    searchIntent.putExtra("design_document_id", design_document_id);
                } else if ("2".equals(rang)) {
                    searchIntent.putExtra("file_id", file_id);
                } else {
                    searchIntent.putExtra("sm_id", sm_id);
                }
                startActivity(searchIntent);
                break;
            case R.id.ll_add://新增
                // ll_add is made visible only for rang "2", so this opens task assignment for the
                // current file with type "1".
                Intent addIntent = new Intent(context, AssignScheduleTaskActivity.class);
                addIntent.putExtra("file_id", file_id);
                addIntent.putExtra("file_name", file_name);
                addIntent.putExtra("type", "1");
                startActivity(addIntent);
                break;
            default:
                break;
        }
    }
}
