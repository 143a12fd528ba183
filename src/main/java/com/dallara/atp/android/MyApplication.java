/*
 * Holds process-wide state for the app in static fields: the logged-in user, cart and bonus data,
 * screen size and the Application instance. onCreate sets up the shared ImageLoader, stores the
 * instance and starts the download thread. The static helpers that reach SharedPreferences or
 * cache directories go through that instance, so they work only after onCreate has run. The user
 * record is read lazily from the "global" preferences as JSON and cached in memory, and
 * setUserInfo writes it to both places.
 */
package com.dallara.atp.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dallara.atp.android.bean.BonusBean;
import com.dallara.atp.android.bean.CartInfo;
import com.dallara.atp.android.bean.UserInfoBean;
import com.dallara.atp.android.service.DownloadTaskManagerThread;
import com.dallara.atp.android.util.Util;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class MyApplication extends Application {

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;

	}

	private static String clientId;

	public static CartInfo cartInfo;
	public static String getClientId() {
		return clientId;
	}

	public static int screenWidth, screenHeight;
	public static boolean checkLogin() {
		return (getUserInfo() != null);

	}

	public static BonusBean bonus = null;

	/**
	 * Returns an empty string instead of failing when nobody is logged in: getUserInfo then
	 * returns null, and the field access throws into the catch.
	 */
	public static  String getCurrentUserId(){
		try {
			return MyApplication.getUserInfo().user_id;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Measures the width from the first Activity passed in and caches it. A call with a
	 * non-Activity context before that returns 0.
	 */
	public static int getScreenWidth(Context ctx) {
		if (screenWidth == 0 && ctx != null && ctx instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) ctx).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	private static UserInfoBean userInfoBean;

	/**
	 * Reloads from preferences whenever the cached record is absent or its user_id parses to 0. It
	 * also drops a loaded record whose user_id is 0, so callers see either a real user or null.
	 * Any exception along the way, such as having no stored record, also yields null.
	 */
	public static UserInfoBean getUserInfo() {
		try {
			if (MyApplication.userInfoBean == null
					|| Util.parseInt(MyApplication.userInfoBean.user_id) == 0) {

				SharedPreferences sp = MyApplication.instance
						.getSharedPreferences("global", Context.MODE_PRIVATE);

				String jsonString = sp.getString("userInfo", "");

				userInfoBean = new Gson().fromJson(jsonString,
						UserInfoBean.class);

				if (Util.parseInt(MyApplication.userInfoBean.user_id) == 0) {
					MyApplication.userInfoBean = null;

				}
			}
			return userInfoBean;
		} catch (Exception e) {
			return null;
		}
	}

	public static void setUserInfo(UserInfoBean userInfoBean) {
		try {
			SharedPreferences sp = MyApplication.instance
					.getSharedPreferences("global", Context.MODE_PRIVATE);
			// commit writes synchronously, so a getUserInfo reload right after sees the new JSON.
			// Failures are swallowed, and the in-memory copy is then left unchanged.
			sp.edit().putString("userInfo", new Gson().toJson(userInfoBean))
					.commit();
			MyApplication.userInfoBean = userInfoBean;
		} catch (Exception e) {

		}
	}

	public static final boolean needUmeng = true;

	

	/**
	 * Prefers the external cache directory and falls back to the internal cache when external
	 * storage is missing.
	 */
	public static String getPicSourcePath() {

		File externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
		if (externalCacheDir != null && externalCacheDir.exists())
			return externalCacheDir.getAbsolutePath();
		else
			return MyApplication.getInstance().getCacheDir().getAbsolutePath();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		instance = this;

		new Thread(new DownloadTaskManagerThread()).start();
	}

	/**
	 * LIFO order makes the newest image requests load first. The weak memory cache lets bitmaps be
	 * reclaimed under memory pressure.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static MyApplication instance;

	/**
	 * 根据 orientation 获取 gridItem 的宽和高
	 * 
	 * @param activity
	 * @param array
	 *            int[0] 存放 width<br>
	 *            int[1] 存放 height<br>
	 *            int[2] column_count
	 */
	public static void getGridItemWAndH(Activity activity, int[] array) {
		if (array == null) {
			array = new int[3];
		}
		int itemWidth = 0;
		int itemHeight = 0;
		int column_count = 2;
		Configuration cf = activity.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = cf.orientation; // 获取屏幕方向
		// Relies on screenWidth having been set earlier, as getScreenWidth does. Example: portrait
		// with width 1080 gives (1080 - 6) / 2 = 537 wide and 537 * 3 / 2 = 805 high in 2 columns.
		// Landscape with width 1920 gives 1914 / 3 = 638 by 957 in 3 columns. Any other
		// orientation leaves 0 by 0 with 2 columns.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "landscape");
			column_count = 3;
			itemWidth = (MyApplication.screenWidth - 6) / column_count;
			itemHeight = itemWidth * 3 / 2;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info", "portrait");
			column_count = 2;
			itemWidth = (MyApplication.screenWidth-6 ) / column_count;
			itemHeight = itemWidth * 3 / 2;
		}
		array[0] = itemWidth;
		array[1] = itemHeight;
		array[2] = column_count;
		Log.i("info", MyApplication.screenWidth + "  " + MyApplication.screenHeight);

	}

}
