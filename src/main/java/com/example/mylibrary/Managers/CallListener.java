/*
 * Handles Agora RTM call-invitation events, both for invitations this side sent and for ones it
 * receives. It keeps the shared call state in Constants_z fields (isin, receive_name, messageBean,
 * remoteInvitation, is_room) and stops the ring through CallManager.reset. Results reach the UI
 * through one static Listener set with InListener, which is called on a UI thread and skipped when
 * none is set. A received invitation that is taken first closes an open call screen or, for istype
 * 4 and above, a room screen. A second later it plays the ring and opens the screen chosen by
 * istype, unless a cancel or failure from the same caller clears it first.
 */
package com.example.mylibrary.Managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.example.mylibrary.bean.MessageBean;
import com.example.mylibrary.enter_into.GentlyCallActivity;
import com.example.mylibrary.enter_into.RoomActivity;
import com.example.mylibrary.enter_into.Room_Video_Activity;
import com.example.mylibrary.enter_into.VideoCallActivity;
import com.example.mylibrary.enter_into.VideoCallTeacherActivity;
import com.example.mylibrary.enter_into.VoiceCallActivity;
import com.example.mylibrary.enter_into.VoiceCallTeacherActivity;
import com.example.mylibrary.tools.CallTool;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CustomToast;
import com.example.mylibrary.tools.VMLog;
import com.google.gson.Gson;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;

