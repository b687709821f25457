/*
 * Lets the user draw a signature on a TuYaView, pick its stroke color and width, then save the
 * drawing to a file and upload it as a multipart POST to ConstantUtils.updateUserSignature.
 * onCreate loads the layout, reads the stored token, binds views and listeners and sets the
 * starting gray paint, in that order because listeners and paint need the bound views. The
 * title-bar OK action and iv_submit both run the same save-then-upload steps. The title-bar cancel
 * action and rl_delete both call redo on the drawing. A reply whose errcode is "200" stores the
 * returned signature in SpUtils and replaces this screen with LookAutographNetActivity.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TuYaView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AutographNetActivity extends BaseActivity {


	/**
	 * Preview swatch whose background follows the chosen paint color; only the four color buttons
	 * recolor it, so it keeps its layout color until one is tapped.
	 */
	private ImageView iv_result;
	private ImageView iv_grey;
	private ImageView iv_red;
	private ImageView iv_blue;
	private ImageView iv_black;
	private ImageView iv_delete;
	private SeekBar sb_width;
	private ImageView iv_add;
	private TuYaView ty_content;
	private ImageView iv_submit;
	/**
	 * Authorization header value for the upload, read from SpUtils under "token" with null as the
	 * fallback.
	 */
	private String token;
	private RelativeLayout rl_delete;
	private TextView tv_redo;
	private ImageView iv_redo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_autograph_net);

		setBaseTitle(getString(R.string.signature));
		fetchIntent();

		bindViews();
		bindListener();
		initData();
	}

	private void initData() {
		// The pen starts with the same gray that the gray button selects, so drawing works before
		// any color is chosen.
		ty_content.setPaintColor(getResources().getColor(R.color.paint_gray));

		setRight1Text(getString(R.string.cancel));
		setRight2Text(getString(R.string.ok));
	}

	private void bindListener() {

		iv_submit.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
		iv_grey.setOnClickListener(this);
		iv_red.setOnClickListener(this);
		iv_blue.setOnClickListener(this);
		iv_black.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// Seek bar and pen width both start at 3; progress is set before the listener is attached,
		// so the width has to be set directly as well.
		sb_width.setProgress(3);
		ty_content.setPaintWidth(3);
		sb_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Every progress change, including those made by the plus and minus buttons, sets
				// the pen width to the raw progress value.
				ty_content.setPaintWidth(progress);
			}
		});
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// The cancel action on the title bar calls redo on the drawing instead of leaving the
		// screen.
		ty_content.redo();
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();

		// Saves the drawing under the name "myauth" and uploads the returned path; iv_submit runs
		// the same two steps.
		String path = ty_content.saveToSDCard("myauth");

		updateUserSignature(path);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_grey:
			ty_content.setPaintColor(this.getResources().getColor(R.color.paint_gray));
			iv_result.setBackgroundColor(this.getResources().getColor(R.color.paint_gray));

			break;
		case R.id.iv_red:
			ty_content.setPaintColor(this.getResources().getColor(R.color.paint_red));
			iv_result.setBackgroundColor(this.getResources().getColor(R.color.paint_red));

			break;
		case R.id.iv_blue:
			ty_content.setPaintColor(this.getResources().getColor(R.color.paint_blue));
			iv_result.setBackgroundColor(this.getResources().getColor(R.color.paint_blue));

			break;
		case R.id.iv_black:
			ty_content.setPaintColor(this.getResources().getColor(R.color.paint_black));
			iv_result.setBackgroundColor(this.getResources().getColor(R.color.paint_black));

			break;
		case R.id.iv_delete:
			// Steps the width by one; SeekBar clamps progress to its range, so repeated taps stop
			// at 0 or the maximum, and the change reaches the pen through onProgressChanged.
			sb_width.setProgress(sb_width.getProgress() - 1);
			break;
		case R.id.iv_add:
			sb_width.setProgress(sb_width.getProgress() + 1);
			break;
		case R.id.iv_submit:
			String path = ty_content.saveToSDCard("myauth");
			updateUserSignature(path);
			break;
		case R.id.rl_delete:
			ty_content.redo();

			break;
		default:
			break;
		}

	}

	/**
	 * Sends the saved file as the multipart part "file" with the common headers from Util plus the
	 * stored token; a progress dialog stays up until a callback runs, and each callback dismisses
	 * it first.
	 */
	protected void updateUserSignature(String path) {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		params.addHeader("Authorization", token);
		params.addBodyParameter("file", new File(path));

		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();

		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserSignature, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("updateUserSignature", msg.toString());
				dialog.dismiss();

				ToastUtils.imgmsg(context, getString(R.string.upload_failed), false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("updateUserSignature", responseInfo.result.toString());
				dialog.dismiss();

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getString throws JSONException when errcode or msg is missing, which lands
					// in the catch and shows the upload-failed message; org.json converts a
					// numeric 200 to the string "200", so the comparison still matches.
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, getString(R.string.uploaded_successfully), true);

						// msg holds the signature object as JSON text; it is parsed into Signature
						// and saved under SpUtils.SIGNATURE before the viewer opens, and finish
						// removes this screen from the back stack.
						Signature signature = JsonUtils.ToGson(msg, Signature.class);
						SpUtils.getInstance(context).save(SpUtils.SIGNATURE, signature);

						Intent intent = new Intent(context, LookAutographNetActivity.class);
						startActivity(intent);
						finish();

					} else {

						// On any other errcode the raw code itself is shown to the user.
						ToastUtils.shortEmptyPrompt(context, errcode);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, getString(R.string.upload_failed), false);
				}

			}
		});

	}

	private void bindViews() {
		iv_result = (ImageView) findViewById(R.id.iv_result);
		iv_grey = (ImageView) findViewById(R.id.iv_grey);
		iv_red = (ImageView) findViewById(R.id.iv_red);
		iv_blue = (ImageView) findViewById(R.id.iv_blue);
		iv_black = (ImageView) findViewById(R.id.iv_black);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		sb_width = (SeekBar) findViewById(R.id.sb_width);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		ty_content = (TuYaView) findViewById(R.id.ty_content);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);

		tv_redo = (TextView) findViewById(R.id.tv_redo);
		iv_redo = (ImageView) findViewById(R.id.iv_redo);

	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);

	}

	/**
	 * Holds the single signature field parsed from msg and saved to SpUtils.
	 */
	public class Signature implements Serializable {
		public String signature;

	}
}
