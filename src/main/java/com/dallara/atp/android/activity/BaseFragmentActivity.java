/*
 * Counterpart of BaseActivity for fragment-hosting screens: it reports resume and pause to the
 * analytics agent and fills the same left_title, middle_title and right_title bar, sending the
 * side buttons' clicks to onClick, which subclasses override.
 */
package com.dallara.atp.android.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dallara.fulicenter.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{

    protected View mLeftTitle;
    protected View mRightTitle;
    protected TextView mMiddleTitle;

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {}

    /**
     * Unlike BaseActivity, the left view is not cast and gets a background resource rather than an
     * image, so any view type works here.
     */
    protected void initLeftTitle(int resId) {
        mLeftTitle = findViewById(R.id.left_title);
        mLeftTitle.setBackgroundResource(resId);
        mLeftTitle.setOnClickListener(this);
    }

    protected void initRightTitle(int resId) {
        mRightTitle = (TextView)findViewById(R.id.right_title);
        mRightTitle.setBackgroundResource(resId);
        mRightTitle.setOnClickListener(this);
    }

    protected void initMiddleTitle(String str) {
        mMiddleTitle = (TextView)findViewById(R.id.middle_title);
        mMiddleTitle.setText(str);
    }

    /**
     * A zero id leaves that side untouched; middle_title must exist because it is always set.
     */
    protected void initTitle(int leftId, String name, int rightId) {
        if(leftId > 0) {
            initLeftTitle(leftId);
        }
        if(rightId > 0) {
            initRightTitle(rightId);
        }
        initMiddleTitle(name);
    }
}
