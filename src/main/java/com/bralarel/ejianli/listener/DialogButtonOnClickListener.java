/*
 * Declares a single-method callback that dialogs invoke with the clicked view.
 */
package com.bralarel.ejianli.listener;

import android.view.View;

/**
 * Dialog的OnClick监听器
 */
public interface DialogButtonOnClickListener {
    public void onClick(View v);
}
