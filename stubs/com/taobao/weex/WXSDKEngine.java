// Stand-in for the Weex host's WXSDKEngine (com.taobao.weex), which isn't served and can't be had
// here. It keeps the modules registered by name, so that a page script (played by the example or
// a test) can reach one through getModule, the only member beyond the project's own calls.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();
    private static boolean sInitialized;

    /**
     * This stub only sets a flag, while Weex's own initialize starts the SDK and its JavaScript
     * runtime.
     */
    public static synchronized void initialize(Application application, InitConfig config) {
        sInitialized = true;
    }

    /** Modules can be registered only once the engine is initialized. */
    public static synchronized void registerModule(String name, Class<? extends WXModule> moduleClass)
            throws WXException {
        if (!sInitialized) {
            throw new WXException("registerModule before initialize: " + name);
        }
        if (name == null || name.isEmpty() || moduleClass == null) {
            throw new WXException("a module needs a name and a class");
        }
        MODULES.put(name, moduleClass);
    }

    /** A new instance of the module registered as name, as a page script gets it; null if none. */
    public static synchronized WXModule getModule(String name) {
        Class<? extends WXModule> moduleClass = MODULES.get(name);
        if (moduleClass == null) {
            return null;
        }
        try {
            return moduleClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("module " + name + " can't be made", e);
        }
    }
}
