/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a frame holding an above (content) view and
 * a behind (menu) view laid over its left part, as wide as the holder less the behind offset.
 * showMenu makes the menu visible, showContent hides it (gone); the open and close listeners are
 * called when that changes. Shadow, fade and touch-mode settings are only kept.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View mContent;
    private View mMenu;
    private int mBehindOffset;
    private int mShadowWidth;
    private int mShadowDrawableRes;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private OnOpenListener mOpenListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Sets the above (content) view. */
    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the behind (menu) view; it starts hidden. */
    public void setMenu(View view) {
        boolean showing = isMenuShowing();
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = view;
        view.setVisibility(showing ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == VISIBLE;
    }

    /**
     * Shows the menu at once, unlike the library, which slides the above view aside with an
     * animation.
     */
    public void showMenu() {
        if (mMenu != null && !isMenuShowing()) {
            mMenu.setVisibility(VISIBLE);
            if (mOpenListener != null) {
                mOpenListener.onOpen();
            }
        }
    }

    public void showContent() {
        if (isMenuShowing()) {
            mMenu.setVisibility(GONE);
            if (mCloseListener != null) {
                mCloseListener.onClose();
            }
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawableRes = resId;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMenu != null) {
            mMenu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
