/*
 * Binds event rows with the event name, a date range built from two second-based timestamps, and a
 * result line.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.dallara.atp.android.bean.MyEventBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;

public class MyEventListAdapter extends ArrayListAdapter<MyEventBean> {
	public MyEventListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		MyEventBean item = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_my_event, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.my_event_title);
			holder.time = (TextView) view.findViewById(R.id.my_event_time);
			holder.result = (TextView) view.findViewById(R.id.my_event_result);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(item.name);
		// Util.parseLong turns action_time and end_time into seconds, and multiplying by 1000L
		// turns them into milliseconds in long arithmetic; for example "1500000000" becomes
		// 1500000000000 ms, and the two formatted dates are joined with " - ".
		holder.time.setText(AbDateUtil.getStringByFormat(
				Util.parseLong(item.action_time) * 1000L, "yyyy-MM-dd")
				+ " - "
				+ AbDateUtil.getStringByFormat(
						Util.parseLong(item.end_time) * 1000L, "yyyy-MM-dd"));
		// Every row gets this same fixed text, whatever the item holds.
		holder.result.setText("很遗憾，您未中奖");
		return view;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView result;
	}
}
