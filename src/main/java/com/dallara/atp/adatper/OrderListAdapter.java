/*
 * Binds order rows with a thumbnail and the order number, add time, amount and status. Each value
 * is put into its own string resource template, so the row text comes from resources.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.dallara.atp.android.bean.OrderBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderListAdapter extends ArrayListAdapter<OrderBean> {

	public OrderListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		OrderBean order = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			// With a null parent, the root's layout_ attributes from the XML are not applied.
			view = inflater.inflate(R.layout.listitem_order, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.order_img);
			holder.sn = (TextView) view.findViewById(R.id.order_sn);
			holder.amount = (TextView) view.findViewById(R.id.order_amount);
			holder.time = (TextView) view.findViewById(R.id.order_add_time);
			holder.status = (TextView) view.findViewById(R.id.order_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage(order.order_image_url, holder.img, options);
		holder.sn.setText(mContext.getString(R.string.order_sn,
				order.order_sn));
		// add_time is in seconds and becomes milliseconds before being formatted as "yyyy-MM-dd
		// HH:mm" and placed into the order_add_time template.
		holder.time.setText(mContext.getString(
				R.string.order_add_time,
				AbDateUtil.getStringByFormat(
						Util.parseLong(order.add_time) * 1000L, "yyyy-MM-dd HH:mm")));
		holder.amount.setText(mContext.getString(
				R.string.order_amount, order.order_amount));
		// The status text is chosen by the order bean, which is given the context and the template
		// resource.
		holder.status.setText(order.getOrderStatusStr(mContext, R.string.order_detail_status));
		return view;
	}

	/**
	 * These field initializers run during construction, so both fields are ready before the first
	 * getView call even though they are declared after it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.shape_white_bg)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory()
			.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	static class ViewHolder {
		ImageView img;
		TextView sn, time, amount, status;
	}
}
