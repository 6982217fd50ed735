// Stand-in for the Agora RTC SDK's VideoEncoderConfiguration (the SDK ships only as Android native
// libraries, which can't load here). Only the size, rate, bitrate and orientation the project uses.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public final int width;
        public final int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_30(30);

        public final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);
    // Room_Video_Activity passes 0 where VideoCallTeacherActivity names this.
    public static final int STANDARD_BITRATE = 0;

    public final VideoDimensions dimensions;
    public final int frameRate;
    public final int bitrate;
    public final ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.value;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
