/*
 * Shows a user's home page: a header with avatar, nickname, counts and a follow or edit button,
 * above a grid of either collected or posted items loaded from the client API. An empty userId
 * extra means the current user's own page, filled from MyApplication's stored info and editable;
 * otherwise the profile is fetched, and the button follows or unfollows that user. Both grid tabs
 * share one adapter, switched by its isCollected flag, while each tab keeps its own cached list
 * and end flag and pages ten items at a time from the last item's id. The progress bar's
 * visibility doubles as a busy flag: loads start only while it is gone, and each response hides it
 * again. A new avatar goes from the camera or gallery to CropperActivity, then to a multipart
 * upload.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.MyCollectedListAdapter;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.atp.android.util.Constants;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.HeaderGridView;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserPageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Empty or null when the page shows the current user, and set when another user's page was
	 * opened; most branches below test this.
	 */
	private String userId;
	private String userName;
	/**
	 * Broadcast action that asks an open own page to reload its header from MyApplication's stored
	 * user info.
	 */
	public static String USER_PAGE_UPDATE = "com.dallara.atp.android.activity.UserPageActivity";

	@ViewInject(R.id.left_title_layout)
	private View leftTitleLayout;
	@ViewInject(R.id.right_title)
	private View rightTitle;

	@ViewInject(R.id.myinfo_avatar)
	private ImageView avatarInfo;

	@ViewInject(R.id.myinfo_name)
	private TextView userNameView;

	@ViewInject(R.id.myinfo_info_btn)
	private Button info_edit_btn;
	@ViewInject(R.id.my_collected_btn)
	private TextView myCollectedBtn;
	@ViewInject(R.id.my_posted_btn)
	private TextView myPostedBtn;
	@ViewInject(R.id.myinfo_fans)
	private TextView userFans;


	@ViewInject(R.id.mGridView)
	private HeaderGridView mGridView;
	/**
	 * Grid cell width in pixels, taken from the first slot that MyApplication.getGridItemWAndH
	 * fills.
	 */
	private int mImageThumbSize;
	private int image_thumbnail_spacing;
	private MyCollectedListAdapter mAdapter;

	private ImageLoader imageLoader;
	private DisplayImageOptions roundAvatarOptions;
	/**
	 * Registered in onResume and unregistered in onPause, so it only refreshes while the page is
	 * in the foreground.
	 */
	private BroadcastReceiver UpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), USER_PAGE_UPDATE)) {
				// Only the own page reloads, since another user's info comes from the network and
				// not from MyApplication.
				if (TextUtils.isEmpty(userId)) {
					userInfoBean = MyApplication.getUserInfo();
					refreshUI();
				}
			}
		}
	};
	/**
	 * Null on another user's page until loadUserinfo succeeds; refreshUI and toBack both have to
	 * cope with that.
	 */
	private UserInfoBean userInfoBean;

	/**
	 * Set when a request starts and read by its callback: true means append to the cached list,
	 * false means replace it.
	 */
	private boolean collectedLoadMore;
	private boolean sharedLoadMore;
	/**
	 * Set once a page comes back with fewer or more than ten items; after that loadMyCollected
	 * sends no more requests.
	 */
	private boolean collectedEnd;
	private boolean sharedEnd;
	/**
	 * Each tab's items are cached here, so switching tabs only swaps the adapter's list and does
	 * not refetch.
	 */
	private ArrayList<ShareItem> collectedList;
	private ArrayList<ShareItem> sharedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the camera's file path, kept in case the system ended this screen while the camera was open
		if (savedInstanceState != null) mCapureFilenameString = savedInstanceState.getString("mCapureFilenameString");

		setContentView(R.layout.activity_myinfo);
		ViewUtils.inject(this);

		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		StringBuffer titleStringBuffer = new StringBuffer();
		// With no userName extra the title reads "my homepage"; otherwise it reads "<userName>'s
		// homepage".
		titleStringBuffer.append(TextUtils.isEmpty(userName) ? "我" : userName)
				.append("的主页");
		initMiddleTitle(titleStringBuffer.toString());

		mProgressBar = ProgressDialogUtils.createActivityIndicator(this);
		mProgressBar.setVisibility(View.GONE);

		rightTitle.setBackgroundResource(R.drawable.bell);

		View view = getLayoutInflater().inflate(R.layout.layout_myinfo_header,
				null);
		// A second injection binds the annotated fields to views inside the inflated header, so it
		// must run before refreshUI touches them.
		ViewUtils.inject(this, view);
		mGridView.addHeaderView(view);

		int[] wh = new int[3];
		MyApplication.getGridItemWAndH(UserPageActivity.this, wh);

		mImageThumbSize = wh[0];
		// Converts 4 dp to pixels for the current screen density.
		image_thumbnail_spacing = Util.dip2px(this, 4);

		mAdapter = new MyCollectedListAdapter(this, mImageThumbSize);
		mGridView.setAdapter(mAdapter);
		imageLoader = ImageLoader.getInstance();
		// The own page shows an add-avatar placeholder, inviting a tap, while other users get a
		// plain default avatar.
		int defImage = TextUtils.isEmpty(userId) ? R.drawable.addavatar
				: R.drawable.default_avatar;
		// A corner radius of 1000 rounds the avatar; RGB_565 uses 2 bytes per pixel instead of 4,
		// which halves the bitmap memory.
		roundAvatarOptions = new DisplayImageOptions.Builder()
				.showStubImage(defImage).showImageForEmptyUri(defImage)
				.showImageOnFail(defImage).cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(1000)).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page when the end of the grid is reached
				if (mProgressBar.getVisibility() != View.VISIBLE
						&& mAdapter.getCount() >= Util.parseInt("10")
						&& totalItemCount - (firstVisibleItem + visibleItemCount) <= 1) {
					// The last item's id serves as the from_id cursor; the collected tab pages by
					// collect_id and the posted tab by share_id.
					final ShareItem item = mAdapter.getList().get(
							mAdapter.getCount() - 1);
					if (mAdapter.isCollected) {
						loadMyCollected(item.collect_id);
					} else {
						loadMyPost(item.share_id);
					}

				}
			}
		});
		mGridView.setOnItemClickListener(this);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position, int id) {
				final ShareItem item = mAdapter.getList().get(position);
				DialogInterface.OnClickListener okListener;
				switch (id) {
				case R.id.my_collect_btn:
					okListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A visible progress bar means another request is in flight, so a
							// second tap on OK does nothing.
							if (mProgressBar.getVisibility() == View.GONE) {
								mProgressBar.setVisibility(View.VISIBLE);
								mAbHttpUtil
										.get(String.format("http://shop.example/ClientApi/share.php?act=cancel_collect&debug=true&api_version=1.0&id=%s&user_id=%s",
												item.collect_id, MyApplication.getCurrentUserId()),new AbStringHttpResponseListener(){

													@Override
													public void onSuccess(
															int statusCode,
															String content) {
														try {
															if (ResultUtil
																	.isSuccess(content)) {
																// On success the item is dropped from the adapter's
																// list in place, and the grid redraws without a
																// reload.
																mAdapter.getList().remove(item);
																mAdapter.notifyDataSetChanged();
															}
														} catch (Exception e) {
														}
													}

													@Override
													public void onFinish() {
														mProgressBar
														.setVisibility(View.GONE);
													}
													
												});
							}
						}
					};
					DialogInterface.OnClickListener cancelListener = null;
					// The confirmation dialog is offered only on the collected tab; on the posted
					// tab a tap on this button does nothing.
					if (mAdapter.isCollected) {
						Util.showBaseDialog(UserPageActivity.this, "确认",
								"要删除本条收藏？", null, "确定", okListener, "取消",
								cancelListener).show();
					}
					break;
				default:
					break;
				}
			}
		});
		// The collected tab starts active, and this must be set before refreshUI so that changeTab
		// highlights it.
		mAdapter.isCollected = true;
		if (TextUtils.isEmpty(userId)) {
			userInfoBean = MyApplication.getUserInfo();
			info_edit_btn.setText("编辑信息");
			refreshUI();
			leftTitleLayout.setVisibility(View.GONE);
			mAdapter.isMyPage = true;
		} else {
			leftTitleLayout.setVisibility(View.VISIBLE);
			// The header fills in only when this request succeeds; until then userInfoBean stays
			// null.
			loadUserinfo();
		}
		// An empty lastId requests the first page and replaces the collected list rather than
		// appending to it.
		loadMyCollected("");
	}

	@Override
	protected void onResume() {
		// Re-reads stored info on each resume, so edits made in UserInfoActivity show when the
		// user comes back.
		if (TextUtils.isEmpty(userId)) {
			userInfoBean = MyApplication.getUserInfo();
			refreshUI();
		}
		if (UpdateReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(
					USER_PAGE_UPDATE);
			registerReceiver(UpdateReceiver, intentFilter);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (UpdateReceiver != null) {
			unregisterReceiver(UpdateReceiver);
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			toBack();
		}
		// toBack has already called finish, and the default back handling still runs after it.
		return super.onKeyDown(keyCode, event);
	}

	private void toBack() {
		// another user's info may not have come: then there is no follow state to hand back
		if (userInfoBean != null) {
			Intent intent = new Intent();
			// Hands the caller the final follow state (1 when followed) and the user id, so a list
			// that opened this page can update its row.
			intent.putExtra("followed", Util.parseInt(userInfoBean.attentioned));
			intent.putExtra("userId", userInfoBean.user_id);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void refreshUI() {
		// Any exception, for example a null userInfoBean, stops the update at that point and
		// leaves the remaining views unchanged.
		try {
			changeTab();
			myCollectedBtn.setText(getString(R.string.collected_count,
					userInfoBean.collect_total));
			myPostedBtn.setText(getString(R.string.share_count,
					userInfoBean.share_total));
			imageLoader.displayImage(userInfoBean.avatar, avatarInfo,
					roundAvatarOptions);
			userNameView.setText(userInfoBean.nick);
			info_edit_btn.setVisibility(View.VISIBLE);
			String fans = "";
			// The own page shows the points line only when integral_points is present; otherwise
			// it falls to the branch below, like another user's page.
			if (TextUtils.isEmpty(userId)
					&& !TextUtils.isEmpty(userInfoBean.integral_points)) {
				fans = getString(R.string.myinfo_fans, userInfoBean.attention_count+"  ", userInfoBean.follow_count+"  ",
						userInfoBean.integral_points);

			} else {
				// attentioned is a string from the server; a value of "1" means the current user
				// already follows this user.
				if (Util.parseInt(userInfoBean.attentioned) == 1) {
					info_edit_btn.setText("取消关注");
				} else {
					info_edit_btn.setText("关注");
				}
				fans = getString(R.string.userinfo_fans, userInfoBean.attention_count+"  ", userInfoBean.follow_count);
			}
			userFans.setText(fans);
		} catch (Exception e) {
		}
	}

	
	public void changeTab() {
		// The active tab gets orange text on a gray background, and the other tab plain text on a
		// transparent one.
		if (mAdapter.isCollected) {
			myCollectedBtn.setTextColor(getResourceColor(R.color.orange1));
			myCollectedBtn.setBackgroundColor(getResourceColor(R.color.child_gray));
			myPostedBtn.setTextColor(getResourceColor(R.color.textcolor_1));
			myPostedBtn.setBackgroundColor(Color.TRANSPARENT);
		} else {
			myCollectedBtn.setTextColor(getResourceColor(R.color.textcolor_1));
			myPostedBtn.setTextColor(getResourceColor(R.color.orange1));
			myCollectedBtn.setBackgroundColor(Color.TRANSPARENT);
			myPostedBtn.setBackgroundColor(getResourceColor(R.color.child_gray));
		}
		
		
	}

	private void loadUserinfo() {
		mProgressBar.getVisibility();

		mAbHttpUtil
		.get(String.format(
				"http://shop.example/ClientApi/user.php?act=user_detail&debug=true&api_version=1.0&user_id=%s&operator_id=%s",
				userId, MyApplication.getCurrentUserId()),
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode,
							String content) {
						try {
							ResponseBean.UserInfoResponse obj = new Gson()
							.fromJson(content,
									ResponseBean.UserInfoResponse.class);
							userInfoBean = obj.info;
							// When the fetched profile is the current user's own, the stored copy
							// is refreshed so other screens see the same data.
							if(TextUtils.equals(userInfoBean.user_id, MyApplication.getCurrentUserId())){
								MyApplication.setUserInfo(obj.info);
							}
							refreshUI();
						} catch (Exception e) {

						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish() {
						mProgressBar.setVisibility(View.GONE);
						super.onFinish();
					}
				});
	}

	private void loadMyCollected(final String lastId) {
		// Skipped while another request is running or once the last page has arrived.
		if (mProgressBar.getVisibility() == View.GONE&&!collectedEnd) {
			mProgressBar.setVisibility(View.VISIBLE);
			collectedLoadMore = !TextUtils.isEmpty(lastId);

			mAbHttpUtil
			.get(String
					.format("http://shop.example/ClientApi/share.php?act=get_own_collect&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s", lastId,
							"10", TextUtils.isEmpty(userId)?MyApplication
									.getCurrentUserId():userId),
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode,
								String content) {
							try {
								ResponseBean.ShareListResponse obj = new Gson()
								.fromJson(content,
										ResponseBean.ShareListResponse.class);
								
								// a short page means there is nothing more to load
								if(obj.info.size()!=Util.parseInt("10")){
									collectedEnd = true;
								} 
								if (collectedLoadMore) {
									// Guards the case where appending runs before any first page
									// has been stored.
									if (collectedList == null) {
										collectedList = new ArrayList<ShareItem>();
									}
									collectedList.addAll(obj.info);
									mAdapter.notifyDataSetChanged();
								} else {
									collectedList = obj.info;
									// The first page reaches the adapter only if the collected tab
									// is still showing; otherwise it waits in collectedList for
									// the tab switch.
									if (mAdapter.isCollected) {
										mAdapter.setList(obj.info);
									}
								}
							} catch (Exception e) {

							}
							super.onSuccess(statusCode, content);
						}

						@Override
						public void onFinish() {
							mProgressBar.setVisibility(View.GONE);
							super.onFinish();
						}
					});
		}
	}

	private void loadMyPost(final String lastId) {
		// Same paging rules as loadMyCollected, but with the posted tab's flags, its list and its
		// share_list_self request.
		if (mProgressBar.getVisibility() == View.GONE&&!sharedEnd) {
			mProgressBar.setVisibility(View.VISIBLE);
			sharedLoadMore = !TextUtils.isEmpty(lastId);

			mAbHttpUtil
			.post(String
					.format("http://shop.example/ClientApi/share.php?act=share_list_self&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s", lastId,
							"10", TextUtils.isEmpty(userId)?MyApplication
									.getCurrentUserId():userId),
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode,
								String content) {
								try {
									ResponseBean.ShareListResponse obj = new Gson()
									.fromJson(content,
											ResponseBean.ShareListResponse.class);

									// Example: a reply of 7 items sets sharedEnd, and later
									// scrolls send no more requests for this tab.
									if(obj.info.size()!=Util.parseInt("10")){
										sharedEnd = true;
									}
									if (sharedLoadMore) {
										if (sharedList == null) {
											sharedList = new ArrayList<ShareItem>();
										}
										sharedList.addAll(obj.info);
										mAdapter.notifyDataSetChanged();
									} else {
										sharedList = obj.info;
										// This runs after the tab handler has set isCollected to
										// false, so a first page asked for on a tab switch lands
										// in the grid.
										if (!mAdapter.isCollected) {
											mAdapter.setList(obj.info);
										}

									}
								} catch (Exception e) {

								}
								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {
								mProgressBar.setVisibility(View.GONE);
								super.onFinish();
							}
						});
					}
				}

				/**
				 * myinfo_info_btn appears twice in the id list; the switch still handles each
				 * click once.
				 */
				@OnClick({
		R.id.left_title_layout,
		R.id.myinfo_avatar,
		R.id.myinfo_info_btn,
		R.id.right_title,
		R.id.my_collected_btn,R.id.my_posted_btn,R.id.myinfo_info_btn})
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.myinfo_info_btn:
			// On the own page the button opens the profile editor; on another user's page it
			// toggles following.
			if (TextUtils.isEmpty(userId)) {
				startActivityForResult(new Intent(this, UserInfoActivity.class), Constants.USERINFO_DATA);
			} else {
				// The request is chosen from the current follow state: cancel when already
				// followed, add otherwise.
				String url = Util.parseInt(userInfoBean.attentioned) == 1
						? "http://shop.example/ClientApi/attention.php?act=cancel&debug=true&api_version=1.0&user_id=%s&follow_id=%s"
						: "http://shop.example/ClientApi/attention.php?act=add&debug=true&api_version=1.0&user_id=%s&follow_id=%s";
				mAbHttpUtil.get(String.format(url,userInfoBean.user_id, MyApplication.getCurrentUserId()),new AbStringHttpResponseListener(){

							@Override
							public void onSuccess(int statusCode,
									String content) {
								// The state cannot change while the request is in flight, so this
								// check picks the same branch that chose the URL.
								if (Util.parseInt(userInfoBean.attentioned) == 1){
								try {
									if(ResultUtil.isSuccess(content)){
										Util.showToast("取消关注成功");
										// Only a successful reply flips the local state and the
										// button label; a failed or unreadable reply keeps both
										// and shows an error toast.
										userInfoBean.attentioned = "0";
										info_edit_btn.setText("关注");
									}else{
										Util.showToast("取消关注失败");
									}
								} catch (Exception e) {
									Util.showToast("取消关注失败");
								}
								}else{
									try {
										if(ResultUtil.isSuccess(content)){
											Util.showToast(getString(R.string.attention_success));
											userInfoBean.attentioned = "1";
											info_edit_btn.setText("取消关注");
										}else{
											Util.showToast(getString(R.string.attention_error));
										}
									} catch (Exception e) {
										Util.showToast(getString(R.string.attention_error));
									}
								}
								super.onSuccess(statusCode, content);
							}

							@Override
							public void onFinish() {

								mProgressBar.setVisibility(View.GONE);
								super.onFinish();
							}

				});
	           }
			break;
		case R.id.left_title_layout:
			toBack();
			break;
		case R.id.right_title:
			startActivity(new Intent(this, ShareListMessageActivity.class));
			break;
		case R.id.myinfo_avatar:
			// Only the own page can change its avatar; a tap on another user's avatar does
			// nothing.
			if(TextUtils.isEmpty(userId)){
				Util.showBaseDialog(this, "选照片", null, null, "照相机拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Uri uri = Util.getOutputImageFileUri(UserPageActivity.this);
							// The path is kept in a field, and saved in onSaveInstanceState,
							// because the camera writes to this uri and returns no image data.
							mCapureFilenameString = uri.getPath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
							startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "从照片库选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent( Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
						startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
					}
				}, "取消", null).show();
			}
			break;
		case R.id.my_collected_btn:
			mAdapter.isCollected = true;
			mAdapter.setList(collectedList);
			mGridView.setSelection(0);
			changeTab();
			break;
		case R.id.my_posted_btn:
			if(mAdapter.isCollected){
				// The posted tab is fetched only the first time it is opened from the collected
				// tab; later switches reuse sharedList.
				if (sharedList == null || sharedList.size()==0
						) {
					loadMyPost("");
				}
			}
			mAdapter.isCollected = false;
			// sharedList may still be null here, while its first page is loading; the load
			// callback fills the grid when the reply arrives.
			mAdapter.setList(sharedList);
			mGridView.setSelection(0);
			changeTab();
			break;

		default:
			break;
		}

		super.onClick(v);
	}
	/**
	 * Path of the file the camera was told to write; read again when the capture result comes
	 * back.
	 */
	private String mCapureFilenameString;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mCapureFilenameString", mCapureFilenameString);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers, crops or captures fall through without action, and any exception in
		// the chain is dropped.
		if(resultCode==RESULT_OK){
			try {
				switch (requestCode) {
				// Gallery picks and camera shots both go through CropperActivity, and only its
				// result leads to an upload.
				case Constants.PHOTO_PICKED_WITH_DATA:
					Uri selectedImage = data.getData();
					Intent intent = new Intent(this,
							CropperActivity.class);

					// The content uri is resolved to a file path because CropperActivity takes a
					// "path" extra.
					intent.putExtra("path", Util.getRealPathFromURI(this,selectedImage));
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.CAMERA_CROP_DATA:
					data.getStringExtra("path");
					mProgressBar.setVisibility(View.VISIBLE);
					RequestParams params = new RequestParams();
					MultipartEntity multipartEntity = new MultipartEntity(
							HttpMultipartMode.STRICT,
							"--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3qw",
							Charset.defaultCharset());
					HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
					ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
					final String filePath = data.getStringExtra("path");
					fileBodies.add(new FileBody(new File(data.getStringExtra("path")), "image/jpeg"));
					// One part named "image[]" carries the cropped file as image/jpeg; the loop
					// adds every body listed under each key.
					mutiFileParams.put("image[]", fileBodies);
					Iterator<?> iterator = mutiFileParams.entrySet().iterator();
					while (iterator.hasNext()) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, ArrayList<ContentBody>> entry = (java.util.Map.Entry<String, ArrayList<ContentBody>>) iterator.next();
						ArrayList<ContentBody> filelist = entry.getValue();
						if (filelist != null) {
							for (ContentBody fileBody : filelist) {
								multipartEntity.addPart(entry.getKey(), fileBody);
							}
						}
					}
					params.setBodyEntity(multipartEntity);
					HttpUtils http = new HttpUtils();
					// Timeout of 30 000 ms for the upload.
					http.configTimeout(1000 * 30);
					http.send(HttpRequest.HttpMethod.POST,
							String
							.format("http://shop.example/ClientApi/user.php?act=uploadavatar&debug=true&api_version=1.0&user_id=%s",
									MyApplication.getCurrentUserId()),
									params, new RequestCallBack<String>() {
										@Override
										public void onFailure(HttpException error,
												String msg) {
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

											mProgressBar
											.setVisibility(View.GONE);

											try {
												if(ResultUtil.isSuccess(responseInfo.result)){
													// The local cropped file is shown at once and also
													// stored as the avatar in MyApplication, so later
													// refreshUI calls keep it.
													imageLoader.displayImage("file:///"+filePath,avatarInfo,roundAvatarOptions);
													UserInfoBean temUserInfoBean = MyApplication.getUserInfo();
													temUserInfoBean.avatar = "file:///"+filePath;
													MyApplication.setUserInfo(temUserInfoBean);
												}
											} catch (Exception e) {
											}

										}
									});

					break;
				case Constants.CAMERA_WITH_DATA:
					// Cropping starts from the path saved before the camera opened, which onCreate
					// restores if the activity was recreated.
					Intent edit = new Intent((UserPageActivity.this),CropperActivity.class);
					edit.putExtra("path", mCapureFilenameString);
					startActivityForResult(edit, Constants.CAMERA_CROP_DATA);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position is 2 greater than the matching index in the adapter's list.
		ShareItem item = mAdapter.getList().get(position-2);
		Intent intent = new Intent(this,
				ShareDetailActivity.class);
		// Collected entries may carry share_id while posted ones may have only id, so this falls
		// back to id when share_id is empty.
		intent.putExtra("share_id", TextUtils.isEmpty(item.share_id)?item.id:item.share_id);
		startActivity(intent);
	}
}
