// Stand-in for the WeChat SDK (billing), written from the project's callers (not the real SDK).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
