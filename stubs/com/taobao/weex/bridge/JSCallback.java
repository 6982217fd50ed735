// Stand-in for the Weex host's JSCallback (com.taobao.weex.bridge), which isn't served and can't be
// had here: a page script's callback. invoke answers once; invokeAndKeepAlive leaves it usable again.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
