// Stand-in for the Agora RTC SDK's VideoCanvas (the SDK ships only as Android native libraries,
// which can't load here): the view a stream is drawn into, for whose uid.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
