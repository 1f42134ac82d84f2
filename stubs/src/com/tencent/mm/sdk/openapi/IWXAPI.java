// Stand-in for the WeChat SDK (billing), written from the project's callers (not the real SDK).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();
}
