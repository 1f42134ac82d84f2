/*
 * Turns each app request into a HemaNetTask. A method fills a fresh HashMap with the parameter
 * names the server reads, picks the BaseHttpInformation entry and passes the task to executeTask.
 * The task's parse method decides the shape of the result: ExecuteNetTask keeps only the
 * HemaBaseResult envelope, StringNetTask yields one string per item, and the anonymous tasks wrap
 * HemaArrayResult for a flat "infor" array or HemaPageArrayResult for infor.listItems. Automatic
 * login reuses loginTask with the username and password from shared preferences, and onAutoLogin
 * stores the user and updates the refused request's token.
 */
package com.welvatro.zlg;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.welvatro.hm_FrameWork.HemaHttpInfomation;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.model.AdImage;
import com.welvatro.zlg.model.Address;
import com.welvatro.zlg.model.AlipayTrade;
import com.welvatro.zlg.model.Assort;
import com.welvatro.zlg.model.Attribute;
import com.welvatro.zlg.model.Bank;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.Cart;
import com.welvatro.zlg.model.Cash;
import com.welvatro.zlg.model.ClientInfor;
import com.welvatro.zlg.model.ClientLevel;
import com.welvatro.zlg.model.Coupon;
import com.welvatro.zlg.model.CreditScore;
import com.welvatro.zlg.model.Goods;
import com.welvatro.zlg.model.GoodsBrief;
import com.welvatro.zlg.model.Img;
import com.welvatro.zlg.model.Notice;
import com.welvatro.zlg.model.Pay;
import com.welvatro.zlg.model.Progress;
import com.welvatro.zlg.model.ReplyAdd;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.SubOrder;
import com.welvatro.zlg.model.SysInitInfo;
import com.welvatro.zlg.model.UnionTrade;
import com.welvatro.zlg.model.Unread;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.model.WeixinTrade;

import xtom.frame.exception.DataParseException;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * The app's requests: one method per interface of {@link BaseHttpInformation}. Each method puts its
 * arguments into the request params under the names the server reads and sends the task; the
 * answer is parsed into the result type the callbacks cast it to.
 */
public class BaseNetWorker extends HemaNetWorker {

	public BaseNetWorker(Context context) {
		super(context);
	}

	/**
	 * The login with the saved username and password, or null when none is saved (logging out
	 * saves both as "").
	 */
	@Override
	protected HemaNetTask autoLoginTask() {
		// Both values come from shared preferences. isNull treats blank and whitespace-only values
		// as absent, and then no automatic login task is built.
		String username = XtomSharedPreferencesUtil.get(mContext, "username");
		String password = XtomSharedPreferencesUtil.get(mContext, "password");
		if (isNull(username) || isNull(password))
			return null;
		// Uses the same task as an explicit login, so the result is a HemaArrayResult of User,
		// which onAutoLogin casts back.
		return loginTask(username, password);
	}

	/**
	 * Keeps the user of the automatic login and gives the refused request its new token.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onAutoLogin(HemaBaseResult loginResult, HemaNetTask refused) {
		// Takes item 0 of the login answer; if the "infor" array is empty, get(0) throws
		// IndexOutOfBoundsException.
		User user = ((HemaArrayResult<User>) loginResult).getObjects().get(0);
		// setUser also writes the user into the user table, so the new login survives a restart of
		// the application object.
		BaseApplication.getInstance().setUser(user);
		// Overwrites the "token" entry in the refused task's own params map in place, so that task
		// carries the new token if it is sent again.
		refused.getParams().put("token", user.getToken());
	}

	/**
	 * 登录 with the saved username and password; nothing is sent when none is saved.
	 */
	@Override
	public void clientLogin() {
		// Builds the task from the saved credentials. When either is blank the method returns
		// without sending anything, so no result follows.
		HemaNetTask task = autoLoginTask();
		if (task != null)
			executeTask(task);
	}

	/**
	 * 登录
	 */
	public void clientLogin(String username, String password) {
		// Unlike the no-argument variant, this one sends whatever it is given, including empty
		// values; any checking has to happen before the call.
		executeTask(loginTask(username, password));
	}

