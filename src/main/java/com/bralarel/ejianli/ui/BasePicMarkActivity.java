/*
 * Lets the user draw marks over an image named by the "path" Intent extra, then saves the marked
 * result and returns the saved paths to the caller. Each toolbar button either switches the
 * DrawPanelView's drawing type or calls undo or clear on it. The title-bar save action runs
 * saveBitmap off the main thread and, given a non-empty list of paths, finishes with RESULT_OK and
 * a "picPathList" extra.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.DrawPanelView;

import java.io.Serializable;
import java.util.List;

public class BasePicMarkActivity extends BaseActivity
{
	private Button chexiao, qingkong;
	private Button yuan, zhixian, xian, juxing, sanjiao, xiangpi;
	private DrawPanelView csDrawPanel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.draw_main);
		setBaseTitle(getString(R.string.photo_marker));
		setRight1Text(getString(R.string.save));

		// Views are bound first, because setImageBackPath is called on the bound panel.
		this.initView();

		String picPath = this.getIntent().getStringExtra("path");
		csDrawPanel.setImageBackPath(picPath);
		this.initListener();
	}

	public void initView()
	{

		csDrawPanel = (DrawPanelView) this.findViewById(R.id.draw_panel_view);
		yuan = (Button) this.findViewById(R.id.yuan);
		zhixian = (Button) this.findViewById(R.id.zhixian);
		xian = (Button) this.findViewById(R.id.xian);
		juxing = (Button) this.findViewById(R.id.juxing);
		sanjiao = (Button) this.findViewById(R.id.sanjiao);
		chexiao = (Button) this.findViewById(R.id.chexiao);
		xiangpi = (Button) this.findViewById(R.id.xiangpi);
		qingkong = (Button) this.findViewById(R.id.qingkong);
	}

	@Override
	public void onRight1Click()
	{
		super.onRight1Click();
		// An empty panel only shows a toast; nothing is saved and no dialog appears.
		if(csDrawPanel.isEmpty())
		{
			Toast.makeText(context, getString(R.string.no_marker_content), 2000).show();
		}
		else
		{
			final Dialog dialog = Util.createProgressDialog(context, "Loading...");
			dialog.show();
			new AsyncTask<Void, Void, List<String>>()
			{
				@Override
				protected List<String> doInBackground(Void... params) {
					// saveBitmap runs on the AsyncTask worker thread, so the main thread stays
					// free while the progress dialog is shown.
					return csDrawPanel.saveBitmap();
				}

				@Override
				protected void onPostExecute(List<String> result) {
					dialog.dismiss();
					// A null or empty list dismisses the dialog but keeps the screen open with no
					// result set.
					if (result != null && result.size() > 0) {
						Intent intent = new Intent();
						// The list travels as a Serializable extra, so the caller reads it with
						// getSerializableExtra.
						intent.putExtra("picPathList", (Serializable) result);
						setResult(RESULT_OK, intent);
						finish();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	public void initListener()
	{
		yuan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each shape button only assigns its matching drawtype constant to the panel's
				// public dt field.
				csDrawPanel.dt = DrawPanelView.drawtype.yuan;
				Log.v("sssssss", "ssssssssss");
			}
		});
		zhixian.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				csDrawPanel.dt = DrawPanelView.drawtype.zhixian;
			}
		});
		xian.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				csDrawPanel.dt = DrawPanelView.drawtype.xian;

			}
		});
		juxing.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				csDrawPanel.dt = DrawPanelView.drawtype.juxing;

			}
		});
		sanjiao.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This type also shows a hint string about clicking three points.
				csDrawPanel.dt = DrawPanelView.drawtype.sanjiao;
				Toast.makeText(
						BasePicMarkActivity.this,
						getString(R.string.click_three_point), Toast.LENGTH_SHORT)
						.show();
			}
		});
		xiangpi.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				csDrawPanel.dt = DrawPanelView.drawtype.xiangpi;

			}
		});
		chexiao.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				csDrawPanel.undo();

			}
		});
		qingkong.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				csDrawPanel.clearAll();

			}
		});
	}

}