public class CallListener implements RtmCallEventListener {
    /**
     * Used only to reach the UI thread for Listener calls. Handling of a received invitation in
     * fini uses Constants_z.activity instead.
     */
    private Activity activity;
    /**
     * Static, so one Listener serves every CallListener instance. Each InListener call replaces
     * the previous one, and passing null turns the UI callbacks off.
     */
    private static Listener callListener;
    /** The received invitation whose screen opens a second later; null once it opens or ends. */
    private static volatile RemoteInvitation ringing;
    public CallListener(Activity activity) {
        this.activity = activity;
    }
    public static void InListener(Listener Listener){
        callListener=Listener;
    }
    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        // Marks the line busy once the peer has the invitation, so onRemoteInvitationReceived
        // drops incoming invitations until a refusal, cancel or failure clears isin again.
        Constants_z.isin = true;
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        // Stops the ring before the UI is told. start_one always runs before start. isin stays
        // true, since the call is now in progress.
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null) {
                    callListener.start_one();
                    callListener.start();
                }
            }
        });
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        // Clearing isin lets new incoming invitations be handled again.
        Constants_z.isin = false;
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null)
                    callListener.end();
            }
        });
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        Constants_z.isin = false;
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null)
                    callListener.end();
            }
        });
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        Constants_z.isin = false;
        CallManager.getInstance().reset();
        // The failure callback gets three strings: the marker "1", the task id from
        // Constants_z.messageBean, and receive_name.
        if(Constants_z.call_failure!=null) {
            String[] data = {"1", Constants_z.messageBean.getTaskid(),Constants_z.receive_name};
            Constants_z.call_failure.invokeAndKeepAlive(data);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null)
                    callListener.Localfailure();
            }
        });
    }

    @Override
    public void onRemoteInvitationReceived(final RemoteInvitation remoteInvitation) {
        // Invitations that arrive while isin is true or another one is ringing are dropped with
        // no reply and no state change.
        if(!Constants_z.isin && ringing == null) {
            // receive_name is the value that onRemoteInvitationCanceled and
            // onRemoteInvitationFailure compare the caller id against.
            Constants_z.remoteInvitation = remoteInvitation;
            Constants_z.receive_name=remoteInvitation.getCallerId();
            Gson gson = new Gson();
            VMLog.i("呼叫邀请2" + remoteInvitation.getContent());
            // The invitation content is JSON. Its istype field decides, in fini, whether the
            // invitation is turned away and which screen opens.
            final MessageBean messageBean = gson.fromJson(remoteInvitation.getContent(), MessageBean.class);
            Constants_z.messageBean=messageBean;
            fini(messageBean, remoteInvitation);
        }
    }
    /**
     * At most one open screen is finished, checked in order: voice teacher call, video teacher
     * call, gently call. Only when none of those is open and istype is 4 or more does it leave a
     * room, finishing the video room screen in preference to the plain room screen. Worked
     * through: istype 5 in a room with no call screen open finishes the room and clears is_room,
     * so the check below passes. istype 2 in the same state leaves is_room true and is turned
     * away.
     */
    private void fini(final MessageBean messageBean, final RemoteInvitation remoteInvitation){
        if (VoiceCallTeacherActivity.voiceCallTeacher != null && !VoiceCallTeacherActivity.voiceCallTeacher.isFinishing()) {
            VoiceCallTeacherActivity.voiceCallTeacher.finish();
        } else if (VideoCallTeacherActivity.videoCallTeacher != null && !VideoCallTeacherActivity.videoCallTeacher.isFinishing()) {
            VideoCallTeacherActivity.videoCallTeacher.finish();
        } else if (GentlyCallActivity.gentlyCall != null && !GentlyCallActivity.gentlyCall.isFinishing()) {
            GentlyCallActivity.gentlyCall.finish();
        }else if(messageBean.getIstype()>=4){
            if (Constants_z.is_room) {
                if (Room_Video_Activity.instance != null && !Room_Video_Activity.instance.isFinishing()) {
                    Room_Video_Activity.instance.finish();
                } else if (RoomActivity.instance != null && !RoomActivity.instance.isFinishing()) {
                    RoomActivity.instance.finish();
                }
                Constants_z.is_room = false;
            }
        }
        // Types below 4 are turned away while in a room: the invitation is refused, a toast and
        // end() are shown on the UI thread, and no sound plays and no screen opens.
        if (messageBean.getIstype()<4&&Constants_z.is_room){
            CallTool.CancelReceive(Constants_z.activity);
            Constants_z.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showToast(Constants_z.activity,"对方正在直播中",1000);
                    if(callListener!=null)
                        callListener.end();
                }
            });
            return;
        }
        // Runs 1000 ms later on the main looper. Until then the invitation is kept in ringing, so
        // a second invitation inside that second is dropped, and a cancel or failure clears it so
        // that nothing opens.
        ringing = remoteInvitation;
        new Handler(Constants_z.activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ringing != remoteInvitation) {
                    return;
                }
                // Cleared before the screen opens, so a new invitation is no longer dropped for
                // ringing. isin, set just after, takes over that role.
                ringing = null;
                // The ring loops until CallManager.reset stops it. That happens on accept, refuse,
                // cancel or failure, or in the default case below.
                CallManager.getInstance().attemptPlayCallSound();
                Constants_z.isin = true;
                Intent intent = new Intent();
                // Types 1 to 3 run under the logged-in user's own name and token. Types 4 to 6 use
                // the caller id as name and the token carried in the message. Types 4 and 6 open
                // the same VoiceCallActivity.
                switch (messageBean.getIstype()) {
                    //语音搭建平台1
                    case 1:
                        Constants_z.name = Constants_z.login_name;
                        Constants_z.token = Constants_z.login_token;
                        intent.setClass(Constants_z.activity, VoiceCallTeacherActivity.class);
                        break;
                    //视频搭建平台2
                    case 2:
                        Constants_z.name = Constants_z.login_name;
                        Constants_z.token = Constants_z.login_token;
                        intent.setClass(Constants_z.activity, VideoCallTeacherActivity.class);
                        break;
                    //轻声告知3
                    case 3:
                        Constants_z.name = Constants_z.login_name;
                        Constants_z.token = Constants_z.login_token;
                        intent.setClass(Constants_z.activity, GentlyCallActivity.class);
                        break;
                    //接收语音邀请4
                    case 4:
                        Constants_z.name = remoteInvitation.getCallerId();
                        Constants_z.token = messageBean.getToken();
                        intent.setClass(Constants_z.activity, VoiceCallActivity.class);
                        break;
                    //接视频邀请5
                    case 5:
                        Constants_z.name = remoteInvitation.getCallerId();
                        Constants_z.token = messageBean.getToken();
                        intent.setClass(Constants_z.activity, VideoCallActivity.class);
                        break;
                    //语音邀请6
                    case 6:
                        Constants_z.name = remoteInvitation.getCallerId();
                        Constants_z.token = messageBean.getToken();
                        intent.setClass(Constants_z.activity, VoiceCallActivity.class);
                        break;
                    // Other istype values open no screen: the ring stops and isin is cleared.
                    default:
                        CallManager.getInstance().reset();
                        Constants_z.isin = false;
                        return;
                }
                Constants_z.activity.startActivity(intent);
            }
        },1000);
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        // Stops the ring before the UI is told, then calls start_one and start in that order. isin
        // stays set for the call that is now running.
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null) {
                    callListener.start_one();
                    callListener.start();
                }
            }
        });
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        Constants_z.isin = false;
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null)
                    callListener.end();
            }
        });
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        // Only the caller of the kept invitation ends it; one dropped while busy leaves the call be.
        if (!remoteInvitation.getCallerId().equals(Constants_z.receive_name)) {
            return;
        }
        // With ringing null, a delayed open still pending in fini returns at its identity check
        // without ringing or opening a screen.
        ringing = null;
        Constants_z.isin = false;
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callListener!=null)
                    callListener.end();
            }
        });
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        // Same caller check as on cancel: only a failure from the caller stored in receive_name
        // ends the call.
        if (!remoteInvitation.getCallerId().equals(Constants_z.receive_name)) {
            return;
        }
        ringing = null;
        Constants_z.isin = false;
        CallManager.getInstance().reset();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callListener!=null)
                    callListener.Remotefailure();
            }
        });
    }
    /**
     * start_one and then start follow an accept from either side. end follows a refusal or cancel,
     * and a turn-away while in a room. Localfailure and Remotefailure follow failures of a sent or
     * a received invitation.
     */
    public interface Listener{
         void start_one();
         void Localfailure();
         void Remotefailure();
         void end();
         void start();
    }
}
