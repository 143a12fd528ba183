/*
 * Builds each row of a feed of shared posts: a square image pager with dot indicators, the
 * poster's avatar and name, goods name, tags, collapsible text, like, comment and collect
 * counters, a jump button chosen from sale state and jump type, and an expandable comment panel.
 * getView reuses rows through a ViewHolder and rebinds them from the ShareItem at that position.
 * Per-row state such as isContentOpen, isRemarkOpen and tempRemark lives on the item, so it
 * survives view recycling. Taps are not handled here; they are forwarded with the row position and
 * the tapped view's id to the OnItemClickListener the caller sets.
 */
package com.dallara.atp.adatper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.DiscoveryAllTypeActivity;
import com.dallara.atp.android.bean.ShareItem;
import com.dallara.atp.android.bean.ShareRemarkBean;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.MyViewPager;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ShareListAdapter extends ArrayListAdapter<ShareItem> {

	/**
	 * One shared loader instance serves the avatars, the comment avatars and the pager images of
	 * every row.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options for the pager images: a stub while loading, separate drawables for an empty URL and
	 * a failed load, memory and disk caching, and RGB_565 decoding, which uses 2 bytes per pixel
	 * instead of 4.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Avatar options: default_avatar covers the loading, empty and failed states, and
	 * RoundedBitmapDisplayer(100) rounds the corners with a 100 px radius.
	 */
	private DisplayImageOptions roundAvatarOptions;
	/**
	 * Receives (position, view id) for every forwarded tap; while it is null, the taps do nothing.
	 */
	private OnItemClickListener onItemClickListener;
    /**
     * Pixel size of one indicator dot, computed once from 8 by AbViewUtil.dip2px and reused for
     * every row.
     */
    private int pointWidth;

	public ShareListAdapter(Activity context) {
		super(context);
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.goodsdetail_image_bk)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		roundAvatarOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory()
		.displayer(new RoundedBitmapDisplayer(100))
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		pointWidth = (int) AbViewUtil.dip2px(context, 8);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * When true, the share button and the close-comment button are hidden on every row.
	 */
	public boolean isDetail;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShareItem shareItem = mList.get(position);
		final ViewHolder holder;
		// Inflation and view lookups run only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_share, null);

			holder = new ViewHolder();
			holder.viewPager = (MyViewPager) convertView.findViewById(R.id.viewpager);
	        holder.viewpager_layout = convertView.findViewById(R.id.viewpager_layout);
	        holder.point_layout = (LinearLayout) convertView.findViewById(R.id.point_layout); //点的容器
	        
	        holder.middleLineName = convertView.findViewById(R.id.middle_line_name);
			holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.shareGoodName = (TextView) convertView.findViewById(R.id.share_goods_name);
			holder.tags = (TextView) convertView.findViewById(R.id.tags);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.shareFavoriteBtn = convertView.findViewById(R.id.share_favorite_btn);
			holder.shareFavoriteImg = convertView.findViewById(R.id.share_favorite_img);
			holder.shareFavoriteText = (TextView) convertView.findViewById(R.id.share_favorite_text);
			holder.shareRemarkBtn = convertView.findViewById(R.id.share_remark_btn);
			holder.shareRemarkImg = convertView.findViewById(R.id.share_remark_img);
			holder.shareRemarkText = (TextView) convertView.findViewById(R.id.share_remark_text);
			holder.shareCollectBtn = convertView.findViewById(R.id.share_collect_btn);
			holder.shareCollectImg = convertView.findViewById(R.id.share_collect_img);
			holder.showContent = convertView.findViewById(R.id.show_content);
			holder.shareJumpBtn = convertView.findViewById(R.id.share_jump_btn);
			holder.shareJumpShopbag = (ImageView) convertView.findViewById(R.id.share_jump_shopbag);
			holder.shareJumpText = (TextView) convertView.findViewById(R.id.share_jump_text);
			
			holder.shareRemarkContent = convertView.findViewById(R.id.share_remark_content);
			holder.shareRemarkList = (LinearLayout) convertView.findViewById(R.id.share_remark_content_list);
			holder.shareRemarkCloseBtn = convertView.findViewById(R.id.share_remark_close);
			holder.shareRemarkContentTitle = (TextView) convertView.findViewById(R.id.share_remark_content_title);
			holder.shareRemarkEditText = (EditText) convertView.findViewById(R.id.share_remark_edittext);
			holder.shareRemarkSendBtn = (Button) convertView.findViewById(R.id.share_remark_send);
			
			holder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.userAttention = (Button) convertView.findViewById(R.id.user_attention);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.shareShareBtn = convertView.findViewById(R.id.share_share_btn);
			// 设置标识
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All binding runs inside this try, so an exception stops binding part-way, is only
		// printed, and the row is still returned.
		try{
			imageLoader.displayImage(shareItem.avatar, holder.userAvatar, roundAvatarOptions);
			// The display name falls back to user_name when nick_name is empty.
			holder.userName.setText(TextUtils.isEmpty(shareItem.nick_name) ? shareItem.user_name : shareItem.nick_name);
			
			// The pager area is forced square, screen width by screen width, to match the page
			// size used in MyAdapter.
			holder.viewpager_layout.getLayoutParams().width = MyApplication.screenWidth;
	        holder.viewpager_layout.getLayoutParams().height = MyApplication.screenWidth;
	        
	        //设置中间的图片(ViewPager)
	        MyAdapter adapter = new MyAdapter(mContext, imageLoader, options, shareItem.images);
	        // A new adapter is made on every bind because a recycled row may have shown another
	        // item's images.
	        holder.viewPager.setAdapter(adapter);
	        
	        //设置点的样式 需要设置布局参数(LinearLayout.LayoutParams)
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
	        // These margins are raw pixels, unlike the dot size, which is computed from 8 by
	        // dip2px.
	        params.leftMargin = 5;
	        params.rightMargin = 5;
	        
	        // Dots left by the previous binding of a recycled row must be removed before new ones
	        // are added.
	        holder.point_layout.removeAllViews(); // 清空所有的点
	        //设置点的选中效果 , 选中的是一份实心的圆点，没有选中的是一份空心的圆点
	        //先添加到点的集合中，添加第一个点时集合为空，所以是选中；
	        //后面的都是空心
	        if(shareItem.images.size() > 1){
		        final ArrayList<ImageView> pointList = new ArrayList<ImageView>();
		        for (int i = 0; i < shareItem.images.size(); i++) {
		            ImageView iv = new ImageView(mContext);
		            if(pointList.size() == 0){
		            	iv.setBackgroundResource(R.drawable.page_indicator_focused);//第一个页面需要显示实心的圆点
		            }else {
		            	iv.setBackgroundResource(R.drawable.page_indicator_unfocused);//后面的页面需要显示的是空心的圆点
		            }
		            pointList.add(iv);  // 把iv对象装到集合中.
		            holder.point_layout.addView(iv, params);  // 向容器(LinearLayout)中添加点.
		        }
				
				holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		 
		            // Tracks the last position from onPageScrolled, the pager's own isScroll flag,
		            // and the last selected page, so the idle check below can tell that a drag
		            // ended on page 0.
		            private int currentIndex;
		            private boolean isScroll;
		            private int preIndex;
		            
					@Override
					public void onPageSelected(int index) {
						// Moves the filled dot to the newly selected page and clears isScroll, so
						// a finished page change cannot trigger the toggle.
						setImageBackground(pointList, index);
						
		            	preIndex = index;
		            	isScroll = false;
					}
					
					@Override
					public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
						currentIndex = index;
						isScroll = holder.viewPager.isScroll;
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						// Fires only when scrolling settles while the first page is still both the
						// scrolled and the last selected page and the pager reports isScroll, that
						// is, after a drag on page 0 that did not leave it.
						if(state == ViewPager.SCROLL_STATE_IDLE && preIndex == 0 && currentIndex == 0 && isScroll){
							// Other host activities ignore this case.
							if(mContext instanceof DiscoveryAllTypeActivity){
								((DiscoveryAllTypeActivity) mContext).toggle();
							}
						}
					}
				});
	        }
			
			//设置数据
			if(TextUtils.isEmpty(shareItem.share_goods_name)){
				// The goods name and its separator line are hidden or shown together.
				holder.shareGoodName.setVisibility(View.GONE);
				holder.middleLineName.setVisibility(View.GONE);
			}else{
				holder.shareGoodName.setText(shareItem.share_goods_name);
				holder.shareGoodName.setVisibility(View.VISIBLE);
				holder.middleLineName.setVisibility(View.VISIBLE);
			}
			
			holder.nickName.setText(shareItem.nick_name);
			
			StringBuffer tagsBuffer = new StringBuffer();
			// Each tag becomes "#name " (tags "a" and "b" give "#a #b "), and an empty tag list
			// hides the view.
			if(shareItem.tags != null){
				for (ShareItem.Tag tag : shareItem.tags) {
					tagsBuffer.append("#").append(tag.tag_name).append(" ");
				}
				if(tagsBuffer.length() ==0){
					holder.tags.setVisibility(View.GONE);
				}else{
					holder.tags.setVisibility(View.VISIBLE);
					holder.tags.setText(tagsBuffer.toString());
				}
			}
			
			holder.content.setText(shareItem.content);
			// Posted so it runs after layout; getLineCount depends on the laid-out text.
			holder.content.post(new Runnable() {
				
				@Override
				public void run() {
					// Collapsed items with more than 3 lines are cut to 3 lines with the showall
					// toggle; expanded items keep all lines with the showpart toggle; text of 3
					// lines or fewer hides the toggle.
					if(!shareItem.isContentOpen){
						if(holder.content.getLineCount() > 3){
							holder.showContent.setVisibility(View.VISIBLE);
							holder.showContent.setBackgroundResource(R.drawable.showall);
							
							holder.content.setLines(3);
						}else{
							holder.showContent.setVisibility(View.GONE);
						}
					}else{
						if(holder.content.getLineCount() > 3){
							holder.showContent.setVisibility(View.VISIBLE);
							holder.showContent.setBackgroundResource(R.drawable.showpart);
							
							holder.content.setMaxLines(holder.content.getLineCount());
						}else{
							holder.showContent.setVisibility(View.GONE);
						}
					}
				}
			});
			
			holder.shareFavoriteText.setText(shareItem.favorite);
			holder.shareRemarkText.setText(shareItem.remark);
			
			// The favorited, remarked and collected flags are strings parsed by Util.parseInt, and
			// only the value 1 picks the active icon.
			holder.shareFavoriteImg.setBackgroundResource(Util.parseInt(shareItem.favorited) ==1 ? R.drawable.share_favorited : R.drawable.share_favorite);
			holder.shareRemarkImg.setBackgroundResource(Util.parseInt(shareItem.remarked) ==1 ? R.drawable.share_remarked : R.drawable.share_remark);
			holder.shareCollectImg.setBackgroundResource(Util.parseInt(shareItem.collected) ==1 ? R.drawable.share_collected : R.drawable.share_collect);
			
			// An is_on_sale of 0 shows the sold-out label, whatever jump_type holds.
			if(shareItem.is_on_sale ==0){//如果已经下架
				holder.shareJumpBtn.setVisibility(View.VISIBLE);
				holder.shareJumpShopbag.setVisibility(View.GONE);
				holder.shareJumpText.setText(mContext.getString(R.string.soldout));
			}else{
				int jumpType = Util.parseInt(shareItem.jump_type);
				// The button starts hidden, so a jump type outside 1 to 6 shows no button.
				holder.shareJumpBtn.setVisibility(View.GONE);
				
				switch(jumpType){
				// Goods id "0" keeps the button hidden; goods id "123" shows the bag icon and the
				// price text.
				case 1://商品id为0时不显示，否则显示价格
					if(Util.parseInt(shareItem.share_goods_id) == 0){
						 holder.shareJumpBtn.setVisibility(View.GONE);
					}else{
						holder.shareJumpBtn.setVisibility(View.VISIBLE);
						holder.shareJumpShopbag.setVisibility(View.VISIBLE);
						holder.shareJumpShopbag.setImageResource(R.drawable.share_shopbag);
						holder.shareJumpText.setText(shareItem.share_goods_price);
					}
					break;
				case 2://价格大于0时显示价格，否则显示去购买
					holder.shareJumpBtn.setVisibility(View.VISIBLE);
					holder.shareJumpShopbag.setVisibility(View.GONE);
					holder.shareJumpShopbag.setImageResource(R.drawable.link_icon_white);
					
					// A price of "19.9" is shown as is; "0" shows the go-to-buy text instead.
					if(Util.parseDouble(shareItem.share_goods_price) > 0){
						holder.shareJumpText.setText(shareItem.share_goods_price);
					}else{
						holder.shareJumpText.setText(mContext.getString(R.string.gotobuy));
					}
					break;
				case 3://商品id大于0时显示查看类似商品
					// Needs a positive goods id; otherwise the button stays hidden.
					if(Util.parseInt(shareItem.share_goods_id) > 0){
						holder.shareJumpBtn.setVisibility(View.VISIBLE);
						holder.shareJumpShopbag.setVisibility(View.VISIBLE);
						holder.shareJumpShopbag.setImageResource(R.drawable.share_shopbag);
						holder.shareJumpText.setText(mContext.getString(R.string.similar_products));
					}
					break;
				case 4://分类大于0时显示
					// Needs a positive category id.
					if(Util.parseInt(shareItem.share_cat_id) > 0){
						holder.shareJumpBtn.setVisibility(View.VISIBLE);
						holder.shareJumpShopbag.setVisibility(View.GONE);
						holder.shareJumpText.setText(mContext.getString(R.string.similar_products));
					}
					break;
				case 5://有跳转链接时显示
					// Needs a non-empty jump link.
					if(!TextUtils.isEmpty(shareItem.jump)){
						holder.shareJumpBtn.setVisibility(View.VISIBLE);
						holder.shareJumpShopbag.setVisibility(View.GONE);
						holder.shareJumpShopbag.setImageResource(R.drawable.link_icon_white);
						
						holder.shareJumpText.setText(mContext.getString(R.string.similar_products));
					}
					break;
				// Shows the sold-out label even when is_on_sale is not 0.
				case 6://下架
					holder.shareJumpBtn.setVisibility(View.VISIBLE);
					holder.shareJumpShopbag.setVisibility(View.GONE);
					holder.shareJumpText.setText(mContext.getString(R.string.soldout));
					break;
				}
			}
			
			//设置评论
			holder.shareRemarkContentTitle.setText(mContext.getString(R.string.share_remark_title, shareItem.remark));
			// The panel's visibility comes from the item flag, so it is restored correctly on a
			// recycled row.
			holder.shareRemarkContent.setVisibility(shareItem.isRemarkOpen ? View.VISIBLE : View.GONE);
			// Comment rows from an earlier binding are cleared before any are rebuilt.
			holder.shareRemarkList.removeAllViews();
			
			// One listener serves the send button and every comment row; a comment row is
			// identified by its view id, which holds its list index.
			View.OnClickListener remarkItemClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.share_remark_send){
						// The trimmed input is stored on the item, and the listener is called only
						// when it is non-empty, so the caller reads the text from tempRemark.
						shareItem.tempRemark = holder.shareRemarkEditText.getText().toString().trim();
						if(!TextUtils.isEmpty(shareItem.tempRemark)){
							if(onItemClickListener != null){
								onItemClickListener.onItemClick(position, R.id.share_remark_send);
							}
						}
					}else{
						// The id set at inflation is the index here: tapping the third comment
						// gives id 2 and shareRemarkList.get(2).
						ShareRemarkBean shareRemarkBean = shareItem.shareRemarkList.get(v.getId());
						// Pre-fills a reply prefix with the commenter's name, falling back to
						// user_name, then puts the cursor at the end, shows the keyboard and
						// focuses the field.
						holder.shareRemarkEditText.setText(String.format("回复 %s：", TextUtils.isEmpty(shareRemarkBean.nick_name)
								 ? shareRemarkBean.user_name : shareRemarkBean.nick_name));
						
						holder.shareRemarkEditText.setSelection(holder.shareRemarkEditText.getText().length());
						new AbAppUtil().showSoftInput(mContext);
						
						holder.shareRemarkEditText.requestFocus();
					}
				}
			};
			holder.shareRemarkSendBtn.setOnClickListener(remarkItemClick); // 评论
			
			// Comment rows are built only while the panel is open and the list is not null.
			if(shareItem.isRemarkOpen && shareItem.shareRemarkList != null){
				View item;
				int size = shareItem.shareRemarkList.size();
				for (int i = 0; i < size; i++) {
					ShareRemarkBean shareRemarkBean = shareItem.shareRemarkList.get(i);
					item = inflater.inflate(R.layout.listitem_share_remark, null);
					// The row's id is set to its index so the click listener can find the comment
					// again.
					item.setId(i);
					imageLoader.displayImage(shareRemarkBean.avatar, (ImageView) item.findViewById(R.id.share_remark_avatar), roundAvatarOptions);
					((TextView) item.findViewById(R.id.share_remark_name)).setText(shareRemarkBean.user_name);
					((TextView) item.findViewById(R.id.share_remark_addtime)).setText(shareRemarkBean.add_time);
					((TextView) item.findViewById(R.id.share_remark_message)).setText(shareRemarkBean.content);
					item.setOnClickListener(remarkItemClick); // 回复
					
					holder.shareRemarkList.addView(item);
				}
			}
			
			
			//按钮点击
			View.OnClickListener onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The caller tells buttons apart by the view id it receives.
					if(onItemClickListener != null){
						onItemClickListener.onItemClick(position, v.getId());
					}
				}
			}; 
			
			// The follow button is hidden on the current user's own posts; TextUtils.equals also
			// treats two nulls as equal.
			if(TextUtils.equals(shareItem.user_id, MyApplication.getCurrentUserId())){
				holder.userAttention.setVisibility(View.GONE);
			}else{
				// followed equal to 1 shows the unfollow text; any other value shows the follow
				// text.
				if(shareItem.followed == 1){
					holder.userAttention.setText("取消关注"); // 关注
				}else{
					holder.userAttention.setText("+关注");
				}
				holder.userAttention.setVisibility(View.VISIBLE); // 关注
				holder.userAttention.setOnClickListener(onClickListener);
			}
			
			
			holder.shareCollectBtn.setOnClickListener(onClickListener); // 收藏
			holder.shareFavoriteBtn.setOnClickListener(onClickListener); // 赞
			
			holder.shareRemarkBtn.setOnClickListener(onClickListener); // 评论
			holder.showContent.setOnClickListener(onClickListener); // 显示全部内容
			holder.shareJumpBtn.setOnClickListener(onClickListener); // 点击进入购买
			
			holder.shareRemarkCloseBtn.setOnClickListener(onClickListener); // 关闭评论界面
			holder.userName.setOnClickListener(onClickListener); // 用户名
			holder.userAvatar.setOnClickListener(onClickListener); // 用户头像
			
			holder.shareShareBtn.setOnClickListener(onClickListener); // 分享
			holder.content.setOnClickListener(onClickListener); // 显示全部内容
			
			// Detail mode hides the share and close-comment buttons.
			holder.shareShareBtn.setVisibility(isDetail ? View.GONE : View.VISIBLE);
			holder.shareRemarkCloseBtn.setVisibility(isDetail ? View.GONE : View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Fills only the dot at selectItems and empties the rest; an index outside the list leaves
	 * every dot empty.
	 */
	private void setImageBackground(final ArrayList<ImageView> pointList, int selectItems) {
		for (int i = 0; i < pointList.size(); i++) {
			if (i == selectItems) {
				pointList.get(i).setBackgroundResource(R.drawable.page_indicator_focused);//如果当前页面被选中，给定实心圆点；
			} else {
				pointList.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		MyViewPager viewPager;
		View viewpager_layout;
		LinearLayout point_layout;
		
		View middleLineName;
		TextView nickName;
		TextView shareGoodName;
		TextView tags;
		TextView content;
		View shareFavoriteBtn;
		View shareFavoriteImg;
		TextView shareFavoriteText;
		View shareRemarkBtn;
		View shareRemarkImg;
		TextView shareRemarkText;
		View shareCollectBtn;
		View shareCollectImg;
		View showContent;
		
		View shareJumpBtn;
		ImageView shareJumpShopbag;
		TextView shareJumpText;
		
		View shareRemarkContent;
		LinearLayout shareRemarkList;
		View shareRemarkCloseBtn;
		TextView shareRemarkContentTitle;
		EditText shareRemarkEditText;
		Button shareRemarkSendBtn;
		
		ImageView userAvatar;
		Button userAttention;
		TextView userName;
		View shareShareBtn;
	}

	/**
	 * Pages through an item's image URLs, one centre-cropped ImageView per page.
	 */
	static class MyAdapter extends PagerAdapter {

	    //图片
	    private DisplayImageOptions options;
	    private ImageLoader imageLoader;
	    private ArrayList<String> images;

	    //用于设置每个View(选中图片)的大小
	    private ViewPager.LayoutParams layoutParams;
	    private Context context;

	    /**
	     * All pages share one layout params object sized screen width by screen width, matching
	     * the square container.
	     */
	    public MyAdapter(Context context,  ImageLoader imageLoader, DisplayImageOptions options, ArrayList<String> images) {
	        this.context = context;
	        this.options = options;
	        this.imageLoader = imageLoader;
	        this.layoutParams = new ViewPager.LayoutParams();  //实例化布局参数
	        this.layoutParams.height = MyApplication.screenWidth;
	        this.layoutParams.width = MyApplication.screenWidth;
	        this.images = images;
	    }

	    @Override
	    public int getCount() {
	        return images.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Each page object is its own view, so identity comparison is enough.
	        return view == object;
	    }


	    /**
	     * Removes the page's view from the pager when it leaves the kept range.
	     */
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	        if(images.size() > 3){
	        	int index = position % images.size();
	        }
	    }

	    @Override
	    public Object instantiateItem(final View container, int position) {
	        final int index = position % images.size();
	        ImageView imageView = null;

	        try {
	            if(imageView == null){
	                imageView = new ImageView(context);
	                imageView.setLayoutParams(layoutParams);
	                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            }
	            // Starts an asynchronous load of the URL at this position and inserts the view as
	            // the pager's first child; an exception is ignored and the view is still returned.
	            imageLoader.displayImage(images.get(position), imageView, options); //加载图片
	            ((ViewPager) container).addView(imageView, 0);
	        } catch (Exception e) {
	        }

	        return imageView;
	    }
	    
	    @Override
	    public int getItemPosition(Object object) {
	    	// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
	    	// keeping old views.
	    	return POSITION_NONE;
	    } 
	}
}
