/*
 * Drives the user's side of one-to-one voice and video calls under Robolectric. A second
 * Harness.Peer logged in as "expert1" plays the other party, and Harness.PeerMedia clients stand
 * in for media on the call's channel. Each test starts the host as "user1". It then either places
 * a call through CallActivity (place) or has the peer invite (incoming), and opens the resulting
 * screen through launch, which keeps its controller in screen for later lifecycle steps. Callbacks
 * 2, 4 and 11 are recorded in time, service and failure. The Constants_z flags and the TimeManager
 * call clock are static and shared by every screen, which is why tearDown stops the clock.
 */
package com.example.mylibrary.enter_into;

import static com.example.mylibrary.Harness.text;
import static com.example.mylibrary.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylibrary.Harness;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.R;
import com.example.mylibrary.bean.MessageBean;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CustomToast;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The user's call screens (jobs 8, 9, 11-14, 17), with expert1 played by a second client. */
@RunWith(RobolectricTestRunner.class)
public class UserCallTest {
    /**
     * The tag list passed with every call: its first entry comes back as type[0] in the
     * invitation, and its second entry is the second child of the callee screen's view_group.
     */
    private static final String[] TAGS = {"焦虑", "情感"};
    private Activity host;
    private Harness.Peer expert;
    private ActivityController<? extends Activity> screen;
    /**
     * Recorders returned by Harness.script for callback numbers 2, 4 and 11. Tests read the latest
     * report with last(): the ended call's duration text, a confirmed prompt's instruction, and a
     * failed invitation.
     */
    private Harness.Recorder time, service, failure;

    @Before
    public void setUp() throws Exception {
        host = Harness.start("user1");
        // The peer takes the started host as its argument, so it is created only after
        // Harness.start.
        expert = new Harness.Peer(host, "expert1");
        time = Harness.script(2);
        service = Harness.script(4);
        failure = Harness.script(11);
        // Audio, camera and storage are granted up front so the call screens start without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The call clock lives in the TimeManager singleton and outlives each activity; stopping
        // it keeps one test's ticks out of the next.
        TimeManager.getInstance().stopCallTime();
    }

    @Test
    public void userPlacesVoiceCall() throws Exception {
        // The media client joins channel "expert1" before the call is placed, so its events record
        // "joined" once the caller's screen enters that channel.
        Harness.PeerMedia media = inChannel();
        VoiceCallActivity a = place(VoiceCallActivity.class, "expert1");
        // soundPool is read from the CallManager singleton by reflection; the shadow is told the
        // ring resource finished loading before checking that the screen played it.
        SoundPool pool = ReflectionHelpers.getField(CallManager.getInstance(), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.sound_call_incoming, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_call_incoming));
        assertEquals("专家张", text(a, R.id.tv_name));
        assertEquals("心理咨询", text(a, R.id.tv_content));
        assertNotNull(((ImageView) a.findViewById(R.id.head_photo)).getDrawable());
        ViewGroup tags = a.findViewById(R.id.view_group);
        assertEquals("情感", ((TextView) tags.getChildAt(1)).getText().toString());
        // expert.invitation is what the peer received, and its content is the caller's MessageBean
        // JSON. It is built from the second data array (the caller's name) with istype 4 for voice
        // and iscall false.
        MessageBean sent = new Gson().fromJson(expert.invitation.getContent(), MessageBean.class);
        assertEquals("用户李", sent.getName());
        assertEquals(4, sent.getIstype());
        assertFalse(sent.isIscall());
        assertEquals("焦虑", sent.getType()[0]);
        // isin marks a call in progress and is set as soon as the caller's screen opens.
        assertTrue(Constants_z.isin);
        assertTrue(media.events.contains("joined"));
        // ending before the answer withdraws the invitation and closes the screen
        a.findViewById(R.id.fab_end_call).performClick();
        // Ending before any answer cancels the outgoing invitation (the peer sees "withdrawn") and
        // reports a zero duration, since no call seconds elapsed.
        assertTrue(expert.events.contains("withdrawn"));
        assertEquals("00:00:00", time.last());
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyNameOrCallOnGivesToastAndNoScreen() throws Exception {
        // The same 31-second array serves as both the callee's and the caller's details because
        // neither attempt goes out.
        String[] d = data(31, "专家张", 4);
        // An empty callee name is rejected with a toast before anything is sent.
        new CallActivity().callVoice_client("", d, TAGS, d);
        assertEquals("对方为空", ShadowToast.getTextOfLatestToast());
        // isin set by hand stands for a call already in progress, so the video attempt is refused
        // with a different toast.
        Constants_z.isin = true;
        new CallActivity().callVideo_client("expert1", d, TAGS, d);
        assertEquals("对方正在拨打中，请稍后再拨！", ShadowToast.getTextOfLatestToast());
        // Neither attempt started an activity or reached the peer.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(expert.invitation);
    }

