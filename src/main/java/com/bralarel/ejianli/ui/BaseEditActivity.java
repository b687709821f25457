/*
 * Shows one text field whose content, hint, title and editability come from the starting Intent,
 * and, when editable, returns the edited text to the caller. The caller reads it from the
 * "content" extra of a RESULT_OK result, so it must start this screen for a result.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralarel.R;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;

public class BaseEditActivity extends BaseActivity {


	private boolean isEditable = false;
	private String content;
	private String title;
	private String hintText;
	private EditText et;
	private Button bt_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewTitleAndLoad(R.layout.base_edittext);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();

	}

	private void fetchIntent() {
		Intent intent = getIntent();
		// A missing isEditable extra means read-only: the field is disabled and the OK button is
		// hidden.
		isEditable = intent.getBooleanExtra("isEditable", false);
		content = intent.getStringExtra("content");
		title = intent.getStringExtra("title");
		hintText = intent.getStringExtra("hintText");
	}

	private void initDatas() {
		et.setEnabled(isEditable);
		if (!StringUtil.isNullOrEmpty(content)) {

			et.setText(content);
		}
		if (!StringUtil.isNullOrEmpty(hintText)) {

			et.setHint(hintText);
		}
		setBaseTitle(title);

		if (isEditable) {
			bt_ok.setVisibility(View.VISIBLE);
		} else {
			bt_ok.setVisibility(View.GONE);
		}
	}

	private void bindViews() {

		et = (EditText) findViewById(R.id.et_base_edittext);
		bt_ok = (Button) findViewById(R.id.bt_ok);

	}

	private void bindListeners() {
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank input only shows a toast and keeps the screen open; no result is set.
				if (StringUtil.isNullOrEmpty(et.getText().toString())) {
					ToastUtils.shortgmsg(context, getString(R.string.edit_content_cannot_be_empty));
				} else {
					Intent intent = new Intent();

					intent.putExtra("content", et.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		});

	}

}
