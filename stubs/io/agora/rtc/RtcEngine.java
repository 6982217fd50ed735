// Stand-in for the Agora RTC engine (io.agora.rtc.RtcEngine), which ships only as Android native
// libraries that can't load here; it is a renderer and a media device, so there is no media. What it
// keeps is channel membership, in-process and per app ID + channel name, so that engines in one
// channel see each other: the joiner gets onJoinChannelSuccess, the others onUserJoined (and
// onFirstRemoteVideoDecoded when the joiner has video on), a newcomer hears of those already there,
// and leaving gives the others onUserOffline. With CHANNEL_PROFILE_LIVE_BROADCASTING only
// broadcasters are announced. As from the engine's own thread, events come later, never inside the
// call that caused them: they are posted to the main looper.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    // Reasons given with onUserOffline.
    private static final int OFFLINE_QUIT = 0;
    private static final int OFFLINE_BECAME_AUDIENCE = 2;

    private static final Object LOCK = new Object();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static int lastUid;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private boolean released;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean videoEnabled;
    private VideoEncoderConfiguration videoConfig;
    private String channelKey;
    private int uid;
    private long joinedAt;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler != null ? handler : new IRtcEngineEventHandler() {
        };
    }

    /** A new engine on every call; its events go to handler. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // The real SDK keeps one engine at a time and declares create as throwing Exception; this
        // one never throws and hands out a new engine each call.
        RtcEngine engine = new RtcEngine(appId, handler);
        synchronized (LOCK) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /** Releases the engines that are in no channel; an engine still in a channel (a peer) stays. */
    public static void destroy() {
        // The real destroy frees its single engine even while it is in a channel; here only
        // engines outside any channel are released.
        synchronized (LOCK) {
            for (int i = ENGINES.size() - 1; i >= 0; i--) {
                RtcEngine engine = ENGINES.get(i);
                if (engine.channelKey == null) {
                    engine.released = true;
                    ENGINES.remove(i);
                }
            }
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        // A plain view here that nothing is ever drawn into, unlike the real SDK's renderer view.
        return new SurfaceView(context);
    }

    /** Joins with uid, or with a new distinct positive one when uid is 0. Negative when refused. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        List<RtcEngine> others;
        synchronized (LOCK) {
            // The token and optionalInfo are never checked or used here, while the real engine
            // authenticates the join with the token.
            if (released || this.channelKey != null || channelName == null || channelName.isEmpty()) {
                return -1;
            }
            String key = appId + "\n" + channelName;
            List<RtcEngine> members = CHANNELS.get(key);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(key, members);
            }
            if (uid == 0) {
                do {
                    uid = ++lastUid;
                } while (hasUid(members, uid));
            }
            this.uid = uid;
            this.channelKey = key;
            this.joinedAt = System.currentTimeMillis();
            others = new ArrayList<>(members);
            members.add(this);
        }
        final String joined = channelName;
        final int joinedUid = this.uid;
        post(new Runnable() {
            @Override
            public void run() {
                // The elapsed time is always 0 here; the real engine reports the time taken to
                // join.
                handler.onJoinChannelSuccess(joined, joinedUid, 0);
            }
        });
        for (RtcEngine other : others) {
            if (isAnnounced()) {
                announceTo(other);
            }
            if (other.isAnnounced()) {
                other.announceTo(this);
            }
        }
        return 0;
    }

    public int leaveChannel() {
        List<RtcEngine> others;
        boolean wasAnnounced;
        String key;
        synchronized (LOCK) {
            key = channelKey;
            if (key == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(key);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(key);
            }
            others = new ArrayList<>(members);
            wasAnnounced = isAnnounced();
            channelKey = null;
        }
        if (wasAnnounced) {
            for (RtcEngine other : others) {
                other.tellOffline(key, uid, OFFLINE_QUIT);
            }
        }
        return 0;
    }

    /** Refused (negative) while in a channel. */
    public int setChannelProfile(int profile) {
        if (channelKey != null) {
            return -1;
        }
        channelProfile = profile;
        return 0;
    }

    /** In a channel, becoming visible announces this engine to the others; the reverse takes it out. */
    public int setClientRole(int role) {
        boolean before = isAnnounced();
        clientRole = role;
        boolean after = isAnnounced();
        String key = channelKey;
        if (key != null && before != after) {
            for (RtcEngine other : membersBut(this)) {
                if (after) {
                    announceTo(other);
                } else {
                    other.tellOffline(key, uid, OFFLINE_BECAME_AUDIENCE);
                }
            }
        }
        return 0;
    }

    public int enableVideo() {
        // Only sets a flag here; no camera is opened.
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoConfig = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        // Does nothing here, while the real engine binds the canvas view for rendering.
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        // The audio and camera setters from here on accept and drop their arguments, while the
        // real engine applies them.
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int setInEarMonitoringVolume(int volume) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    // The camera runs only once video is enabled, so only then does it report any feature.
    public boolean isCameraExposurePositionSupported() {
        return videoEnabled;
    }

    public boolean isCameraZoomSupported() {
        return videoEnabled;
    }

    public boolean isCameraFocusSupported() {
        return videoEnabled;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        return videoEnabled;
    }

    public int setCameraExposurePosition(float x, float y) {
        return 0;
    }

    public int setCameraFocusPositionInPreview(float x, float y) {
        return 0;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    private boolean isAnnounced() {
        return channelProfile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                || clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private static List<RtcEngine> membersBut(RtcEngine engine) {
        synchronized (LOCK) {
            List<RtcEngine> members = CHANNELS.get(engine.channelKey);
            List<RtcEngine> others = members != null ? new ArrayList<>(members) : new ArrayList<RtcEngine>();
            others.remove(engine);
            return others;
        }
    }

    private static boolean hasUid(List<RtcEngine> members, int uid) {
        for (RtcEngine member : members) {
            if (member.uid == uid) {
                return true;
            }
        }
        return false;
    }

    /** Tells other that this engine is in the channel, if both still share it then. */
    private void announceTo(final RtcEngine other) {
        post(new Runnable() {
            @Override
            public void run() {
                if (channelKey == null || !channelKey.equals(other.channelKey)) {
                    return;
                }
                int elapsed = (int) (System.currentTimeMillis() - other.joinedAt);
                other.handler.onUserJoined(uid, elapsed);
                if (videoEnabled) {
                    // The size sent is the one configured (640x360 when none was).
                    VideoEncoderConfiguration.VideoDimensions size = videoConfig != null
                            ? videoConfig.dimensions : new VideoEncoderConfiguration.VideoDimensions(640, 360);
                    other.handler.onFirstRemoteVideoDecoded(uid, size.width, size.height, elapsed);
                }
            }
        });
    }

    private void tellOffline(final String key, final int remoteUid, final int reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (key != null && key.equals(channelKey)) {
                    handler.onUserOffline(remoteUid, reason);
                }
            }
        });
    }

    private static void post(Runnable event) {
        // The real engine calls the handler from its own worker thread, not from the main thread.
        new Handler(Looper.getMainLooper()).post(event);
    }
}
