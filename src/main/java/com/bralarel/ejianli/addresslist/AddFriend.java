/*
 * Lets the user find a person to add: typed text goes to PersonDetailByPhone as otherUserId, or
 * the user moves to a QR-code scanner or to a mail list screen. Views are bound by xUtils
 * injection in onCreate, which has to run after setContentView and before any listener is set.
 */
package com.bralarel.ejianli.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetro.maillist.MailListActivity;
import com.bralarel.R;
import com.bralarel.ejianli.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zbar.lib.CaptureActivity;

public class AddFriend extends Activity implements View.OnClickListener  {
	@ViewInject(R.id.rl_qrcode)
	private RelativeLayout rl_qrcode;
	@ViewInject(R.id.rl_mail)
	private RelativeLayout rl_mail;
	@ViewInject(R.id.iv_add_friends_project)
	private ImageView iv_add_friends_project;
	@ViewInject(R.id.et_input_phone_number)
	private EditText et_input_phone_number;
	@ViewInject(R.id.btn_addfriend)
	private Button btn_addfriend;
	@ViewInject(R.id.tv_title_addresslist)
	private TextView tv_title_addresslist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		ViewUtils.inject(this, this);
		// Reuses a title bar layout, setting its text and hiding its add-project icon on this
		// screen.
		tv_title_addresslist.setText(getString(R.string.add_friends));	
		iv_add_friends_project.setVisibility(View.GONE);
		initClick();

	}
	
	private void initClick() {
		btn_addfriend.setOnClickListener(this);
		rl_qrcode.setOnClickListener(this);
		rl_mail.setOnClickListener(this);
		et_input_phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        // Runs for any editor action because actionId is not checked; empty text is ignored,
	        // and returning false leaves the keyboard's default handling in place.
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            // 输入法搜索键：按输入的号码查找用户
	            if(!StringUtil.isNullOrEmpty(et_input_phone_number.getText().toString())){
					Intent intent = new Intent(AddFriend.this,PersonDetailByPhone.class);
					intent.putExtra("otherUserId",et_input_phone_number.getText().toString().trim());
					AddFriend.this.startActivity(intent);
	            }
	            return false;  
	        }  
	    });  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unlike the keyboard path, the button sends the trimmed text without checking for empty
		// input.
		case R.id.btn_addfriend:
			Intent intent = new Intent(AddFriend.this,PersonDetailByPhone.class);
			intent.putExtra("otherUserId",et_input_phone_number.getText().toString().trim());
			AddFriend.this.startActivity(intent);
			break;
		case R.id.rl_qrcode:
			// The scanner and mail list screens are opened with no extras.
			Intent qrcode = new Intent(AddFriend.this,
					CaptureActivity.class);
			AddFriend.this.startActivity(qrcode);
			break;
		case R.id.rl_mail:
			Intent intentMail = new Intent(AddFriend.this,
					MailListActivity.class);
			AddFriend.this.startActivity(intentMail);
			break;
		default:
			break;
		}
		
	}
}
