/*
 * Shows a full-width popup at the bottom of the screen with one row per string plus a cancel row.
 * The constructor inflates pw_address, adds the rows through addItemtView, dims the host activity
 * to 70% alpha and restores full alpha in its dismiss listener. showPopupWindow then displays it.
 * Rows and listeners are matched by index, and a tap on any row or on cancel dismisses the window.
 */
package com.bralarel.ejianli.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.Util;

import java.util.List;

/**
 * 从底部弹出的选项列表
 */
public class NetPopWindow extends PopupWindow {

    private View conentView;
    private List<String> textList;
    private List<Integer> iconList;
    private List<View.OnClickListener> listenerList;
    private LinearLayout ll_parent;
    private LayoutInflater inflater;
    private TextView tv_cancel;
    private Context context;
    private LinearLayout ll_backgroud;

    /**
     * context must be an Activity because it is cast for the dimming. listenerList needs at least
     * as many entries as nameAddressList, since row i reads listener i.
     */
    public NetPopWindow(final Context context, List<String> nameAddressList, List<Integer> iconList,
            List<View.OnClickListener> listenerList) {
        super(context);
        this.textList = nameAddressList;
        this.context = context;
        this.iconList = iconList;
        this.listenerList = listenerList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 加载popwindow的布局文件
        conentView = inflater.inflate(R.layout.pw_address, null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ll_parent = (LinearLayout) conentView.findViewById(R.id.ll_parent_base_popup);
        ll_backgroud = (LinearLayout) conentView.findViewById(R.id.ll_base_popup);
        tv_cancel = (TextView) conentView.findViewById(R.id.tv_cancel);

        addItemtView();// 添加数据项的布局

        // 点击取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Dimming happens at construction rather than when the popup is shown; the dismiss
        // listener below sets alpha back to 1.
        Util.setScreenAlpha((Activity) context, 0.7f);
        setContentView(conentView);
        // A background drawable, together with focus and outside touch enabled, lets a tap outside
        // the popup dismiss it, and that dismissal also restores the alpha.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupwindowBottomAnimation);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha((Activity) context, 1f);

            }
        });

    }

    /**
     * 添加条目的view
     */
    private void addItemtView() {
        int size = textList.size();
        for (int i = 0; i < size; i++) {

            View view = inflater.inflate(R.layout.item_address, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            View view_line = view.findViewById(R.id.view_line);

            // Only the first row hides its divider, so lines appear only between rows.
            if (i == 0) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }

            tv_name.setText(textList.get(i));
            final View.OnClickListener listener = listenerList.get(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The window closes before the item's listener runs; a null entry in
                    // listenerList just closes the popup.
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });

            ll_parent.addView(view);

        }
    }

    /**
     * 显示弹出窗口
     * 
     * @param parent
     *            要依附的组件
     */
    public void showPopupWindow(View parent) {
        // Anchored at the bottom center of the parent's window and shifted 20px left.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
    }
}
