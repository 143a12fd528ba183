/*
 * Welcome screen for a signed-out user. It alternates two background bitmaps and two intro texts
 * under a repeating zoom-out animation, and sends the buttons to login, registration or a
 * broadcast-driven sign-in. The animation listener flips `flag` at each end and calls
 * `showAnimation`, which picks the bitmap and text from `flag` and restarts the same
 * `ScaleAnimation`, so the cycle keeps going. A login result (request 0) closes this screen with
 * RESULT_OK, and a registration result (request 1) can lead on into login.
 */
package com.dallara.atp.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UnLoginActivity extends BaseActivity implements ViewSwitcher.ViewFactory {

	@ViewInject(R.id.background)
	private ImageView mBackground;
	
	@ViewInject(R.id.intro_info)
	private TextSwitcher introInfoView;
	
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	
	private boolean flag;
	private ScaleAnimation animation;	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlogin);
		ViewUtils.inject(this);
		// When `isFirst` is true, the center and look entries are shown; otherwise only the close
		// button is visible.
		boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
		if(isFirst){
			findViewById(R.id.item_center).setVisibility(View.VISIBLE);
			findViewById(R.id.item_look).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.close).setVisibility(View.VISIBLE);
		}
		
		createProgressBar();
		// The field initializer assigns the receiver before `onCreate` runs, so it is non-null
		// here; `onDestroy` unregisters it.
		registerReceiver(wxLoginBroadcast, new IntentFilter("com.dallara.fulicenter.wxlogin"));
		
		// The factory must be set before any `setText`, because the `TextSwitcher` builds its
		// child views through `makeView`.
		introInfoView.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        introInfoView.setInAnimation(in);
        introInfoView.setOutAnimation(out);
		
		try {
			bitmap1 = Util.loadImg(this, "flash_i5_1.png");
			bitmap2 = Util.loadImg(this, "flash_i5_2.png");
			// Scales from 1.4x down to 1.0x around the view's center over 3000 ms; for example, a
			// 1000px-wide image starts at 1400px and shrinks to 1000px.
			animation = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(3000);
			mBackground.setAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					// Flipping before `showAnimation` makes the passes alternate: the first pass
					// shows bitmap1 (`flag` false), the next shows bitmap2, and so on.
					flag = !flag;
					showAnimation();
				}
			});
			mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
			showAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			//防止严重情况下内存溢出问题
			Util.loadImg(this, mBackground,  "flash_i5_1.png");
		}
	}
	
	/**
	 * Picks the bitmap and text that match `flag`, then reattaches and restarts the one shared
	 * animation instance; its listener stays attached, so every end triggers the next pass.
	 */
	private void showAnimation() {
		if (flag) {
			mBackground.setImageBitmap(bitmap2);
			introInfoView.setText("找什么？败什么？晒什么？\n打开优选坊 你要的全在这");

		} else {
			mBackground.setImageBitmap(bitmap1);
			introInfoView.setText("专业机智筛选 只买最对的\n你找我们 我们去找全世界");
		}
		mBackground.setAnimation(animation);
		animation.start();
	}
	
	protected void onDestroy() {
		if(wxLoginBroadcast != null)
			unregisterReceiver(wxLoginBroadcast);
		
		try{
			// If `onCreate` took the OutOfMemoryError path, these fields may be null; the
			// resulting exception is caught and ignored.
			bitmap1.recycle();
			bitmap2.recycle();
		}catch(Exception e) {
		}catch(OutOfMemoryError e) {
		}
		
		super.onDestroy();
	}
	
	/**
	 * Request 0 is login: on success it passes RESULT_OK to the caller and closes. Request 1 is
	 * registration: if it returns `toLogin` true, login opens as request 0, whose result then
	 * closes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				if(data.getBooleanExtra("toLogin", false)){
					startActivityForResult(new Intent(this,LoginActivity.class), 0);
				}
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick({
		R.id.to_login_with_wx,
		R.id.to_login,
		R.id.to_register,
		R.id.item_look,
		R.id.close
		})
	public void onClick(View v){
		switch(v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.to_login:
			startActivityForResult(new Intent(this,LoginActivity.class), 0);
			break;
		case R.id.to_register:
			startActivityForResult(new Intent(this,RegisterActivity.class), 1);
			break;
		case R.id.to_login_with_wx:
			loginWithWeixin();
			break;
		case R.id.item_look:
			finish();
			break;
		}
		
		// The base handler runs for every click, including after `finish` has been called.
		super.onClick(v);
	}
	
	/**
	 * Reacts only to the wxlogin action. It passes the "code" extra to the inherited `wxLogin` and
	 * closes the screen from that method's callback.
	 */
	protected BroadcastReceiver wxLoginBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals("com.dallara.fulicenter.wxlogin", intent.getAction())) {
				String code = intent.getStringExtra("code");
				wxLogin(code, new Callback() {
					public void callback() {
						finish();
					}
				});
			}
		}
	};

	/**
	 * Called by the `TextSwitcher` to build its child views: white text at 22 sp.
	 */
	public View makeView() {
		TextView textView = new TextView(this);
        textView.setTextSize(22);
        textView.setTextColor(Color.WHITE);
        return textView;
	}
}
