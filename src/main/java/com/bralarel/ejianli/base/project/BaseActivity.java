package com.bralarel.ejianli.base.project;

import android.app.Activity;

/**
 * Plain activity base of the share screen, which sets its own content view.
 */
public class BaseActivity extends Activity {
}
