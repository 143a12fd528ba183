/*
 * Shows a two-level category menu from a remote API in an expandable list and sends the chosen
 * group, child or title selection to whatever fragment fills the content container.
 * onActivityCreated sets the adapter, the child, group and title click listeners and the HTTP
 * helper, then calls loadMenu, whose success callback gives the body to readData, which gives the
 * parsed categories to the adapter. loadContent picks the reLoadData call by checking whether the
 * content fragment is a SelectionFragment or a ContentFragment.
 */
package com.dallara.atp.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.CategoryExpandableListAdapter;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;

public class GoodsMenuFragment extends Fragment {
	private View parentView;
	private CategoryExpandableListAdapter mAdapter;
	public final static String TAG = "ListFragment";
	public static final String MENU_CACHE_FILE = "menu_cache_file";
	private ExpandableListView mExpandableListView;
	private View mTitleView;
	int index = -1;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields across configuration changes while onCreateView
		// still rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.menu_list, container, false);
		mTitleView = parentView.findViewById(R.id.title);
		mExpandableListView = (ExpandableListView) parentView
				.findViewById(android.R.id.list);
		// Null removes the default expand/collapse arrow drawn beside each group.
		mExpandableListView.setGroupIndicator(null);

		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new CategoryExpandableListAdapter(getActivity());
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A group's children are read from its cat_id list, so childPosition indexes that
				// list directly.
				CategoryBean group = (CategoryBean) mAdapter.getGroup(groupPosition);
				CategoryBean child = group.cat_id.get(childPosition);
				loadContent(child);
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}

		});
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						CategoryBean group = (CategoryBean) mAdapter.getGroup(groupPosition);
						loadContent(group);
						// Returning false lets the list still expand or collapse the group after
						// its content is loaded.
						return false;
					}

				});
		mTitleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title sends null instead of a category, and whichever reLoadData receives it
				// gets that null unchanged.
				loadContent(null);

			}
		});
		// Assigned before loadMenu, because loadMenu sends its request through this helper.
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		loadMenu();
	}

	private void loadMenu() {
		// 加载缓存
		String cacheMenu = Util.readLocalFile(getActivity(), MENU_CACHE_FILE);
		if (!TextUtils.isEmpty(cacheMenu)) {
		}
		String url = "http://shop-api.example/ClientApi/category.php?"
				+ "api_version=1.0" + "&act=search_category_list"+"&debug=true";
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.d(TAG, content);
				readData(content);

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// A failed request is only logged; the menu keeps whatever it showed and nothing
				// retries.
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}
		});
	}

	/**
	 * 解析json
	 * 
	 * @param content
	 */
	private void readData(String content) {
		
		try{
			Gson gson = new Gson();
			// If the body is empty or malformed, the exception is caught and printed and the
			// adapter keeps its old data.
			ResponseBean.CategoryResponse response = gson.fromJson(content,ResponseBean.CategoryResponse.class);
			mAdapter.setData(response.info);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void loadContent(CategoryBean categoryBean) {
		// Any exception during the lookup or reload is caught and discarded without logging.
		try {
			Fragment contentFragment = getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.content);
			if (contentFragment != null) {
				// A content fragment of any other type receives nothing.
				if(contentFragment instanceof SelectionFragment){
					((SelectionFragment)contentFragment).reLoadData(categoryBean);
				}else  if(contentFragment instanceof ContentFragment){
					((ContentFragment)contentFragment).reLoadData(categoryBean);
				}
				
			}
		} catch (Exception e) {
		}

	}
}
