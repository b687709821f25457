/*
 * Screen that downloads the PDF named by the url_path extra into the app cache and shows the
 * download progress. It then opens the file with MuPDF only to report its page count, or that it
 * needs a password. BaseActivity's load states frame the steps: loading before the request,
 * content once sized progress arrives, and no-network on failure. The reload button runs the
 * download again.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.bralarel.R;
import com.bralarel.ejianli.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 查看 PDF：下载 url_path 指向的文件到缓存目录，打开后显示文件名和页数（extra pdf_name 作标题）
 */
public class BasePDFActivity extends BaseActivity {

    private TextView tv_pdf_name;
    private TextView tv_pdf_pages;
    private ProgressBar pb_pdf;
    private String url_path;
    private String pdf_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout before the findViewById calls below, since those views come from it.
        setViewTitleAndLoad(R.layout.activity_base_pdf);
        Intent intent = getIntent();
        url_path = intent.getStringExtra("url_path");
        pdf_name = intent.getStringExtra("pdf_name");
        tv_pdf_name = (TextView) findViewById(R.id.tv_pdf_name);
        tv_pdf_pages = (TextView) findViewById(R.id.tv_pdf_pages);
        pb_pdf = (ProgressBar) findViewById(R.id.pb_pdf);
        setBaseTitle(pdf_name);
        tv_pdf_name.setText(pdf_name);
        downloadPdf();
    }

    private void downloadPdf() {
        // Without an address there is nothing to fetch, so the no-data state shows and no request
        // starts.
        if (StringUtil.isNullOrEmpty(url_path)) {
            loadNoData();
            return;
        }
        loadStart();
        // 文件名取地址的散列值，服务器给的名字不拼进路径
        File dir = new File(getCacheDir(), "pdf");
        dir.mkdirs();
        // Naming the file after the hex hash of the address keeps server-supplied text out of the
        // path, and a reload of the same address reuses the same path.
        final File target = new File(dir, Integer.toHexString(url_path.hashCode()) + ".pdf");
        // Removes any earlier copy first, so each download writes a fresh file.
        target.delete();
        new HttpUtils().download(url_path, target.getAbsolutePath(), false, false, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress shows only once the total size is known, and the first such callback
                // also swaps the loading state for the content. The long counts are cast to int
                // for the bar.
                if (total > 0) {
                    loadSuccess();
                    pb_pdf.setMax((int) total);
                    pb_pdf.setProgress((int) current);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                loadSuccess();
                pb_pdf.setVisibility(View.GONE);
                showPdf(responseInfo.result);
            }
        });
    }

    private void showPdf(File file) {
        try {
            MuPDFCore core = new MuPDFCore(file.getAbsolutePath());
            if (core.needsPassword()) {
                tv_pdf_pages.setText(getString(R.string.pdf_need_password));
            } else {
                tv_pdf_pages.setText(String.format(getString(R.string.pdf_page_count), core.countPages()));
            }
            // Releases the core right after reading from it, since it is used for nothing else.
            core.onDestroy();
        } catch (Exception e) {
            tv_pdf_pages.setText(getString(R.string.pdf_open_fail));
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        downloadPdf();
    }
}
