// Stand-in for the Weex host's WXModuleAnno (com.taobao.weex.common), which isn't served and can't
// be had here: marks a module method a page script may call, and whether it runs on the UI thread.
package com.taobao.weex.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WXModuleAnno {
    boolean runOnUIThread();
}
