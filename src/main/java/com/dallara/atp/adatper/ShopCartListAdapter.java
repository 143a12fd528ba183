/*
 * Binds shopping-cart entries to recycled list rows and keeps each row's child views in a
 * ViewHolder stored as the row's tag. getView fills in the text fields and loads the thumbnail
 * through the shared ImageLoader. It also wires the reduce, add and, in edit mode, delete controls
 * to one click listener. That listener passes the row position and the tapped view's id to the
 * OnItemClickListener set from outside.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.GoodsInCart;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopCartListAdapter extends ArrayListAdapter<GoodsInCart> {
	
	static class ViewHolder {
	    ImageView goods_thumb;
	    TextView goods_english_name;
	    TextView goods_name;
	    TextView goods_number;
	    TextView goods_price;
	    TextView colorspec;
	    TextView reduce;
	    TextView add;


	    View delete;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private GestureDetector mGestureDetector;
    /**
     * Callers set this flag and getView reads it on each bind, so a change shows only after the
     * rows are bound again, for example through notifyDataSetChanged.
     */
    public boolean editStatus;

    /**
     * Optional; while it is null, taps on the row controls do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.shape_white_bg)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory()
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public ShopCartListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsInCart goods = mList.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.listitem_cart, null);
			viewHolder = new ViewHolder();

            viewHolder.goods_thumb = (ImageView) convertView.findViewById(R.id.goods_thumb);
            viewHolder.goods_english_name = (TextView) convertView.findViewById(R.id.goods_english_name);
            viewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            viewHolder.goods_number = (TextView) convertView.findViewById(R.id.goods_number);
            viewHolder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);

            viewHolder.colorspec = (TextView) convertView.findViewById(R.id.colorspec);

            viewHolder.reduce = (TextView) convertView.findViewById(R.id.shop_cart_reduce);
            viewHolder.add = (TextView) convertView.findViewById(R.id.shop_cart_add);
            viewHolder.delete = convertView.findViewById(R.id.shop_cart_delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.goods_name.setText(goods.goods_name);
        viewHolder.goods_english_name.setText(goods.goods_english_name);
        viewHolder.goods_number.setText(goods.goods_number);
        viewHolder.goods_price.setText(goods.arrive_price);
		// The quantity suffix is added only above one: arrive_price "99" with goods_number "3"
		// shows "99X3", and goods_number "1" shows plain "99".
		if(Util.parseInt(goods.goods_number) > 1){
            viewHolder.goods_price.append("X"+ goods.goods_number);
		}
		// INVISIBLE keeps the size line's space, so rows with and without a size line up the same
		// way. Both branches set visibility because a reused row may carry the other state.
		if(TextUtils.isEmpty(goods.colorspec)){
            viewHolder.colorspec.setVisibility(View.INVISIBLE);
		} else {
            viewHolder.colorspec.setVisibility(View.VISIBLE);
            viewHolder.colorspec.setText(String.format("尺码：%s", goods.colorspec));
		}
        imageLoader.displayImage(goods.goods_thumb, viewHolder.goods_thumb, options);

        // A new listener is built on each bind, so it holds this bind's position and a reused row
        // reports its current item. v.getId() tells the receiver whether reduce, add or delete was
        // tapped.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position, v.getId());
            }
        };
        viewHolder.reduce.setOnClickListener(onClickListener);
        viewHolder.add.setOnClickListener(onClickListener);

        if(editStatus){
            viewHolder.delete.setOnClickListener(onClickListener);
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            // Clearing the listener as well as hiding the view stops a reused row from keeping the
            // handler it had while editing.
            viewHolder.delete.setOnClickListener(null);
            viewHolder.delete.setVisibility(View.GONE);
        }
		return convertView;
	}
}
