/*
 * Detail screen for one share post. It shows the post expanded with its remarks in a
 * pull-to-refresh list, adds a horizontal footer of related shares, and lets the post's author
 * delete it. The post arrives either serialized in the "item" extra or, when that is absent, is
 * fetched using the "share_id" extra. Both paths end in addShareItem, which sets the list and
 * starts the remark and related-share loads that read shareItem. A deletion returns the deleted id
 * to the caller through setResult before finishing.
 */
package com.dallara.atp.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.adatper.ShareListAdapter;
import com.dallara.atp.adatper.SimpleShareListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.HorizontalListView;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ShareDetailActivity extends BaseShareActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		OnItemClickListener {

	@ViewInject(R.id.mListView)
	protected PullToRefreshListView mPullToRefreshListView;
	@ViewInject(R.id.right_title)
	private TextView rightTitleView;

	/**
	 * Holds only the single post being shown.
	 */
	private ArrayList<ShareItem> list = new ArrayList<ShareItem>();
	protected View footView;
	private HorizontalListView horizontalListView;
	private SimpleShareListAdapter simpleShareListAdapter;

	/**
	 * Set before addShareItem runs on either path. The related-share load and delete read it
	 * later, so those actions depend on it being non-null.
	 */
	private ShareItem shareItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		ViewUtils.inject(this);
		initMiddleTitle("福丽社");

		// Created before either path because addShareItem calls mAdapter.setList. The fetched path
		// reaches addShareItem later, in the HTTP callback.
		mAdapter = new ShareListAdapter(this);
		shareItem = (ShareItem) getIntent().getSerializableExtra("item");
		if (shareItem != null) {
			addShareItem(shareItem);
		} else {
			loadShareDetail(getIntent().getStringExtra("share_id"));
		}

		mAdapter.setOnItemClickListener(this);
		mAdapter.isDetail = true;
		mPullToRefreshListView.setAdapter(mAdapter);
		// Only pull-from-top is enabled, and onRefresh only completes the gesture.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void addShareItem(ShareItem shareItem) {
		list.add(shareItem);
		// Marks the post's remarks as expanded in the detail list.
		shareItem.isRemarkOpen = true;
		mAdapter.setList(list);
		mProgressBar.setVisibility(View.GONE);
		loadRemarkData(shareItem);
		loadSimpleData();

		// TextUtils.equals compares null-safely. The delete label appears only when the current
		// user id matches the post's user_id.
		if (TextUtils.equals(MyApplication.getCurrentUserId(), shareItem.user_id)) {
			rightTitleView.setText("删除");
		}
	}

	private void loadShareDetail(String share_id) {
		// A null or empty id shows an error dialog whose confirm button finishes the screen.
		if (!TextUtils.isEmpty(share_id)) {
			mProgressBar.setVisibility(View.VISIBLE);
			String url = String.format("http://api.shop.example/ClientApi/share.php?act=detail&debug=true&api_version=1.0&share_id=%s&user_id=%s", share_id, MyApplication.getCurrentUserId());
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						Gson gson = new Gson();
						ResponseBean.ShareDetailresponse response = gson.fromJson(content,
								ResponseBean.ShareDetailresponse.class);

						// The fetched post replaces shareItem before addShareItem, so later loads
						// and delete use it.
						shareItem = response.info;
						addShareItem(shareItem);
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.onSuccess(statusCode, content);
				}

				@Override
				public void onFinish() {
					mProgressBar.setVisibility(View.GONE);
					super.onFinish();
				}

			});
		} else {
			Util.showBaseDialog(this, "页面错误", "页面错误", null, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}

	}

	private void loadSimpleData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Prefers id and falls back to share_id when id is empty.
		String detailShareId = TextUtils.isEmpty(shareItem.id) ? shareItem.share_id : shareItem.id;
		String url = String.format("http://api.shop.example/ClientApi/share.php?act=related_list&debug=true&api_version=1.0&share_id=%s&user_id=%s", detailShareId, MyApplication.getCurrentUserId());
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Gson gson = new Gson();
					ResponseBean.ShareSimpleResponse response = gson.fromJson(content, ResponseBean.ShareSimpleResponse.class);
					
					// The footer is added only when there are related shares. An empty list leaves
					// the main list without a footer.
					if(response.info.size() > 0){
						footView = getLayoutInflater().inflate(R.layout.share_detail_footview, null);
						simpleShareListAdapter = new SimpleShareListAdapter(ShareDetailActivity.this);
						horizontalListView = (HorizontalListView) footView.findViewById(R.id.simple_list);
						mPullToRefreshListView.getRefreshableView().addFooterView(footView);
						simpleShareListAdapter.setList(response.info);
						horizontalListView.setAdapter(simpleShareListAdapter);
						footView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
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

	@Override
	@OnClick({ R.id.left_title_layout,R.id.right_title})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title:
			Util.showBaseDialog(this, "确定要删除吗？", null, null, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A visible progress bar means a request is running, so repeated confirms are
					// ignored.
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
						// Prefers share_id and falls back to id, the reverse of the related-share
						// lookup.
						String url = String.format("http://api.shop.example/ClientApi/share.php?act=del_share&debug=true&api_version=1.0&user_id=%s&share_id=%s", MyApplication.getCurrentUserId(), TextUtils.isEmpty(shareItem.share_id) ? shareItem.id :shareItem.share_id);
						mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
							
							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									if (ResultUtil.isSuccess(content)) {
										Util.showToast("删除成功");
										Intent intent = new Intent();
										intent.putExtra("share_id", TextUtils.isEmpty(shareItem.share_id)?shareItem.id:shareItem.share_id);
										// Returns the deleted id with RESULT_OK so the calling
										// screen can act on the removed post.
										setResult(RESULT_OK, intent);
										finish();
									}else {
										Util.showToast("删除失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mProgressBar.setVisibility(View.GONE);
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
			}, "取消", null).show();
			break;
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// No reload happens. The refresh indicator is closed at once.
		mPullToRefreshListView.onRefreshComplete();
	}
	
}
