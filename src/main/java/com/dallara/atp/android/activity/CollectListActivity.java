/*
 * Hosts a ContentFragment in R.id.content with an empty argument bundle, so the fragment gets no
 * category, search key or search flag. The commit allows state loss, so it does not throw if state
 * has already been saved.
 */
package com.dallara.atp.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallara.atp.android.fragment.ContentFragment;
import com.dallara.fulicenter.R;

/**
 * 宝贝收藏列表
 */

public class CollectListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content);
        Bundle bundle = new Bundle();
        Fragment fragment = ContentFragment.instantiate(getApplicationContext(),
                ContentFragment.class.getName(), bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }
}
