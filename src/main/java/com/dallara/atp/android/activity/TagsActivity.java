/*
 * Lets the user pick up to five tags for a share and hands them back to the caller. The selected
 * set arrives as a HashMap keyed by tag_id under the "list" extra. It is drawn as removable chips
 * and returned under the same key when the confirm title is tapped. Hot tags are fetched once on
 * create and drawn as tappable chips. Typed tags are first registered with the server, which
 * supplies their tag_id, and every addition goes through addSelectedTag. The shared progress bar
 * also serves as the in-flight flag that blocks a second add request.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.bean.TagBean;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.MyViewGroup;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** 输入标签页面（去分享选择标签） */
public class TagsActivity extends BaseActivity {
    @ViewInject(R.id.selected_tags) private MyViewGroup mySelectedView;
    @ViewInject(R.id.unselected_tags) private MyViewGroup unSelectView;
    @ViewInject(R.id.right_title) private TextView rightTitle;
    @ViewInject(R.id.tags_edit) private EditText tagsEdit;
    @ViewInject(R.id.unselected_tags_layout) private LinearLayout unSelectViewLayout;
    @ViewInject(R.id.selected_tags_layout) private LinearLayout mySelectedViewLayout;

    /**
     * Selected tags keyed by tag_id; the chips in mySelectedView mirror it, and its size drives
     * the five-tag limit.
     */
    private HashMap<String,TagBean> selectList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        ViewUtils.inject(this);
        // The caller's map is used directly and is the same object later returned; a missing extra
        // yields null, so an empty map is made instead.
        selectList = (HashMap<String, TagBean>) getIntent().getSerializableExtra("list");
        if (selectList == null) {
            selectList = new HashMap<String, TagBean>();
        }
        // Draws a chip for each tag already chosen; addSelectedTag skips its put because every key
        // is already present.
        for (String tid : selectList.keySet()) {
            addSelectedTag(selectList.get(tid));
        }

        initMiddleTitle("编辑标签");
        rightTitle.setText("确认");


