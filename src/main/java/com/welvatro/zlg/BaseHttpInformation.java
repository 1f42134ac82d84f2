/*
 * Lists every server request the app makes, each with a numeric id, a relative path, a description
 * and a flag that marks the root entry. getUrlPath builds the full address. SYS_ROOT resolves to
 * the configured root, and INIT is joined to that root. Every other request is joined to the
 * service or plugin base read from the system init info held by BaseApplication, so that info has
 * to be available before any other address is built.
 */
package com.welvatro.zlg;

import com.welvatro.hm_FrameWork.HemaHttpInfomation;
import com.welvatro.zlg.model.SysInitInfo;

public enum BaseHttpInformation implements HemaHttpInfomation {
	/**
	 * Ids run from -1 here through 69 with no repeats, so a new entry needs an unused id.
	 */
	CLIENT_LOGIN(-1, "client_login", "登录", false), 
	/**
	 * This is the only entry with isRootPath set to true. Its path has a leading space, which
	 * getUrlPath removes with trim.
	 */
	SYS_ROOT(0, " http://203.0.113.10/app/", "后台服务接口根路径", true), 
	INIT(1, "index.php/webservice/index/init", "系统初始化", false), 
	CLIENT_VERIFY(2, "client_verify", "验证用户名是否合法", false),
	CODE_GET(3, "code_get", "申请随机验证码", false), 
	CODE_VERIFY(4, "code_verify", "验证随机码", false),
	CLIENT_ADD(5, "client_add", "用户注册", false),
	FILE_UPLOAD(6, "file_upload", "上传文件（图片，音频，视频）", false),
	PASSWORD_RESET(7,"password_reset","重设密码",false),
	DEVICE_SAVE(8,"device_save","硬件注册保存",false),
	AD_IMAGE_LIST(9,"ad_list","广告图片列表",false),
	MERCHANT_LIST(10,"merchant_list","获取首页商家列表",false),
	ADVICE_ADD(11,"advice_add","意见反馈",false),
	CLIENT_LOGINOUT(12,"client_loginout","退出登录",false),
	DATA_REMOVE(13,"data_remove","删除各种数据",false),
	LOVE_ADD(14,"data_saveoperate","添加收藏",false),
	BLOG_LIST(15,"blog_list","获取商品信息",false),
	BLOG_GET(16,"blog_get","获取帖子(活动)详情信息",false),
	ORDER_LIST(17,"bill_list","订单列表",false),
	ORDER_ADD(18,"bill_save"," 添加订单 ",false),
	ORDER_SAVEOPERATE(19,"bill_saveoperate"," 订单操作 ",false),
	ORDER_GET(20,"bill_get"," 订单详情 ",false),
	REMOVE(21,"remove","删除商品",false),
	CART_ADD(22,"cart_add"," 添加购物车 ",false),
	CART_LIST(23,"cart_list"," 购物车列表 ",false),
	CART_SAVEOPERATE(24,"cart_saveoperate"," 购物车操作 ",false),
	CART_VERIFY(25,"cart_verify"," 验证购物车 ",false),
	NOTICE_LIST(26,"notice_list","获取用户通知列表",false),
	NOTICE_SAVEOPERATE(27,"notice_saveoperate","保存用户通知操作",false),
	MAP_GET(28,"map_get","退货详情",false),
	COUPON_LIST(29,"coupon_list","优惠券列表",false),
	ADDRESS_LIST(30,"address_list","收货地址列表",false),
	ADDRESS_SAVE(31,"address_save","添加收货地址",false),
	ADDRESS_OPERATE(32,"address_saveoperate","收货地址操作",false),
	APPLE_MECHANT(33,"apply_add","申请成为商家",false),
	AUTH_LIST(34,"auth_list","认证进度",false),
	MERCHANT_GET(35,"merchant_get","获取商家详情信息",false),
	MERCHANT_SAVE(36,"merchant_save","保存店铺信息",false),
	DISTRIBUTION_SAVE(37,"shopping_save","保存配送信息",false),
	KIND_LIST(38,"kind_list","获取店铺中的商品分类",false),
	GOODS_SAVE(39,"goods_save","商品操作",false),
	GOODS_GET(40,"goods_get","获取货品简要信息",false),
	DISTRICT_LIST(41,"district_list","获取地区（城市）列表信息",false),
	CLIENT_INFO(42,"account_get","账户信息",false),
	CASH_LIST(43,"cash_list","获取提现列表",false),
	PAY_LIST(44,"pay_list","获取充值记录列表",false),
	/**
	 * These three payment paths are joined to the plugin base instead of the service base; see
	 * getUrlPath.
	 */
	ALIPAY(45, "OnlinePay/Alipay/alipaysign_get.php", "获取支付宝交易签名串", false),
	UNIONPAY(46, "OnlinePay/Unionpay/unionpay_get.php", "获取银联交易签名串", false),
	WEIXINPAY(47, "OnlinePay/Weixinpay/weixinpay_get.php", "获取微信预支付交易会话标识", false),
	ALI_SAVE(48,"alipay_save","保存用户提现支付宝信息接口",false),
	BANK_SAVE(49,"bank_save","保存用户提现银行卡信息",false),
	BANK_LIST(50,"bank_list","获取银行列表",false),
	IMG_LIST(51,"img_list","获取相册列表信息",false),
	ATTRIBUTE_LIST(52,"attribute_list","获取商品属性列表",false),
	CLIENT_SAVE(53,"client_save","保存用户资料",false),
	PASSWORD_SAVE(54,"password_save","修改并保存密码",false),
	FEEACCOUNT_REMOVE(55,"feeaccount_remove","用户账户余额购买",false),
	UNREAD_GET(56,"unread_get","未读消息数",false),
	CASH_ADD(57,"cash_add","用户增加提现申请",false),
	SCORE_LIST(58,"score_list","积分列表",false),
	LEVEL_GET(59,"level_get","用户等级",false),
	MERCHANT_RECOM(60,"merchant_recom","推荐商家",false),
	REPLY_ADD(61,"reply_add","添加评论",false),
	COUPON_ADD(62,"coupon_add","添加优惠券",false),
	POSITION_SAVE(63,"position_save","保存当前用户坐标",false),
	BUSY_SAVE(64,"busy_save","是否繁忙",false),
	FETCHCODE_VERIFY(65,"fetchcode_verify","商家验证提取码",false),
	TYPE_LIST(66,"type_list","获取所有类别",false),
	BARCODE_GET(67,"barcode_get","条形码获取商品",false),
	GOODS_ADD(68,"goods_add","添加商品",false),
	SPECIAL_GET(69,"specialty_get","土特产",false);
	
	
	private int id;
	private String urlPath;
	private boolean isRootPath;
	private String description;

