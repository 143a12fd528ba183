/*
 * Binds each CategoryBean to a grid cell holding an icon and a name, and loads the icon through
 * the shared Universal Image Loader instance. The holder pattern keeps the looked-up views in the
 * cell's tag, so recycled cells skip findViewById. The square size is applied once, when a cell is
 * inflated, and recycled cells keep it.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.CategoryBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of the child categories of the selected category: icon and name. The icon is a square of
 * the width passed in; a width not above 0 (the grid not laid out yet) keeps the layout's size.
 */
public class GoodsCategoryAdapter extends ArrayListAdapter<CategoryBean> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int mImageWidth;

	public GoodsCategoryAdapter(Activity context, int imageWidth) {
		super(context);
		this.mImageWidth = imageWidth;
		// Shows a background while loading, one image for an empty URL and another on failure, and
		// caches in both memory and disk; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goodslist_image_bk)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryBean categoryBean = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_goods_category, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.goods_category_img);
			holder.name = (TextView) convertView.findViewById(R.id.goods_category_name);
			// This is set only on new cells, since a recycled cell already carries these sizes;
			// with mImageWidth 120 the icon becomes 120 by 120 pixels.
			if (mImageWidth > 0) {
				holder.img.getLayoutParams().width = mImageWidth;
				holder.img.getLayoutParams().height = mImageWidth;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(categoryBean.name);
		// This is called on every bind, recycled cells included, so the image follows the current
		// position and not the cell's previous category.
		imageLoader.displayImage(categoryBean.imageurl, holder.img, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
	}
}
