// Stand-in for the Agora RTC SDK's Constants (the SDK ships only as Android native libraries,
// which can't load here). Only the constants the project names; the values are this stand-in's.
package io.agora.rtc;

public class Constants {
    // 0 is what the call screens pass literally for a one-to-one call.
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    // The screens pass (5, 3) literally where others name these two.
    public static final int AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO = 5;
    public static final int AUDIO_SCENARIO_GAME_STREAMING = 3;
}
