/*
 * Opens the list of deleted plans by hosting DeleteHistoryFragment in fl_delete_history. The
 * fragment gets type "1" and is_private "0" as string arguments.
 */
package com.bralarel.ejianli.ui.schedule;

import android.os.Bundle;
import android.view.View;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;

/**
 * 已删除的计划：当前工程（DeleteHistoryFragment 从偏好读取）被删除的计划，共享计划（type 1，is_private 0）
 */
public class DeleteHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.activity_delete_history);
        setBaseTitle("已删除的计划");
        setLeftVisible(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        bundle.putString("is_private", "0");
        DeleteHistoryFragment fragment = new DeleteHistoryFragment();
        fragment.setArguments(bundle);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier fragment with its arguments, and the one built above goes unused.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_delete_history, fragment).commit();
    }
}
