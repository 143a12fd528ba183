/*
 * Profile editor. It fills the fields from the app-level user info, marks the form dirty on edits,
 * and submits the changes with a GET request. An avatar goes through camera or gallery, then
 * `CropperActivity`, then a multipart POST upload. `isChange` decides whether leaving shows the
 * save dialog. `mCapureFilenameString` carries the camera file path across the camera round trip
 * and is saved with the instance state. The progress bar's visibility also blocks a second submit
 * while one is running.
 */
package com.dallara.atp.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements TextWatcher {

	@ViewInject(R.id.userinfo_avatar)
	private ImageView userAvatar;

	@ViewInject(R.id.userinfo_nick)
	private EditText nick;

	@ViewInject(R.id.userinfo_email)
	private EditText email;

	@ViewInject(R.id.userinfo_birthday)
	private EditText birthday;

	@ViewInject(R.id.userinfo_sex)
	private RadioGroup sexGroup;

	@ViewInject(R.id.userinfo_phone)
	private EditText phone;
	
	@ViewInject(R.id.right_title)
	private TextView rightTitle;
	
	private ImageLoader imageLoader;

	private DisplayImageOptions roundAvatarOptions;

	private UserInfoBean mUserInfoBean;

	/**
	 * Set only by `hasChange` and never cleared.
	 */
	private boolean isChange;
	
	/**
	 * Comes from `getOutputImageFileUri`. It is saved in `onSaveInstanceState` and restored in
	 * `onCreate`, so the camera result can still find the file if the activity was recreated.
	 */
	private String mCapureFilenameString;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mCapureFilenameString", mCapureFilenameString);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the camera's file path, kept in case the system ended this screen while the camera was open
		if (savedInstanceState != null) mCapureFilenameString = savedInstanceState.getString("mCapureFilenameString");
		setContentView(R.layout.activity_userinfo);
		initMiddleTitle("个人信息");
		ViewUtils.inject(this);
		createProgressBar();

		imageLoader = ImageLoader.getInstance();
		// The default avatar covers loading, empty and failed cases. A radius of 1000 rounds the
		// avatar fully at typical sizes, and RGB_565 uses 2 bytes per pixel instead of 4.
		roundAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(1000)).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mUserInfoBean = MyApplication.getUserInfo();

		imageLoader.displayImage(mUserInfoBean.avatar, userAvatar,
				roundAvatarOptions);

		// The mobile number is only a hint, so the field's text starts empty; `submitInfo` sends
		// that text as `mobile`.
		phone.setHint(mUserInfoBean.mobile);

		if (!TextUtils.isEmpty(mUserInfoBean.nick))
			nick.setText(mUserInfoBean.nick);

		// Listeners are added after `setText`, so filling in the stored values does not mark the
		// form as changed.
		nick.addTextChangedListener(this);

		if (!TextUtils.isEmpty(mUserInfoBean.email))
			email.setText(mUserInfoBean.email);

		email.addTextChangedListener(this);

		// A birthday starting with "0000" is treated as unset and left blank.
		if (!TextUtils.isEmpty(mUserInfoBean.birthday) && !mUserInfoBean.birthday.startsWith("0000"))
			birthday.setText(mUserInfoBean.birthday);

		birthday.addTextChangedListener(this);

		// 设置性别
		if (Util.parseInt(mUserInfoBean.gender) == 1)
			sexGroup.check(R.id.userinfo_sex_1);
		else
			sexGroup.check(R.id.userinfo_sex_0);

		// Attached after the initial `check` so that the preset does not call `hasChange`. The
		// selected value is also written into `mUserInfoBean`.
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.userinfo_sex_1:
					mUserInfoBean.gender = "1";
					break;
				case R.id.userinfo_sex_0:
					mUserInfoBean.gender = "0";
					break;
				}

				hasChange();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only while there are edits; returning true
		// consumes the event.
		if (isChange && keyCode == KeyEvent.KEYCODE_BACK) {
			showCancleDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showCancleDialog() {
		// Save calls `submitInfo`, which closes the screen only on success; don't save closes the
		// screen; cancel just dismisses the dialog.
		Util.showBaseDialog(UserInfoActivity.this, "用户信息已被修改过，是否需要保存？", null, null, "保存",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						submitInfo();
					}
				}, "不保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, "取消", null).show();
	}

	private void hasChange() {
		isChange = true;
		// Relabels the right title as the submit action once anything has changed; tapping it
		// calls `submitInfo` either way.
		rightTitle.setText("提交");
	}

	@OnClick({
			R.id.right_title,
			R.id.left_title_layout,
			R.id.userinfo_avatar_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title:
			submitInfo();
			break;
		case R.id.left_title_layout:
			if (isChange) {
				showCancleDialog();
			} else {
				finish();
			}
			break;
		case R.id.userinfo_avatar_layout:
			Util.showBaseDialog(UserInfoActivity.this, "选照片", null, null,
					"照相机拍照", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// 定义拍照后的照片存放位置和名称
								Uri imageCaptureUri =Util.getOutputImageFileUri(UserInfoActivity.this); 
			                    // The camera writes to the URI given through EXTRA_OUTPUT, so the
			                    // `CAMERA_WITH_DATA` step reads this saved path rather than the
			                    // result intent.
			                    mCapureFilenameString = imageCaptureUri.getPath();
			                    
			                    //定义intent
			                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
			                    
								startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, "从照片库选择",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
						}
					}, "取消", null).show();
			break;
		}
		super.onClick(v);
	}

	// URL-encodes a user-entered query parameter value
	private static String encodeParam(String value) {
		// Null passes straight through, so `String.format` then inserts the text "null". Encoding
		// example: "a b&c" becomes "a+b%26c".
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void submitInfo() {
		// A visible progress bar means a request is in flight, so a repeated tap does nothing.
		if (mProgressBar.getVisibility() == View.GONE) {
			final String nickName = nick.getText().toString();
			final String birthdayStr = birthday.getText().toString();
			final String emailStr = email.getText().toString();
			final String genderStr = sexGroup.getCheckedRadioButtonId() == R.id.userinfo_sex_1 ? "1": "0";
			final String mobile = phone.getText().toString();
			
			// 开始请求
			mProgressBar.setVisibility(View.VISIBLE);
			// Nick, email, mobile and birthday are URL-encoded. Gender is "0" or "1", and chest,
			// waist, hip and shoe are inserted as stored in the bean.
			final String url = String.format("https://api.shop.example/ClientApi/user.php?act=updateprofile&debug=true&api_version=1.0&user_id=%s&nick=%s&email=%s&mobile=%s&gender=%s&chest=%s&waist=%s&hip=%s&shoe=%s&birthday=%s", MyApplication.getCurrentUserId(),
					encodeParam(nickName), encodeParam(emailStr), encodeParam(mobile), genderStr, mUserInfoBean.chest, mUserInfoBean.waist, mUserInfoBean.hip, mUserInfoBean.shoe, encodeParam(birthdayStr));
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

						public void onSuccess(int statusCode, String content) {
							try {
								if (ResultUtil.isSuccess(content)) {
									Util.showToast("个人信息修改成功");
									// On success, the app-level user info is updated with the
									// submitted values and the screen closes. A failed result or a
									// parse exception falls through to the failure toast.
									UserInfoBean tempUserInfoBean = MyApplication.getUserInfo();
									tempUserInfoBean.nick = nickName;
									tempUserInfoBean.gender = genderStr;
									tempUserInfoBean.birthday = birthdayStr;
									tempUserInfoBean.email = emailStr;
									tempUserInfoBean.mobile = mobile;
									MyApplication.setUserInfo(tempUserInfoBean);
									finish();

									return;
								}
							} catch (Exception e) {
							}
							Util.showToast("个人信息修改失败");
							super.onSuccess(statusCode, content);
						}

						// Hides the progress bar, which lets `submitInfo` run again.
						public void onFinish() {
							mProgressBar.setVisibility(View.GONE);
							super.onFinish();
						}
					});
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Gallery and camera results both go to cropping, and the crop result is uploaded. Any
		// exception in these steps is swallowed.
		if (resultCode == RESULT_OK) {
			try {
				String filePath;
				switch (requestCode) {
				case Constants.PHOTO_PICKED_WITH_DATA:
					Uri selectedImage = data.getData();
					Intent intent = new Intent(this, CropperActivity.class);
					// `CropperActivity` takes a file path, so the picked content URI is resolved
					// to one.
					intent.putExtra("path", Util.getRealPathFromURI(this, selectedImage));
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.CAMERA_CROP_DATA:
					filePath = data.getStringExtra("path");
					mProgressBar.setVisibility(View.VISIBLE);
					RequestParams params = new RequestParams();
					// Strict multipart with a fixed boundary. The map holds one key, "image[]",
					// with one file, and the loop adds each body under its key.
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.STRICT,
							"--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3qw",
							Charset.defaultCharset());
					HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
					ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
					fileBodies.add(new FileBody(new File(filePath),"image/jpeg"));
					mutiFileParams.put("image[]", fileBodies);
					for (Map.Entry<String, ArrayList<ContentBody>> param : mutiFileParams.entrySet()) {
						ArrayList<ContentBody> filelist = param.getValue();
						if (filelist != null) {
							for (ContentBody fBody : filelist) {
								entity.addPart(param.getKey(), fBody);
							}
						}
					}
					params.setBodyEntity(entity);
					HttpUtils http = new HttpUtils();
					// Timeout of 30000 ms.
					http.configTimeout(30000);
					http.send(
							HttpRequest.HttpMethod.POST,
							String.format("http://api.shop.example/ClientApi/user.php?act=uploadavatar&debug=true&api_version=1.0&user_id=%s", MyApplication.getCurrentUserId()),
							params, new RequestCallBack<String>() {
								public void onFailure(
										HttpException exception,
										String message) {
									// The failure, stopped and success callbacks each hide the
									// progress bar.
									mProgressBar.setVisibility(View.GONE);
									Util.showToast(getString(R.string.net_error));
								}

								@Override
								public void onStopped() {
									mProgressBar
											.setVisibility(View.GONE);
									super.onStopped();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									mProgressBar.setVisibility(View.GONE);
									try {
										if (ResultUtil
												.isSuccess(responseInfo.result)) {
											// Shows the local cropped file and stores that file
											// URI as the app-level avatar, instead of reading an
											// image address from the response.
											imageLoader.displayImage(
													"file:///" + filePath,
													userAvatar,
													roundAvatarOptions);
											UserInfoBean tempUserInfo = MyApplication.getUserInfo();
											tempUserInfo.avatar = "file:///"
													+ filePath;
											MyApplication.setUserInfo(tempUserInfo);
										}
									} catch (Exception e) {

									}
								}
							});
					break;
				case Constants.CAMERA_WITH_DATA:
					intent = new Intent(this, CropperActivity.class);
					// Crops the file that the camera wrote to the saved path.
					intent.putExtra("path", mCapureFilenameString);
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Any edit to nick, email or birthday marks the form as changed.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		hasChange();
	}

	public void afterTextChanged(Editable s) {

	}

}
