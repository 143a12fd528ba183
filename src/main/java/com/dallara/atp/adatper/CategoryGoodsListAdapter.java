/*
 * Binds goods into grid cells with a thumbnail, names, a recommended badge and a price that is
 * struck through when the item is on promotion, with a second price shown beside it. The
 * constructor takes the image width and builds the image-loading options. getView inflates a cell
 * only when none is recycled, and all cells share one layout-params object whose height is derived
 * from that width.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CategoryGoodsListAdapter extends ArrayListAdapter<CategoryGoodsBean> {
	protected ImageLoader imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options;
	LayoutInflater inflater;
	private int mImageWidth;
	/**
	 * The image-loading options show a placeholder while loading and separate images for an empty
	 * address or a failed load, cache in memory and on disk, and decode as RGB_565.
	 */
	public CategoryGoodsListAdapter(Activity context, int imageWidth) {
		super(context);
		this.mImageWidth = imageWidth;
		inflater = context.getLayoutInflater();
	     options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.goodslist_image_bk)		
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	
	
	/**
	 * 取得展示视图
	 * @param position 列表位置
	 * @param convertView 视图
	 * @param parent 父视图
	 * @return 视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		CategoryGoodsBean categoryGoodsBean = mList.get(position);
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the inflater apply the parent's layout
			// params to the cell without adding it to the parent.
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
			holder = new Viewholder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_img);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.englishName = (TextView) convertView.findViewById(R.id.english_name);
			holder.currencyPrice = (TextView) convertView.findViewById(R.id.currency_price);
			holder.rankPrice = (TextView) convertView.findViewById(R.id.rank_price);
			holder.is_recommend = (View)convertView.findViewById(R.id.is_recommend);
			// Built from the first inflated cell and reused for every later one; a width of 200
			// gives a height of 300, and 201 gives 301 by integer division.
			if(layoutParams == null) {
				layoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
				layoutParams.height = mImageWidth * 3 / 2;
			}
			holder.imageView.setLayoutParams(layoutParams);
			
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		try {
			holder.goodsName.setText(categoryGoodsBean.goods_name);
			holder.englishName.setText(categoryGoodsBean.english_name);
			holder.currencyPrice.setText(categoryGoodsBean.currency_price);
			// A value of 1 strikes through the regular price and shows the rank price; otherwise
			// the rank price is hidden and the price flags are reset from the name's paint, which
			// removes a strike left over from a recycled cell.
			if(categoryGoodsBean.is_promote == 1) {
				holder.currencyPrice.getPaint().setFlags(holder.goodsName.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.rankPrice.setVisibility(View.VISIBLE);
				holder.rankPrice.setText(categoryGoodsBean.rank_price);
			} else {
				holder.rankPrice.setVisibility(View.GONE);
				holder.currencyPrice.getPaint().setFlags(holder.goodsName.getPaint().getFlags());
			}
			imageLoader.displayImage(categoryGoodsBean.thumb, holder.imageView, options);
			holder.is_recommend.setVisibility(categoryGoodsBean.is_recommended == 1 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Shared by all cells; null until the first cell is inflated.
	 */
	FrameLayout.LayoutParams layoutParams;
	public View loadingView;

	public static class Viewholder {
		ImageView imageView;
		TextView goodsName;
		TextView englishName;
		TextView currencyPrice;
		TextView rankPrice;
		View is_recommend;
	}
}
