// Stand-in for the Weex host's WXException (com.taobao.weex.common), which isn't served and can't
// be had here: what registering a module throws when it is refused.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
