package com.dallara.atp.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above the items, like ListView's addHeaderView. A header takes a
 * whole row: it is drawn across the full width and the other cells of its row are empty, so
 * with N columns every header takes N adapter positions and the first item is at position
 * (headers x N); item clicks report these positions. Headers are added before setAdapter, and
 * the grid keeps its default (left) gravity so a header starts at the left edge.
 */
public class HeaderGridView extends GridView {
	private ArrayList<View> mHeaderViews = new ArrayList<View>();
	/** The count given to setNumColumns (kept without an initializer: GridView sets it first). */
	private int mRequestedColumns;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		// Wrapped so the header is measured at the grid's full inner width instead of a column's.
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaderViews.add(container);
		// Only an adapter that is already wrapped recounts; an adapter set while there were no
		// headers is not wrapped.
		if (getAdapter() instanceof HeaderAdapter) {
			((HeaderAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers the caller's adapter is used as it is, so the positions are its own.
		if (adapter != null && mHeaderViews.size() > 0) {
			super.setAdapter(new HeaderAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// Stored after super; 0 or a negative count such as AUTO_FIT makes columns() use the
		// grid's own count.
		mRequestedColumns = numColumns;
		if (getAdapter() instanceof HeaderAdapter) {
			((HeaderAdapter) getAdapter()).setColumns(columns());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With AUTO_FIT the column count is known only now.
		if (getAdapter() instanceof HeaderAdapter) {
			((HeaderAdapter) getAdapter()).setColumns(columns());
		}
	}

	private int columns() {
		if (mRequestedColumns > 0) {
			return mRequestedColumns;
		}
		// At least 1, so that position / mColumns and position % mColumns never divide by zero
		// (e.g. before the first measure).
		return Math.max(getNumColumns(), 1);
	}

	/** Holds a header and measures it at the grid's full inner width instead of a column's. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth()
					- HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			// Before the grid has been measured this is 0 or less, and the column's spec is then
			// kept.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Empty cell after a header in its row, as tall as the header: the grid starts the next row
	 * below the last cell of a row.
	 */
	private static class RowFiller extends View {
		private View header;

		RowFiller(Context context, View header) {
			super(context);
			this.header = header;
			// Invisible: it takes up space in the row but draws nothing.
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the header's last measured height; the header is the first cell of its row.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}
	}

	/** The caller's adapter behind one row per header. */
	private class HeaderAdapter extends BaseAdapter {
		private ListAdapter mAdapter;
		/**
		 * Read from the grid when the adapter is wrapped; setColumns keeps it current.
		 */
		private int mColumns = columns();

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// Forwards the caller's changes so the grid recounts header cells plus items.
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		void setColumns(int columns) {
			if (columns != mColumns) {
				mColumns = columns;
				notifyDataSetChanged();
			}
		}

		private int headerCells() {
			// E.g. 2 headers in 3 columns give 6 cells, so the caller's item 0 is at position 6.
			return mHeaderViews.size() * mColumns;
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			// Header and filler cells have id -1.
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are never enabled, so no item click is reported for them.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			// Only the caller's types; header cells use the negative types below instead.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				// Both types are negative, so the grid recycles neither headers nor fillers into
				// item cells.
				return position % mColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
						: AdapterView.ITEM_VIEW_TYPE_IGNORE;
			}
			return mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				// position / mColumns picks the header: in 3 columns, positions 3 to 5 form the
				// row of the second header.
				View header = mHeaderViews.get(position / mColumns);
				if (position % mColumns == 0) {
					return header;
				}
				// A new filler every time, because fillers are not recycled.
				return new RowFiller(getContext(), header);
			}
			return mAdapter.getView(position - headerCells(), convertView, parent);
		}
	}
}
