/*
 * Opens a web page showing the reply file at extra url, titled as a reply file preview. It warns
 * the user when that url is missing or empty, but still opens the page.
 */
package com.bralarel.ejianli.ui.jlhl;

import android.os.Bundle;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseShowWebViewActivity;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;

/**
 * 回复文件预览：在网页里显示 extra url 指向的回复文件
 */
public class ReplyNoticeViewActivity extends BaseShowWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseShowWebViewActivity 从 extra title 取标题
        getIntent().putExtra("title", getString(R.string.reply_file_preview));
        super.onCreate(savedInstanceState);
        if (StringUtil.isNullOrEmpty(getIntent().getStringExtra("url"))) {
            ToastUtils.shortgmsg(this, getString(R.string.no_files));
        }
    }
}
