/*
 * Shows category names in a list where one row, chosen by position, is marked as selected with an
 * indicator and a white background while the others are gray.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.fulicenter.R;

public class CategoryAdapter extends ArrayListAdapter<CategoryBean> {
	/**
	 * Position of the selected row; it starts at 0, so the first row is selected until a caller
	 * changes it, and rows only change look when they are bound again.
	 */
	public int selectedIndex;

	public CategoryAdapter(Activity context) {
		super(context);
	}

	/**
	 * 取得展示视图
	 * @param position 列表位置
	 * @param convertView 视图
	 * @param parent 父视图
	 * @return 视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryBean categoryItem = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_category, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.item_text);
			holder.selected = convertView.findViewById(R.id.item_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(categoryItem.name);
		
		if(selectedIndex == position) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the indicator's space, so the text stays aligned
			// between the selected row and the others.
			holder.selected.setVisibility(View.INVISIBLE);
		}
		
		convertView.setBackgroundColor(selectedIndex == position ? 0xFFFFFFFF : mContext.getResources().getColor(R.color.bg_gray1));
		
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		View selected;
	}
}
