// Stand-in for the ShareSDK, written from the project's callers (not the real SDK); it shares nothing.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
