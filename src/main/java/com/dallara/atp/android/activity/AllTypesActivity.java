/*
 * Home screen with a sliding menu: the goods menu fragment sits behind and the selection fragment
 * is the content. onCreate first stores the screen size in MyApplication, then installs both
 * fragments, then sizes the menu from the stored width. A broadcast receiver, registered at the
 * end of onCreate and unregistered in onDestroy, runs the content fragment's onResume again
 * whenever the cart action is broadcast.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ab.util.AbViewUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.fragment.GoodsMenuFragment;
import com.dallara.atp.android.fragment.SelectionFragment;
import com.dallara.fulicenter.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 首页：优品汇，左侧为商品分类菜单
 */
public class AllTypesActivity extends SlidingFragmentActivity {

    /**
     * The menu width before conversion by AbViewUtil.dip2px; the behind offset below is the screen
     * width minus the converted value.
     */
    public static final int MENU_WIDTH = 200;
    private BroadcastReceiver refreshCartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(MainGroupActivity.MAIN_CART_ACTION_RECEIVER, intent.getAction())) {
                try {
                    // Calling onResume by hand reruns the fragment's onResume code; if no fragment
                    // is found, the resulting NullPointerException is caught below and only
                    // printed.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    fragment.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_content);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // These are stored before the behind offset below, which reads screenWidth.
        MyApplication.screenHeight = metric.heightPixels;
        MyApplication.screenWidth = metric.widthPixels;

        setBehindContentView(R.layout.frame_menu);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.menu, new GoodsMenuFragment());
        t.replace(R.id.content, new SelectionFragment());
        // This allows the commit even after the activity state has been saved, instead of
        // throwing.
        t.commitAllowingStateLoss();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidth(50);
        sm.setShadowDrawable(R.drawable.shadow);
        // The offset is the part of the screen the content keeps visible: on a 1080-pixel-wide
        // screen with a converted menu width of 600, the offset is 480.
        sm.setBehindOffset((int) (MyApplication.screenWidth
                - AbViewUtil.dip2px(getApplicationContext(), MENU_WIDTH)));
        sm.setFadeDegree((float) 0.35);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        registerReceiver(refreshCartReceiver, new IntentFilter(MainGroupActivity.MAIN_CART_ACTION_RECEIVER));
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored here.
            unregisterReceiver(refreshCartReceiver);
        } catch (Exception e) {
            //do nothing
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws, the activity closes instead.
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }
}
