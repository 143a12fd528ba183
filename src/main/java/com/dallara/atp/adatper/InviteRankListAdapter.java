/*
 * Fills each row of the invite ranking list with a user's name, invite information and level. A
 * row and its ViewHolder are created only when no recycled view is passed in; otherwise the holder
 * is read from the row's tag.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallara.atp.android.bean.InviteBean;
import com.dallara.fulicenter.R;

public class InviteRankListAdapter extends ArrayListAdapter<InviteBean> {
	public InviteRankListAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * 取得展示视图
	 * @param position 列表位置
	 * @param convertView 视图
	 * @param parent 父视图
	 * @return 视图
	 */
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {

		final InviteBean inviteBean = mList.get(position);
		ViewHolder holder;
	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_invite_rank, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.inviteInfo = (TextView) convertView.findViewById(R.id.invite_info);
			holder.inviteLevel = (TextView) convertView.findViewById(R.id.invite_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.userName.setText(inviteBean.invite_name);
		holder.inviteInfo.setText(inviteBean.invite_info);
		// All three values are set as text unchanged, so the level appears exactly as the record
		// holds it.
		holder.inviteLevel.setText(inviteBean.invite_level);
		return convertView;
	}

	static class ViewHolder {
		TextView userName;
		TextView inviteInfo;
		TextView inviteLevel;
	}
}
