/*
 * Binds topic remarks to recycled rows, each showing a rounded avatar, the remark text, the user
 * name and the time it was added.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.TopicRemarkBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class TopicRemarkListAdapter extends ArrayListAdapter<TopicRemarkBean> {

	static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView name;
		TextView time;
	}

	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The default avatar covers loading, empty and failed URIs, with corners rounded at a
	 * 100-pixel radius and bitmaps cached in memory and on disk as RGB_565.
	 */
	public DisplayImageOptions roundAvatarOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
			.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public TopicRemarkListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopicRemarkBean remark = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {

			convertView = inflater
					.inflate(R.layout.listitem_topic_remark, null);
			holder = new ViewHolder();

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.topic_remark_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.topic_remark_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.topic_remark_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.topic_remark_time);

			// The holder stored as the tag lets reused rows skip the four findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is swallowed and the row is still returned. Fields after the
		// failing call then keep whatever a reused row held before.
		try {
			imageLoader.displayImage(remark.avatar, holder.avatar,
					roundAvatarOptions);

			holder.content.setText(remark.content);
			
			holder.time.setText(remark.add_time);
			holder.name.setText(remark.user_name);
		} catch (Exception e) {
		}
		return convertView;
	}
}
