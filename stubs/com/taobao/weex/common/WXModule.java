// Stand-in for the Weex host's WXModule (com.taobao.weex.common), which isn't served and can't be
// had here: the base class of the modules a page script calls.
package com.taobao.weex.common;

/**
 * The body is empty here, while Weex's WXModule holds the page instance, mWXSDKInstance, that its
 * modules use.
 */
public abstract class WXModule {
}
