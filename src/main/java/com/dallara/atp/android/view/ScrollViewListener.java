package com.dallara.atp.android.view;

/**
 * 类说明：定义CustomScrollView滚动监听接口
 *
 */
public interface ScrollViewListener {
	/**
	 * 当ScrollView滚动监听时触发
	 * @param scrollView 被滚动的View
	 * @param x 滚动后X轴坐标点
	 * @param y 滚动后Y轴坐标点
	 * @param oldx 滚动前X轴坐标点
	 * @param oldy 滚动前Y轴坐标点
	 */
	void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx,
			int oldy);
}
