/*
 * Binds shop entries to recycled rows, each with a rounded avatar, a banner image and the shop
 * name. Both images load through the shared ImageLoader with their own display options. On every
 * bind the banner is resized to the full screen width at a 2:1 ratio.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ShopBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ShopListAdapter extends ArrayListAdapter<ShopBean> {

	static class ViewHolder {
		ImageView avatar;
		ImageView banner;
		TextView shopName;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Banner options: a background drawable while loading and separate drawables for an empty URI
	 * and a failed load, with bitmaps cached in memory and on disk as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.goodsdetail_image_bk)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	/**
	 * The default avatar covers loading, empty and failed URIs alike, and corners are rounded with
	 * a 100-pixel radius.
	 */
	private DisplayImageOptions roundAvatarOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_avatar)
	.showImageForEmptyUri(R.drawable.default_avatar)
	.showImageOnFail(R.drawable.default_avatar)
	.cacheInMemory(true)
	.displayer(new RoundedBitmapDisplayer(100))
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public ShopListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopBean shopBean = mList.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.listitem_shop, null);
			viewHolder = new ViewHolder();

			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.shop_user_avatar);
			viewHolder.banner = (ImageView) convertView.findViewById(R.id.shop_banner);
			viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(shopBean.avatar, viewHolder.avatar, roundAvatarOptions);
		imageLoader.displayImage(shopBean.shop_banner, viewHolder.banner, options);
		// The size is written into the banner's existing layout params on each bind, so a
		// 1080-pixel-wide screen gives a 1080 by 540 banner.
		viewHolder.banner.getLayoutParams().width = MyApplication.getScreenWidth(mContext);
		viewHolder.banner.getLayoutParams().height = MyApplication.getScreenWidth(mContext)/2;
		viewHolder.shopName.setText(shopBean.shop_name);

		return convertView;
	}
}
