/*
 * Shows a grid of picked photo file paths in which an empty or null entry is the "add image" tile.
 * A filled cell loads its local file and shows a delete button. The delete button takes the path
 * out of the backing list, deletes the file from storage and refreshes the grid.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PostSharePicListAdapter extends ArrayListAdapter<String> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only memory caching is turned on, and the loading, empty and failure states all show the
	 * same background drawable.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.goodsdetail_image_bk)
			.showImageForEmptyUri(R.drawable.goodsdetail_image_bk)
			.showImageOnFail(R.drawable.goodsdetail_image_bk).cacheInMemory()
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public PostSharePicListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final String filePath = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_post_share_pic, null);
			holder = new ViewHolder();
			holder.delete = view.findViewById(R.id.post_share_delete);
			holder.pic = (ImageView) view.findViewById(R.id.post_share_pic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// An empty path turns the cell into the add tile and hides the delete button.
		if (TextUtils.isEmpty(filePath)) {
			// a photo still loading into this recycled cell must not cover the add icon later
			imageLoader.cancelDisplayTask(holder.pic);
			holder.pic.setImageResource(R.drawable.addimage);
			holder.delete.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.VISIBLE);
			// The path is turned into a file URI so the image loader reads it from local storage.
			imageLoader.displayImage("file:///" + filePath, holder.pic, options);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// remove(Object) takes out only the first entry that equals the path, so
						// with duplicate paths the other copies stay. Any exception is swallowed,
						// and the steps after the one that failed are skipped.
						mList.remove(filePath);
						new File(filePath).delete();
						// The refresh is needed so the grid drops the removed cell.
						notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			});
		}
		return view;
	}

	static class ViewHolder {
		ImageView pic;
		View delete;
	}
}
