package com.dallara.atp.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tags) out left to right in rows, starting a new row when the next child
 * does not fit in the width; children and rows are GAP_DP apart. mHeight is the height of all
 * rows, padding included, as of the last measure.
 */
public class MyViewGroup extends ViewGroup {
	private static final int GAP_DP = 8;
	public int mHeight;
	private int mGap;

	public MyViewGroup(Context context) {
		this(context, null);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dp to px, rounded: 8 dp at density 1.5 gives 12 px.
		mGap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an unspecified width, children never wrap.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		// Children take their own height.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, childHeightSpec);
			}
		}
		int widest = placeRows(maxWidth, false);
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The same walk at the laid-out width, so rows break where measure broke them when the
		// width has not changed.
		placeRows(r - l, true);
	}

	/**
	 * Walks the children in rows that wrap at width, laying them out when layout is true; sets
	 * mHeight and returns the width of the widest row, padding included.
	 */
	private int placeRows(int width, boolean layout) {
		int left = getPaddingLeft();
		// Left at MAX_VALUE so that no child ever wraps.
		int right = width == Integer.MAX_VALUE ? width : width - getPaddingRight();
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// x > left keeps a child wider than the row on its own row instead of opening an empty
			// row first.
			if (x > left && x + w > right) {
				x = left;
				y += rowHeight + mGap;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			// Taken before the gap is added, so the gap after the last child of a row does not
			// count.
			widest = Math.max(widest, x + w);
			x += w + mGap;
			rowHeight = Math.max(rowHeight, h);
		}
		// E.g. two 30 px rows, a 12 px gap and 5 px padding at top and bottom: 5 + 30 + 12 + 30 +
		// 5 = 82.
		mHeight = y + rowHeight + getPaddingBottom();
		return widest + getPaddingRight();
	}
}
