/*
 * Shows one product's detail screen. onCreate reads the goods id from the intent and fetches three
 * things: detail, related goods and whether the user has collected the item. When detail arrives,
 * it builds a square image pager for the selected colour, fills the price and text views, and adds
 * colour swatches and size chips. Shared fields (goods, propertyIndex, propertyBean, spec,
 * mImageViews, pointList, needClear) tie the swatches, pager, dots and cart request together.
 * Add-to-cart, collect and share first send logged-out users to UnLoginActivity, and
 * onActivityResult replays the action by request code.
 */
package com.dallara.atp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.bean.CategoryGoodsBean;
import com.dallara.atp.android.bean.GoodsDetailBean;
import com.dallara.atp.android.bean.GoodsPropertyBean;
import com.dallara.atp.android.bean.RelatedGoodsBean;
import com.dallara.atp.android.bean.RelatedGoodsListAdapter;
import com.dallara.atp.android.bean.ResponseBean;
import com.dallara.atp.android.util.ProgressDialogUtils;
import com.dallara.atp.android.util.ResultUtil;
import com.dallara.atp.android.util.Util;
import com.dallara.atp.android.view.CustomScrollView;
import com.dallara.atp.android.view.MyGridView;
import com.dallara.atp.android.view.MyViewGroup;
import com.dallara.atp.android.view.ScrollViewListener;
import com.dallara.fulicenter.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
public class GoodsDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Created in initViewPager once detail has loaded; swatch clicks call notifyDataSetChanged on
	 * it, so initViewPager must run before any swatch can be tapped.
	 */
	private MyAdapter mAdapter;
	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	private ViewPager mPager;
	/**
	 * One cached page view per album image of the current colour; initPoint reallocates it with
	 * every slot empty, and the adapter fills slots lazily.
	 */
	private ImageView[] mImageViews;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LinearLayout pointLayout;
	/**
	 * Indicator dots, one per album image of the current colour, rebuilt by initPoint and
	 * highlighted by setImageBackground.
	 */
	private ArrayList<ImageView> pointList = new ArrayList<ImageView>();

	@ViewInject(R.id.middle_title)
	private TextView middleTitleView;

	private TextView goodsNameView;
	private TextView briefView;
	@ViewInject(R.id.model_description_label)
	private TextView modelDescLabelView;
	@ViewInject(R.id.goods_description_label)
	private TextView goodsDescLabelView;
	@ViewInject(R.id.goods_detail_model_desc)
	private TextView modelDescView;
	private TextView descView;
	private TextView promotePriceView;
	private TextView shopPriceView;
	/**
	 * Assigned only when the detail response carries info; almost every handler below reads it.
	 */
	private GoodsDetailBean goods;
	/** 英文名称 **/
	private TextView englishNameView;
	/** 货币价格 **/
	private TextView currencyPriceView;
	private TextView rankPriceView;

	@ViewInject(R.id.right_title)
	private TextView cartCount;
	@ViewInject(R.id.goods_title)
	private ImageView titleBarView;
	@ViewInject(R.id.goods_detail_content)
	private CustomScrollView contentView;
	@ViewInject(R.id.goods_detail_bottom)
	private View bottomView;

	private View mProgressbar;

	/**
	 * Screen width, used as both width and height so the pager and its pages are square.
	 */
	private int viewPagerWidth;

	@ViewInject(R.id.goods_detail_remark_img)
	private View remarkImgView;

	@ViewInject(R.id.goods_detail_remark_text)
	private TextView remarkTextView;

	@ViewInject(R.id.goods_detail_favorite_img)
	private View favoriteImgView;

	@ViewInject(R.id.goods_detail_favorite_text)
	private TextView favoriteTextView;

	@ViewInject(R.id.goods_detail_share_img)
	private View shareImgView;

	@ViewInject(R.id.goods_detail_share_text)
	private TextView shareTextView;

	@ViewInject(R.id.weblink)
	private Button weblinkBtn;

	@ViewInject(R.id.edit_layout)
	private LinearLayout editLayoutView;

	@ViewInject(R.id.goods_edit_avatar)
	private ImageView editAvatarView;

	@ViewInject(R.id.goods_edit_name)
	private TextView editNameView;

	@ViewInject(R.id.relatedGridView)
	private MyGridView relatedGridView;

	private RelatedGoodsListAdapter relatedListAdapter;

	@ViewInject(R.id.goods_detail_add_to_cart)
	private Button goods_detail_add_to_cart;

	@ViewInject(R.id.property_main_layout)
	private LinearLayout property_main_layout;

	private View size_main_layout;

	/**
	 * Set by initPoint to goods.properties at propertyIndex; supplies the album images for the
	 * pager and the colorid and first image for addToCart.
	 */
	private GoodsPropertyBean propertyBean;// 当前选中的属性
	/**
	 * Set when another colour is picked so the next instantiateItem first clears the old colour's
	 * pages from the pager.
	 */
	private boolean needClear;
	/**
	 * Index into goods.properties of the selected colour; starts at 0, so the first colour is
	 * selected on load.
	 */
	private int propertyIndex;
	/**
	 * Text of the tapped size chip; initSize resets it to empty, and addToCart refuses an empty
	 * value while any chips exist.
	 */
	private String spec = "";
	private int albumsSize;

	private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ViewUtils.inject must run before anything touches the annotated views. findView must run
		// before loadDetailInfo, because the response callbacks write into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		ViewUtils.inject(this);
		initMiddleTitle("商品详情");
		mProgressbar = ProgressDialogUtils.createActivityIndicator(this);

		// The intent must carry a "goods" extra; only its goods_id is used, and a missing extra
		// makes the goods_id reads below throw.
		CategoryGoodsBean goodsBean = (CategoryGoodsBean) getIntent().getSerializableExtra("goods");

		// Options for product images: placeholders while loading, for empty URIs and on failure;
		// caching in memory and on disk; RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.shape_white_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Avatar options use the same default avatar for the loading, empty and failed states.
		avatarOptions = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_avatar)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_avatar)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		findView();
		// Both requests are asynchronous and independent, so the collected state may arrive before
		// or after the detail.
		loadDetailInfo(goodsBean.goods_id);

		// 判断商品是否已经收藏
		isGoodsCollected(goodsBean.goods_id);

		// WeChat API handle that shareToWeixin and sendWxShare use to check the client and send
		// the share request.
		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

		// 设置滚动监听
		try {
			// The title bar starts fully transparent and fades in as the content scrolls.
			titleBarView.setImageAlpha(0);
			middleTitleView.setAlpha(0.0f);

			contentView.setScrollViewListener(new ScrollViewListener() {
				@Override
				public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
					// Below the title bar height, alpha is proportional to scroll. For a 100 px
					// bar at y = 40, image alpha is 40*255/100 = 102 and text alpha is 0.4. Past
					// the bar, both are opaque.
					if (y > titleBarView.getHeight()) {
						titleBarView.setImageAlpha(255);
						middleTitleView.setAlpha(1.0f);
					} else {
						titleBarView.setImageAlpha(y * 255 / titleBarView.getHeight());
						middleTitleView.setAlpha((float) y / titleBarView.getHeight());
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		int screenWidth = MyApplication.getScreenWidth(this);
		// Each related item is a third of the screen width left after subtracting 40 dp in pixels.
		// For example, with a 1080 px screen and 40 dp = 120 px, each item is (1080-120)/3 = 320
		// px.
		relatedListAdapter = new RelatedGoodsListAdapter(this, (screenWidth - Util.dip2px(getApplicationContext(), 40)) / 3);
		relatedGridView.setAdapter(relatedListAdapter);
		relatedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens a new instance of this screen for the tapped related item. The extra only
				// needs goods_id because onCreate reads nothing else. Any exception is swallowed.
				try {
					RelatedGoodsBean bean = relatedListAdapter.getList().get(position);
					Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
					CategoryGoodsBean categoryGoodsBean = new CategoryGoodsBean();
					categoryGoodsBean.goods_id = bean.goods_id;
					intent.putExtra("goods", categoryGoodsBean);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		// Weibo API used by the share dialog to check the client is installed and supports SDK
		// sharing.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the cart or login screens shows the current
		// count.
		setCartCount();
		super.onResume();
	}

	private void findView() {
		englishNameView = (TextView) findViewById(R.id.goods_detail_english_name);
		goodsNameView = (TextView) findViewById(R.id.goods_detail_goods_name);
		promotePriceView = (TextView) findViewById(R.id.goods_detail_promote_price);
		shopPriceView = (TextView) findViewById(R.id.goods_detail_shop_price);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		pointLayout = (LinearLayout) findViewById(R.id.point_layout);
		sizeLayout = (MyViewGroup) findViewById(R.id.size_layout);
		size_main_layout = findViewById(R.id.size_main_layout);
		propertyLayout = (MyViewGroup) findViewById(R.id.property_layout);
		descView = (TextView) findViewById(R.id.goods_detail_desc);
		briefView = (TextView) findViewById(R.id.goods_detail_brief);
	}

	/**
	 * initPoint must precede setAdapter, because setAdapter asks the adapter for its count, which
	 * reads mImageViews.length.
	 */
	private void initViewPager() {
		viewPagerWidth = MyApplication.screenWidth;
		mPager.getLayoutParams().width = viewPagerWidth;
		mPager.getLayoutParams().height = viewPagerWidth;
		mAdapter = new MyAdapter();
		initPoint();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
	}

	private void initPoint() {
		// goods.properties must have an entry at propertyIndex, otherwise get throws; on first
		// load that exception is caught by the loadDetailInfo callback.
		propertyBean = goods.properties.get(propertyIndex);
		pointList.clear();
		albumsSize = propertyBean.albums.size();
		mImageViews = new ImageView[albumsSize];
		// Each dot is an 8 dp square with 5 px margins on both sides.
		int pointWidth = (int) AbViewUtil.dip2px(getApplicationContext(), 8);
		pointLayout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		for (int i = 0; i < albumsSize; i++) {
			ImageView imageView = new ImageView(this);
			// pointList is empty only on the first pass, so only the first dot starts focused,
			// matching the pager reset to item 0.
			if (pointList.size() == 0) {
				imageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			pointList.add(imageView);
			pointLayout.addView(imageView, layoutParams);
		}
	}

	private void initData() {
		englishNameView.setText(goods.goods_english_name);
		goodsNameView.setText(goods.goods_name);

		// On promotion, the big price shows rank_price. The second line reads original price and
		// saving, with only the original price struck through.
		if (goods.is_promote == 1) {
			promotePriceView.setText(goods.rank_price);
			Spannable spanStrikethrough = new SpannableString(String.format("商品原价：%s，已为您节省%s", goods.currency_price, goods.saving));
			StrikethroughSpan stSpan = new StrikethroughSpan();
			// The span starts at 5, the length of the "商品原价：" prefix, and covers the price text.
			// For a price "¥120", characters 5 to 9 are struck.
			spanStrikethrough.setSpan(stSpan, 5, goods.currency_price.length() + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			shopPriceView.setText(spanStrikethrough);
			shopPriceView.setVisibility(View.VISIBLE);
		} else {
			shopPriceView.setVisibility(View.GONE);
			promotePriceView.setText(goods.currency_price);
		}
		briefView.setText(goods.goods_brief);
		descView.setText(goods.goods_information);
		// The web link button shows only when weblink is set. The cart count view is made visible
		// when both fields are empty or when service_price is set; otherwise it keeps its current
		// visibility.
		if (TextUtils.isEmpty(goods.weblink) && TextUtils.isEmpty(goods.service_price)) {
			weblinkBtn.setVisibility(View.GONE);
			cartCount.setVisibility(View.VISIBLE);
		} else {
			if (!TextUtils.isEmpty(goods.weblink)) {
				weblinkBtn.setVisibility(View.VISIBLE);
			} else {
				weblinkBtn.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(goods.service_price)) {
				cartCount.setVisibility(View.VISIBLE);
			}
		}

		descView.setVisibility(View.VISIBLE);
		// The model and goods description blocks are shown only when they have text; otherwise
		// they keep their layout visibility.
		if (!TextUtils.isEmpty(goods.model_description)) {
			modelDescLabelView.setVisibility(View.VISIBLE);
			modelDescView.setVisibility(View.VISIBLE);
			modelDescView.setText(goods.model_description);
		}

		if (!TextUtils.isEmpty(goods.goods_information)) {
			goodsDescLabelView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.VISIBLE);
			descView.setText(goods.goods_information);
		}

		// The favourite icon here comes from goods.supported. setCollectBtnStatus sets it again
		// and also stores the tag that doCollect reads.
		favoriteImgView.setBackgroundResource((goods.supported == 1 ? R.drawable.topic_favorited : R.drawable.topic_favorite));
		remarkTextView.setText(String.valueOf(goods.comment_count));
		remarkImgView.setBackgroundResource(goods.commented > 0 ? R.drawable.topic_remarked : R.drawable.topic_remark);
		favoriteTextView.setText(String.valueOf(goods.support_count));
		shareTextView.setText(String.valueOf(goods.share_count));
		// shared is parsed through Util.parseInt, while commented is compared as a number
		// directly.
		shareImgView.setBackgroundResource(Util.parseInt(goods.shared) > 0 ? R.drawable.topic_shared : R.drawable.topic_share);
		imageLoader.displayImage(goods.edit_avatar, editAvatarView, avatarOptions);
		editNameView.setText(goods.edit_name);

		// After layout, the editor block is sized to the brief text height plus 40 dp, and the
		// content is scrolled to the top. The listener is never removed, so this reruns on each
		// global layout.
		ViewTreeObserver vto = briefView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				editLayoutView.getLayoutParams().height = briefView.getHeight() + Util.dip2px(getApplicationContext(), 40);
				editLayoutView.postInvalidate();
				contentView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Holds one swatch per property, added in the order of goods.properties, so child i matches
	 * property i.
	 */
	private MyViewGroup propertyLayout;
	/**
	 * Holds the size chips of the selected colour; initSize rebuilds it on every colour change.
	 */
	private MyViewGroup sizeLayout;

	/**
	 * A colorcode is parsed as a colour if present; otherwise colorimg is loaded. An unparsable
	 * code makes Color.parseColor throw, which ends the loadDetailInfo callback before the content
	 * is shown.
	 */
	private void initProperty() {
		for (int i = 0; i < goods.properties.size(); i++) {
			final GoodsPropertyBean propertyBean = goods.properties.get(i);
			View layout = getLayoutInflater().inflate(R.layout.property_btn, null);
			final ImageView imageView = (ImageView) layout.findViewById(R.id.property_icon);
			propertyLayout.addView(layout);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (TextUtils.isEmpty(propertyBean.colorcode)) {
				imageLoader.displayImage(propertyBean.colorimg, imageView, options);
			} else {
				imageView.setImageDrawable(new ColorDrawable(Color.parseColor(propertyBean.colorcode)));
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters here. initPoint switches propertyBean and reallocates the page
					// slots before the adapter is notified. needClear drops the old pages.
					// setCurrentItem(0) matches the first dot being focused. initSize clears any
					// chosen size.
					propertyIndex = goods.properties.indexOf(propertyBean);
					initPoint();
					changePropertyBG();
					needClear = true;
					mAdapter.notifyDataSetChanged();
					mPager.setCurrentItem(0);
					initSize(propertyBean.colorspec);
				}
			});

			// The initially selected colour gets the frame and builds its sizes.
			if (propertyIndex == i) {
				initSize(propertyBean.colorspec);
				imageView.setBackgroundResource(R.drawable.selectflagframe);
			}

			// Posted so it runs after layout, when MyViewGroup's mHeight is measured. Each loop
			// pass posts one, and all set the same value.
			propertyLayout.post(new Runnable() {
				@Override
				public void run() {
					property_main_layout.setMinimumHeight(propertyLayout.mHeight);
				}
			});
		}
	}

	/**
	 * colorSpec is comma separated: "S,M,L" gives three chips. String.split drops trailing empty
	 * strings, so "," yields zero entries and the section stays hidden.
	 */
	private void initSize(final String colorSpec) {
		try {
			size_main_layout.setVisibility(View.GONE);
			sizeLayout.removeAllViews();
			spec = "";
			if (!TextUtils.isEmpty(colorSpec)) {
				final String[] specs = colorSpec.split(",");
				if (specs.length > 0) {
					size_main_layout.setVisibility(View.VISIBLE);
					for (final String str : specs) {
						final TextView textView = (TextView) getLayoutInflater().inflate(R.layout.size_item, null);
						textView.setText(str);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Resets every chip to the outlined style, then fills the tapped
								// one and records its text in spec.
								for (int i = 0; i < sizeLayout.getChildCount(); i++) {
									TextView childView = (TextView) sizeLayout.getChildAt(i);
									childView.setBackgroundResource(R.drawable.shape_box_black);
									childView.setTextColor(Color.BLACK);
								}
								textView.setBackgroundColor(Color.BLACK);
								textView.setTextColor(Color.WHITE);
								spec = str;
							}
						});
						sizeLayout.addView(textView);
					}
					// Posted so the minimum height uses sizeLayout's height after the chips are
					// laid out.
					size_main_layout.post(new Runnable() {

						@Override
						public void run() {
							size_main_layout.setMinimumHeight(sizeLayout.mHeight);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relies on swatch child i matching goods.properties index i, as built by initProperty.
	 */
	private void changePropertyBG() {
		int size = propertyLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			View childView = propertyLayout.getChildAt(i).findViewById(R.id.property_icon);
			if (propertyIndex == i) {
				childView.setBackgroundResource(R.drawable.selectflagframe);
			} else {
				childView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Only a "success" result updates the button, using info.collected. On a parse failure the tag
	 * stays unset, and doCollect treats that as not collected.
	 */
	private void isGoodsCollected(final String goodsId) {
		mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/user.php?api_version=1.0&act=is_goods_collected&goods_id=%s&user_id=%s&debug=true",
				goodsId, MyApplication.getCurrentUserId()), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (TextUtils.equals(jsonObject.getString("result"), "success")) {
						int flag = jsonObject.getJSONObject("info").getInt("collected");
						setCollectBtnStatus(flag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}
		});
	}

	/**
	 * The spinner shows and the content hides until detail arrives; the related goods request runs
	 * independently.
	 */
	private void loadDetailInfo(String goods_id) {
		mProgressbar.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/goods.php?act=goods_detail&debug=true&api_version=1.0&goods_id=%s",
				goods_id), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					// initViewPager comes before initProperty, because swatch clicks use mAdapter,
					// and initPoint inside it sets propertyBean.
					if (ResultUtil.isSuccess(content)) {
						ResponseBean.GoodsDetailResponse response = new Gson().fromJson(content, ResponseBean.GoodsDetailResponse.class);
						if (response.info != null) {
							goods = response.info;
						}
						initViewPager();
						initData();
						initProperty();
						contentView.setVisibility(View.VISIBLE);
						bottomView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// The spinner is hidden whatever the outcome; if detail failed, the content and
				// bottom bar stay hidden.
				mProgressbar.setVisibility(View.GONE);
				super.onFinish();
			}
		});

		mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/goods.php?act=related_goods&debug=true&api_version=1.0&goods_id=%s",
				goods_id), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					// No result check is made here; the list is replaced only when info is
					// present.
					ResponseBean.RelatedGoodsResponse response = new Gson().fromJson(content, ResponseBean.RelatedGoodsResponse.class);
					if (response.info != null) {
						relatedListAdapter.setList(response.info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Shows the number of lines in the global cartInfo, or 0 when there is none.
	 */
	private void setCartCount() {
		if (MyApplication.cartInfo != null) {
			cartCount.setText(String.valueOf(MyApplication.cartInfo.goods_list.size()));
		} else {
			cartCount.setText("0");
		}
	}

	/**
	 * Focuses the dot at selectItems and unfocuses all others.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < pointList.size(); i++) {
			if (i == selectItems) {
				pointList.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pointList.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * Fakes an endless carousel: positions run to Integer.MAX_VALUE and map onto the images by
	 * modulo.
	 */
	public class MyAdapter extends PagerAdapter {
		private ViewPager.LayoutParams layoutParams;

		public MyAdapter() {
			layoutParams = new ViewPager.LayoutParams();
			layoutParams.height = viewPagerWidth;
			layoutParams.width = viewPagerWidth;
		}

		@Override
		public int getCount() {
			// With one image, or none, the count is the real length, so there is no swiping; with
			// more, position 7 over 3 images shows image 1.
			return (mImageViews.length > 1) ? Integer.MAX_VALUE : mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Clears the previous colour's pages once, on the first page built after a colour
			// change.
			if (needClear) {
				((ViewPager) container).removeAllViews();
				needClear = false;
			}
			int index = position % mImageViews.length;
			try {
				ImageView imageView = mImageViews[index];
				// A cached view is reused unless it is already attached. With two images,
				// positions 0 and 2 map to slot 0 and can both be in the offscreen window, so a
				// new view is made and replaces the slot.
				if (imageView == null || imageView.getParent() != null) {
					imageView = new ImageView(GoodsDetailActivity.this);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImageViews[index] = imageView;
				}
				imageLoader.displayImage(propertyBean.albums.get(index).img_url, imageView, options);
				((ViewPager) container).addView(imageView, 0);
			} catch (Exception e) {

			}
			return mImageViews[index];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which the
			// colour switch needs.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// The guard avoids a modulo by zero. With 3 dots, page 7 focuses dot 1.
		if (pointList.size() > 0) {
			setImageBackground(pos % pointList.size());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 is login for add-to-cart, which refreshes the count and adds directly.
		// 1 is followed by collecting. 2 returns the new remark count. 3 is login for share, which
		// reopens the share dialog. Other codes, such as the Weibo screen's 1000, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				setCartCount();
				addToCart();
				break;
			case 1:
				doCollect();
				break;
			case 2:
				int count = data.getIntExtra("count", 0);
				remarkTextView.setText(String.valueOf(count));
				break;
			case 3:
				onClick(findViewById(R.id.goods_detail_share_layout));
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(value = { R.id.left_title, R.id.weblink, R.id.goods_feedback, R.id.goods_detail_remark_layout, R.id.goods_detail_add_to_cart,
			R.id.goods_detail_favorite_layout, R.id.goods_detail_share_layout, R.id.left_title_layout, R.id.right_title_layout })
	@Override
	public void onClick(View v) {
		// Cart, collect and share actions first check for a logged-in user; if there is none, they
		// open login with the request code that onActivityResult maps back to the action.
		switch (v.getId()) {
		case R.id.left_title:
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title_layout:
			startActivityForResult(new Intent(GoodsDetailActivity.this, ShopCartActivity.class), 1);
			break;
		case R.id.goods_detail_add_to_cart:
			if (MyApplication.getUserInfo() == null) {
				startActivityForResult(new Intent(GoodsDetailActivity.this, UnLoginActivity.class), 0);
			} else {
				// Logged-in users confirm the service notice before addToCart runs.
				Util.showBaseDialog(GoodsDetailActivity.this, "下单须知", getString(R.string.service_info), null, "确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addToCart();
							}
						}, "取消", null).show();

			}
			break;
		case R.id.weblink: {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "商店");
			intent.putExtra("url", goods.weblink);
			startActivity(intent);
		}
			break;
		case R.id.goods_feedback: {
			Intent intent = new Intent(this, AdviseActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.goods_detail_remark_layout:
			Intent intent = new Intent(this, GoodsRemarkActivity.class);
			intent.putExtra("goods_id", goods.goods_id);
			startActivityForResult(intent, 2);
			break;
		case R.id.goods_detail_favorite_layout:
			if (MyApplication.getUserInfo() == null) {
				startActivityForResult(new Intent(GoodsDetailActivity.this, UnLoginActivity.class), 1);
			} else {
				doCollect();
			}
			break;
		case R.id.goods_detail_share_layout:
			if (MyApplication.getUserInfo() == null) {
				startActivityForResult(new Intent(GoodsDetailActivity.this, UnLoginActivity.class), 3);
			} else {
				// The dialog is shown before its window content is set, because AlertDialog
				// installs its own layout when first shown.
				final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_share, null);
				final Dialog dialog = new AlertDialog.Builder(GoodsDetailActivity.this).create();
				dialog.show();
				dialog.getWindow().setContentView(layout);
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							switch (v.getId()) {
							case R.id.close:
								dialog.dismiss();
								break;
							case R.id.share_weixin:
								// Passes 0 for a chat share and 1 for a timeline share, matching
								// the WeChat SDK's session and timeline scene values.
								shareToWeixin(0);
								dialog.dismiss();
								break;
							case R.id.share_weixin_timeline:
								shareToWeixin(1);
								dialog.dismiss();
								break;
							case R.id.share_weibo:
								// The Weibo screen opens only if the client is installed and
								// supports the SDK; otherwise a toast explains why.
								if (!mWeiboShareAPI.isWeiboAppInstalled()) {
									Util.showToast("请安装微博客户端");
								} else if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
									Util.showToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
								} else {
									Intent intent = new Intent(GoodsDetailActivity.this, WeiboActivity.class);
									intent.putExtra("title", "优品汇");
									intent.putExtra("text", String.format("%s %s %s", goods.goods_english_name, goods.goods_name, goods.share_url));
									intent.putExtra("thumb", goods.goods_img);
									startActivityForResult(intent, 1000);
									dialog.dismiss();
								}

								break;
							case R.id.share_email:
								try {
									// A mailto intent with no address; if no mail app can handle
									// it, startActivity throws and a toast is shown.
									Uri uri = Uri.parse("mailto:");
									Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
									intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
									intent.putExtra(Intent.EXTRA_TEXT, goods.goods_desc);
									startActivity(intent);
								} catch (Exception e) {
									Util.showToast("无法打开邮箱！");
								}
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				layout.findViewById(R.id.share_weixin_timeline).setOnClickListener(onClickListener);
				layout.findViewById(R.id.share_weibo).setOnClickListener(onClickListener);
				layout.findViewById(R.id.share_weixin).setOnClickListener(onClickListener);
				layout.findViewById(R.id.close).setOnClickListener(onClickListener);
				layout.findViewById(R.id.share_email).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.share_email).setOnClickListener(onClickListener);
				dialog.show();
			}
			break;
		}
	}

	private void doCollect() {
		// A visible spinner means a request is running, so taps are ignored until it finishes.
		if (mProgressbar.getVisibility() == View.GONE) {
			int f = 0;
			if (favoriteImgView.getTag() != null) {
				f = (Integer) favoriteImgView.getTag();
			}
			final int flag = f;
			// Tag 0 or unset means not collected, so it adds (the id parameter); 1 deletes (the
			// goods_id parameter).
			String url = (flag == 0
					? "http://api.shop.example/ClientApi/user.php?api_version=1.0&act=add_collection&id=%s&user_id=%s&debug=true"
					: "http://api.shop.example/ClientApi/user.php?api_version=1.0&act=delete_one_collection&goods_id=%s&user_id=%s&debug=true");
			url = String.format(url, goods.goods_id, MyApplication.getCurrentUserId());
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					if (ResultUtil.isSuccess(content)) {
						// On success the tag and icon flip, and the local support_count moves by
						// one to match.
						setCollectBtnStatus(flag == 0 ? 1 : 0);
						if (flag == 0) {
							goods.support_count = goods.support_count + 1;
						} else {
							goods.support_count = goods.support_count - 1;
						}
						favoriteTextView.setText(String.valueOf(goods.support_count));
					}
					super.onSuccess(statusCode, content);
				}

				@Override
				public void onStart() {
					mProgressbar.setVisibility(View.VISIBLE);
					super.onStart();
				}

				@Override
				public void onFinish() {
					mProgressbar.setVisibility(View.GONE);
					super.onFinish();
				}
			});
		}
	}

	private void setCollectBtnStatus(int flag) {
		favoriteImgView.setBackgroundResource(flag == 1 ? R.drawable.topic_favorited : R.drawable.topic_favorite);
		favoriteImgView.setTag(flag);
	}

	@SuppressWarnings("unused")
	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		// Rotates about the bitmap centre; if the rotated copy runs out of memory, null is
		// returned.
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		Bitmap rotatedBm = null;
		try {
			rotatedBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		}
		return rotatedBm;

	}

	private void addToCart() {
		// A size must be chosen whenever the colour offers sizes; colours with no sizes send an
		// empty spec.
		if (TextUtils.isEmpty(spec) && sizeLayout.getChildCount() > 0) {
			Util.showToast("请选择尺码");
			return;
		}
		mProgressbar.setVisibility(View.VISIBLE);
		// Needs a logged-in user and at least one album image for the current colour. It sends the
		// user, goods, colour id, size and first image.
		mAbHttpUtil.get(String.format("http://api.shop.example/ClientApi/cart.php?act=add&debug=true&api_version=1.0&user_id=%s&goods_id=%s&color_id=%s&color_spec=%s&image_url=%s",
				MyApplication.getUserInfo().user_id, goods.goods_id, propertyBean.colorid, spec,
				propertyBean.albums.get(0).img_url), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (TextUtils.equals(jsonObject.getString("result"), "success")) {
						// The badge then shows the server's info.total, while setCartCount shows
						// the cartInfo line count. Parse failures are swallowed silently.
						MyApplication.getUserInfo().cart_count = jsonObject.getJSONObject("info").getInt("total");
						cartCount.setText(String.valueOf(MyApplication.getUserInfo().cart_count));
						Util.showToast("加入购物袋成功");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				mProgressbar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}

	private String buildTransaction(final String type) {
		// Appends the current epoch milliseconds to type; for example, type "a" at 123 ms gives
		// "a123".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/** 分享到微信 **/
	private void sendWxShare(byte[] thumbBmp, int scene) {
		// The message links to goods.share_url, with the English and local names as its title and
		// thumbBmp as its thumbnail.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = goods.share_url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = String.format("%s %s", goods.goods_english_name, goods.goods_name);
		msg.description = goods.description;

		msg.thumbData = thumbBmp;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("imgtopicappdata");
		req.message = msg;
		// WXSceneTimeline 分享到朋友圈
		// WXSceneSession 分享给好友
		// WXSceneFavorite 收藏
		req.scene = scene;
		mWeixinAPI.sendReq(req);
	}

	public void shareToWeixin(final int scene) {
		try {
			if (mWeixinAPI.isWXAppInstalled()) {
				Bitmap bmp = null;
				// Looks for the thumbnail in the image loader's memory cache, matching by
				// substring because a cache key may hold more than the URL.
				for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
					if (key.contains(goods.goods_thumb)) {
						bmp = ImageLoader.getInstance().getMemoryCache().get(key);
						break;
					}
				}

				// Created on the calling UI thread, so sendWxShare runs there even when the
				// thumbnail comes from the download thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						byte[] thumpBmp = msg.getData().getByteArray("thumpBmp");
						sendWxShare(thumpBmp, scene);
						super.handleMessage(msg);
					}
				};

				if (bmp == null) {
					// 内存缓存中没有缩略图时，在后台线程下载
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Bitmap bitmap = BitmapFactory.decodeStream(new URL(goods.goods_thumb).openStream());
								// The thumbnail is scaled to a THUMB_SIZE square, and the
								// full-size download is recycled once scaled.
								Bitmap thumpBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
								bitmap.recycle();
								Message message = handler.obtainMessage();
								message.getData().putByteArray("thumpBmp", Util.bmpToByteArray(thumpBmp, true));
								message.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					byte[] bytes = Util
							.bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true), true);
					sendWxShare(bytes, scene);
				}
			} else {
				Util.showToast("请安装微信后再分享！");
			}
		} catch (Exception e) {
			// Any exception in the lookup, scaling or send shows a failure toast.
			Util.showToast("分享失败！");
			e.printStackTrace();
		}

	}

}
