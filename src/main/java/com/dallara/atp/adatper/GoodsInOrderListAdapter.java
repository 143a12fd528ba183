/*
 * Lists the goods of an order. Each row has an image loaded through the shared image loader, a
 * name, and a price that gains a quantity suffix when more than one unit was ordered.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.GoodsInOrder;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsInOrderListAdapter extends ArrayListAdapter<GoodsInOrder> {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	 /**
	  * Shows a white shape while loading and separate images for an empty address or a failed
	  * load, caches in memory and on disk, and decodes as RGB_565 to use less memory per image.
	  */
	 private DisplayImageOptions options = new DisplayImageOptions.Builder()
     .showStubImage(R.drawable.shape_white_bg)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	public GoodsInOrderListAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * 取得展示视图
	 * 
	 * @param position
	 *            列表位置
	 * @param convertView
	 *            视图
	 * @param parent
	 *            父视图
	 * @return 视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GoodsInOrder goodsInOrder = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_goods_in_order, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView
					.findViewById(R.id.goods_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.goods_price);
		
		} else {
			holder = (ViewHolder) convertView.getTag();

		}	
		
		imageLoader.displayImage(goodsInOrder.goods_image_url, holder.img, options);
		holder.name.setText(goodsInOrder.goods_name);	
		int goods_number = Util.parseInt(goodsInOrder.goods_number);
		holder.price.setText(goodsInOrder.goods_price);
		// With price "99" and quantity "3" the text reads "99X3"; a quantity of 1, or any parsed
		// value below 2, leaves the price as it is.
		if(goods_number > 1)
			holder.price.append("X" + goods_number);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView price;
	}
}
