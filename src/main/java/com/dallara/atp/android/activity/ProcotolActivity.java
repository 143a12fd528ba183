/*
 * Shows an image from the app's assets under a title, with both named by intent extras. The image
 * view is given the height from baseHeight before the bitmap is decoded. On an IO failure or an
 * OutOfMemoryError the view stays empty, and the stream is still closed.
 */
package com.dallara.atp.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;

/**
 * 条款：标题 title，assets 中的长图 filePath，以 baseHeight 像素的高度显示
 */
public class ProcotolActivity extends BaseActivity {

	@ViewInject(R.id.show_img)
	private ImageView showImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_procotol);
		ViewUtils.inject(this);
		initMiddleTitle(getIntent().getStringExtra("title"));
		// If the extra is missing, the height is 0 and nothing shows.
		showImage.getLayoutParams().height = getIntent().getIntExtra("baseHeight", 0);
		InputStream is = null;
		try {
			is = getAssets().open(getIntent().getStringExtra("filePath"));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four, which halves the memory a long
			// image needs.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			showImage.setImageBitmap(BitmapFactory.decodeStream(is, null, options));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}
