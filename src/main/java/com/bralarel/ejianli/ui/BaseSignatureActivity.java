/*
 * Lets the user draw a signature on a TuYaView, with a seek bar setting the stroke width, a clear
 * action, and an option to pick an existing signature from BaseSignatureManageActivity. The first
 * title action saves the drawing in the background and only shows a toast. The second saves it
 * synchronously and returns its path to the caller as the result. A signature picked in the
 * manager is passed straight back as the result instead. Both saves use the name "signatureImg"
 * plus the template_id from the intent.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TuYaView;

public class BaseSignatureActivity extends BaseActivity {
	private SeekBar sb;
	/**
	 * Width in dp that mirrors the seek bar; it is converted with Util.dip2px before reaching
	 * TuYaView.
	 */
	private int paintWidth = 3;//初始的宽度为3
	private TextView tv_clear,tv_use_allread_exsit;
	private TuYaView tuYaView;
	private final int TO_MANAGE = 0;//去签名管理页面
	private String template_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_signature);
		fetchIntent();
		bindViews();
		bindListens();
		initDatas();
	}

	private void bindListens() {
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				paintWidth = progress;
				// Because listeners are bound before initDatas, the setProgress(3) there also
				// passes through here; moving to 0 gives a zero stroke width.
				tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
			}
		});
		
		tv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				tuYaView.redo();
			}
		});
		tv_use_allread_exsit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,BaseSignatureManageActivity.class);
				startActivityForResult(intent, TO_MANAGE);
			}
		});
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		template_id = intent.getStringExtra("template_id");
	}

	private void bindViews() {
		tuYaView = (TuYaView) findViewById(R.id.tuyaview_base_signature);
		tv_use_allread_exsit = (TextView) findViewById(R.id.tv_use_allread_exsit_base_signature);
		tv_clear = (TextView) findViewById(R.id.tv_clear_base_signature);
		sb = (SeekBar) findViewById(R.id.sb_base_signature);
	}

	private void initDatas() {
		setBaseTitle(getString(R.string.sign));
		setRight2Text(getString(R.string.use));
		// The seek bar allows 0 to 40, and 0 is not excluded.
		sb.setMax(40);//笔宽最大为40
		sb.setProgress(3);
		tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
		tuYaView.setPaintColor(getResources().getColor(R.color.paint_gray));
	}
	
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// 保存
		if(tuYaView.getEmpty()){
			Toast.makeText(context, getString(R.string.there_is_no_signature_at_the_moment), 2000).show();
		}else{
			final Dialog dialog = Util.createProgressDialog(context, "Loading...");
			dialog.show();
			// The save runs off the UI thread behind a progress dialog; a null or empty returned
			// path counts as failure.
			new AsyncTask<Void, Void, String>(){

				@Override
				protected String doInBackground(Void... params) {
					return tuYaView.saveToSDCard("signatureImg" + template_id);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					dialog.dismiss();
					if(!StringUtil.isNullOrEmpty(result)){
						Toast.makeText(context, getString(R.string.save_success), 2000).show();
					}else{
						Toast.makeText(context, getString(R.string.save_failed), 2000).show();
					}
				}
			}.execute();
		}
	}
	
	@Override
	public void onRight2Click() {
		super.onRight2Click();
		if(tuYaView.getEmpty()){
			Toast.makeText(context, getString(R.string.current_no_sign_content), 2000).show();
		}else{
			// Unlike onRight1Click, this save runs on the UI thread, because the path is needed
			// right away for the result intent.
			String path = tuYaView.saveToSDCard("signatureImg" + template_id);
			if(StringUtil.isNullOrEmpty(path)){
				Toast.makeText(context, getString(R.string.save_failed), 2000).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Back finishes without calling setResult, so the caller sees a cancelled result; Menu clears
	 * the drawing the same way the clear button does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			tuYaView.redo();
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked path is forwarded unchanged as this screen's own result, so the caller gets
		// the same "path" extra whether the signature was drawn or chosen.
		if(requestCode == TO_MANAGE && resultCode == RESULT_OK){
			String path = data.getStringExtra("path");
			// 直接返回选中的已有签名
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
