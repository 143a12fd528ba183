/*
 * Search entry screen. It shows hot keywords for the search type given in the "type" extra, where
 * 0 picks topic keywords and any other value picks goods keywords. It then opens
 * SearchResultActivity with that type and the keyword, whether the keyword was typed or tapped. A
 * typed keyword is trimmed first, and an empty one only shows a toast asking for a keyword.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dallara.atp.android.util.Util;

public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.search_input)
    private EditText searchInput;

    @ViewInject(R.id.hot_key_content)
    LinearLayout hotKeyLayout;
    /**
     * Read from the "type" extra with default 0 and passed on unchanged to the result screen.
     */
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ViewUtils.inject(this);
        createProgressBar();

        searchType = getIntent().getIntExtra("type", 0);

        loadHotKeywords();

        // A single-line text field whose keyboard offers a search action;
        // SearchEditorActionListener turns that action into submitSearch.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        searchInput.setSingleLine(true);
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

    }

    private void loadHotKeywords() {
        String url = null;
        // Type 0 loads the topic keywords; any other type loads the goods keywords.
        if (searchType == 0) {
            url = "http://api.shop.example/ClientApi/tags.php?act=hot_topic_keywords&debug=true&api_version=1.0";
        } else {
            url = "http://api.shop.example/ClientApi/tags.php?act=hot_keywords&debug=true&api_version=1.0";
        }
        mAbHttpUtil.get(url, new HotKeywordsLoadCallback(this));
    }

    /**
     * SearchResultActivity reads the "type" and "key" extras set here.
     */
    private void openResult(String keyword) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("type", searchType);
        intent.putExtra("key", keyword);
        startActivity(intent);
    }

    @OnClick({ R.id.search_submit, R.id.search_cancel })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_submit:
                submitSearch();
                break;
            case R.id.search_cancel:
                finish();
                break;
        }
        super.onClick(v);
    }

    public void submitSearch() {
        // Trimming makes an input made only of spaces count as empty.
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {

            Util.showToast("请输入搜索关键字");
            return;
        }
        openResult(keyword);
    }

    /** The keyboard's search key submits the search. */
    static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final SearchActivity activity;

        SearchEditorActionListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.submitSearch();
                // Returning true consumes the search action; any other action is left to the
                // default handling.
                return true;
            }
            return false;
        }
    }

    /** Lists the hot keywords (info is a list of words); tapping one searches it. */
    static class HotKeywordsLoadCallback extends AbStringHttpResponseListener {
        private final SearchActivity activity;

        HotKeywordsLoadCallback(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                if (ResultUtil.isSuccess(content)) {
                    JSONArray keywords = new JSONObject(content).getJSONArray("info");
                    // Old keywords are removed first so a reload does not add to them.
                    activity.hotKeyLayout.removeAllViews();
                    for (int i = 0; i < keywords.length(); i++) {
                        // Each iteration captures its own final keyword, so each view opens the
                        // results for its own word.
                        final String keyword = keywords.getString(i);
                        TextView keywordView = new TextView(activity);
                        keywordView.setText(keyword);
                        // Padding is in raw pixels, 20 on every side.
                        keywordView.setPadding(20, 20, 20, 20);
                        keywordView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.openResult(keyword);
                            }
                        });
                        activity.hotKeyLayout.addView(keywordView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(statusCode, content);
        }
    }
}
