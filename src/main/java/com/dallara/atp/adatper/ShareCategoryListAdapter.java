/*
 * Binds category rows in which a null entry stands for "all". The row at selectedPosition gets a
 * coloured flag and a white background.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallara.atp.android.bean.ShareCategoryBean;
import com.dallara.fulicenter.R;

public class ShareCategoryListAdapter extends
		ArrayListAdapter<ShareCategoryBean> {
	/**
	 * The caller sets this value, and rows show a change only when they are bound again.
	 */
	public int selectedPosition;

	public ShareCategoryListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ShareCategoryBean item = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listitem_share_category, null);
			holder.text = (TextView) view
					.findViewById(R.id.share_category_text);
			holder.flag = view.findViewById(R.id.share_category_flag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null item shows the "all" title from resources.
		if (item == null) {
			holder.text.setText(mContext.getString(R.string.title_all));
		} else {
			holder.text.setText(item.category_name);
		}
		// Both the flag and the row background are set on every bind: a selected row gets the
		// orange2 flag and white, and any other row gets a transparent flag and gray.
		holder.flag.setBackgroundColor(selectedPosition == position ? mContext
				.getResources().getColor(R.color.orange2) : 0);
		view.setBackgroundColor(selectedPosition == position ? 0xffffffff
				: mContext.getResources().getColor(R.color.bg_gray1));
		return view;
	}

	static class ViewHolder {
		TextView text;
		View flag;
	}
}
