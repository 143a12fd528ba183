/*
 * Shows hot goods as rows with an image, a goods name and an English name, reusing each recycled
 * row's ViewHolder instead of looking up its views again.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.HotGoodsItemBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotGoodsListAdapter extends ArrayListAdapter<HotGoodsItemBean> {
	private ImageLoader mImageLoader=ImageLoader.getInstance();
    /**
     * Shows a placeholder while loading and separate images for an empty address or a failed load,
     * caches in memory and on disk, and decodes as RGB_565; the options are built once per adapter
     * and used for every row.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.goodsdetail_image_bk)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	public HotGoodsListAdapter(Activity context) {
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
		HotGoodsItemBean goods = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_simple_share, null);
			holder = new ViewHolder();
			// The tag is set before the views are looked up; the order does not matter because the
			// same holder object is filled in right after.
			convertView.setTag(holder);
			holder.img = (ImageView) convertView
					.findViewById(R.id.simple_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.simple_text);
			holder.textEnglish = (TextView) convertView
					.findViewById(R.id.simple_text_english);
		
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// TextUtils.isEmpty is true for both null and "", so rows without a thumbnail address make
		// no loader call.
		if(!TextUtils.isEmpty(goods.thumb))
			mImageLoader.displayImage(goods.thumb, holder.img,mOptions);
	
		holder.text.setText(goods.goods_name);
		holder.textEnglish.setText(goods.english_name);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView textEnglish;
	}
}
