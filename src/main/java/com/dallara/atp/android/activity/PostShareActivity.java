/*
 * Lets the user compose a shared post from text, a goods name, a source, tags and one or more
 * cropped images, and uploads it as one multipart POST. postPicList holds the image paths followed
 * by a trailing null, which the picture strip shows as the add cell. Tapping that cell offers the
 * camera or the gallery. Either choice goes through CropperActivity, and the cropped path is
 * inserted before the null. Tags come back from TagsActivity as a map whose keys become the
 * comma-separated tag_id_list. mProgressBar's visibility serves as an in-flight flag that blocks a
 * second submit until a callback hides it.
 */
package com.dallara.atp.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallara.atp.adatper.PostSharePicListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.TagBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.HorizontalListView;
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
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PostShareActivity extends BaseActivity {

	/**
	 * Static, so the camera's output path survives until CAMERA_WITH_DATA arrives, even if a new
	 * instance of the activity handles that result.
	 */
	private static String mCapureFilenameString;
	@ViewInject(R.id.post_share_list)
	private HorizontalListView listView;

	@ViewInject(R.id.post_share_content)
	private EditText content;

	@ViewInject(R.id.post_share_goods_name)
	private EditText goodName;

	@ViewInject(R.id.post_share_goods_source)
	private EditText goodSource;

	@ViewInject(R.id.post_share_goods_tags)
	private TextView goodTags;

	/**
	 * Keys are tag ids and values carry the display names; it stays null until TagsActivity
	 * returns a selection.
	 */
	private HashMap<String, TagBean> selectedTagList;

	private PostSharePicListAdapter adapter;

	/**
	 * The last element is always the null add cell, so the real images are every element except
	 * the last.
	 */
	private ArrayList<String> postPicList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_share);

		ViewUtils.inject(this);
		createProgressBar();

		initMiddleTitle(getString(R.string.post_share));

		String path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path)) {
			postPicList.add(path);
		}
		// A null is appended after any "path" extra, for example giving [path, null], or [null]
		// when there is no extra.
		postPicList.add(null);

		adapter = new PostSharePicListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filePath = adapter.getList().get(position);
				// Only the empty add cell opens the source dialog; tapping an existing image does
				// nothing.
				if (TextUtils.isEmpty(filePath)) {
					// 获取图片
					Util.showBaseDialog(PostShareActivity.this, "选照片", null,
							null, "照相机拍照", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Uri imageFileUri = Util
												.getOutputImageFileUri(PostShareActivity.this);
										// The path is recorded before the camera starts, because
										// the capture result does not carry it back.
										mCapureFilenameString = imageFileUri
												.getPath();

										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												imageFileUri);
										startActivityForResult(intent, Constants.CAMERA_WITH_DATA);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, "从照片库选择", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									// The picked content Uri is turned into a file path in
									// onActivityResult before cropping.
									startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
								}
							}, "取消", null).show();
				}
			}
		});

		adapter.setList(postPicList);
	}

	@Override
	@OnClick({ R.id.left_title, R.id.post_submit, R.id.post_share_select_tags })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			Util.showBaseDialog(this, "确认取消发布吗？", null, null, "确认取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, "继续发布", null).show();
			break;
		case R.id.post_share_select_tags:
			Intent intent = new Intent(this, TagsActivity.class);
			// Passes the current selection, which is null on the first open, under the same "list"
			// key that the result is read from.
			intent.putExtra("list", selectedTagList);
			startActivityForResult(intent, Constants.TAGS_DATA);
			break;
		case R.id.post_submit:
			String contentStr = this.content.getText().toString().trim();
			if (TextUtils.isEmpty(contentStr)) {
				Util.showToast("请输入说明文字");
				return;
			}
			// A size of 1 means only the null add cell is present, so at least one real image is
			// required.
			if (postPicList == null || postPicList.size() < 2) {
				Util.showToast("请选择图片");
				return;
			}

			String goodNameStr = goodName.getText().toString().trim();
			if (TextUtils.isEmpty(goodNameStr)) {
				Util.showToast("请输入商品名称");
				return;
			}

			// Taps are ignored while an upload is running, and every callback below hides the bar
			// again.
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);

				// Keys are joined with commas, for example ids 3 and 7 give "3,7" or "7,3"
				// depending on HashMap order.
				StringBuffer tagIds = new StringBuffer();
				if (selectedTagList != null) {
					for (String id : selectedTagList.keySet()) {
						if (tagIds.length() > 0) {
							tagIds.append(",");
						}
						tagIds.append(id);
					}
				}

				try {
					RequestParams params = new RequestParams();
					// STRICT mode with a fixed boundary and the platform default charset frames
					// each part.
					MultipartEntity multipartEntity = new MultipartEntity(
							HttpMultipartMode.STRICT,
							"--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3qw",
							Charset.defaultCharset());

					multipartEntity.addPart("content", new StringBody(
							contentStr));
					// "class" is always sent as "0", and "line" carries the source field, which
					// may be empty.
					multipartEntity.addPart("class", new StringBody("0"));
					multipartEntity.addPart("goods_name", new StringBody(
							goodNameStr));
					multipartEntity.addPart("line", new StringBody(goodSource
							.getText().toString().trim()));

					multipartEntity.addPart("tag_id_list", new StringBody(
							tagIds.toString()));

					HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();

					ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();

					// Empty entries, such as the trailing null, are skipped, so only real files
					// are attached as image/jpeg.
					for (String filePath : postPicList) {
						if (!TextUtils.isEmpty(filePath)) {
							fileBodies.add(new FileBody(new File(filePath),
									"image/jpeg"));
						}
					}

					mutiFileParams.put("image[]", fileBodies);

					for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams
							.entrySet()) {
						// 上传多个文件
						ArrayList<ContentBody> filelist = entry.getValue();
						if (filelist != null && filelist.size() > 0) {
							for (ContentBody f : filelist) {

								// Each file is added as its own part under the same name
								// "image[]", so the server receives them as an array.
								multipartEntity.addPart(entry.getKey(), f);
							}
						}
					}
					params.setBodyEntity(multipartEntity);

					HttpUtils http = new HttpUtils();
					// Connection and socket timeouts are 30 × 1000 = 30000 ms.
					http.configTimeout(30 * 1000);
					http.send(
							HttpRequest.HttpMethod.POST,
							String.format(
									"http://api.mall.example/ClientApi/share.php?act=add_share&debug=true&api_version=1.0&user_id=%s",
									MyApplication.getCurrentUserId()),
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception,
										String message) {
									mProgressBar.setVisibility(View.GONE);
								}

								@Override
								public void onStopped() {
									mProgressBar.setVisibility(View.GONE);
									super.onStopped();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										// Only a result that ResultUtil accepts closes the screen;
										// a rejected or unparsable reply shows the error toast and
										// keeps the draft.
										if (ResultUtil
												.isSuccess(responseInfo.result)) {
											Util.showToast(getString(R.string.post_share_success));
											finish();
										} else {
											Util.showToast(getString(R.string.post_share_error));
										}
									} catch (Exception e) {
										Util.showToast(getString(R.string.post_share_error));
									}
									mProgressBar.setVisibility(View.GONE);
								}
							});
				} catch (Exception e) {
				}
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case Constants.PHOTO_PICKED_WITH_DATA:
					// A gallery pick is not added directly; its real file path is sent to the
					// cropper first.
					Uri selectedImage = data.getData();

					Intent galleryIntent = new Intent(this, CropperActivity.class);
					galleryIntent.putExtra("path",
							Util.getRealPathFromURI(this, selectedImage));
					startActivityForResult(galleryIntent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.CAMERA_CROP_DATA:
					// The crop is inserted before the null cell, for example [a, null] becomes [a,
					// b, null].
					postPicList.add(postPicList.size() - 1,
							data.getStringExtra("path"));
					adapter.notifyDataSetChanged();
					break;
				case Constants.CAMERA_WITH_DATA:
					Intent cameraIntent = new Intent(this, CropperActivity.class);
					// The path recorded before the capture is sent to the cropper, and the cropped
					// result comes back as CAMERA_CROP_DATA.
					cameraIntent.putExtra("path", mCapureFilenameString);
					startActivityForResult(cameraIntent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.TAGS_DATA:
					// This replaces the whole previous selection rather than merging with it.
					selectedTagList = (HashMap<String, TagBean>) data
							.getSerializableExtra("list");

					StringBuffer sb = new StringBuffer();
					for (String key : selectedTagList.keySet()) {
						// Each tag is shown as "#name " in map order, for example "#red #sale ".
						sb.append("#").append(selectedTagList.get(key).tag_name)
								.append(" ");
					}

					goodTags.setText(sb.toString());
					break;
				}
			} catch (Exception e) {
			}
		}
		// Results other than RESULT_OK, and any exception above, leave the list and tags
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
