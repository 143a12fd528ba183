/*
 * Shows a list of selection items loaded from the server and opens the content screen for the item
 * tapped. onCreate attaches a SelectionListAdapter to the list and calls loadData, which passes
 * the Gson-parsed response to the adapter. A tap turns the chosen SelectionBean into a
 * CategoryBean and hands it to ContentActivity.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.adatper.SelectionListAdapter;
import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.SelectionBean;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;

public class SelectionActivity extends BaseActivity{
    private SelectionListAdapter mAdapter;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection);

        initMiddleTitle("精选");

        mListView = (ListView)findViewById(R.id.list);
        mAdapter = new SelectionListAdapter(this);
        mListView.setAdapter(mAdapter);

        // Only page 1, at 20 items per page, is requested; no further pages are loaded.
        loadData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the adapter's list, so the rows shown and the
                // entries from getList() must stay in the same order.
                SelectionBean selectionBean = mAdapter.getList().get(position);

                CategoryBean categoryBean = new CategoryBean();

                // Only id and name are copied into the CategoryBean, which ContentActivity
                // receives under the category extra.
                categoryBean.id = selectionBean.id;
                categoryBean.name = selectionBean.name;

                Intent intent = new Intent(SelectionActivity.this,ContentActivity.class);
                intent.putExtra("category",categoryBean);
                startActivity(intent);
            }
        });
    }

    private void loadData(){
        mAbHttpUtil.get(String.format("http://api.example/ClientApi/category.php?api_version=1.0&act=search_category_child_list&c_id=36&debug=true&page_num=20&page=%s", "1"),
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            Gson gson = new Gson();
                            ResponseBean.SelectionResponse r = gson.fromJson(content,
                                    ResponseBean.SelectionResponse.class);

                            // A result other than success leaves the list as it was; a parse
                            // failure or a missing info throws and is only logged.
                            if (!TextUtils.equals(r.result, "success")) {
                                return;
                            } else {
                                // The parsed child_info entries are handed to the adapter through
                                // setList.
                                mAdapter.setList(r.info.child_info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
