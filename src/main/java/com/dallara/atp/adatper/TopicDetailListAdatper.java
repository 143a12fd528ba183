/*
 * Binds topic detail entries to recycled rows. Each row shows either an animated GIF in a GifView
 * or a static image through ImageLoader, sized to the padded screen width with the height scaled
 * to the source's aspect ratio. A GIF missing from the local cache is queued on
 * DownloadTaskManager, and the row is filled once the file arrives. Entries tied to a goods id
 * also get a price and a button that opens GoodsDetailActivity. Only the last row shows the bottom
 * view.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.TopicDetailBean;
import com.dallara.atp.android.gif.GifView;
import com.dallara.atp.android.service.DownloadTask;
import com.dallara.atp.android.service.DownloadTaskManager;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;

public class TopicDetailListAdatper extends ArrayListAdapter<TopicDetailBean.DetailInfo> {
	
	static class ViewHolder{
		View btn_layout;
		TextView btn_value;
		View btn;
		View bottom;
		TextView name;
		TextView price;
		TextView intro;
		ImageView img;
		GifView gif;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.goodsdetail_image_bk)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	/**
	 * Queue for GIF files not yet cached; each task's callback puts the finished file into its
	 * row.
	 */
	private DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
	/**
	 * Content width is the screen width less a 10dp margin on each side, computed once per
	 * adapter. If dip2px returns 20, a 1080-pixel screen gives 1040.
	 */
	private int width = MyApplication.screenWidth - Util.dip2px(mContext, 10)*2;

	public TopicDetailListAdatper(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TopicDetailBean.DetailInfo info = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_topic_detail, null);
			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.topic_detail_image);
			holder.price = (TextView) convertView.findViewById(R.id.topic_detail_price);
			holder.btn = convertView.findViewById(R.id.topic_detail_btn);
			holder.intro = (TextView) convertView.findViewById(R.id.topic_detail_intro);
			holder.name = (TextView) convertView.findViewById(R.id.topic_detail_goods_name);
			holder.bottom = convertView.findViewById(R.id.topic_detail_bottom);
			holder.btn_layout = convertView.findViewById(R.id.topic_detail_btn_layout);
			holder.gif = (GifView) convertView.findViewById(R.id.topic_detail_gif);
			holder.btn_value = (TextView) convertView.findViewById(R.id.topic_detail_btn_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// One params object per bind, applied to whichever of img or gif is shown. Its 10dp side
		// margins match the 10dp per side taken off width, so content plus margins span the
		// screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, getDefaultHeight(info.width, info.height));
		params.rightMargin = Util.dip2px(mContext, 10);
		params.leftMargin = Util.dip2px(mContext, 10);
		// The tag is set before any branch, so every bind, even one with an empty path, replaces
		// the path that a pending download compares against.
		holder.gif.setTag(info.image_path);
		if(!TextUtils.isEmpty(info.image_path)){
			// The choice rests on the suffix alone: "a.gif" goes to the GifView, while "a.GIF" or
			// "a.jpg" goes to ImageLoader.
			if(info.image_path.endsWith("gif")){
				//add gif
				System.gc();
				holder.img.setVisibility(View.GONE);
				holder.gif.setVisibility(View.VISIBLE);
				holder.gif.setLayoutParams(params);
				holder.gif.setBackgroundResource(R.drawable.goodsdetail_image_bk);
				holder.gif.setShowDimension(width, getDefaultHeight(info.width, info.height));
				// The cache file is named by the decimal String.hashCode of the image path under
				// the picture source directory, so different paths with equal hashes share one
				// file.
				final File gifFile = new File(MyApplication.getPicSourcePath(),
						String.valueOf(info.image_path.hashCode()));
				holder.gif.showAnimation();
				if(gifFile.exists()){
					try {
						holder.gif.setGifImage(new FileInputStream(gifFile));
						holder.gif.parseOk(true, 1);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e){
						e.printStackTrace();
					}
				} else {
					// The callback writes into the holder captured now, so it shows the GIF only
					// if the row, recycled or not, still shows this item's path.
					DownloadTask downloadTask = new DownloadTask(info.image_path,
							new DownloadTask.OnFinishCallback() {
						@Override
						public void onFinish() {
							try {
								// The GifView is changed only inside runOnUiThread, which posts
								// the work to the Activity's UI thread.
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											if (info.image_path.equals(holder.gif.getTag())) {
												holder.gif.setGifImage(new FileInputStream(gifFile));
											}
										} catch (Exception e) {
										} catch (OutOfMemoryError e){
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e){
								e.printStackTrace();
							}
						}
					});
					downloadTaskManager.addDownloadTask(downloadTask);
				}
			} else {
				holder.img.setLayoutParams(params);
				holder.img.setVisibility(View.VISIBLE);
				holder.gif.setVisibility(View.GONE);
				holder.gif.showCover();
				imageLoader.displayImage(info.image_path, holder.img, options);
			}
		}

		// Only an entry whose goods_id parses above zero gets a price and the button row; any
		// other entry hides the button row.
		if(Util.parseInt(info.goods_id) > 0){
			// An is_promote of 1 shows rank_price, and any other value shows currency_price, both
			// through the same format string.
			if(info.is_promote == 1){
				//促销
				holder.price.setText(mContext.getString(R.string.topic_detail_price_with, info.rank_price));
			} else {
				holder.price.setText(mContext.getString(R.string.topic_detail_price_with, info.currency_price));
			}
			
			holder.btn_layout.setVisibility(View.VISIBLE);
			
			// Any positive is_on_sale gets the first label on the orange selector; zero or below
			// gets the second label on a gray background.
			if(info.is_on_sale > 0){
				//上架
				holder.btn_value.setText("查看详情");
				holder.btn.setBackgroundResource(R.drawable.selector_orange_round);
			} else {
				holder.btn_value.setText("已下架");
				holder.btn.setBackgroundResource(R.drawable.shape_gray_round);
			}
			
		} else {
			holder.btn_layout.setVisibility(View.GONE);
		}
		holder.intro.setText(info.intro);
		holder.name.setVisibility(TextUtils.isEmpty(info.goods_name) ? View.GONE : View.VISIBLE);
		holder.name.setText(info.goods_name);
		
		
		// The listener is set on every bind, even when the button row is hidden. The detail screen
		// gets a CategoryGoodsBean that holds only goods_id, under the "goods" extra.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryGoodsBean bean = new CategoryGoodsBean();
				bean.goods_id = info.goods_id;
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goods", bean);
				mContext.startActivity(intent);
			}
		});
		// A reused row may come from the end of the list, so the bottom view is hidden explicitly
		// on every row except the last.
		if(position == getCount()-1){
			holder.bottom.setVisibility(View.VISIBLE);
		} else {
			holder.bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Example: padded width 1060 and a 600x300 source gives 530. A source width of 0 (no size
	 * known, as for a text-only entry) gives WRAP_CONTENT; a large width times height can
	 * overflow int.
	 */
	private int getDefaultHeight(int width,int height) {
		return width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : this.width * height/width;
	}

}
