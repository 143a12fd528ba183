/*
 * Binds goods cards with a name, prices, a description, a source line, a thumbnail, a shopping-bag
 * icon and a discount icon. The is_promote flag switches the price area between a plain price and
 * a struck-through original price next to a visible rank price. Every visual property is set in
 * both branches of each choice, so a recycled card never keeps the state of the item it showed
 * before.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewCategoryGoodsListAdapter extends
		ArrayListAdapter<CategoryGoodsBean> {
	LayoutInflater inflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public NewCategoryGoodsListAdapter(Activity context) {
		super(context);
		// The inflater comes from the activity passed in, and the image options are built once
		// here for every row.
		inflater = context.getLayoutInflater();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goodslist_image_bk)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		CategoryGoodsBean bean = mList.get(position);
		Viewholder vh;
		if (view == null) {
			// Passing the parent with false applies the parent's layout params from the XML
			// without attaching the view.
			view = inflater.inflate(R.layout.listitem_goods_in_discover,
					parent, false);
			vh = new Viewholder();
			vh.imageView = (ImageView) view
					.findViewById(R.id.grid_item_img);
			vh.goodsName = (TextView) view.findViewById(R.id.goods_name);
			vh.currencyPrice = (TextView) view
					.findViewById(R.id.currency_price);
			vh.rankPrice = (TextView) view.findViewById(R.id.rank_price);
			vh.goodsDescription = (TextView) view
					.findViewById(R.id.goods_description);
			vh.goodsFrom = (TextView) view.findViewById(R.id.goods_from);
			vh.shopbag = view.findViewById(R.id.goods_shopbag);
			vh.discount = view.findViewById(R.id.goods_discount);
			view.setTag(vh);
		} else {
			vh = (Viewholder) view.getTag();
		}

		// Any exception while binding is printed, and the row is returned as far as it got.
		try {
			// Java string concatenation turns a null english_name into the text "null" in front of
			// the goods name.
			vh.goodsName.setText(bean.english_name + bean.goods_name);
			vh.currencyPrice.setText(bean.currency_price);

			// Only the value 1 counts as a promotion here, but the discount icon below is disabled
			// only for 0, so a value of 2 gives a plain price with an enabled discount icon.
			if (bean.is_promote == 1) {
				vh.currencyPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				vh.rankPrice.setVisibility(View.VISIBLE);
				vh.rankPrice.setText(bean.rank_price);
				vh.currencyPrice.setTextColor(mContext.getResources()
						.getColor(R.color.textcolor_2));
			} else {
				vh.rankPrice.setVisibility(View.GONE);
				// setFlags replaces all paint flags, so copying them from the name view clears the
				// strike-through that a recycled card may carry from a promoted item.
				vh.currencyPrice.getPaint().setFlags(
						vh.goodsName.getPaint().getFlags());
				vh.currencyPrice.setTextColor(mContext.getResources()
						.getColor(R.color.orange));
			}

			vh.goodsDescription.setText(bean.description);
			// A null or empty source gives an empty line; otherwise the value is shown after the
			// label.
			vh.goodsFrom
					.setText(TextUtils.isEmpty(bean.goods_from) ? ""
							: ("来自：" + bean.goods_from));
			imageLoader.displayImage(bean.thumb, vh.imageView, options);
			// The bag is disabled only when weblink is non-empty and service_price is empty; for
			// example, weblink "x" with service_price "" is disabled, and an empty weblink is
			// always enabled.
			boolean isShopbagDisabled = !(TextUtils.isEmpty(bean.weblink)
					|| (!TextUtils.isEmpty(bean.service_price)));
			vh.shopbag
					.setBackgroundResource(isShopbagDisabled ? R.drawable.iconshopbag_disable
							: R.drawable.iconshopbag);
			vh.discount
					.setBackgroundResource(bean.is_promote == 0 ? R.drawable.icondiscount_disable
							: R.drawable.icondiscount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Caches the lookups of the card's child views so a recycled card is not searched again.
	 */
	public static class Viewholder {
		ImageView imageView;
		TextView goodsName, currencyPrice, rankPrice, goodsDescription,
				goodsFrom;
		View shopbag, discount;
	}

}
