/*
 * Binds the goods being ordered, one row per cart item, with the Chinese and English names, the
 * quantity, the price, an optional size line and a thumbnail. Rows are reused through a ViewHolder
 * kept in the view tag.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.GoodsInCart;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlaceOrderListAdapter extends ArrayListAdapter<GoodsInCart> {

	public PlaceOrderListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		GoodsInCart goods = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_place_order, null);
			holder = new ViewHolder();
			holder.goods_thumb = (ImageView) view
					.findViewById(R.id.goods_thumb);
			holder.goods_english_name = (TextView) view
					.findViewById(R.id.goods_english_name);
			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.goods_number = (TextView) view
					.findViewById(R.id.goods_number);
			holder.goods_price = (TextView) view
					.findViewById(R.id.goods_price);
			holder.colorspec = (TextView) view.findViewById(R.id.colorspec);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.goods_name.setText(goods.goods_name);
		holder.goods_english_name.setText(goods.goods_english_name);
		holder.goods_number.setText(goods.goods_number);
		// The price column shows arrive_price.
		holder.goods_price.setText(goods.arrive_price);
		// INVISIBLE keeps the size line's space, so rows are the same height with or without a
		// size; the else branch makes the line visible again for recycled rows.
		if (TextUtils.isEmpty(goods.colorspec)) {
			holder.colorspec.setVisibility(View.INVISIBLE);
		} else {
			holder.colorspec.setVisibility(View.VISIBLE);
			// The size is placed after the fixed label; for example, colorspec "M" shows the label
			// followed by M.
			holder.colorspec.setText(String.format("尺码：%s", goods.colorspec));
		}
		// The thumbnail is loaded last, after all the text is set.
		imageLoader.displayImage(goods.goods_thumb, holder.goods_thumb,
				options);
		return view;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A white shape shows while loading, with separate drawables for an empty URL and for a
	 * failure; images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead
	 * of the 4 that ARGB_8888 uses.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.shape_white_bg)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory()
			.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	static class ViewHolder {
		ImageView goods_thumb;
		TextView goods_english_name, colorspec, goods_name, goods_number,
				goods_price;
	}
}