	BaseHttpInformation(int id, String urlPath, String des, boolean isRootPath) {
		this.id = id;
		this.urlPath = urlPath;
		this.description = des;
		this.isRootPath = isRootPath;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getUrlPath() {
		if (isRootPath)
			return System.getProperty("zlg.root", urlPath.trim());
		else {
			// This root-based address is kept only for INIT. For example, INIT gives the root
			// followed by index.php/webservice/index/init.
			String sys_url = SYS_ROOT.getUrlPath() + urlPath;
			// Every other entry overwrites the address; for example, CODE_GET becomes
			// sys_web_service plus code_get. A null init info would throw here.
			if (!equals(INIT)) {
				BaseApplication application = BaseApplication.getInstance();
				SysInitInfo info = application.getSysInitInfo();
				sys_url = info.getSys_web_service() + urlPath;

				// 支付接口走插件路径
				if (this.equals(ALIPAY)) {
					sys_url = info.getSys_plugins() + urlPath;
				}
				if (this.equals(UNIONPAY)) {
					sys_url = info.getSys_plugins() + urlPath;
				}
				if (this.equals(WEIXINPAY)) {
					sys_url = info.getSys_plugins() + urlPath;
				}
			}
			return sys_url;
		}
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isRootPath() {
		return isRootPath;
	}
}
