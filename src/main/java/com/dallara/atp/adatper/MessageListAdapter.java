/*
 * Binds each MessageBean to a row of three text views. New rows are inflated and their views
 * stored in a ViewHolder tag, while recycled rows reuse that holder. All three texts are rewritten
 * on every bind, so no text from an earlier message stays in a reused row.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallara.atp.android.bean.MessageBean;
import com.dallara.fulicenter.R;

/**
 * Customer service messages, one per row: title, content and time.
 */
public class MessageListAdapter extends ArrayListAdapter<MessageBean> {

	public MessageListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean message = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// With a null root, the row's own layout_ attributes are not turned into layout
			// parameters, and the list view gives the row its default ones.
			convertView = inflater.inflate(R.layout.listitem_message, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(message.msg_title);
		holder.content.setText(message.msg_content);
		holder.time.setText(message.msg_time);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
	}
}
