/*
 * Builds a PopupWindow from parallel lists. For each text, a padded TextView row is added to a
 * vertical layout, with the icon and listener at the same index if there are any. A click on a row
 * first dismisses the window and then calls that row's listener. The rows are kept in itemViews so
 * setTextColor can restyle them later. showPopupWindow shows the window as a dropdown, and
 * showPWinParentCenter centers it.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表弹出窗口。每个选项一行文字(可带左侧图标)，点击后先关闭窗口再执行同一下标的监听。
 */
public class BasePopWindow extends PopupWindow {

    /**
     * type 2: 文字居中(在父布局中间弹出的对话框样式)；其它: 文字靠左(下拉菜单样式)
     */
    public static final int TYPE_CENTER = 2;

    private final LinearLayout ll_parent;
    private final List<TextView> itemViews = new ArrayList<TextView>();

    /**
     * @param textList     选项文字
     * @param iconList     选项图标资源，可为null
     * @param listenerList 与文字按下标对应的点击监听，可含null(只关闭窗口)
     * @param type         见 {@link #TYPE_CENTER}
     * @param width        窗口宽度，0为包裹内容
     * @param height       窗口高度，0为包裹内容
     */
    public BasePopWindow(Context context, List<String> textList, List<Integer> iconList,
            List<View.OnClickListener> listenerList, int type, int width, int height) {
        super(context);
        // density turns the dp paddings below into pixels: 16 dp at density 2 is 32 px, and the
        // cast drops any fraction.
        float density = context.getResources().getDisplayMetrics().density;
        ll_parent = new LinearLayout(context);
        ll_parent.setOrientation(LinearLayout.VERTICAL);
        // A null text list gives an empty window. Only the text count sets the number of rows, so
        // shorter icon or listener lists just leave later rows without an icon or listener.
        int size = textList == null ? 0 : textList.size();
        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(context);
            tv.setText(textList.get(i));
            tv.setTextSize(15);
            tv.setTextColor(Color.parseColor("#333333"));
            // Only TYPE_CENTER centers the text; any other type aligns it to the start.
            tv.setGravity(type == TYPE_CENTER ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
            tv.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            if (iconList != null && i < iconList.size() && iconList.get(i) != null) {
                // The icon is drawn left of the text at its intrinsic size, with 8 dp of spacing.
                tv.setCompoundDrawablesWithIntrinsicBounds(iconList.get(i), 0, 0, 0);
                tv.setCompoundDrawablePadding((int) (8 * density));
            }
            // The listener goes into a final local so each click handler keeps the listener for
            // its own row.
            final View.OnClickListener listener = listenerList != null && i < listenerList.size() ? listenerList.get(i) : null;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            ll_parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemViews.add(tv);
        }
        setContentView(ll_parent);
        // 0 means wrap content; any other value, including MATCH_PARENT, is used as it is.
        setWidth(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        // A background lets outside touches and the back key close the window.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable lets the window receive the back key, and with outside touch enabled, a
        // touch outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setTextColor(int color) {
        for (TextView tv : itemViews) {
            tv.setTextColor(color);
        }
    }

    /**
     * 设置选项区域的背景色
     */
    public void setPWBackground(int color) {
        // This colors the layout holding the rows, which is separate from the white window
        // background set in the constructor.
        ll_parent.setBackgroundColor(color);
    }

    /**
     * 在控件下方弹出
     */
    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * 在父布局中间弹出
     */
    public void showPWinParentCenter(LinearLayout parent) {
        // showAtLocation with Gravity.CENTER and zero offsets centers the window in the parent's
        // window, not just inside the parent view.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