        createProgressBar();
        loadData();
    }

    /**
     * 拉取热门标签
     */
    private void loadData() {
        // While this bar is visible, the custom-tag request in onClick is refused, so adding waits
        // for the hot-tag load to finish.
        mProgressBar.setVisibility(View.VISIBLE);
        String url = "http://api.shop.example/ClientApi/share.php?act=tag_hot&debug=true&api_version=1.0";
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                ResponseBean.ShareTagsResponse rs = null;
                // Any parse failure or a null info list is swallowed, leaving the hot-tag area
                // empty with no message shown.
                try {
                    rs = new Gson().fromJson(content, ResponseBean.ShareTagsResponse.class);
                    ArrayList<TagBean> list = rs.info;
                    createHotTagsLayout(list);
                } catch (Exception e) {
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFinish() {
                // 关闭进度框
                mProgressBar.setVisibility(View.GONE);
                super.onFinish();
            }
        });
    }

    /**
     * 添加一个已选的标签
     * @param tagBean 标签
     */
    private void addSelectedTag(final TagBean tagBean) {
        if (tagBean == null) {
            return;
        }
        // The chip is drawn whatever the map holds and only the insert below is conditional, so
        // duplicate chips are avoided only where the caller checks tag_id first, as the hot-tag
        // listener does.
        final View view = getLayoutInflater().inflate(R.layout.item_selected_tag, null);
        TextView tag = (TextView) view.findViewById(R.id.tag);
        tag.setText("#" + tagBean.tag_name);
        mySelectedView.addView(view);
        // Delete captures this tagBean and its view, so it removes both the map entry and the
        // chip, then resizes the area.
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList.remove(tagBean.tag_id);
                mySelectedView.removeView(view);
                refreshSelectedLayoutHeight();
            }
        });

        refreshSelectedLayoutHeight();

        if (!selectList.containsKey(tagBean.tag_id)) {
            selectList.put(tagBean.tag_id, tagBean);
        }
    }

    /** 刷新已选标签布局的高度 */
    public void refreshSelectedLayoutHeight() {
        // Posted rather than run inline, so mHeight is read on a later message-loop turn after the
        // added or removed chip has been handled; the outer layout's minimum height then follows
        // the tag rows.
        mySelectedView.post(new Runnable() {
            @Override
            public void run() {
                mySelectedViewLayout.setMinimumHeight(mySelectedView.mHeight);
            }
        });
    }

    /**
     * 绘制热门标签布局
     *
     * @param list 热门标签列表
     */
    private void createHotTagsLayout(final ArrayList<TagBean> list) {
        if (list == null) {
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The index stored by setTag in the loop below maps a tap back to its element
                    // in list; a parse error ends in the empty catch.
                    int position = Util.parseInt(v.getTag().toString());
                    // The check is equality against five: with five selected, a further hot-tag
                    // tap only shows the limit toast.
                    if (selectList.size() == 5) {
                        Util.showToast("最多只能选择5个标签");
                    } else {
                        TagBean tagBean = list.get(position);
                        // Tapping a hot tag that is already selected does nothing.
                        if (!selectList.containsKey(tagBean.tag_id)) {
                            addSelectedTag(list.get(position));
                        }
                    }

                } catch (Exception e) {
                }
            }
        };

        //绘制标签列表
        for (int i = 0; i < list.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_unselect_tag, null);
            TextView tag = (TextView) view.findViewById(R.id.tag);
            tag.setText(list.get(i).tag_name);
            unSelectView.addView(view);
            // The tag holds the list index, e.g. the third hot tag carries 2, which the shared
            // listener reads back.
            tag.setTag(i);
            tag.setOnClickListener(listener);
        }
        // Same deferred height update as refreshSelectedLayoutHeight, applied to the hot-tag area.
        unSelectView.post(new Runnable() {
            @Override
            public void run() {
                unSelectViewLayout.setMinimumHeight(unSelectView.mHeight);
            }
        });
    }

    @Override
    @OnClick({R.id.left_title_layout, R.id.right_title, R.id.tags_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;

            case R.id.right_title:
                Intent intent = new Intent();
                // Returns the same map that came in, with every addition and removal made on this
                // page applied.
                intent.putExtra("list",selectList);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.tags_add:
                // Returning here also skips the super.onClick call at the end, whereas the
                // empty-input branch breaks and still reaches it.
                if (selectList.size() == 5) {
                    Util.showToast("最多只能选择5个标签");
                    return;
                }
                final String tag = tagsEdit.getText().toString().trim();
                if (TextUtils.isEmpty(tag)) {
                    Util.showToast("请输入标签内容");
                    break;
                }

                // Proceeds only when no request has the progress bar showing, so taps during an
                // add or while hot tags load are ignored without a message.
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    String url = "http://api.shop.example/ClientApi/share.php?act=tag_add&debug=true&api_version=1.0&tag_name=%s&user_id=%s";
                    // The tag text is URI-encoded so that spaces or non-ASCII characters survive
                    // in the query; the current user id is inserted as is.
                    url = String.format(url, Uri.encode(tag), MyApplication.getCurrentUserId());
                    mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                // On a success result the server's info.tag_id is paired with the
                                // typed text, added as a chip and the input cleared; otherwise
                                // nothing changes and no message appears.
                                if (ResultUtil.isSuccess(content)) {
                                    JSONObject objectJSON = new JSONObject(content);
                                    objectJSON = objectJSON.getJSONObject("info");
                                    String tag_id = objectJSON.getString("tag_id");
                                    TagBean tagBean = new TagBean();
                                    tagBean.tag_id = tag_id;
                                    tagBean.tag_name = tag;
                                    addSelectedTag(tagBean);
                                    tagsEdit.setText("");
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
                break;
            default:
                break;
        }
        super.onClick(v);
    }
}
