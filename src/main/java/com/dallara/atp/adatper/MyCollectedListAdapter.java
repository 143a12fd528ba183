/*
 * Fills list rows for shared items with the first image, the nick name and the content. Each row
 * is recycled through a ViewHolder stored in the view's tag. The button on each row is shown only
 * when the caller has set both public flags, isMyPage and isCollected, to true. A tap on that
 * button is passed to the OnItemClickListener as the row position and the id of the tapped view.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyCollectedListAdapter extends ArrayListAdapter<ShareItem> {
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.goodsdetail_image_bk)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory()
			.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * All rows share this one square size, built in the constructor from half the screen width, so
	 * a 1080-pixel screen gives 540 by 540.
	 */
	private FrameLayout.LayoutParams layoutParams;
	private int mImageWidth;
	private OnItemClickListener onItemClickListener;
	public boolean isCollected;
	public boolean isMyPage;

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public MyCollectedListAdapter(Activity activity, int imageSize) {
		super(activity);
		// The screen width is read only here, so a change to MyApplication.screenWidth after
		// construction does not resize the rows.
		int w = MyApplication.screenWidth / 2;
		layoutParams = new FrameLayout.LayoutParams(w, w);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ShareItem item = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_my_collected, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.my_collected_img);
			holder.title = (TextView) view
					.findViewById(R.id.my_collected_title);
			holder.desc = (TextView) view.findViewById(R.id.my_collected_desc);
			holder.btn = view.findViewById(R.id.my_collect_btn);
			holder.btn_img = view.findViewById(R.id.my_collect_btn_img);
			holder.img_layout = view.findViewById(R.id.my_collected_img_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The size is set again on every bind, so inflated and recycled rows both get the shared
		// square.
		holder.img.setLayoutParams(layoutParams);
		// The images list must not be null; when it is empty, no load is started.
		if (item.images.size() > 0) {
			mImageLoader.displayImage(item.images.get(0), holder.img, mOptions);
		}
		holder.title.setText(item.nick_name);
		holder.desc.setText(item.content);

		// A new listener is made on every bind so that it captures this row's current position,
		// not the position the recycled view was first built for.
		View.OnClickListener onBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before a listener has been registered is ignored.
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(position, v.getId());
			}
		};
		// Hiding the button in the else branch matters because a recycled view may still have it
		// visible from an earlier bind.
		if (isMyPage && isCollected) {
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setOnClickListener(onBtnClickListener);
			holder.btn_img.setBackgroundResource(R.drawable.share_collected);
		} else {
			holder.btn.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		ImageView img;
		View img_layout;
		TextView title;
		TextView desc;
		View btn;
		View btn_img;
	}
}
