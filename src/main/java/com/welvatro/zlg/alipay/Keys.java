/*
 * Holds Alipay payment settings as constants: the partner ID, the seller account, the merchant RSA
 * private key and the Alipay RSA public key.
 */
package com.welvatro.zlg.alipay;

/**
 * A final class with only public static String constants, read directly by name.
 */
public final class Keys {

	//合作身份者ID
    public static final String DEFAULT_PARTNER = "";
    //商家支付宝账号
    public static final String DEFAULT_SELLER = "";
    //商户（RSA）私钥
    public static final String PRIVATE = "";
    //支付宝（RSA）公钥用户充值账户
    public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
