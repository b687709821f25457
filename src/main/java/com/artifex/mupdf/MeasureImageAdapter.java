/*
 * Supplies ReaderView with one MeasureImagePageView per page of the document held by the core. A
 * recycled view is reused only when it is already a MeasureImagePageView; otherwise a new one is
 * built. Either way, setPage points it at the requested page and removes the previous page's marks
 * and images.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ReaderView的适配器：每一页是一个MeasureImagePageView
 */
public class MeasureImageAdapter extends BaseAdapter {

    private final Context context;
    private final MuPDFCore core;

    public MeasureImageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        // Items are their own positions, so callers get page indexes back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeasureImagePageView pageView;
        if (convertView instanceof MeasureImagePageView) {
            pageView = (MeasureImagePageView) convertView;
        } else {
            pageView = new MeasureImagePageView(context, core);
        }
        pageView.setPage(position);
        return pageView;
    }
}
