/*
 * Binds address records into list rows and passes row taps back to one registered listener.
 * getView reuses the ViewHolder kept in a recycled row's tag, fills the text fields and toggles
 * the default-address markers. It then stretches the side line and the edit panel to the row's
 * measured height once layout has run. Finally it attaches one click listener to the delete, edit
 * and set-default views, which reports the row position with the tapped view's id so the receiver
 * can tell the three actions apart.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallara.atp.android.bean.AddressBean;
import com.dallara.fulicenter.R;

public class AddressListAdapter extends ArrayListAdapter<AddressBean> {
	/**
	 * May stay null; taps are then ignored, because it is read at tap time rather than at bind
	 * time.
	 */
	private OnItemClickListener mOnItemClickListener;

	public AddressListAdapter(Activity context) {
		super(context);
	}
	
	public void setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * 取得展示视图
	 * 
	 * @param position
	 *            列表位置
	 * @param convertView
	 *            视图
	 * @param parent
	 *            父视图
	 * @return 视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final AddressBean addressBean = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_address, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.consignee = (TextView) convertView
					.findViewById(R.id.address_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_address);
			holder.district = (TextView) convertView
					.findViewById(R.id.address_district);
			holder.phone = (TextView) convertView
					.findViewById(R.id.address_phone);
			holder.postcode = (TextView) convertView
					.findViewById(R.id.address_postcode);
		
			holder.default_line = convertView.findViewById(R.id.default_line);
			holder.defaultFlag = convertView.findViewById(R.id.default_flag);
			holder.setDefault = convertView.findViewById(R.id.address_set_default);
			holder.default_text = convertView.findViewById(R.id.default_text);

			holder.address_layout_root = convertView.findViewById(R.id.address_layout_root);
			holder.address_layout_edit = convertView.findViewById(R.id.address_layout_edit);

			
			holder.delete = convertView.findViewById(R.id.address_delete);
			holder.edit = convertView.findViewById(R.id.address_edit);
			
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		holder.consignee.setText(addressBean.consignee);
		
		holder.district.setText(addressBean.district);
		holder.address.setText(addressBean.address);
		holder.phone.setText(addressBean.mobile);
		// With mobile "A" and phone "B" the field reads "A  B"; a null or empty phone leaves only
		// the mobile number.
		if(!TextUtils.isEmpty(addressBean.phone))
			holder.phone.append("  " + addressBean.phone);
		holder.postcode.setText(addressBean.postcode);
		
		// TextUtils.equals compares null-safely, so a missing flag counts as not default; only the
		// exact string "1" shows the flag, default text and line and hides the set-default
		// control.
		final boolean bDefault = TextUtils.equals(addressBean.is_default, "1");
		holder.defaultFlag.setVisibility(bDefault ? View.VISIBLE : View.GONE);
		holder.default_text.setVisibility(bDefault ? View.VISIBLE : View.GONE);
		holder.setDefault.setVisibility(bDefault ? View.GONE : View.VISIBLE);
		holder.default_line.setVisibility(bDefault ? View.VISIBLE : View.GONE);
		
		final View rootView = holder.address_layout_root;
		final View lineView = holder.default_line;
		final View editView = holder.address_layout_edit;
		// Posted so it runs after the row has been laid out, since getHeight returns 0 before
		// that; the line and edit panel then take the root's height.
		holder.address_layout_root.post(new Runnable() {
			
			@Override
			public void run() {
				android.widget.RelativeLayout.LayoutParams lineParams = (android.widget.RelativeLayout.LayoutParams) lineView.getLayoutParams();
				android.widget.RelativeLayout.LayoutParams editParams = (android.widget.RelativeLayout.LayoutParams) editView.getLayoutParams();
				lineParams.height = rootView.getHeight();
				editParams.height = rootView.getHeight();
				lineView.setLayoutParams(lineParams);
				editView.setLayoutParams(editParams);
			}
		}); 
		// isOpen is read per record, so a recycled row takes the open or closed state of the
		// record it now shows.
		holder.address_layout_edit.setVisibility(addressBean.isOpen ?  View.VISIBLE :  View.GONE);
		// A new listener is made on each bind so a recycled row reports its current position, not
		// the one it was first built for.
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int resId = v.getId();
				if(mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position, resId);
				}
			}
		};
		
		holder.delete.setOnClickListener(clickListener);
		holder.edit.setOnClickListener(clickListener);
		holder.setDefault.setOnClickListener(clickListener);
		return convertView;
	}

	static class ViewHolder {
		TextView consignee;
		TextView address;
		TextView district;
		TextView phone;
		TextView postcode;
		View default_line;
		View defaultFlag;
		View delete;
		View edit;
		View setDefault;
		
		View default_text;
		
		View address_layout_root;
		View address_layout_edit;
	}
}
