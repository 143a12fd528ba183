/*
 * Binds each UserInfoBean to a row holding an avatar and a name, and loads the avatar through the
 * shared Universal Image Loader with round-cornered display. Rows are inflated once and then
 * recycled through a ViewHolder kept in the tag. Both the name and the image are set again on
 * every bind.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Followed users or fans, one per row: round avatar and nick name (the user name when the nick
 * name is empty).
 */
public class UserListAdapter extends ArrayListAdapter<UserInfoBean> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder image serves for loading, for an empty avatar URL and for a failed load;
	 * RoundedBitmapDisplayer(100) rounds the corners with radius 100, and results are cached in
	 * both memory and disk.
	 */
	private DisplayImageOptions roundAvatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public UserListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfoBean user = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_user, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty treats both null and "" as empty, so either case falls back to
		// user_name.
		holder.name.setText(TextUtils.isEmpty(user.nick_name) ? user.user_name : user.nick_name);
		imageLoader.displayImage(user.avatar, holder.avatar, roundAvatarOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
