package com.dallara.atp.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that tells whether the current drag goes right (towards the previous page):
 * isScroll. Page listeners read it to see a swipe past the first page.
 */
public class MyViewPager extends ViewPager {
	public boolean isScroll;
	private float mDownX;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// Reset by each new touch.
			isScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Compared with where the touch began, not with the last move: true while the finger
			// is right of its start.
			isScroll = ev.getX() > mDownX;
			break;
		}
		// Only watches; the pager handles every event as usual.
		return super.dispatchTouchEvent(ev);
	}
}
