/*
 * Sliding-menu screen that places DiscoverytMenuFragment behind DiscoveryContentFragment. onCreate
 * records the display size into the static MyApplication fields and then sizes the menu from them.
 * It tracks the open state through the menu's listeners and registers a receiver for the cart
 * broadcast, which re-runs the content fragment's onResume. The receiver is registered in onCreate
 * and unregistered in onDestroy.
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

import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.fragment.DiscoveryContentFragment;
import com.dallara.atp.android.fragment.DiscoverytMenuFragment;
import com.dallara.fulicenter.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 全部分类列表
 */
public class DiscoveryAllTypeActivity extends SlidingFragmentActivity {

    /**
     * The menu width in dp. The behind offset is screen width minus this width in px, so at 1080
     * px and density 3 the content keeps 1080 - 600 = 480 px visible.
     */
    public static final int MENU_WIDTH = 200;
    /**
     * Kept in step by the open and close listeners, and read by closeMenu.
     */
    public boolean isOpen;
    private BroadcastReceiver refreshCartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.dallara.atp.android.activity.MainGroupActivity.cart", intent.getAction())) {
                try {
                    // onResume is called directly so the content fragment refreshes; a missing
                    // fragment throws, and the exception is caught.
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
        setTitle("SlidingMenu Demo");

        setContentView(R.layout.frame_content);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // These must be set before setBehindOffset, which reads MyApplication.screenWidth.
        MyApplication.screenHeight = metric.heightPixels;
        MyApplication.screenWidth = metric.widthPixels;

        setBehindContentView(R.layout.frame_menu);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.menu, new DiscoverytMenuFragment());

        t.replace(R.id.content, new DiscoveryContentFragment());
        t.commitAllowingStateLoss();

        // customize the SlidingMenu
        final SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidth(50);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffset((int) (MyApplication.screenWidth
                - AbViewUtil.dip2px(getApplicationContext(), MENU_WIDTH)));
        sm.setFadeDegree((float) 0.35);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                // Closing the menu also hides the soft keyboard, in case a field in the menu had
                // focus.
                new AbAppUtil().closeSoftInput(DiscoveryAllTypeActivity.this);
                isOpen = false;
            }
        });
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                isOpen = true;
            }
        });
        registerReceiver(refreshCartReceiver, new IntentFilter("com.dallara.atp.android.activity.MainGroupActivity.cart"));
    }

    @Override
    protected void onDestroy() {
        try {
            // An unregister that fails, for example because the receiver was never registered, is
            // swallowed so destruction always continues.
            unregisterReceiver(refreshCartReceiver);
        } catch (Exception e) {
            //do nothing
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // If the default back handling throws, the activity is closed directly.
            finish();
        }
    }

    public void closeMenu() {
        // toggle() flips the state, so without this check it would open a menu that is already
        // closed.
        if (isOpen) {
            toggle();
        }
    }

    @Override
    protected void onResume() {
        System.out.println("onr");
        super.onResume();
    }

}
