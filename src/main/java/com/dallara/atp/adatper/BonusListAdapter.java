/*
 * Fills each row of a bonus list with its serial, a whole-number amount and its validity period,
 * reusing the ViewHolder kept in the row's tag when a recycled row is passed in.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.dallara.atp.android.bean.BonusBean;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;

public class BonusListAdapter extends ArrayListAdapter<BonusBean> {
	public BonusListAdapter(Activity context) {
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

		final BonusBean bonusBean = mList.get(position);
		ViewHolder holder;
	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_bonus, null);
			holder = new ViewHolder();
			holder.bonus_sn = (TextView) convertView.findViewById(R.id.bonus_sn);
			holder.bonus_money = (TextView) convertView.findViewById(R.id.bonus_money);
			holder.bonus_date = (TextView) convertView.findViewById(R.id.bonus_date);
			
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		

		holder.bonus_sn.setText(bonusBean.bonus_sn);
		// The amount is parsed as a double and truncated toward zero, so "50.99" shows as "¥50";
		// text that is not a number throws NumberFormatException.
		holder.bonus_money.setText(String.format("¥%s", Double.valueOf(bonusBean.bonus_money).intValue()));
		
		// Start and end values are multiplied by 1000, treating them as seconds and turning them
		// into milliseconds, then formatted as yyyy-MM-dd and joined with a hyphen.
		holder.bonus_date.setText(String.format("使用期限：%s-%s", AbDateUtil.getStringByFormat(Util.parseLong(bonusBean.use_start_date) *1000, "yyyy-MM-dd")
				,AbDateUtil.getStringByFormat(Util.parseLong(bonusBean.use_end_date) * 1000, "yyyy-MM-dd")));
		return convertView;
	}

	static class ViewHolder {
		TextView bonus_sn;
		TextView bonus_money;
		TextView bonus_date;
	}
}
