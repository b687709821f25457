/*
 * Collects a new project's name, location, address, zip code, brief and optional icon, then posts
 * them as one multipart request that creates the project. Location is picked as a chain: tapping
 * the area, state and city rows opens picker activities, and their results come back through
 * onActivityResult. Each level needs the level above it already chosen, and picking a different
 * higher level clears the lower ones. The icon comes from the album or from a camera capture
 * written to a file, and that file's path survives activity recreation through the saved instance
 * state. The done button runs isLegal and, only if it passes, createProject.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class ProjectCreateActivity extends BaseActivity {

	private TextView tv_user_name_tag;
	private EditText et_user_name;

	private LinearLayout ll_area;
	private TextView tv_area;

	private EditText et_address1;
	private TextView tv_check_number_desc;

	private EditText et_address2;

	private LinearLayout ll_city;
	private TextView tv_city;

	private LinearLayout ll_state;
	private TextView tv_state;

	private EditText et_zip_code;

	private ImageView iv_project_icon_add;//添加按钮
	private CircleImageView civ_project_icon;//头像显示

	private EditText et_project_brief;
	private ImageView iv_address1_need;

	/**
	 * Request codes for the three location pickers. Together with TO_XIANGCE and TO_ZHAOXIANGJI
	 * they are the distinct values 0 to 4, so onActivityResult can tell which screen returned.
	 */
	private final int TO_SELECT_COUNTYR = 0;
	private final int TO_SELECT_PROVINCE = 1;
	private final int TO_SELECT_CITY = 2;

	/**
	 * The ids, not the names, gate the next picker and the validation, and only the city id is
	 * sent to the server. An empty string counts as not chosen, which is how onActivityResult
	 * resets lower levels.
	 */
	private String selectContryName;// 选择的国家或地区名
	private String selectCountryId;//选择的国家id(英文环境的state)

	private String selectProvinceName;// 选择的省份名
	private String selectProvinceId;//选择的省份id(英文环境的city)

	private String selectCityName;// 选择的城市名
	private String selectCityId;//选择的城市id(英文环境的zip_code)
	private static final int TO_XIANGCE = 3;//相册
	private static final int TO_ZHAOXIANGJI = 4;//照相机
	//照相机拍照得到的图片的路径
	private String curentZhaoxianjiPicPath;
	/**
	 * Empty means no icon, so createProject adds no icon part. It is set only after the picked or
	 * captured file is confirmed to exist.
	 */
	private String projectIconPath = "";//项目头像路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to a path chosen before it is launched. If the activity is recreated
		// while the camera runs, restoring the path here lets onActivityResult still find the
		// captured file.
		if (savedInstanceState != null) {
			curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
		}
		// The layout must be loaded before bindViews looks up views, and bindListeners and
		// initDatas both use those views, so this order is required.
		setViewTitleAndLoad(R.layout.activity_create_project);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
	}

	// 获取Intent值并在这里进行数据读取后初始化
	private void fetchIntent() {
	}

	// 绑定界面上的控件
	private void bindViews() {
		tv_user_name_tag = (TextView) findViewById(R.id.tv_user_name_tag);
		et_user_name = (EditText) findViewById(R.id.et_user_name);

		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		tv_area = (TextView) findViewById(R.id.tv_area);

		et_address1 = (EditText) findViewById(R.id.et_address1);
		tv_check_number_desc = (TextView) findViewById(R.id.tv_check_number_desc);

		et_address2 = (EditText) findViewById(R.id.et_address2);

		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		tv_city = (TextView) findViewById(R.id.tv_city);

		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		tv_state = (TextView) findViewById(R.id.tv_state);

		et_zip_code = (EditText) findViewById(R.id.et_zip_code);

		iv_project_icon_add = (ImageView) findViewById(R.id.iv_project_icon_add);
		civ_project_icon = (CircleImageView) findViewById(R.id.civ_project_icon);

		et_project_brief = (EditText) findViewById(R.id.et_project_brief);
		iv_address1_need = (ImageView) findViewById(R.id.iv_address1_need);
	}

	// 逻辑初始化
	private void initDatas() {
		setBaseTitle(getString(R.string.create_project));
		setRight1Text(getString(R.string.done));

		// The required-field marker for address1 is shown only in the English environment,
		// matching isLegal, which demands address1 only there.
		if (Util.isCurrentEnvironmentEnglish(context)) {// 当前环境为英文
			iv_address1_need.setVisibility(View.VISIBLE);
		} else {
			iv_address1_need.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// isLegal shows its own prompt for the first failing field, so nothing more is needed when
		// it returns false.
		if (isLegal()) {
			createProject();
		}
	}

	// 给控件添加监听
	private void bindListeners() {
		ll_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						ProjectSelectCountryActivity.class);
				startActivityForResult(intent, TO_SELECT_COUNTYR);
			}
		});

		ll_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state picker is scoped to the chosen country, whose id it receives as the
				// country_id extra.
				if (StringUtil.isNullOrEmpty(selectCountryId)) {
					ToastUtils.shortEmptyPrompt(context,
							context.getString(R.string.area));
				} else {
					Intent intent = new Intent(context,
							ProjectSelectStateActivity.class);
					intent.putExtra("country_id", selectCountryId);
					startActivityForResult(intent, TO_SELECT_PROVINCE);
				}
			}
		});

		ll_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city picker needs both a country and a state, and the prompt names the first
				// missing level.
				if (StringUtil.isNullOrEmpty(selectCountryId)) {
					ToastUtils.shortEmptyPrompt(context,
							context.getString(R.string.area));
				} else if (StringUtil.isNullOrEmpty(selectProvinceId)) {
					ToastUtils.shortEmptyPrompt(context,
							context.getString(R.string.state));
				} else {
					Intent intent = new Intent(context,
							ProjectSelectCityActivity.class);
					intent.putExtra("province_id", selectProvinceId);
					startActivityForResult(intent, TO_SELECT_CITY);
				}
			}
		});

		iv_project_icon_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowImagePicker();
			}
		});

		civ_project_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowImagePicker();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_SELECT_COUNTYR && resultCode == RESULT_OK) {
			String newSelectCountryId = data.getStringExtra("selectCountryId");
			// Choosing the same country returns early, so the existing state and city stay. A
			// different country clears both lower levels, in their fields and their labels. For
			// example, with country A, state S and city C chosen, picking country B empties state
			// and city and blocks the city picker until a new state is picked.
			if (newSelectCountryId.equals(selectCountryId)) {//还是同一个国家
				return;
			} else {//不是同一个国家
				selectCountryId = newSelectCountryId;
				selectContryName = data.getStringExtra("selectContryName");
				tv_area.setText(selectContryName);

				selectCityName = "";
				selectCityId = "";
				selectProvinceName = "";
				selectProvinceId = "";
				tv_state.setText(selectProvinceName);
				tv_city.setText(selectCityName);
			}
		} else if (requestCode == TO_SELECT_PROVINCE && resultCode == RESULT_OK) {
			String newSelectProvinceId = data.getStringExtra("selectProvinceId");
			if (newSelectProvinceId.equals(selectProvinceId)) {
				return;
			} else {
				selectProvinceId = newSelectProvinceId;
				selectProvinceName = data.getStringExtra("selectProvinceName");
				tv_state.setText(selectProvinceName);

				selectCityName = "";
				selectCityId = "";
				tv_city.setText(selectCityName);
			}
		} else if (requestCode == TO_SELECT_CITY && resultCode == RESULT_OK) {
			// The city is the last level, so it is stored without a same-id check or any clearing.
			selectCityName = data.getStringExtra("selectCityName");
			selectCityId = data.getStringExtra("selectCityId");
			tv_city.setText(selectCityName);
		}else if (requestCode == TO_XIANGCE && resultCode == RESULT_OK) {
			civ_project_icon.setVisibility(View.VISIBLE);
			iv_project_icon_add.setVisibility(View.GONE);
			//在相册里面选择好相片之后调回到现在的这个activity中
			String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
			File file = new File(xiangceFilePath);
			if(file.exists()){
				projectIconPath = xiangceFilePath;
				//将选择的图片显示
				ImageLoader.getInstance().displayImage(
						"file://"+projectIconPath,
						civ_project_icon);
			}else{
				ToastUtils.shortgmsg(context, getString(R.string.select_image_invalid));
			}
		}else if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
			civ_project_icon.setVisibility(View.VISIBLE);
			iv_project_icon_add.setVisibility(View.GONE);
			// The path was chosen by the camera branch of ShowImagePicker. If no file was written
			// there, nothing is displayed and projectIconPath is unchanged.
			File file = new File(curentZhaoxianjiPicPath);
			if(file.exists()){
				projectIconPath = curentZhaoxianjiPicPath;
				//将选择的图片显示
				ImageLoader.getInstance().displayImage(
						"file://"+projectIconPath,
						civ_project_icon);
			}
		}
	}



	/**
	 * 展示图片选择的方式
	 */
	private void ShowImagePicker() {
		// Two-button dialog: the first listener opens the album and the second opens the camera.
		Util.showDialog(context, getString(R.string.selec_image_mode), getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {

			@Override

			public void onClick(View arg0) {
				// 相册
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// Picks from external image content with any image type, and the result comes back
				// under TO_XIANGCE.
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, TO_XIANGCE);
			}
		},new DialogButtonOnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The camera is offered only when external storage is mounted. DCIM is created if
				// needed, and the file name is "0_" plus the current milliseconds; for example,
				// 1700 gives DCIM/0_1700.jpg. EXTRA_OUTPUT makes the camera app write the full
				// picture to that file, so the result intent itself is never read.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File parentFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/DCIM");
					Util.mkDirs(parentFile.getAbsolutePath());
					curentZhaoxianjiPicPath = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/DCIM/0_" + System.currentTimeMillis() + ".jpg";
					File file = new File(curentZhaoxianjiPicPath);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, TO_ZHAOXIANGJI);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	// 验证是否可以提交
	private boolean isLegal() {
		// Fields are checked in this order: name, area, address1 (English only), city, state, zip
		// code. The first empty one gets a prompt and false is returned. The brief and address2
		// are optional.
		if (StringUtil.isNullOrEmpty(et_user_name.getText().toString()
				.toString())) {

			ToastUtils.shortEmptyPrompt(context,
					context.getString(R.string.project_name));
			return false;
		}
		if (StringUtil.isNullOrEmpty(selectCountryId)) {

			ToastUtils.shortEmptyPrompt(context,
					context.getString(R.string.area));
			return false;
		}
		if (Util.isCurrentEnvironmentEnglish(context)) {// 当前环境为英文
			if (StringUtil.isNullOrEmpty(et_address1.getText().toString()
					.toString())) {

				ToastUtils.shortEmptyPrompt(context,
						context.getString(R.string.address1));
				return false;
			}
		}
		if (StringUtil.isNullOrEmpty(selectCityId)) {

			ToastUtils.shortEmptyPrompt(context,
					context.getString(R.string.city));
			return false;
		}
		if (StringUtil.isNullOrEmpty(selectProvinceId)) {

			ToastUtils.shortEmptyPrompt(context,
					context.getString(R.string.state));
			return false;
		}
		if (StringUtil.isNullOrEmpty(et_zip_code.getText().toString()
				.toString())) {

			ToastUtils.shortEmptyPrompt(context,
					context.getString(R.string.zip_code));
			return false;
		}

		return true;
	}

	private void createProject() {
		// The progress dialog stays up until the request callback dismisses it, on failure or on
		// success.
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		params.addBodyParameter("zip_code", et_zip_code.getText().toString()
				.trim());
		params.addBodyParameter("brief", et_project_brief.getText().toString()
				.trim());
		params.addBodyParameter("city_id", selectCityId);
		params.addBodyParameter("name", et_user_name.getText().toString()
				.trim());
		params.addBodyParameter("address1", et_address1.getText().toString()
				.trim());
		// address2 is sent only when it is non-blank after trimming, while address1 is always
		// sent, possibly empty.
		if (!StringUtil
				.isNullOrEmpty(et_address2.getText().toString().trim())) {
			params.addBodyParameter("address2", et_address2.getText()
					.toString().trim());
		}
		if (!StringUtil.isNullOrEmpty(projectIconPath)) {
			// The icon goes up as a file part of the multipart body.
			params.addBodyParameter("icon", new File(projectIconPath));
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantUtils.addProjectGroup, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing. An errcode equal to the string
						// "200" means created: RESULT_OK is set for the caller and the screen
						// closes. Any other code goes to shortErrorMsg. A body missing errcode or
						// msg throws a JSONException, which is caught here and leaves the form
						// open.
						dialog.dismiss();
						loadSuccess();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							json.getString("msg");
							if (errcode.equals("200")) {
								ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtils.shortErrorMsg(context, errcode);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
