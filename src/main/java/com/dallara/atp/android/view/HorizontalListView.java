/*
 * Builds one child per adapter item whenever the adapter is set or reports a change, measures each
 * at its natural width and places them side by side, then scrolls the whole row through scrollX
 * kept within zero and the content width minus the view width. dispatchTouchEvent feeds every
 * event to a velocity tracker, while onInterceptTouchEvent and onTouchEvent share mDownX, mLastX
 * and mDragging to tell a drag from a tap. A drag scrolls at once, a fast enough release starts a
 * Scroller fling that computeScroll plays back frame by frame, and a tap without a drag is matched
 * against the laid-out children.
 */
package com.dallara.atp.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * AdapterView that lays its items out in one row, left to right, and scrolls them sideways by
 * dragging and flinging. A tap on an item that does not handle it itself goes to the
 * OnItemClickListener. Every item view is made when the data changes (the lists shown here are
 * short), so nothing is recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	/**
	 * Width of the laid-out row with both paddings, set in onLayout; maxScroll derives the scroll
	 * limit from it.
	 */
	private int mContentWidth;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Stops a running fling and returns to the start so the previous offset does not carry
		// over to new data.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void rebuild() {
		// Drops every child and asks for each item view with no convertView, so the adapter must
		// create a new view each time.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// Items without params get wrap-content width and match-parent height, which
				// onMeasure reads from params.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// An UNSPECIFIED width spec lets each item take its natural width whatever this view's
			// width is; height follows the parent's spec less vertical padding.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					0, params.width), getChildMeasureSpec(heightMeasureSpec, verticalPadding,
					params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		// Pulls the offset back inside shrunk content: content 600 wide in a 400-wide view gives a
		// limit of 200, so a scrollX of 350 becomes 200.
		if (getScrollX() > maxScroll()) {
			scrollTo(maxScroll(), 0);
		}
	}

	private int maxScroll() {
		return Math.max(0, mContentWidth - getWidth());
	}

	private void scrollByX(int dx) {
		// Clamps to the scroll range: with a limit of 200 and scrollX 180, dx 50 stops at 200 and
		// dx -300 stops at 0.
		scrollTo(Math.max(0, Math.min(maxScroll(), getScrollX() + dx)), 0);
	}

	@Override
	public void computeScroll() {
		// True while a fling runs; postInvalidate asks for another frame so this is called again
		// until the fling ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			// Events that children consume are tracked too, so the fling velocity covers the whole
			// gesture.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Takes the touch from an item once the finger has moved sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// Measuring the scroll from this point keeps the slop distance from jumping the
				// content.
				mLastX = ev.getX();
				// Keeps parents from taking the rest of this sideways gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = ev.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// A finger moving left gives a positive dx, which raises scrollX and moves the
				// content left.
				scrollByX((int) (mLastX - ev.getX()));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Pixels per second; the velocity is negated because a leftward swipe, with
				// negative velocity, must raise scrollX.
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
					postInvalidate();
				}
			} else {
				// Adds scrollX because children are laid out in content coordinates.
				clickItemAt((int) ev.getX() + getScrollX(), (int) ev.getY());
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickItemAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				// The child index equals the adapter position because rebuild adds one child per
				// item, in order.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
