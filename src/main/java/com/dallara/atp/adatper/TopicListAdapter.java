/*
 * Binds topic entries to recycled rows, each with a banner image, a title and a "new" marker. All
 * banners share one LayoutParams, built on the first bind at full screen width and 5/9 of that in
 * height. Each title is resized after layout depending on how many lines it takes.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.TopicBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicListAdapter extends ArrayListAdapter<TopicBean> {
	
	private int defaultHeight;
	private RelativeLayout.LayoutParams layoutParams;

	static class ViewHolder{
		View iconNew;
		TextView title;
		ImageView img;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.shape_white_bg)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public TopicListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopicBean topicBean = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_topic, null);
			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.topic_img);
			holder.title = (TextView) convertView.findViewById(R.id.topic_title);
			holder.iconNew = convertView.findViewById(R.id.topic_new);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Built once and then set on every row's image, so all banners share one instance, sized
		// from screenWidth as it was at the first bind.
		if(layoutParams == null){
			layoutParams = new RelativeLayout.LayoutParams(MyApplication.screenWidth, getDefaultHeight());
		}
		holder.img.setLayoutParams(layoutParams);
		imageLoader.displayImage(topicBean.topic_img, holder.img, options);
		
		holder.title.setText(topicBean.title);
		// The size is reset to 16sp before measuring, so a reused row that was shrunk for an
		// earlier long title is measured at full size again.
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The check is posted so it runs after layout, when getLineCount reflects the text: one
		// line keeps 16sp, and two or more drop to 13sp.
		holder.title.post(new Runnable() {
			@Override
			public void run() {
				if(holder.title.getLineCount() == 1){
					holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				}
			}
		});
		
		holder.iconNew.setVisibility((topicBean.isNew == 1) ? View.VISIBLE: View.GONE);
		return convertView;
	}

	private int getDefaultHeight() {
		// Zero means the height has not been computed yet: a 1080-pixel screen gives 1080*5/9 =
		// 600. If screenWidth is still 0, the result stays 0 and is computed again on the next
		// call.
		if(defaultHeight == 0){
			defaultHeight = MyApplication.screenWidth *5/9;
			return defaultHeight;
		} else {
			return defaultHeight;
		}
	}
	
	
	
}
