/*
 * Shows the launch screen: it records the screen size in MyApplication, loads a launch image
 * chosen by screen width, and opens MainGroupActivity after two seconds. gotoMainActivity passes a
 * "type" extra and finishes this activity, so the welcome screen does not stay behind. The inner
 * pager adapter builds intro pages, and only its last page wires the buttons that call
 * gotoMainActivity with type 1, 0 or 2, or start loginWithWeixin. The broadcast receiver turns a
 * login code into wxLogin and then opens the main screen with type 0. onDestroy cancels the
 * pending timer and unregisters that receiver.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动时显示的页面/新特性界面
 */
public class WelcomeActivity extends BaseActivity {

	private int loopNum;
	private SharedPreferences sp;
	private Timer timer;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		ViewUtils.inject(this);

		createProgressBar();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// MyAdapter reads screenWidth when it is built, so this must run before any adapter is
		// created.
		MyApplication.screenHeight = dm.heightPixels;
		MyApplication.screenWidth = dm.widthPixels;
		ImageView imageView = (ImageView) findViewById(R.id.welcome);
		// A width of 640 or less loads the 568h image, 641 to 720 loads 667h, and 721 to 1080
		// loads 736h; screens wider than 1080 get no image here.
		if(MyApplication.screenWidth<=640){
			Util.loadImg(this, imageView, "Default-568h.png");
		}else if(MyApplication.screenWidth<=720){
			Util.loadImg(this, imageView, "Default-667h.png");
		}else if(MyApplication.screenWidth<=1080){
			Util.loadImg(this, imageView, "Default-736h.png");
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so starting the next activity and
				// finishing this one is posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						gotoMainActivity(0);
					}
				});
			}
		};

		timer = new Timer();
		// A single delay of 2000 ms, with no repeat.
		timer.schedule(task, 2000);
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops the delayed switch from starting the main screen after this activity is
		// gone.
		timer.cancel();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, and the empty catch ignores that case.
			if (wxLoginBroadcast != null) {
				unregisterReceiver(wxLoginBroadcast);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void addFile(ArrayList<String> images,String filename) {
		images.add(filename);
	}

	/**
	 * Each page's image is loaded from the file name at its position; for 3 names the buttons
	 * appear only on position 2, which is size minus 1.
	 */
	class MyAdapter extends PagerAdapter {
		
		ArrayList<String> images;
		private ViewPager.LayoutParams layoutParams;
		private Context context;

		public MyAdapter(Context context,ArrayList<String> images) {
			this.context = context;
			layoutParams = new ViewPager.LayoutParams();
			layoutParams.height = MyApplication.screenWidth;
			layoutParams.width = MyApplication.screenWidth;
			this.images = images;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * Maps each button to a start mode: login gives 1, look gives 0 and register gives 2,
		 * while the Weixin button starts loginWithWeixin instead.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_wxlogin:
					loginWithWeixin();
					break;
				case R.id.item_login:
					gotoMainActivity(1);
					break;
				case R.id.item_look:
					gotoMainActivity(0);
					break;
				case R.id.item_register:
					gotoMainActivity(2);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public Object instantiateItem(View container, int position) {
			// A new view is inflated for every page and never reused.
			View convertview = getLayoutInflater().inflate(R.layout.welcome_item, null);
			try {
				
				ImageView imageView = (ImageView) convertview.findViewById(R.id.item_img);
				Util.loadImg(WelcomeActivity.this, imageView, images.get(position));
				// 最后一页显示登录/注册/随便看看入口
				if (images.size() - 1 == position) {
					convertview.findViewById(R.id.item_next_layout).setVisibility(View.VISIBLE);
					convertview.findViewById(R.id.item_login).setOnClickListener(onClickListener);
					convertview.findViewById(R.id.item_look).setOnClickListener(onClickListener);
					convertview.findViewById(R.id.item_register).setOnClickListener(onClickListener);
					convertview.findViewById(R.id.item_wxlogin).setOnClickListener(onClickListener);
				} else {
					convertview.findViewById(R.id.item_next_layout).setVisibility(View.GONE);
				}
				((ViewPager) container).addView(convertview, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertview;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed, so all pages are rebuilt
			// on notifyDataSetChanged.
			return POSITION_NONE;
		}
	}

	/**
	 * Reacts only to the "com.dallara.fulicenter.wxlogin" action; it passes the "code" extra to
	 * wxLogin, and the callback opens the main screen in browse mode.
	 */
	protected BroadcastReceiver wxLoginBroadcast = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			if (TextUtils.equals(
					"com.dallara.fulicenter.wxlogin",
					intent.getAction())) {
				String code = intent.getStringExtra("code");
				wxLogin(code,new Callback() {
					
					@Override
					public void callback() {
						gotoMainActivity(0);
					}
				});
			}
		}
	};
	/**
	 * The type extra tells MainGroupActivity which entry was chosen (0 browse, 1 login, 2
	 * register), and finish removes this screen from the back stack.
	 */
	public void gotoMainActivity(int type) {
		Intent mIntent = new Intent(this, MainGroupActivity.class);
		mIntent.putExtra("type", type);
		startActivity(mIntent);
		finish();
	}
}
