/*
 * Turns the voice call screen into a video one. It overrides only settings, media set-up and
 * permissions, and leaves the call flow, prompts and countdown to VoiceCallActivity. The instance
 * initializer swaps in this screen's layout and order constants and wraps the engine handler
 * before onCreate runs. initializeAgoraEngine adds video and the local preview. When the first
 * remote frame is decoded, setupRemoteVideo shows that user. The permission overrides widen the
 * voice screen's one-permission check to three.
 */
package com.example.mylibrary.enter_into;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.example.mylibrary.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The user's side of a video call: VoiceCallActivity's call flow, prompts and countdown, with its
 * own layout, type 5 (order_user_video) as the booking prompt, call_type 5, the three permissions
 * and the local and remote video of VideoCallTeacherActivity.
 */
public class VideoCallActivity extends VoiceCallActivity {
    /**
     * Requested together, both when checking and when asking.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    {
        // An instance initializer runs during construction, before the framework calls onCreate,
        // so the inherited code that reads these fields already sees the video values.
        layout = R.layout.activity_video_call;
        orderType = 5;
        callType = 5;
        orderConfirm = "order_user_video";
        orderDecline = "order_teacher_video_failure";
        // The voice screen's handler still closes the call on onUserOffline; this one adds the
        // remote video, on the UI thread.
        final IRtcEngineEventHandler voice = mRtcEventHandler;
        mRtcEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                // The engine may call back off the UI thread, and views may only be changed on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRemoteVideo(uid);
                    }
                });
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                voice.onUserOffline(uid, reason);
            }
        };
    }

    /**
     * The voice engine with video on and the local preview; joinChannel follows as on the voice
     * screen.
     */
    @Override
    protected void initializeAgoraEngine() {
        // super runs first because it creates mRtcEngine, which the following lines use.
        super.initializeAgoraEngine();
        mRtcEngine.enableVideo();
        // 1280x720 at 30 fps with standard bitrate, locked to portrait.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        SurfaceView local = RtcEngine.CreateRendererView(getBaseContext());
        // The local preview draws above the remote video.
        local.setZOrderMediaOverlay(true);
        ((FrameLayout) findViewById(R.id.local_video_view_container)).addView(local);
        // uid 0 in VideoCanvas means the local user; hidden mode crops the video to fill the view.
        mRtcEngine.setupLocalVideo(new VideoCanvas(local, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * One renderer per remote uid: a repeated first frame adds nothing, another uid replaces it.
     */
    private void setupRemoteVideo(int uid) {
        // The current renderer is tagged with its uid. For example, a first frame from uid 42 adds
        // a renderer tagged 42, a repeat from 42 returns here, and uid 43 replaces it. Nothing is
        // drawn without an engine. && binds before ||, so the tag test only applies when a child
        // exists.
        FrameLayout container = findViewById(R.id.remote_video_view_container);
        View shown = container.getChildAt(0);
        if (mRtcEngine == null || shown != null && Integer.valueOf(uid).equals(shown.getTag())) {
            return;
        }
        container.removeAllViews();
        SurfaceView remote = RtcEngine.CreateRendererView(getBaseContext());
        remote.setTag(uid);
        container.addView(remote);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remote, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    /**
     * The voice screen asks for RECORD_AUDIO alone; this one asks for all three at once.
     */
    @Override
    public boolean checkSelfPermission(String permission, int requestCode) {
        // Stops at the first permission not granted and asks for all three at once under the
        // caller's requestCode. It returns true only when all three are already granted.
        for (String p : REQUESTED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Any of the three denied is passed on as an interrupted request, which the voice screen
     * handles as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted only if exactly three results came back and all are PERMISSION_GRANTED. For
        // example {0, 0, -1} or an empty array gives false, and super then gets an empty array.
        // When all three are granted the original array is passed on.
        boolean all = grantResults.length == REQUESTED_PERMISSIONS.length;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        super.onRequestPermissionsResult(requestCode, permissions, all ? grantResults : new int[0]);
    }
}
