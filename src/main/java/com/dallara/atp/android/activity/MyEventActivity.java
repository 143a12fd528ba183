/*
 * Shows the signed-in user's promotion events in a list. onCreate binds the injected ListView to a
 * MyEventListAdapter. loadData then requests the events for MyApplication.getCurrentUserId() and
 * passes the parsed info list to the adapter, with the progress bar shown while the request runs.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.MyEventListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyEventActivity extends BaseActivity {
	
	@ViewInject(R.id.list)
	private ListView listView;
	
	private MyEventListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_event);
		// ViewUtils.inject fills the @ViewInject fields, so listView stays null until this line
		// runs.
		ViewUtils.inject(this);
		
		initMiddleTitle("我的活动");
		createProgressBar();
		adapter = new MyEventListAdapter(this);
		listView.setAdapter(adapter);
		
		// loadData shows mProgressBar, so it is called only after createProgressBar.
		loadData();
	}
	
	private void loadData(){
		mProgressBar.setVisibility(View.VISIBLE);
		mAbHttpUtil.get(String.format("http://api.mallapp.example/ClientApi/promotion.php?act=listmy&debug=true&api_version=1.0&user_id=%s", MyApplication.getCurrentUserId()), new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// If parsing or setList throws, the exception is dropped and the adapter keeps
					// whatever list it already had.
					ResponseBean.MyEventListResponse response = new Gson().fromJson(content, ResponseBean.MyEventListResponse.class);
					adapter.setList(response.info);
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFinish() {
				// The bar is hidden in onFinish rather than in onSuccess, which ties it to the end
				// of the request, not to a parsed reply.
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}
}
