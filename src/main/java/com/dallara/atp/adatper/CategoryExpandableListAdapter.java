/*
 * Feeds an ExpandableListView from a list of CategoryBean: the groups are the list's entries, and
 * each group's children come from that entry's cat_id list. setData replaces the list and redraws,
 * and every count, item and view is read from that list at call time. Rows are recycled: a view is
 * inflated only when none is offered, and each call just writes the category name into it.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.fulicenter.R;

import java.util.ArrayList;

/**
 * Goods categories as an expandable menu: each group is a category and its children are the
 * categories in its cat_id list.
 */
public class CategoryExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<CategoryBean> mList = new ArrayList<CategoryBean>();

	public CategoryExpandableListAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, so later changes to it show after the next
	 * notifyDataSetChanged; a null list gives zero groups.
	 */
	public void setData(ArrayList<CategoryBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose cat_id is null has no children rather than failing; a category with three
		// entries in cat_id reports 3.
		ArrayList<CategoryBean> children = mList.get(groupPosition).cat_id;
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check here because the list view only asks for child positions below
		// getChildrenCount, which is 0 when cat_id is null.
		return mList.get(groupPosition).cat_id.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The ids are plain positions, so they change whenever the list does and cannot be reported as
	 * stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// parameters, and the list view then adds the row itself.
			convertView = inflater.inflate(R.layout.listitem_menu_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.menu_group_text))
				.setText(((CategoryBean) getGroup(groupPosition)).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_menu_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.menu_child_text))
				.setText(((CategoryBean) getChild(groupPosition, childPosition)).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
