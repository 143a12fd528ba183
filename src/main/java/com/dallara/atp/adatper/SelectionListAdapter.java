/*
 * Binds full-width banner rows, each with a background image and title and description overlays.
 * The image height is five ninths of the screen width. The first row gets a light overlay with
 * black text, and every other row gets a dark overlay with white text.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.SelectionBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectionListAdapter extends ArrayListAdapter<SelectionBean> {

	/**
	 * This is created on the first bind and shared by every row's image.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.shape_white_bg)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory()
			.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	private int defaultHeight;

	public SelectionListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		SelectionBean item = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listitem_selection, parent, false);
			holder.selectBg = (ImageView) view.findViewById(R.id.selection_bg);
			holder.title = (TextView) view.findViewById(R.id.selection_title);
			holder.description = (TextView) view
					.findViewById(R.id.selection_description);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Because it is built lazily, the screen width is read at the first bind and not at
		// construction.
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(
					MyApplication.screenWidth, getDefaultHeight());
		}
		holder.selectBg.setLayoutParams(layoutParams);

		imageLoader.displayImage(item.imageurl, holder.selectBg, options);
		holder.title.setText(item.title);
		holder.description.setText(item.description);
		// Both branches set all four colours, so a recycled row never keeps the style of the other
		// branch.
		if (position == 0) {
			// The alpha 0xcc is 204 out of 255, about 80 percent opaque.
			holder.title.setBackgroundColor(0xccffffff);
			holder.description.setBackgroundColor(0xccffffff);
			holder.title.setTextColor(0xff000000);
			holder.description.setTextColor(0xff000000);
		} else {
			holder.title.setBackgroundColor(0xcc000000);
			holder.description.setBackgroundColor(0xcc000000);
			holder.title.setTextColor(0xffffffff);
			holder.description.setTextColor(0xffffffff);
		}
		return view;
	}

	/**
	 * Caches the height; 1080 gives 1080*5/9 = 600, and integer division gives 400 for 720. A zero
	 * screen width keeps it at zero and recomputes it on each call.
	 */
	private int getDefaultHeight() {
		if (defaultHeight == 0) {
			defaultHeight = MyApplication.screenWidth * 5 / 9;
		}
		return defaultHeight;
	}

	static class ViewHolder {
		ImageView selectBg;
		TextView title;
		TextView description;
	}
}
