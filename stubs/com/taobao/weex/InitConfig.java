// Stand-in for the Weex host's InitConfig (com.taobao.weex), which isn't served and can't be had
// here. The project only sets the image adapter (to null); this host loads no images, so it is
// not kept.
package com.taobao.weex;

public class InitConfig {

    public static class Builder {
        /**
         * The adapter is dropped here, while Weex's builder keeps it in the config it builds.
         */
        public Builder setImgAdapter(Object imgAdapter) {
            return this;
        }

        public InitConfig build() {
            return new InitConfig();
        }
    }
}
