package com.dallara.fulicenter;

/**BuildConfig 最终配置类*/
public final class BuildConfig {
	/** 是否为调试模式，true 为调试模式 */
	public static final boolean DEBUG = true;
}
