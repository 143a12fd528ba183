/*
 * Builds rows of a list of like notices, each showing the actor's rounded avatar, a line built
 * from the actor's name and the liked content, and the time. Rows are reused through a ViewHolder
 * and rebound from the ShareMessage at their position.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.ShareMessage;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ShareMessageListAdapter extends ArrayListAdapter<ShareMessage> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions roundAvatarOptions;

	/**
	 * First %s is the display name and the second the content, so a nick_name of "A" with content
	 * "pic" gives "A 赞了 pic".
	 */
	private static final String CONTENT_FORMAT = "%s 赞了 %s";
	public ShareMessageListAdapter(Activity context) {
		super(context);
		// Avatar options: default_avatar for the loading, empty and failed states, with a 100 px
		// corner radius.
		roundAvatarOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory()
		.displayer(new RoundedBitmapDisplayer(100))
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShareMessage shareMessage = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_share_message, null);

			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.share_message_avatar);
			holder.content = (TextView) convertView.findViewById(R.id.share_message_content);
			holder.time = (TextView) convertView.findViewById(R.id.share_message_time);
			// 设置标识
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is ignored, and the row is returned with whatever was set
		// before it.
		try {
			imageLoader.displayImage(shareMessage.avatar, holder.avatar, roundAvatarOptions);
			
			// The name falls back to user_name when nick_name is empty.
			holder.content.setText(String.format(CONTENT_FORMAT, TextUtils.isEmpty(shareMessage.nick_name) ? shareMessage.user_name : shareMessage.nick_name, shareMessage.content));
			holder.time.setText(shareMessage.add_time);
		} catch (Exception e) {}
		return convertView;
	}

	/**
	 * Holds the three child views looked up once per inflated row.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView time;
	}
}
