/*
 * Shows a pull-to-refresh list of share items loaded page by page from the share_list endpoint,
 * plus a cart count badge. onCreate and pull-down call loadData with an empty id, which replaces
 * the list. Pull-up passes the id of the last shown item, and the response is appended. The
 * isLoadMore flag is set at the start of each request and read by the shared response handler to
 * choose between replacing and appending. Tapping an item opens its detail screen, and tapping the
 * badge opens the cart.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.OnItemClickListener;
import com.dallara.atp.adatper.ShareListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class DiscoveryChannelActivity extends BaseShareActivity implements
		OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	@ViewInject(R.id.mListView)
	protected PullToRefreshListView mPullToRefreshListView;

	/**
	 * Page size sent as the count parameter on every request.
	 */
	private int count = 10;
	
	@ViewInject(R.id.right_title)
	private TextView right_title;
	
	/**
	 * True while the latest request is a pull-up page; the response callback reads it to choose
	 * append over replace.
	 */
	private boolean isLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_channel);
		ViewUtils.inject(this);
		initMiddleTitle("优选汇");
		mAdapter = new ShareListAdapter(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		// BOTH enables pull-down (reload from the start) and pull-up (next page), which arrive at
		// the two OnRefreshListener2 callbacks below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		mAdapter.setOnItemClickListener(this);
		loadData("");
		
	}
	
	
	private void loadData(String fromId)
	{
		// An empty fromId means the first page; e.g. loadData("") sets false, while loadData("42")
		// sets true.
		isLoadMore = !TextUtils.isEmpty(fromId);
		mProgressBar.setVisibility(View.VISIBLE);
		String url = String.format(
				"http://api.goodsmall.example/ClientApi/share.php?act=share_list&debug=true&api_version=1.0&category_id=%s&key=%s&from_id=%s&count=%s&user_id=%s",
				"", "", fromId, count,
				MyApplication.getCurrentUserId());
		mAbHttpUtil.get(url,
				new AbStringHttpResponseListener()
				{

					@Override
					public void onSuccess(int statusCode, String content)
					{
						ArrayList<ShareItem> list = null;
						try
						{
							Gson gson = new Gson();
							ResponseBean.ShareListResponse response = gson.fromJson(content,
									ResponseBean.ShareListResponse.class);
							if (isLoadMore)
							{
								// Appends into the adapter's own list, then setList below hands
								// the same list back so the view refreshes.
								list = mAdapter.getList();
								list.addAll(response.info);
								} else
							{
								list = response.info;}
							 
							mAdapter.setList(list);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						// Ends the pull indicator even when parsing threw, since the catch above
						// swallows the error.
						mPullToRefreshListView.onRefreshComplete();
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish()
					{
						mProgressBar.setVisibility(View.GONE);
						super.onFinish();
					}
				});
	}

	@Override
	protected void onResume()
	{
		// Refreshed on every resume so the badge reflects changes made in the cart screen.
		setCartCount();
		super.onResume();
	}
	
	private void setCartCount(){
		if (right_title!=null) {
			if (MyApplication.cartInfo!= null) {
				right_title.setText(String.valueOf(MyApplication.cartInfo.goods_list.size()));
			}else {
				right_title.setText("0");
			}
			
		}
	}
	
	@Override
	@OnClick(R.id.right_title)
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.right_title:
			Intent intent = new Intent(DiscoveryChannelActivity.this,
					ShopCartActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	@Override
	protected void onContentClick(ShareItem shareItem)
	{
		Intent intent = new Intent(this, ShareDetailActivity.class);
		intent.putExtra("item", shareItem);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		loadData("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// With an empty list there is no last id to page from, so the pull simply ends.
		if (mAdapter.getCount() > 0)
		{
			ShareItem shareItem = mAdapter.getList().get(
					mAdapter.getCount() - 1);
			loadData(shareItem.id);
		} else
		{
			mPullToRefreshListView.onRefreshComplete();
		}
	}
}
