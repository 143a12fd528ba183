/*
 * Shows share categories fetched from a remote API, plus a search box, and passes whichever
 * category or search term the user picks to the fragment in the content container.
 * onActivityCreated builds the adapter, wires the row-click and search listeners, gets the HTTP
 * helper and then calls loadMenu, whose success callback hands the body to readData for the
 * adapter. Both row clicks and searches end in loadContent.
 */
package com.dallara.atp.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.ShareCategoryListAdapter;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.ShareCategoryBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;

public class DiscoverytMenuFragment extends Fragment {
	private View parentView;
	private ListView mListView;
	private ShareCategoryListAdapter mAdapter;
	public final static String TAG = "ListFragment";
	public static final String MENU_CACHE_FILE = "menu_cache_file";
	
	int index = -1;
	private AbHttpUtil mAbHttpUtil = null;
	private EditText searchView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so onCreate does not rerun but
		// onCreateView does and re-fetches the view fields.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.share_menu_list, container, false);
		mListView = (ListView) parentView.findViewById(android.R.id.list);
		searchView = (EditText)parentView.findViewById(R.id.search);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new ShareCategoryListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mAdapter.setListView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the clicked row so the adapter can highlight it on the redraw that
				// notifyDataSetChanged triggers.
				mAdapter.selectedPosition = position;
				mAdapter.notifyDataSetChanged();
				// Row 0 holds the null placeholder added in readData, so clicking it passes null
				// to loadContent.
				ShareCategoryBean child = mAdapter.getList().get(position);
				loadContent(child);
			}

		});
		// Must be set before loadMenu at the end of this method, because loadMenu sends its
		// request through it.
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A fresh bean carries only the trimmed search text; its other fields keep their
				// defaults.
				ShareCategoryBean shareCategoryBean = new ShareCategoryBean();
				shareCategoryBean.keyWord = searchView.getText().toString().trim();
				loadContent(shareCategoryBean);
				// Returning false leaves the event unconsumed, so the editor's default action
				// still runs.
				return false;
			}
			
		});
		loadMenu();
	}



	private void loadMenu() {
		// 加载缓存
		String cacheMenu = Util.readLocalFile(getActivity(), MENU_CACHE_FILE);
		if (!TextUtils.isEmpty(cacheMenu)) {
		}
		String url = "http://shop-api.example/ClientApi/share.php?"
				+ "api_version=1.0" + "&act=category_list"+"&debug=true";
		// Only onSuccess is overridden here, so the list is filled only after a successful
		// response.
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.d(TAG, content);
				readData(content);

			}
		});
	}

	/**
	 * 解析json
	 * 
	 * @param content
	 */
	private void readData(String content) {
		
		try {
			Gson gson = new Gson();
			// An empty body makes fromJson return null and a malformed one makes it throw; both
			// end in the catch below, leaving the adapter's previous list in place.
			ResponseBean.ShareCategoryResponse response = gson.fromJson(content, ResponseBean.ShareCategoryResponse.class);
			// Inserting null at index 0 shifts every category down one row, so list position p
			// maps to category p-1.
			if(response.info != null){
				response.info.add(0, null);
			}
			mAdapter.setList(response.info);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void loadContent(ShareCategoryBean child) {

		// If no fragment is attached to the content container, the selection is dropped.
		DiscoveryContentFragment contentFragment = (DiscoveryContentFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.content);
		if (contentFragment != null) {
			contentFragment.reLoadData(child);
		}

	}
}
