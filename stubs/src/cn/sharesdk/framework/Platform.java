// Stand-in for the ShareSDK, written from the project's callers (not the real SDK); it shares nothing.
package cn.sharesdk.framework;

/** A share platform. */
public abstract class Platform {
}
