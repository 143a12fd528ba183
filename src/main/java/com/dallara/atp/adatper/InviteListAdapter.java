/*
 * Lists invited users with their registration status and, only when one is present, their order
 * status, reusing the ViewHolder stored in a recycled row's tag.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallara.atp.android.bean.InviteBean;
import com.dallara.fulicenter.R;

public class InviteListAdapter extends ArrayListAdapter<InviteBean> {
	public InviteListAdapter(Activity context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		InviteBean inviteBean = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_invite, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.regStatus = (TextView) convertView.findViewById(R.id.reg_status);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.userName.setText(inviteBean.invite_name);
		holder.regStatus.setText(inviteBean.reg_status);
		// A null or empty order status hides the view, so rows for users without orders take no
		// space for it; the text is still set either way, which also replaces text left by a
		// recycled row.
		if(TextUtils.isEmpty(inviteBean.order_status))
			holder.orderStatus.setVisibility(View.GONE);
		else
			holder.orderStatus.setVisibility(View.VISIBLE);
		holder.orderStatus.setText(inviteBean.order_status);
		return convertView;
	}

	static class ViewHolder {
		TextView userName;
		TextView regStatus;
		TextView orderStatus;
	}
}
