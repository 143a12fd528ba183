/*
 * Shows at most one tracked ProgressDialog at a time and dismisses it automatically after about
 * thirty seconds. showProgressDialog dismisses any earlier dialog, records the start time in
 * sendstarttime and, on its first call, starts a background watcher that polls once a second. When
 * the watcher sees the tracked dialog still showing past the limit, it posts MESSAGE_TIMEOUT to
 * handlerMessage, which calls cleanAllProgressDialog. The two create methods are separate helpers
 * that add an indicator view to an activity's content frame.
 */
package com.dallara.atp.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dallara.fulicenter.R;

public class ProgressDialogUtils {

	private static ProgressDialog progressDialog;

	public static final int MESSAGE_TIMEOUT = 1;

	/**
	 * Start time of the current dialog in milliseconds; 0 means no timeout is pending.
	 */
	public static long sendstarttime = 0;

	private static ProgressDialog mainProgressDialog;

	/**
	 * The watcher keeps looping while this field points at it, and it is assigned only once, so a
	 * single watcher serves every later dialog.
	 */
	public static ThreadTimeOut threadTimeOut;

	public static void showProgressDialog(Context context, String message) {
		showProgressDialog(context, message, true);
	}

	public static void showProgressDialog(Context context, String message,
			boolean cancelable) {
		cleanAllProgressDialog();
		sendstarttime = System.currentTimeMillis();
		if (threadTimeOut == null) {
			threadTimeOut = new ThreadTimeOut(handlerMessage);
			Thread t = new Thread(threadTimeOut);
			t.start();
		}

		try {
			// A null or empty message falls back to the default text; any failure while showing or
			// styling the dialog is swallowed.
			progressDialog = ProgressDialog.show(context, "",
					message == null || message.length() == 0 ? "请稍后"
							: message);
 
			progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbarbg));
			progressDialog.setCancelable(cancelable);
		} catch (Exception e) {
		}
	}
	   /**
	    * Adds a hidden, centered bar to the content frame and returns it; the caller must make it
	    * visible, and each call adds another view.
	    */
	   public static ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
	        // Layout params of the ProgressBar:
	        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        // ProgressBar is indeterminate by default
	        params.gravity = Gravity.CENTER;
	        ProgressBar progressBar = new ProgressBar(activity);
	        progressBar.setVisibility(View.GONE);
	        progressBar.setLayoutParams(params);

	        if (customIndeterminateDrawable != null) {
	            progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
	        }
	        contentView.addView(progressBar);
	        return progressBar;
	    }
	
	   /**
	    * Centers its view the same way as createProgressBar, but inflates indicator_layout and
	    * puts the animated drawable on the bar inside it.
	    */
	   public static View createActivityIndicator(Activity activity) {
		    

		    // Layout params of the indicator view:
		    FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
		    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		            FrameLayout.LayoutParams.WRAP_CONTENT);
		    params.gravity = Gravity.CENTER;

		    View layout = activity.getLayoutInflater().inflate(R.layout.indicator_layout, null);
		    ProgressBar progressBar =(ProgressBar) layout.findViewById(R.id.progressbar);
		    layout.setLayoutParams(params);
		    
		    Drawable d = activity.getResources().getDrawable(R.anim.activityindicator);
		    
		    progressBar.setIndeterminateDrawable(d);
		    

		    contentView.addView(layout);
		    return layout;
		}
	
	
	public static void cleanAllProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;

		} catch (Exception e) {
		}
	}

	public static class ThreadTimeOut extends Thread {
		Handler handler;

		public ThreadTimeOut(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			while (threadTimeOut == this) {
				try {
					// 检测对话框显示是否超过30秒，超时则发消息关闭
					if (progressDialog != null && progressDialog.isShowing()) {
						// Example: a dialog shown at 10000 ms is checked at 40001 ms, where 30001
						// > 30000 posts one message; setting sendstarttime to 0 stops repeat
						// posts.
						if (sendstarttime > 0
								&& System.currentTimeMillis() - sendstarttime > 30 * 1000) {
							Message m = new Message();
							m.what = MESSAGE_TIMEOUT;
							handler.sendMessage(m);
							sendstarttime = 0;
						}
					}
					// 继续睡眠
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that first loads
	 * this class, not on the watcher thread.
	 */
	public static Handler handlerMessage = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MESSAGE_TIMEOUT:

				try {
					cleanAllProgressDialog();
				} catch (Exception e) {
				}
				break;
			}
		};
	};
}
