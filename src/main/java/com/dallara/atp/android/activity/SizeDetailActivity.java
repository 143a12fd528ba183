/*
 * Shows one size-chart image chosen by the integer "sizeType" intent extra, stretched to screen
 * width. The submit button opens AdviseActivity.
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dallara.atp.android.MyApplication;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 尺码对照表
 */
public class SizeDetailActivity extends BaseActivity{
	@ViewInject(R.id.show_img) 
	private ImageView showImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size_detail);
		ViewUtils.inject(this);
		initMiddleTitle("尺码对照表");
		// If the extra is missing, this is 0.
		int sizeType=getIntent().getIntExtra("sizeType", 0);//eg 1,2,3
		showSizeChart(sizeType);
	}
	
	private void showSizeChart(int sizeType){
		// Types 1 to 9 pick sizecode_1 to sizecode_9. Any other value, including the default 0,
		// leaves the ImageView as inflated from the layout.
		switch (sizeType) {
		case 1:
			showImage.setImageResource(R.drawable.sizecode_1);
			break;
		case 2:
			showImage.setImageResource(R.drawable.sizecode_2);
			break;
		case 3:
			showImage.setImageResource(R.drawable.sizecode_3);
			break;
		case 4:
			showImage.setImageResource(R.drawable.sizecode_4);
			break;
		case 5:
			showImage.setImageResource(R.drawable.sizecode_5);
			break;
		case 6:
			showImage.setImageResource(R.drawable.sizecode_6);
			break;
		case 7:
			showImage.setImageResource(R.drawable.sizecode_7);
			break;
		case 8:
			showImage.setImageResource(R.drawable.sizecode_8);
			break;
		case 9:
			showImage.setImageResource(R.drawable.sizecode_9);
			break;
		default:
			break;
		}
		// The params object is changed in place without setLayoutParams. This takes effect because
		// it runs in onCreate, before the first layout pass.
		showImage.getLayoutParams().width=MyApplication.getScreenWidth(this);
	}
	
	
	@Override
	@OnClick({R.id.left_title_layout,R.id.submit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.submit:
			// Opens AdviseActivity without closing this screen.
			startActivity(new Intent(this, AdviseActivity.class));
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
}
