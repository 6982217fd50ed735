// Stand-in for the Agora RTC SDK's BeautyOptions (the SDK ships only as Android native libraries,
// which can't load here): a contrast level and three strengths, kept as given.
package io.agora.rtc.video;

public class BeautyOptions {
    public final int contrastLevel;
    public final float lightening;
    public final float smoothness;
    public final float redness;

    public BeautyOptions(int contrastLevel, float lightening, float smoothness, float redness) {
        this.contrastLevel = contrastLevel;
        this.lightening = lightening;
        this.smoothness = smoothness;
        this.redness = redness;
    }
}
