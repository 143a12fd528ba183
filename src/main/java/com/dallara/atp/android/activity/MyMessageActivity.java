/*
 * Lists the current user's customer-service messages. onCreate wires a MessageListAdapter into the
 * pull-to-refresh list and calls loadData once. loadData requests messages of type "0" and passes
 * the parsed info to the adapter. If the adapter is then empty, an inflated text view saying there
 * are no new messages becomes the list's empty view.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.MessageListAdapter;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyMessageActivity extends BaseActivity {
	
	@ViewInject(R.id.list)
	private PullToRefreshListView listView;
	
	@ViewInject(R.id.right_title)
	private TextView rightTitle;
	
	private MessageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		ViewUtils.inject(this);
		
		initMiddleTitle("客服消息");
		adapter = new MessageListAdapter(this);
		listView.setAdapter(adapter);
		
		// The progress bar is created before loadData, which makes it visible straight away.
		createProgressBar();
		
		loadData();
	}
	
	private void loadData(){
		mProgressBar.setVisibility(View.VISIBLE);
		// The type query value is fixed to "0" for this screen.
		mAbHttpUtil.get(String.format("http://api.mallapp.example/ClientApi/message.php?act=get_message&debug=true&api_version=1.0&user_id=%s&type=%s", MyApplication.getCurrentUserId(), "0"), new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					ResponseBean.MessageListResponse response = new Gson().fromJson(content, ResponseBean.MessageListResponse.class);
					adapter.setList(response.info);
					
					// The empty view is attached only after a reply with zero items, so until the
					// first reply the list shows no placeholder.
					if(adapter.getCount() == 0){
						View view = getLayoutInflater().inflate(R.layout.empty_layout_text, null);
						((TextView)view.findViewById(R.id.empty_info)).setText("暂无新的客服消息");
						listView.setEmptyView(view);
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
	
	/**
	 * right_title is bound here but has no case in the switch, so its clicks only reach
	 * super.onClick.
	 */
	@OnClick({R.id.left_title_layout, R.id.right_title})
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(view);
	}
	
}
