/*
 * Binds goods remarks into list rows that show the author's avatar, name, remark text and time. A
 * row is inflated only when no recycled view is given, and its views are kept in a ViewHolder on
 * the row's tag so later binds skip the lookups.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.GoodsRemarkBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class GoodsRemarkListAdapter extends ArrayListAdapter<GoodsRemarkBean> {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default avatar is shown while loading, for an empty address and after a failed load.
	 * RoundedBitmapDisplayer(100) rounds the corners with a 100-pixel radius so the avatar appears
	 * round, and bitmaps are cached in memory and on disk. Both loader fields are public and can
	 * be read from outside.
	 */
	public DisplayImageOptions roundAvatarOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.default_avatar)
    .showImageForEmptyUri(R.drawable.default_avatar)
    .showImageOnFail(R.drawable.default_avatar)
    .cacheInMemory(true)
    .displayer(new RoundedBitmapDisplayer(100))
    .cacheOnDisk(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .build();

	public GoodsRemarkListAdapter(Activity context) {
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
		GoodsRemarkBean remark = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_topic_remark, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.topic_remark_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.topic_remark_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.topic_remark_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.topic_remark_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// The avatar request is made first, before any of the text fields are set.
			imageLoader.displayImage(remark.avatar, holder.avatar, roundAvatarOptions);
			holder.content.setText(remark.content);
			// The time is shown exactly as the record holds it, with no date formatting.
			holder.time.setText(remark.add_time);
			holder.name.setText(remark.user_name);
		} catch (Exception e) {

		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
