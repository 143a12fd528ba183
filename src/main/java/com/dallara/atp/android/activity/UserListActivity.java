/*
 * Shows the current user's followed users (type 0) or followers (type 1). It loads the list once
 * with a GET request, parses the response with Gson into the adapter, and shows a type-specific
 * empty message when there are no items. Tapping a row opens that user's page.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.UserListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private UserListAdapter mAdapter;
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private int type;
	private String url;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		ViewUtils.inject(this);
		// A type other than 0 or 1 leaves `url` null and sets no title.
		type = getIntent().getIntExtra("type", 0);
		switch(type){
		case 0:
			initMiddleTitle("我的关注");
			url = String.format("http://api.shop.example/ClientApi/attention.php?act=attention_list&debug=true&api_version=1.0&user_id=%s", MyApplication.getCurrentUserId());
			break;
		case 1:
			initMiddleTitle("我的粉丝");
			url = String.format("http://api.shop.example/ClientApi/attention.php?act=follow_list&debug=true&api_version=1.0&user_id=%s", MyApplication.getCurrentUserId());
			break;
		}
		
		createProgressBar();
		mAdapter = new UserListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadData();
	}
	
	private void loadData(){
		mProgressBar.setVisibility(View.VISIBLE);
		mAbHttpUtil.get(url,new AbStringHttpResponseListener() {
			public void onSuccess(int statusCode, String content) {
				try{
					// A parse failure is swallowed and leaves the list unchanged.
					ResponseBean.UserListResponse response = new Gson().fromJson(content, ResponseBean.UserListResponse.class);
					mAdapter.setList(response.info);
					// The empty view is set only when no items arrived, and its text is chosen by
					// `type`.
					if(mAdapter.getCount() == 0){
						View emptyView = getLayoutInflater().inflate(R.layout.empty_layout_text,null);
						TextView text = (TextView) emptyView.findViewById(R.id.empty_info);
						text.setText(type == 0 ? "您暂无关注的对象":"暂无关注您的对象");
						mListView.setEmptyView(emptyView);
					}
				}catch(Exception e){}
				super.onSuccess(statusCode, content);
			}
			
			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			};
		});
	}
	
	@OnClick({
		R.id.left_title_layout
		})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
		// Subtracts one to account for the header row the pull-to-refresh list places above the
		// items: tapping the first user gives position 1, which is index 0. An out-of-range
		// position is swallowed.
		UserInfoBean userInfoBean = mAdapter.getList().get(position-1);
		Intent intent = new Intent(this,UserPageActivity.class);
		intent.putExtra("userId", userInfoBean.user_id);
		intent.putExtra("userName", userInfoBean.nick_name);
		startActivity(intent);
		}catch(Exception e){}
	}
}