    @Test
    public void videoCallConnectsShowsPeerAndBookingPrompt() throws Exception {
        // place uses istype 5 for the video screen, which the invitation's istype then confirms.
        VideoCallActivity a = place(VideoCallActivity.class, "expert1");
        assertEquals("专家张", text(a, R.id.tv_name));
        View card = (View) a.findViewById(R.id.tv_name).getParent();
        // The name card must be laid out with a width and not pushed past the left edge.
        assertTrue(card.getWidth() > 0 && card.getLeft() >= 0); // the whole card on screen
        // Before any answer, the local preview container holds exactly one view.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.local_video_view_container)).getChildCount());
        assertEquals(5, new Gson().fromJson(expert.invitation.getContent(), MessageBean.class).getIstype());
        // The peer's acceptance reaches the caller's screen and sets conduct, the answered-call
        // flag.
        expert.calls.acceptRemoteInvitation(expert.invitation, null);
        assertTrue(Constants_z.conduct);
        // A second media client enables video and joins the call's channel "expert1", which gives
        // the remote container its view.
        Harness.PeerMedia media = new Harness.PeerMedia(host);
        media.engine.enableVideo();
        media.engine.joinChannel(null, "expert1", null, 0);
        Harness.idle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.remote_video_view_container)).getChildCount());
        // The peer's messaging client joins the channel so that say() instructions reach the
        // user's screen.
        expert.join("expert1");
        say("order_user_video", "");
        // Confirming the prompt reports the instruction name, "t7" and the channel to callback 4,
        // and moves the task to the back.
        prompt("老师和你预约下次咨询").findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("order_user_video", "t7", "expert1"), service.last());
        assertTrue(shadowOf(a).isTaskMovedToBack());
        // The same instruction is sent again and this time declined with img_back; the peer then
        // receives a failure reply from user1.
        say("order_user_video", "");
        prompt("老师和你预约下次咨询").findViewById(R.id.img_back).performClick();
        assertTrue(peerGot("order_teacher_video_failure"));
        a.findViewById(R.id.fab_end_call).performClick();
        // The duration counts from the answer, so it is one to nine seconds here.
        assertTrue(((String) time.last()).matches("00:00:0[1-9]"));
    }

    @Test
    public void peerRefusingOrFailedInvitationClosesCallerScreen() throws Exception {
        VoiceCallActivity a = place(VoiceCallActivity.class, "expert1");
        // A refusal closes the caller's screen and clears isin.
        expert.calls.refuseRemoteInvitation(expert.invitation, null);
        assertTrue(a.isFinishing());
        assertFalse(Constants_z.isin);
        // The failure report carries "1", the task id at index 5 of data, and the callee name.
        a = place(VoiceCallActivity.class, "nobody"); // not logged in: the invitation fails
        assertEquals(Arrays.asList("1", "task9", "nobody"), failure.last());
        assertTrue(a.isFinishing());
    }

    @Test
    public void peerInvitationRingsThenOpensCalleeScreen() throws Exception {
        Harness.PeerMedia media = inChannel();
        // An incoming istype 4 opens the voice screen in callee mode and rings the same pool sound
        // as an outgoing call.
        VoiceCallActivity a = incoming(4, VoiceCallActivity.class);
        SoundPool pool = ReflectionHelpers.getField(CallManager.getInstance(), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.sound_call_incoming, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_call_incoming));
        assertTrue(Constants_z.isin);
        // Callee mode shows answer and reject and hides end until the call is answered.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_answer_call).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_reject_call).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fab_end_call).getVisibility());
        a.findViewById(R.id.fab_answer_call).performClick();
        Harness.idle();
        // Answering reports "accepted" to the peer, sets conduct, and joins the user to the
        // channel where media waits.
        assertTrue(expert.events.contains("accepted"));
        assertTrue(Constants_z.conduct);
        assertTrue(media.events.contains("joined"));
        // The peer's media leaving the channel counts as a hang-up: a toast appears, the screen
        // closes, and isin is cleared.
        media.engine.leaveChannel();
        Harness.idle();
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(Constants_z.isin);
    }

    @Test
    public void rejectRefusesAndPeerCancelCloses() throws Exception {
        // istype 6 also opens the voice screen, with a different label in tv_view.
        VoiceCallActivity a = incoming(6, VoiceCallActivity.class);
        assertEquals("语音轻咨询", text(a, R.id.tv_view));
        a.findViewById(R.id.fab_reject_call).performClick();
        assertTrue(expert.events.contains("refused"));
        assertTrue(a.isFinishing());
        VideoCallActivity v = incoming(5, VideoCallActivity.class);
        // A cancel from the inviting peer closes the ringing video screen and clears isin.
        expert.calls.cancelLocalInvitation(expert.outgoing, null);
        assertTrue(v.isFinishing());
        assertFalse(Constants_z.isin);
        // An invitation cancelled before the one-second delay runs out never opens a screen.
        expert.invite("user1", bean(4));
        expert.calls.cancelLocalInvitation(expert.outgoing, null); // within the second: nothing opens
        Harness.advance(1000);
        assertNull(shadowOf(host).getNextStartedActivity());
        // An invitation of istype 9 opens nothing and leaves isin false.
        expert.invite("user1", bean(9)); // a type with no screen
        Harness.advance(1000);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(Constants_z.isin);
        // A second peer's invitation that arrives while a call rings is dropped, and its later
        // cancel neither closes the ringing screen nor clears isin.
        a = incoming(4, VoiceCallActivity.class);
        Harness.Peer other = new Harness.Peer(host, "expert2");
        other.invite("user1", bean(5)); // dropped while this call rings, then given up
        other.calls.cancelLocalInvitation(other.outgoing, null);
        Harness.advance(1000);
        assertFalse(a.isFinishing());
        assertTrue(Constants_z.isin);
    }

    @Test
    public void liveRoomTurnsAwayExpertCall() throws Exception {
        // is_room marks a live room in progress, which makes the screen turn incoming calls away.
        Constants_z.is_room = true;
        ReflectionHelpers.setStaticField(CustomToast.class, "mToast", null);
        // The invitation is delivered from a separate thread; join waits for that thread, and idle
        // then runs what it handed to the main looper, so the toast appears on the main thread.
        Thread sdk = new Thread(() -> expert.invite("user1", bean(2))); // the SDK's own thread
        sdk.start();
        sdk.join();
        Harness.idle();
        assertEquals("对方正在直播中", ShadowToast.getTextOfLatestToast());
        // Even after the one-second delay, no call screen opens and isin stays false.
        Harness.advance(1000);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(Constants_z.isin);
    }

    @Test
    public void lastThirtySecondsAddedTimeAndBookedHint() throws Exception {
        // bean's time of 31 seconds means the last-thirty-seconds display can start almost at once
        // after the answer.
        Harness.PeerMedia media = inChannel();
        VoiceCallActivity a = incoming(4, VoiceCallActivity.class);
        a.findViewById(R.id.fab_answer_call).performClick();
        ImageView left = a.findViewById(R.id.text_call_time);
        // The countdown image appears once the remaining time is within the last thirty seconds;
        // waitFor polls for it with a bound.
        waitFor(() -> left.getVisibility() == View.VISIBLE);
        // The frame shown is indexed by the seconds left. For example, after 2 call seconds it is
        // 31 − 2 = 29, so the background must come from Constants_z.count[29].
        int shown = 31 - TimeManager.getInstance().getCallTime();
        assertEquals(Constants_z.count[shown], shadowOf(left.getBackground()).getCreatedFromResId());
        // Success(1, 20) stands for added time being granted. Once the clock handles it (type back
        // to 0), the state text becomes call_accepted1 and the countdown image hides.
        new KindActivity().Success(1, 20);
        waitFor(() -> Constants_z.type == 0);
        assertEquals(a.getString(R.string.call_accepted1), text(a, R.id.text_call_state));
        assertEquals(View.GONE, left.getVisibility());
        // Success(2, 0) produces the booked-consultation prompt on the next tick.
        new KindActivity().Success(2, 0);
        prompt("专家张预约成功");
        a.findViewById(R.id.fab_end_call).performClick();
        assertTrue(((String) time.last()).matches("00:00:0[1-9]"));
        // Destroying the screen through its controller makes the user leave the channel, which the
        // peer's media sees as "offline".
        screen.pause().stop().destroy();
        Harness.idle();
        assertTrue(media.events.contains("offline"));
    }

    @Test
    public void voicePromptsReportOrDecline() throws Exception {
        // The clip is registered with ShadowMediaPlayer as a 5000 ms source so the screen's player
        // can prepare and play it.
        String clip = RuntimeEnvironment.getApplication().getCacheDir() + "/clip.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VoiceCallActivity a = incoming(4, VoiceCallActivity.class);
        MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
        // EMULATE makes player calls in the wrong state behave as on a device instead of following
        // the shadow's default.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
        a.findViewById(R.id.fab_answer_call).performClick();
        expert.join("expert1");
        say("pay_prompt_user", "");
        prompt("老师向你发起付款请求").findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("pay_prompt_user", "t7", "expert1"), service.last());
        assertTrue(shadowOf(a).isTaskMovedToBack());
        say("order_user_voice", "");
        prompt("老师和你预约下次咨询").findViewById(R.id.img_back).performClick();
        assertTrue(peerGot("order_teacher_voice_failure"));
        // Extra JSON fields are appended to the instruction: the clip's path, and a time of "5"
        // that the dialog shows as 5''.
        String invite = ",\"url\":\"" + clip + "\",\"time\":\"5\"";
        say("experts_involved_user", invite);
        Dialog d = prompt("老师帮你邀请了专家老师");
        assertEquals("5''", ((TextView) d.findViewById(R.id.tv_timea)).getText().toString());
        // Tapping the clip row starts the player, and closing the dialog stops it before the
        // failure reply goes to the peer.
        d.findViewById(R.id.rl_timea).performClick();
        assertTrue(player.isPlaying());
        d.findViewById(R.id.img_back).performClick();
        assertFalse(player.isPlaying());
        assertTrue(peerGot("experts_involved_failure"));
        // A second expert-invitation prompt in the same call still appears and can be confirmed.
        say("experts_involved_user", invite); // a second invitation in the same call
        prompt("老师帮你邀请了专家老师").findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("experts_involved_user", "t7", "expert1"), service.last());
        // A pause instruction shows its own prompt, naming the expert.
        say("pause", "");
        prompt("专家张正在专家介入");
    }

    @Test
    public void inClassReopensCallScreenUnlessTokenFailed() {
        // InClass reopens a call screen only while isin is set, so the first call starts nothing.
        KindActivity kind = new KindActivity();
        kind.InClass(host, 5);
        assertNull(shadowOf(host).getNextStartedActivity());
        Constants_z.isin = true;
        kind.InClass(host, 5);
        // Kind 5 reopens the video screen in a new task; kind 6 reopens the voice screen.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        kind.InClass(host, 6);
        assertEquals(VoiceCallActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        kind.InClass(host, 7); // a room's kind during a call, a call's kind while live: nothing
        Constants_z.isin = false;
        Constants_z.live_start = true;
        // This null also covers the kind 7 call just before it, since both calls start nothing.
        kind.InClass(host, 5);
        assertNull(shadowOf(host).getNextStartedActivity());
        // With live_token_gq set, kind 4 opens nothing either.
        Constants_z.live_token_gq = true;
        kind.InClass(host, 4);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * The 8-field call data: seconds, an empty field, name, content, istype, task id, token and
     * "0". The task id "task9" is the one echoed in failure reports.
     */
    private static String[] data(int secs, String name, int istype) {
        return new String[]{"" + secs, "", name, "心理咨询", "" + istype, "task9", "tok", "0"};
    }

    /** The host app places the call as the user; returns the screen it opens. */
    private <T extends Activity> T place(Class<T> cls, String to) {
        // Video calls carry istype 5; voice calls carry 4.
        int istype = cls == VideoCallActivity.class ? 5 : 4;
        CallActivity call = new CallActivity();
        if (istype == 5) {
            // The first array holds the callee's details shown on screen, and the second the
            // caller's details sent in the invitation.
            call.callVideo_client(to, data(600, "专家张", istype), TAGS, data(600, "用户李", istype));
        } else {
            call.callVoice_client(to, data(600, "专家张", istype), TAGS, data(600, "用户李", istype));
        }
        return launch(cls);
    }

    /** The expert's invitation of istype; the screen opens a second later. */
    private <T extends Activity> T incoming(int istype, Class<T> cls) {
        // Nothing starts on arrival; the screen is only started after the one-second delay.
        expert.invite("user1", bean(istype));
        assertNull(shadowOf(host).getNextStartedActivity());
        Harness.advance(1000);
        return launch(cls);
    }

    private <T extends Activity> T launch(Class<T> cls) {
        // The controller is kept in screen so a test can pause, stop and destroy the same screen
        // later.
        ActivityController<T> c = Harness.launch(host, cls);
        screen = c;
        return c.get();
    }

    private static String bean(int istype) {
        // A 31-second call of the given istype from "专家张", using the same task id and token as
        // data.
        return "{\"time\":31,\"name\":\"专家张\",\"content\":\"心理咨询\",\"istype\":" + istype
                + ",\"taskid\":\"task9\",\"token\":\"tok\",\"iscall\":false,\"type\":[\"焦虑\"]}";
    }

    private Harness.PeerMedia inChannel() {
        Harness.PeerMedia media = new Harness.PeerMedia(host);
        // The callee's name doubles as the call's channel, so the client waits on "expert1".
        media.engine.joinChannel(null, "expert1", null, 0);
        return media;
    }

    /** The expert's instruction on the call's channel. */
    private void say(String name, String more) {
        // "t7" and 0 go out with every instruction, and "t7" is echoed in service reports. The
        // screen must record the instruction in Constants_z.type at once, before the clock handles
        // it.
        expert.instruct(name, "t7", 0, more);
        assertTrue(Constants_z.type != 0);
    }

    private boolean peerGot(String name) {
        // The peer's texts are prefixed with the sender, so this matches messages from user1 that
        // carry the quoted name.
        return expert.texts.stream().anyMatch(t -> t.startsWith("@user1:") && t.contains("\"" + name + "\""));
    }

    /** Waits (bounded) for the next call-clock tick to handle Constants_z.type; returns its prompt. */
    private static Dialog prompt(String text) throws InterruptedException {
        // The clock resets type to 0 after it shows the prompt, so the latest dialog is the one to
        // check.
        waitFor(() -> Constants_z.type == 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.tv_con)).getText().toString().contains(text));
        return d;
    }
}