	private HemaNetTask loginTask(String username, String password) {
		BaseHttpInformation information = BaseHttpInformation.CLIENT_LOGIN;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("devicetype", "2");// 2 安卓
		// Is "" when the package info cannot be read, because getAppVersionForSever catches
		// NameNotFoundException.
		params.put("lastloginversion", HemaUtil.getAppVersionForSever(mContext));
		// Parsed as a HemaArrayResult of User, the shape onAutoLogin relies on when it reads item
		// 0.
		return new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<User>(json) {
					@Override
					public User parse(JSONObject item) throws DataParseException {
						return new User(item);
					}
				};
			}
		};
	}

	/**
	 * 系统初始化
	 */
	public void init() {
		BaseHttpInformation information = BaseHttpInformation.INIT;
		// INIT sends an empty parameter map; the items of the answer become SysInitInfo objects
		// from the flat "infor" array.
		HashMap<String, String> params = new HashMap<String, String>();
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<SysInitInfo>(json) {
					@Override
					public SysInitInfo parse(JSONObject item) throws DataParseException {
						return new SysInitInfo(item);
					}
				};
			}
		});
	}

	/**
	 * 退出登录
	 */
	public void clientLoginout(String token) {
		BaseHttpInformation information = BaseHttpInformation.CLIENT_LOGINOUT;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// ExecuteNetTask keeps only success, msg and error_code, so the caller learns only whether
		// the logout was accepted.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 验证用户名是否合法; refused when the phone is already taken
	 */
	public void clientVerify(String username) {
		BaseHttpInformation information = BaseHttpInformation.CLIENT_VERIFY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		// Only the envelope is parsed, so a refused name shows up as success false together with
		// the server's msg.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 申请随机验证码, sent to the phone
	 */
	public void codeGet(String username) {
		BaseHttpInformation information = BaseHttpInformation.CODE_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		// Only the envelope comes back; codeVerify, called with the same username, checks the code
		// afterwards.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 验证随机码; the answer holds the temp_token that client_add takes
	 */
	public void codeVerify(String username, String code) {
		BaseHttpInformation information = BaseHttpInformation.CODE_VERIFY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("code", code);
		// StringNetTask reads "temp_token" from each item, so the result is a HemaArrayResult of
		// String whose item 0 is the value clientAdd takes.
		executeTask(new StringNetTask(information, params, "temp_token"));
	}

	/**
	 * 用户注册; the answer holds the new token
	 */
	public void clientAdd(String temp_token, String username, String password, String nickname, String sex,
			String birthday, String district_name, String mobile, String email) {
		BaseHttpInformation information = BaseHttpInformation.CLIENT_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		// Every argument goes into the map as given. HashMap accepts null values, so a null
		// argument is put in unchanged rather than skipped.
		params.put("temp_token", temp_token);
		params.put("username", username);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("district_name", district_name);
		params.put("mobile", mobile);
		params.put("email", email);
		// Each item is read under "token", which gives the new account's token as a plain string
		// in item 0.
		executeTask(new StringNetTask(information, params, "token"));
	}

	/**
	 * 保存用户资料
	 */
	public void clientSave(String token, String nickname, String sex, String birthday, String district_name,
			String mobile, String email) {
		BaseHttpInformation information = BaseHttpInformation.CLIENT_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		// The profile to save is chosen only by the token; no user id is sent.
		params.put("token", token);
		params.put("nickname", nickname);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("district_name", district_name);
		params.put("mobile", mobile);
		params.put("email", email);
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 上传文件; keytype 1 头像, 11/12/13 身份证正面/反面/营业执照, 14 店铺, 15 评论图片, 16 商品图片.
	 * The local file at temp_file is sent as the multipart part "temp_file".
	 */
	public void fileUpload(String token, String keytype, String keyid, String duration, String orderby, String content,
			String temp_file) {
		BaseHttpInformation information = BaseHttpInformation.FILE_UPLOAD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("duration", duration);
		params.put("orderby", orderby);
		params.put("content", content);
		// Files travel in a map separate from the text params and go through the three-argument
		// ExecuteNetTask constructor. The value is a local path, not the file's contents.
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", temp_file);
		executeTask(new ExecuteNetTask(information, params, files));
	}

	/**
	 * 修改密码; keytype 1 登录密码, 2 提现密码
	 */
	public void passwordSave(String token, String keytype, String old_password, String new_password) {
		// Both passwords are put into params exactly as passed; this method does no hashing or
		// checking of its own.
		BaseHttpInformation information = BaseHttpInformation.PASSWORD_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 硬件注册保存
	 */
	public void deviceSave(String token, String deviceid, String devicetype, String channelid) {
		// Here devicetype is an argument from the caller, whereas loginTask always fixes its own
		// devicetype at "2".
		BaseHttpInformation information = BaseHttpInformation.DEVICE_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("deviceid", deviceid);
		params.put("devicetype", devicetype);
		params.put("channelid", channelid);
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 首页广告列表
	 */
	public void indexadList(String city, int page) {
		BaseHttpInformation information = BaseHttpInformation.AD_IMAGE_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		// The int page is converted with String.valueOf, so page 3 is sent as "3". The answer is
		// paged, so AdImage items are read from infor.listItems.
		params.put("page", String.valueOf(page));
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<AdImage>(json) {
					@Override
					public AdImage parse(JSONObject item) throws DataParseException {
						return new AdImage(item);
					}
				};
			}
		});
	}

	/**
	 * 商家列表; keytype 1 首页, 2 土特产
	 */
	public void shopsList(String keytype, String city, String lng, String lat, int page) {
		// Paged like the ad list, with each item from infor.listItems built as Shops. lng and lat
		// are strings, matching the string form in which BaseLocation saves them.
		BaseHttpInformation information = BaseHttpInformation.MERCHANT_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keytype", keytype);
		params.put("city", city);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("page", String.valueOf(page));
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Shops>(json) {
					@Override
					public Shops parse(JSONObject item) throws DataParseException {
						return new Shops(item);
					}
				};
			}
		});
	}

	/**
	 * 土特产
	 */
	public void nativeProduceList(String city, String lng, String lat) {
		BaseHttpInformation information = BaseHttpInformation.SPECIAL_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		params.put("lng", lng);
		params.put("lat", lat);
		// Unlike shopsList, this request takes no page and uses HemaArrayResult, so the Shops come
		// straight from the "infor" array rather than from listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<Shops>(json) {
					@Override
					public Shops parse(JSONObject item) throws DataParseException {
						return new Shops(item);
					}
				};
			}
		});
	}

	/**
	 * 保存当前用户坐标
	 */
	public void positionAdd(String token, String lng, String lat, String city) {
		BaseHttpInformation information = BaseHttpInformation.POSITION_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("city", city);
		// Uses the same city, lng and lat parameter names as the list requests, plus the token
		// that names the user being updated.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 未读消息数
	 */
	public void unreadGet(String token) {
		BaseHttpInformation information = BaseHttpInformation.UNREAD_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// The counts arrive as Unread items in a flat "infor" array; callers read them through
		// getObjects().
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<Unread>(json) {
					@Override
					public Unread parse(JSONObject item) throws DataParseException {
						return new Unread(item);
					}
				};
			}
		});
	}

	/**
	 * 删除数据; keytype 1 收藏, 2 商品, 3 地址, 4 商品图片
	 */
	public void dataRemove(String token, String keytype, String keyid) {
		BaseHttpInformation information = BaseHttpInformation.DATA_REMOVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		// One interface removes several kinds of record, chosen by keytype, with keyid naming the
		// record. Only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 添加收藏
	 */
	public void loveAdd(String token, String keytype, String keyid) {
		BaseHttpInformation information = BaseHttpInformation.LOVE_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		// keytype and keyid pass through unchanged; this method does not check them against any
		// list.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 商品列表; keytype 1 店铺分类, 2 收藏, 3 搜索
	 */
	public void blogList(String token, String keytype, String keyid, String orderby, String page) {
		BaseHttpInformation information = BaseHttpInformation.BLOG_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("orderby", orderby);
		// page is a String here, while indexadList and shopsList take an int, so callers convert
		// it themselves.
		params.put("page", page);
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Goods>(json) {
					@Override
					public Goods parse(JSONObject item) throws DataParseException {
						return new Goods(item);
					}
				};
			}
		});
	}

	/**
	 * 商品详情; token is empty for a guest
	 */
	public void blogGet(String id, String token) {
		BaseHttpInformation information = BaseHttpInformation.BLOG_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// A guest's empty token is still sent under "token". The answer is a flat array whose item
		// 0 is the Goods.
		params.put("token", token);
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<Goods>(json) {
					@Override
					public Goods parse(JSONObject item) throws DataParseException {
						return new Goods(item);
					}
				};
			}
		});
	}

	/**
	 * 订单列表
	 */
	public void orderList(String token, String keytype, String page) {
		BaseHttpInformation information = BaseHttpInformation.ORDER_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("page", page);
		// Paged: Bill items come from infor.listItems. orderGet parses the same Bill type from a
		// flat array instead.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Bill>(json) {
					@Override
					public Bill parse(JSONObject item) throws DataParseException {
						return new Bill(item);
					}
				};
			}
		});
	}

	/**
	 * 添加订单
	 */
	public void orderAdd(String token, String merchant_id, String vipflag, String keytype, String keyid,
			String paytype, String sendtype, String address_id, String delivery, String coupon_id, String memo) {
		// Every argument is sent as given; the answer's items become SubOrder objects, not Bill.
		BaseHttpInformation information = BaseHttpInformation.ORDER_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("merchant_id", merchant_id);
		params.put("vipflag", vipflag);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("paytype", paytype);
		params.put("sendtype", sendtype);
		params.put("address_id", address_id);
		params.put("delivery", delivery);
		params.put("coupon_id", coupon_id);
		params.put("memo", memo);
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<SubOrder>(json) {
					@Override
					public SubOrder parse(JSONObject item) throws DataParseException {
						return new SubOrder(item);
					}
				};
			}
		});
	}

	/**
	 * 添加订单 (the older confirm screen, which sends no merchant_id and no vipflag)
	 */
	public void orderAdd(String token, String keytype, String keyid, String paytype, String sendtype,
			String address_id, String delivery, String coupon_id, String memo) {
		// Calls the same ORDER_ADD interface without the two extra keys. Both overloads parse
		// SubOrder items, so their results are handled the same way.
		BaseHttpInformation information = BaseHttpInformation.ORDER_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("paytype", paytype);
		params.put("sendtype", sendtype);
		params.put("address_id", address_id);
		params.put("delivery", delivery);
		params.put("coupon_id", coupon_id);
		params.put("memo", memo);
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<SubOrder>(json) {
					@Override
					public SubOrder parse(JSONObject item) throws DataParseException {
						return new SubOrder(item);
					}
				};
			}
		});
	}

	/**
	 * 订单操作; keytype 1 买家删除, 2 确认收货, 3 买家完成, 4 卖家删除, 5 发货, 6 卖家完成
	 */
	public void orderSaveoperate(String token, String keytype, String id) {
		BaseHttpInformation information = BaseHttpInformation.ORDER_SAVEOPERATE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("id", id);
		// The order is named by id, and keytype selects the action listed above. Only the envelope
		// comes back, with no updated order.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 订单详情
	 */
	public void orderGet(String token, String id) {
		BaseHttpInformation information = BaseHttpInformation.ORDER_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", id);
		// Unlike orderList, the Bill comes from a flat "infor" array, so the single order is item
		// 0.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<Bill>(json) {
					@Override
					public Bill parse(JSONObject item) throws DataParseException {
						return new Bill(item);
					}
				};
			}
		});
	}

	/**
	 * 添加购物车
	 */
	public void cartAdd(String token, String goods_id, String rule_id, String buycount) {
		BaseHttpInformation information = BaseHttpInformation.CART_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("goods_id", goods_id);
		params.put("rule_id", rule_id);
		params.put("buycount", buycount);
		// All values are strings, including buycount. Only the envelope comes back, so the new
		// cart line is not returned; cartList has to be called to see it.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 购物车列表
	 */
	public void cartList(String token) {
		BaseHttpInformation information = BaseHttpInformation.CART_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Not paged: every cart item comes from the flat "infor" array in a single answer.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<Cart>(json) {
					@Override
					public Cart parse(JSONObject item) throws DataParseException {
						return new Cart(item);
					}
				};
			}
		});
	}

	/**
	 * 购物车操作; keytype 1 删除, 2 清空, 3 修改数量
	 */
	public void cartSaveoperate(String token, String id, String keytype, String buycount) {
		BaseHttpInformation information = BaseHttpInformation.CART_SAVEOPERATE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", id);
		params.put("keytype", keytype);
		// buycount goes into the map for every keytype, and is put in as null if the caller passes
		// null.
		params.put("buycount", buycount);
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 验证购物车
	 */
	public void cartVerify(String token, String merchant_id) {
		BaseHttpInformation information = BaseHttpInformation.CART_VERIFY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("merchant_id", merchant_id);
		// A failed check arrives only as success false with msg and error_code in the envelope.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 通知列表
	 */
	public void noticeList(String token, String keytype, String page) {
		BaseHttpInformation information = BaseHttpInformation.NOTICE_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("page", page);
		// Paged: Notice items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Notice>(json) {
					@Override
					public Notice parse(JSONObject item) throws DataParseException {
						return new Notice(item);
					}
				};
			}
		});
	}

	/**
	 * 通知操作; operatetype 1 已读, 2 全部已读, 3 删除, 4 清空
	 */
	public void noticeOperate(String token, String id, String keytype, String keyid, String operatetype) {
		BaseHttpInformation information = BaseHttpInformation.NOTICE_SAVEOPERATE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", id);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("operatetype", operatetype);
		// All five values are sent whatever the operatetype is; for the bulk operations the
		// id-like fields are just passed along.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 优惠券列表
	 */
	public void couponsList(String token, String keytype, String merchant_id, String page) {
		BaseHttpInformation information = BaseHttpInformation.COUPON_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("merchant_id", merchant_id);
		params.put("page", page);
		// Paged: Coupon items come from infor.listItems, and merchant_id is sent alongside
		// keytype.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Coupon>(json) {
					@Override
					public Coupon parse(JSONObject item) throws DataParseException {
						return new Coupon(item);
					}
				};
			}
		});
	}

	/**
	 * 收货地址列表
	 */
	public void addressList(String token, String page) {
		BaseHttpInformation information = BaseHttpInformation.ADDRESS_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page", page);
		// Paged: Address items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Address>(json) {
					@Override
					public Address parse(JSONObject item) throws DataParseException {
						return new Address(item);
					}
				};
			}
		});
	}

	/**
	 * 保存收货地址; id "0" adds one
	 */
	public void addressSave(String token, String id, String name, String tel, String address, String lat,
			String lng) {
		BaseHttpInformation information = BaseHttpInformation.ADDRESS_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", id);
		params.put("name", name);
		params.put("tel", tel);
		params.put("address", address);
		params.put("lat", lat);
		params.put("lng", lng);
		// lat and lng are sent as strings next to the address text; only the envelope comes back,
		// so no new id is returned.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 申请成为商家
	 */
	public void applyMechant(String token, String realname) {
		BaseHttpInformation information = BaseHttpInformation.APPLE_MECHANT;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("realname", realname);
		// Only token and realname are sent, and only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 认证进度
	 */
	public void progressList(String token, String page) {
		BaseHttpInformation information = BaseHttpInformation.AUTH_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page", page);
		// Paged: Progress items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Progress>(json) {
					@Override
					public Progress parse(JSONObject item) throws DataParseException {
						return new Progress(item);
					}
				};
			}
		});
	}

	/**
	 * 商家详情
	 */
	public void merchantGet(String merchant_id) {
		BaseHttpInformation information = BaseHttpInformation.MERCHANT_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", merchant_id);
		// No token is sent. The Shops comes from a flat array as item 0, the same model shopsList
		// fills.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<Shops>(json) {
					@Override
					public Shops parse(JSONObject item) throws DataParseException {
						return new Shops(item);
					}
				};
			}
		});
	}

	/**
	 * 保存店铺信息
	 */
	public void merchantSave(String token, String name, String phone, String address, String intro,
			String lng, String lat) {
		BaseHttpInformation information = BaseHttpInformation.MERCHANT_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("name", name);
		params.put("phone", phone);
		params.put("address", address);
		params.put("intro", intro);
		params.put("lng", lng);
		params.put("lat", lat);
		// Only the envelope comes back; the saved shop is not returned, so merchantGet is needed
		// to read it back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 保存配送信息
	 */
	public void distributionSave(String token, String shippingfee, String sendfee, String startdate,
			String enddate, String range, String promote_price) {
		BaseHttpInformation information = BaseHttpInformation.DISTRIBUTION_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("shippingfee", shippingfee);
		params.put("sendfee", sendfee);
		params.put("startdate", startdate);
		params.put("enddate", enddate);
		params.put("range", range);
		params.put("promote_price", promote_price);
		// All six fields are strings and sent unchanged; any numeric or date checks have to happen
		// before the call.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 店铺中的商品分类
	 */
	public void kindList(String merchant_id) {
		BaseHttpInformation information = BaseHttpInformation.KIND_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", merchant_id);
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				// Parsed as paged Assort items from infor.listItems.
				return new HemaPageArrayResult<Assort>(json) {
					@Override
					public Assort parse(JSONObject item) throws DataParseException {
						return new Assort(item);
					}
				};
			}
		});
	}

	/**
	 * 所有商品类别
	 */
	public void typeList(String token) {
		BaseHttpInformation information = BaseHttpInformation.TYPE_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				// Same Assort type and paged shape as kindList, but keyed by token instead of
				// merchant_id.
				return new HemaPageArrayResult<Assort>(json) {
					@Override
					public Assort parse(JSONObject item) throws DataParseException {
						return new Assort(item);
					}
				};
			}
		});
	}

	/**
	 * 货品简要信息; keytype 1 按条码, 2 按id
	 */
	public void goodsGet(String token, String keytype, String keyid) {
		BaseHttpInformation information = BaseHttpInformation.GOODS_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		// GoodsBrief items come from a flat "infor" array, so a single match is item 0.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<GoodsBrief>(json) {
					@Override
					public GoodsBrief parse(JSONObject item) throws DataParseException {
						return new GoodsBrief(item);
					}
				};
			}
		});
	}

	/**
	 * 添加或保存商品; id "0" adds one; the answer holds the goods id
	 */
	public void goodsAdd(String token, String id, String name, String type_id, String code, String content,
			String unit, String price, String orgin, String size, String intro, String img_ids) {
		BaseHttpInformation information = BaseHttpInformation.GOODS_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", id);
		params.put("name", name);
		params.put("type_id", type_id);
		params.put("code", code);
		params.put("content", content);
		params.put("unit", unit);
		params.put("price", price);
		params.put("orgin", orgin);
		params.put("size", size);
		params.put("intro", intro);
		params.put("img_ids", img_ids);
		// StringNetTask reads "id" from each item, so item 0 is the goods id as a string; the
		// other fields are not echoed back.
		executeTask(new StringNetTask(information, params, "id"));
	}

	/**
	 * 条形码获取商品; the answer holds the goods id
	 */
	public void barcodeGet(String merchant_id, String barcode) {
		BaseHttpInformation information = BaseHttpInformation.BARCODE_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", merchant_id);
		params.put("barcode", barcode);
		// No token is sent, and the "id" is extracted the same way as in goodsAdd.
		executeTask(new StringNetTask(information, params, "id"));
	}

	/**
	 * 图片列表; keytype 2 条码目录, 3 商品
	 */
	public void imageList(String keytype, String keyid) {
		BaseHttpInformation information = BaseHttpInformation.IMG_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		// Paged: Img items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Img>(json) {
					@Override
					public Img parse(JSONObject item) throws DataParseException {
						return new Img(item);
					}
				};
			}
		});
	}

	/**
	 * 商品属性列表
	 */
	public void attributeList(String goods_id) {
		BaseHttpInformation information = BaseHttpInformation.ATTRIBUTE_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);
		// Paged: Attribute items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Attribute>(json) {
					@Override
					public Attribute parse(JSONObject item) throws DataParseException {
						return new Attribute(item);
					}
				};
			}
		});
	}

	/**
	 * 地区列表
	 */
	public void districtList(String parent_id) {
		BaseHttpInformation information = BaseHttpInformation.DISTRICT_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parent_id", parent_id);
		// District rows are parsed with the Address model and read from infor.listItems, just like
		// addressList.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Address>(json) {
					@Override
					public Address parse(JSONObject item) throws DataParseException {
						return new Address(item);
					}
				};
			}
		});
	}

	/**
	 * 账户信息
	 */
	public void clientInfor(String token) {
		BaseHttpInformation information = BaseHttpInformation.CLIENT_INFO;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// ClientInfor comes from a flat "infor" array, so the account is item 0.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<ClientInfor>(json) {
					@Override
					public ClientInfor parse(JSONObject item) throws DataParseException {
						return new ClientInfor(item);
					}
				};
			}
		});
	}

	/**
	 * 用户等级
	 */
	public void clientLevel(String token) {
		BaseHttpInformation information = BaseHttpInformation.LEVEL_GET;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// ClientLevel comes from a flat "infor" array as item 0.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<ClientLevel>(json) {
					@Override
					public ClientLevel parse(JSONObject item) throws DataParseException {
						return new ClientLevel(item);
					}
				};
			}
		});
	}

	/**
	 * 积分列表
	 */
	public void scoreList(String token, String keytype, String page) {
		BaseHttpInformation information = BaseHttpInformation.SCORE_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("page", page);
		// Paged: CreditScore items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<CreditScore>(json) {
					@Override
					public CreditScore parse(JSONObject item) throws DataParseException {
						return new CreditScore(item);
					}
				};
			}
		});
	}

	/**
	 * 充值记录列表
	 */
	public void payList(String token, String page) {
		BaseHttpInformation information = BaseHttpInformation.PAY_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page", page);
		// Paged: Pay items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Pay>(json) {
					@Override
					public Pay parse(JSONObject item) throws DataParseException {
						return new Pay(item);
					}
				};
			}
		});
	}

	/**
	 * 提现记录列表
	 */
	public void cashList(String token, String page) {
		BaseHttpInformation information = BaseHttpInformation.CASH_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page", page);
		// Paged: Cash items come from infor.listItems.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Cash>(json) {
					@Override
					public Cash parse(JSONObject item) throws DataParseException {
						return new Cash(item);
					}
				};
			}
		});
	}

	/**
	 * 银行列表
	 */
	public void bankList(String token, String page) {
		BaseHttpInformation information = BaseHttpInformation.BANK_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page", page);
		// Paged: Bank items come from infor.listItems, even though the request carries only token
		// and page.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<Bank>(json) {
					@Override
					public Bank parse(JSONObject item) throws DataParseException {
						return new Bank(item);
					}
				};
			}
		});
	}

	/**
	 * 保存提现银行卡信息
	 */
	public void bankSave(String token, String bankuser, String bankname, String bankcard, String bankaddress) {
		BaseHttpInformation information = BaseHttpInformation.BANK_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("bankuser", bankuser);
		params.put("bankname", bankname);
		params.put("bankcard", bankcard);
		params.put("bankaddress", bankaddress);
		// The four card fields are sent as given, and only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 保存提现支付宝账号
	 */
	public void aliSave(String token, String alipay) {
		BaseHttpInformation information = BaseHttpInformation.ALI_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("alipay", alipay);
		// Only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 提现申请
	 */
	public void cashAdd(String token, String keytype, String applyfee, String password) {
		BaseHttpInformation information = BaseHttpInformation.CASH_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("applyfee", applyfee);
		params.put("password", password);
		// The result carries only success, msg and error_code, so a refused withdrawal shows up in
		// those three fields.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 余额支付
	 */
	public void feeaccountRemove(String token, String keytype, String keyid, String paypassword,
			String total_fee) {
		BaseHttpInformation information = BaseHttpInformation.FEEACCOUNT_REMOVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("paypassword", paypassword);
		params.put("total_fee", total_fee);
		// Only the envelope comes back, so a refused payment appears as success false with msg.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 支付宝交易签名串
	 */
	public void alipay(String token, String paytype, String keytype, String keyid, String total_fee) {
		BaseHttpInformation information = BaseHttpInformation.ALIPAY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("paytype", paytype);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("total_fee", total_fee);
		// Returns AlipayTrade items from a flat array. The three payment requests take the same
		// five parameters and differ only in interface and item type.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<AlipayTrade>(json) {
					@Override
					public AlipayTrade parse(JSONObject item) throws DataParseException {
						return new AlipayTrade(item);
					}
				};
			}
		});
	}

	/**
	 * 银联交易流水号
	 */
	public void unionpay(String token, String paytype, String keytype, String keyid, String total_fee) {
		BaseHttpInformation information = BaseHttpInformation.UNIONPAY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("paytype", paytype);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("total_fee", total_fee);
		// Same parameters as alipay; the items become UnionTrade objects.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<UnionTrade>(json) {
					@Override
					public UnionTrade parse(JSONObject item) throws DataParseException {
						return new UnionTrade(item);
					}
				};
			}
		});
	}

	/**
	 * 微信预支付交易
	 */
	public void weixinpay(String token, String paytype, String keytype, String keyid, String total_fee) {
		BaseHttpInformation information = BaseHttpInformation.WEIXINPAY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("paytype", paytype);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("total_fee", total_fee);
		// Same parameters as alipay; the items become WeixinTrade objects.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<WeixinTrade>(json) {
					@Override
					public WeixinTrade parse(JSONObject item) throws DataParseException {
						return new WeixinTrade(item);
					}
				};
			}
		});
	}

	/**
	 * 添加评论; three star scores
	 */
	public void replyAdd(String token, String keytype, String keyid, String attitude, String speed,
			String quality, String content) {
		BaseHttpInformation information = BaseHttpInformation.REPLY_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("attitude", attitude);
		params.put("speed", speed);
		params.put("quality", quality);
		params.put("content", content);
		// Unlike the other add requests, the answer is parsed into ReplyAdd items rather than kept
		// only as the envelope.
		executeTask(new HemaNetTask(information, params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaArrayResult<ReplyAdd>(json) {
					@Override
					public ReplyAdd parse(JSONObject item) throws DataParseException {
						return new ReplyAdd(item);
					}
				};
			}
		});
	}

	/**
	 * 添加优惠券; type 1 老顾客, 2 附近用户
	 */
	public void couponAdd(String token, String name, String type, String amount, String minamount,
			String startdate, String enddate) {
		BaseHttpInformation information = BaseHttpInformation.COUPON_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("name", name);
		params.put("type", type);
		params.put("amount", amount);
		params.put("minamount", minamount);
		params.put("startdate", startdate);
		params.put("enddate", enddate);
		// Amounts and dates are strings passed unchanged; only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 是否繁忙
	 */
	public void busySave(String token, String busyflag) {
		BaseHttpInformation information = BaseHttpInformation.BUSY_SAVE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("busyflag", busyflag);
		// busyflag is sent as given, and only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 意见反馈
	 */
	public void adviceAdd(String token, String content) {
		BaseHttpInformation information = BaseHttpInformation.ADVICE_ADD;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("content", content);
		// Only the envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 推荐商家
	 */
	public void merchantRecom(String token, String name, String phone, String address) {
		BaseHttpInformation information = BaseHttpInformation.MERCHANT_RECOM;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("name", name);
		params.put("phone", phone);
		params.put("address", address);
		// The recommended shop's name, phone and address are sent with the user's token; only the
		// envelope comes back.
		executeTask(new ExecuteNetTask(information, params));
	}

	/**
	 * 商家验证提取码
	 */
	public void fetchcodeVerify(String token, String fetchcode) {
		BaseHttpInformation information = BaseHttpInformation.FETCHCODE_VERIFY;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("fetchcode", fetchcode);
		// A wrong code shows up only as success false in the envelope.
		executeTask(new ExecuteNetTask(information, params));
	}

	private boolean isNull(String str) {
		// Treats null, "" and whitespace-only strings alike, so "  " counts as absent.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A request whose answer holds one string: the value under key of its one item.
	 */
	private static class StringNetTask extends HemaNetTask {
		/**
		 * Name of the field read from each item, such as "temp_token", "token" or "id".
		 */
		private String key;

		public StringNetTask(HemaHttpInfomation information, HashMap<String, String> params, String key) {
			super(information, params);
			this.key = key;
		}

		@Override
		public HemaBaseResult parse(JSONObject json) throws DataParseException {
			return new HemaArrayResult<String>(json) {
				@Override
				public String parse(JSONObject item) throws DataParseException {
					try {
						// getString throws when the key is missing, which becomes
						// DataParseException and fails the whole answer; a number under key comes
						// back in its string form.
						return item.getString(key);
					} catch (JSONException e) {
						throw new DataParseException(e);
					}
				}
			};
		}
	}

	/**
	 * A request whose answer is only success or failure with a message.
	 */
	private static class ExecuteNetTask extends HemaNetTask {

		public ExecuteNetTask(HemaHttpInfomation information, HashMap<String, String> params) {
			super(information, params);
		}

		/**
		 * This constructor carries the separate file map; only fileUpload uses it.
		 */
		public ExecuteNetTask(HemaHttpInfomation information, HashMap<String, String> params,
				HashMap<String, String> files) {
			super(information, params, files);
		}

		@Override
		public HemaBaseResult parse(JSONObject json) throws DataParseException {
			// Builds only the envelope, so any "infor" in the answer is ignored.
			return new HemaBaseResult(json);
		}
	}
}
