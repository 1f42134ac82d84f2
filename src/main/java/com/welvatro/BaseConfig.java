package com.welvatro;

/**
 * 常量配置类.<br>
 */
public class BaseConfig {

	/** 银联交易模式 */
	public static final String UNIONPAY_TESTMODE = "00";
	/** true为测试模式 */
	public static final boolean DEBUG = false;
	/** 幻灯片的播放时间间隔 单位:毫秒 */
	public static final int TIMESPAN_PLAY = 3000;
	/** 默认加载图片的品质 */
	public static final int IMAGE_QUALITY = 100;
	/** 默认加载图片的最大宽度 */
	public static final int IMAGE_WIDTH = 640;
	/** 默认加载图片的最大高度 */
	public static final int IMAGE_HEIGHT = 3000;
	/** 是否启用友盟统计 */
	public static final boolean UMENG_ENABLE = true;
	/** APPID_WEIXIN：微信指定的appid */
	public static final String APPID_WEIXIN = "YOUR_WEIXIN_APPID";
	/** 服务器根目录 */
	public static final String SYS_ROOT = " http://203.0.113.10/app/";

}
