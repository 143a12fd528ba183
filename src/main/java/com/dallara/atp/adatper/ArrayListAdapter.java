package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Base of the list adapters: rows come from mList, which the caller replaces with setList or
 * changes through getList followed by notifyDataSetChanged. Subclasses write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	/**
	 * Kept from the constructor. Subclasses use it as the parent activity.
	 */
	protected Activity mContext;
	protected ArrayList<T> mList = new ArrayList<T>();
	protected LayoutInflater inflater;
	protected ListView mListView;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the given list (kept, not copied) and redraws the rows.
	 */
	public void setList(ArrayList<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	@Override
	public int getCount() {
		// setList stores whatever it is given, including null. A null list is shown as no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so a row's id changes when rows before it are added or
		// removed.
		return position;
	}
}
