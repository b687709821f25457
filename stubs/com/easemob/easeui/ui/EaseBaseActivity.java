// Small working replacement of EaseMob chat 2.x / EaseUI for this project: base activity of the chat screens.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
