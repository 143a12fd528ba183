/*
 * Binds shared posts to recycled rows that hold one image and one line of text. Only the first
 * image of each post is shown, loaded through the shared ImageLoader.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.ShareSimpleBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleShareListAdapter extends ArrayListAdapter<ShareSimpleBean> {

	static class ViewHolder {
		ImageView img;
		TextView text;
	}

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.goodsdetail_image_bk)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory()
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public SimpleShareListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareSimpleBean shareItem = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_simple_share, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.simple_img);
			holder.text = (TextView) convertView.findViewById(R.id.simple_text);
			// The holder stored as the tag lets reused rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When images is null or empty, no load starts, so the ImageView keeps whatever a reused
		// row showed last.
		if(shareItem.images != null && shareItem.images.size() > 0) {
			mImageLoader.displayImage(shareItem.images.get(0), holder.img, mOptions);
		}
		// The content is set on every bind, so a reused row never keeps an earlier post's text.
		holder.text.setText(shareItem.content);
		return convertView;
	}

}
