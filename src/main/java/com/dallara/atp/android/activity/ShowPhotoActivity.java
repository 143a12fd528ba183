/*
 * Full-screen photo viewer. It reads a list of photo addresses and a start index from the
 * launching intent and pages through them in a ViewPager. PhotoPagerAdapter builds each page
 * lazily and caches it in pageViews by list index, so a page can be reused together with its
 * holder. Still pictures load through the shared ImageLoader. Addresses ending in "gif" play in a
 * GifView from a file named after the address hash; if that file is missing, it is first
 * downloaded through DownloadTaskManager. Page changes update the "n/total" counter, and tapping a
 * page or the root view closes the activity.
 */
package com.dallara.atp.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.gif.GifView;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import com.dallara.atp.android.service.DownloadTask;
import com.dallara.atp.android.service.DownloadTaskManager;
import com.dallara.atp.android.util.Util;

public class ShowPhotoActivity extends BaseActivity {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/** 当前在第几个item个开始显示 */
	private int startPosition;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.index_text)
	TextView indexText;
	/** 将要缓存的view */
	private View[] pageViews;

	private int pageWidth;
	/**
	 * Read by scaleSize to turn a picture's width and height into its display height at full
	 * screen width.
	 */
	private int screenWidth;

	private DownloadTaskManager downloadManager;

	ArrayList<String> photoUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		ViewUtils.inject(this);

		// The "list" extra may be missing. A null list becomes empty, so pageViews gets length
		// zero and getCount returns 0.
		photoUrls = (ArrayList<String>) getIntent()
				.getSerializableExtra("list");
		screenWidth = MyApplication.getScreenWidth(this);
		if (photoUrls == null)
			photoUrls = new ArrayList<String>();
		startPosition = this.getIntent().getIntExtra("position", 0);
		// One slot per photo. A slot stays null until instantiateItem inflates that page.
		pageViews = new View[photoUrls.size()];
		pageWidth = MyApplication.getScreenWidth(this);
		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Setting the adapter first matters: ViewPager ignores setCurrentItem when it has no
		// adapter.
		viewPager.setCurrentItem(startPosition);

		downloadManager = DownloadTaskManager.getInstance();

		// RGB_565 stores two bytes per pixel instead of four, which halves the memory of each
		// decoded photo but drops alpha.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();// 构建完成
		// The counter appears only for two or more photos. startPosition is zero-based, so start
		// index 2 of 5 shows "3/5".
		if (photoUrls != null && photoUrls.size() > 1) {
			indexText.setVisibility(View.VISIBLE);
			indexText.setText(String.format("%s/%s", startPosition+1,
					photoUrls.size()));
		} else {
			indexText.setVisibility(View.GONE);
		}

		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	public class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Pages are removed and their slots cleared only when there are more than three
			// photos. With three or fewer, every inflated page stays in pageViews.
			if (pageViews.length > 3) {
				position = position % pageViews.length;
				((ViewPager) container).removeView(pageViews[position]);
				pageViews[position] = null;
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The modulo keeps the index inside pageViews; for any position below the count it
			// changes nothing.
			position = position % pageViews.length;
			try {
				View pageView = pageViews[position];
				PhotoViewHolder holder = null;
				// A new page is inflated, given a holder in its tag and stored in its slot. A
				// cached page reuses the holder from its tag.
				if (pageView == null) {
					pageView = getLayoutInflater().inflate(
							R.layout.listitem_album, null);
					holder = new PhotoViewHolder();
					holder.imageView = (ImageView) pageView
							.findViewById(R.id.model_album_item);
					holder.progressBar = pageView.findViewById(R.id.progressbar);
					holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.gifView = (GifView) pageView
							.findViewById(R.id.topic_detail_gif);
					pageViews[position] = pageView;
					pageView.setTag(holder);
				} else {
					holder = (PhotoViewHolder) pageView.getTag();
				}
				// Shown on every bind. It is hidden by ImageLoadListener, by GifDownloadCallback,
				// or by the cached-GIF branch below.
				holder.progressBar.setVisibility(View.VISIBLE);
				String url = photoUrls.get(position);
				int width = 0, height = 0;
				// 地址格式: url|||宽|||高
				if (url.contains("|||")) {
					String[] tmp = url.split("\\|\\|\\|");
					url = tmp[0];
					width = Util.parseInt(tmp[1]);
					height = Util.parseInt(tmp[2]);
				}
				if (!TextUtils.isEmpty(url)) {
					if (url.endsWith("gif")) {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								MyApplication.getScreenWidth(ShowPhotoActivity.this),
								scaleSize(width, height));
						params.gravity = Gravity.CENTER;
						System.gc();
						holder.imageView.setVisibility(View.GONE);
						holder.gifView.setVisibility(View.VISIBLE);
						holder.gifView.setLayoutParams(params);
						holder.gifView
								.setBackgroundResource(R.drawable.goodsdetail_image_bk);
						holder.gifView.setDisplaySize(
								MyApplication.getScreenWidth(ShowPhotoActivity.this),
								scaleSize(width, height));
						// The file name comes from url.hashCode() inside the picture source
						// directory, so the same address always maps to the same file.
						File file = new File(MyApplication.getPicSourcePath(), String
								.valueOf(url.hashCode()));
						holder.gifView.reset();
						if (file.exists()) {
							try {
								// If decoding throws, or memory runs out, the error is only
								// printed and the progress bar stays visible.
								holder.gifView.setGifImage(new FileInputStream(
										file));
								holder.gifView.startPlay(true, 1);
								holder.progressBar.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

						} else {
							// No cached file yet: a download is queued, and its callback plays the
							// file once it has been written.
							DownloadTask downloadTask = new DownloadTask(url,
									new GifDownloadCallback(this, holder, file));

							downloadManager.addDownloadTask(downloadTask);
						}
					} else {
						// For still pictures, the GifView is hidden and stopped. loadImage only
						// drives the progress-bar listener, while displayImage puts the same
						// address into imageView.
						holder.imageView.setVisibility(View.VISIBLE);
						holder.gifView.setVisibility(View.GONE);
						holder.gifView.stopPlay();
						imageLoader.loadImage(url, displayOptions,
								new ImageLoadListener(this, holder));
						imageLoader.displayImage(url,
								holder.imageView);
					}
				}
				((ViewPager) container).addView(pageView, 0);
				pageView.setOnClickListener(new PhotoClickListener(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cached view doubles as the page key, which isViewFromObject compares by
			// identity.
			return pageViews[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		class PhotoViewHolder {
			ImageView imageView;
			GifView gifView;
			View progressBar;
		}

	}

	@Override
	@OnClick(R.id.root)
	public void onClick(View v) {
		// R.id.root is bound through @OnClick. The base onClick still runs for every id.
		switch (v.getId()) {
		case R.id.root:
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Display height for a picture at full screen width, keeping its aspect ratio. On a 1080-pixel
	 * screen, a 300×150 picture gives 1080*150/300 = 540. Integer division truncates the result.
	 */
	private int scaleSize(int width, int height) {
		// without a known size (no suffix) the picture is shown square
		return width == 0 ? screenWidth : screenWidth * height / width;
	}

	private PhotoPagerAdapter pagerAdapter;

	private DisplayImageOptions displayOptions;

	/** Shows the position of the current photo. */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		PageChangeListener(ShowPhotoActivity activity) {
		}

		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so page 0 of 4 reads "1/4".
			indexText.setText(String.format("%s/%s", position + 1, photoUrls.size()));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** Plays a downloaded GIF once its file is written. */
	class GifDownloadCallback implements DownloadTask.OnFinishCallback {
		/**
		 * The holder and file are fixed when the download is queued.
		 */
		private final PhotoPagerAdapter.PhotoViewHolder holder;
		private final File file;

		GifDownloadCallback(PhotoPagerAdapter adapter, PhotoPagerAdapter.PhotoViewHolder holder, File file) {
			this.holder = holder;
			this.file = file;
		}

		@Override
		public void onFinish() {
			// The views are touched only from inside runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						holder.gifView.setGifImage(new FileInputStream(file));
						holder.gifView.startPlay(true, 1);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// The progress bar is hidden here even when decoding fails, unlike the
					// cached-file branch in instantiateItem.
					holder.progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/** Hides the page's progress bar when its photo has loaded or failed. */
	class ImageLoadListener extends SimpleImageLoadingListener {
		private final PhotoPagerAdapter.PhotoViewHolder holder;

		ImageLoadListener(PhotoPagerAdapter adapter, PhotoPagerAdapter.PhotoViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Both outcomes only hide the bar; the picture itself is set by displayImage.
			holder.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			holder.progressBar.setVisibility(View.GONE);
		}
	}

	/** Tapping a photo closes the viewer. */
	class PhotoClickListener implements View.OnClickListener {

		PhotoClickListener(PhotoPagerAdapter adapter) {
		}

		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
