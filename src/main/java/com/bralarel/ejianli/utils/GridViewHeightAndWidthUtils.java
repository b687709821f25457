/*
 * Sets a GridView's layout height to the sum of one measured item per row, so the grid can show in
 * full inside another scrolling view.
 */
package com.bralarel.ejianli.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 按内容设置 GridView 高度（嵌在列表中时）
 */
public class GridViewHeightAndWidthUtils {

	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int totalHeight = 0;
		// Stepping by the column count measures only the first item of each row; 7 items in 3
		// columns measure items 0, 3 and 6.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
