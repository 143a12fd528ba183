/*
 * Shows the current user's bonus vouchers and, when opened for selection, hands the tapped voucher
 * back to the caller. onCreate does all the work in order: it injects views, reads the "isSelect"
 * flag, attaches the adapter, shows a spinner and starts an asynchronous GET for the user's list.
 * The success callback parses the JSON into the adapter and installs an empty-state view when the
 * list is empty, and onFinish hides the spinner. Rows respond to taps only in selection mode.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.BonusListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.BonusBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的福丽券
 */
public class BonusActivity extends BaseActivity {

	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	private BonusListAdapter mAdapter;
	/**
	 * Read once from the "isSelect" intent extra, defaulting to false; it decides whether row taps
	 * return a result.
	 */
	private boolean isSelect;
	private View progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);
		ViewUtils.inject(this);
		initMiddleTitle("我的福丽券");
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		mAdapter = new BonusListAdapter(this);
		mListView.setAdapter(mAdapter);
		progressbar = ProgressDialogUtils.createActivityIndicator(this);
		progressbar.setVisibility(View.VISIBLE);
		// The user id from MyApplication.getUserInfo() is inserted into the query string, so a
		// user must be logged in before this screen opens.
		mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/bonus.php?act=list&debug=true&api_version=1.0&user_id=%s", MyApplication.getUserInfo().user_id), new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// Bad JSON or a missing info field throws here and is only printed, so the
					// list keeps its previous contents.
					ResponseBean.BonusResponse bonusResponse = new Gson().fromJson(content, ResponseBean.BonusResponse.class);
					mAdapter.setList(bonusResponse.info);
					// The empty view is attached only when the parsed list has no entries.
					if (mAdapter.getCount() == 0) {
						View empty = getLayoutInflater().inflate(R.layout.empty_layout_text, null);
						((TextView) empty.findViewById(R.id.empty_info)).setText("您暂无福丽券的记录");
						mListView.setEmptyView(empty);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFinish() {
				progressbar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
		if (isSelect) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the pull-to-refresh header occupies position 0
					BonusBean bonus = mAdapter.getList().get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("bonus", bonus);
					// The caller receives the chosen bean under the "bonus" key through
					// onActivityResult.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	};

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		// Only the left title area is handled here; every other id still goes to the base class
		// handler.
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
