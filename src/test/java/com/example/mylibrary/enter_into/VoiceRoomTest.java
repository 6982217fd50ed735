/*
 * Drives the voice live room that KindActivity.Host_Viceo opens, with role 1 as broadcaster and
 * role 2 as audience. open() starts the host as "me", registers recorders for callbacks 12 to 15
 * (end, start, follow, share), puts a messaging peer on "room1", and prepares a live-profile media
 * client that tests later join as the broadcaster. It then launches RoomActivity. The
 * Choreographer is paused before each test, so frames and the animations they drive run only as
 * the test moves the clock through frame() or advance(). The room needs only audio and storage
 * permissions.
 */
package com.example.mylibrary.enter_into;

import static com.example.mylibrary.Harness.advance;
import static com.example.mylibrary.Harness.find;
import static com.example.mylibrary.Harness.tap;
import static com.example.mylibrary.Harness.text;
import static com.example.mylibrary.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mylibrary.Harness;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.R;
import com.example.mylibrary.tools.CardDialog;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.ShareDialog1;
import com.example.mylibrary.tools.ShareDialog2;
import com.example.mylibrary.tools.zan_xin.LikeStarView;

import io.agora.rtc.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Job 18: the voice room (RoomActivity) opened by KindActivity.Host_Viceo, with a peer on its channel. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {
    private final KindActivity kind = new KindActivity();
    /**
     * Start and end reports begin with room kind "1" for the voice room; share receives the chosen
     * share target's label.
     */
    private final Harness.Recorder start = new Harness.Recorder(), end = new Harness.Recorder(),
            gz = new Harness.Recorder(), share = new Harness.Recorder();
    private Activity host;
    private Harness.Peer peer;
    private Harness.PeerMedia media;
    private ActivityController<RoomActivity> screen;
    /**
     * When set, open() grants nothing, so the room must request its permissions and a test answers
     * the request.
     */
    private boolean ask; // the room's permissions left to its prompt

    @Before
    public void pauseFrames() {
        // Frames (the countdown's and hearts' animations) only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** Host start as "me", the peer on channel "room1", then Host_Viceo's screen as the program starts it. */
    private RoomActivity open(int role) throws Exception {
        host = Harness.start("me");
        if (!ask) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MyModule page = new MyModule();
        page.nativeCallBack(12, end);
        page.nativeCallBack(13, start);
        page.nativeCallBack(14, gz);
        page.nativeCallBack(15, share);
        peer = new Harness.Peer(host, "peer");
        peer.join("room1");
        // The media client has the live profile but has not joined; each test sets its role and
        // joins when it needs to.
        media = new Harness.PeerMedia(host);
        media.engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // The room is opened with role, own name, channel "room1", token "tok", broadcaster name,
        // photo "p.png", title, 1 and "10".
        kind.Host_Viceo(host, role, "我", "room1", "tok", "主播", "p.png", "夜谈", 1, "10");
        screen = Harness.launch(host, RoomActivity.class);
        RoomActivity room = screen.get();
        frame(); // the engine's events wait behind the first layout until a frame is drawn
        return room;
    }

    /** Moves the clock one frame (the paused Choreographer draws once, lifting a layout's sync barrier). */
    private static void frame() {
        advance(50);
    }

    private static <T extends View> T v(Activity a, int id) {
        return a.findViewById(id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String lastLine(RoomActivity room) {
        return room.data.get(room.data.size() - 1).getText();
    }

    /**
     * Counts only the hearts on screen now; hearts remove themselves, so the count drops back to 0
     * once they finish rising.
     */
    private static int hearts(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            n += decor.getChildAt(i) instanceof LikeStarView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void broadcasterCountsDownGoesOnAirAndRunsTheClock() throws Exception {
        RoomActivity room = open(1);
        // The broadcaster's own client joins before the countdown, and shows "joined" once the
        // room goes on air.
        media.engine.joinChannel("tok", "room1", null, 0);
        v(room, R.id.btn_send_con).performClick();
        assertTrue(shown(room, R.id.rl_djs));
        String count = "";
        // Each one-second step reads the next countdown number, giving "321".
        for (int i = 0; i < 3; i++) {
            advance(1000);
            count += text(room, R.id.tv_djs);
        }
        assertEquals("321", count);
        // Nothing is reported during the countdown; two more seconds finish it and put the room on
        // air.
        assertTrue(start.got.isEmpty());
        advance(2000);
        assertFalse(shown(room, R.id.rl_djs));
        assertEquals("直播中", text(room, R.id.tv_content));
        assertTrue(media.events.contains("joined"));
        List<?> sent = (List<?>) start.last();
        // The report holds voice room "1", broadcaster "1", the token and the channel.
        assertEquals(Arrays.asList("1", "1", "tok", "room1"), sent.subList(0, 4));
        // Fails unless index 4 is a number.
        Integer.parseInt((String) sent.get(4)); // the uid it joined with
        // The welcome message is the peer's first text, since nothing else was sent before going
        // on air.
        assertEquals("@me:{\"kind\":2,\"text\":\"欢迎我加入直播\"}", peer.texts.get(0));
        // kind_lz shows the recording panel, whose clock then ticks up from zero.
        kind.kind_lz();
        assertTrue(shown(room, R.id.ll_lz));
        waitFor(() -> text(room, R.id.tv_lztime).matches("00:00:0[1-9]"));
    }

    @Test
    public void audienceJoinsMutedAndFollowsTheBroadcaster() throws Exception {
        RoomActivity room = open(2);
        assertTrue(peer.texts.contains("@me:{\"kind\":2,\"text\":\"欢迎我加入直播\"}"));
        List<?> sent = (List<?>) start.last();
        // The audience reports its start on entering, with role "2", before any broadcaster is
        // there.
        assertEquals(Arrays.asList("1", "2", "tok", "room1"), sent.subList(0, 4));
        assertEquals("未开始", text(room, R.id.tv_content));
        // The peer's client joins as broadcaster; after one frame, its arrival starts the
        // audience's countdown.
        media.engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        media.engine.joinChannel("tok", "room1", null, 0);
        frame();
        assertEquals(Arrays.asList("in room1"), media.events);
        assertTrue(shown(room, R.id.rl_djs));
        // Five seconds covers the countdown, and the room goes on air; when the broadcaster
        // leaves, it returns to not started.
        advance(5000);
        assertEquals("直播中", text(room, R.id.tv_content));
        media.engine.leaveChannel();
        frame();
        assertEquals("未开始", text(room, R.id.tv_content));
    }

    @Test
    public void broadcasterLeavingDuringTheCountdownKeepsItNotStarted() throws Exception {
        RoomActivity room = open(2);
        media.engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        media.engine.joinChannel("tok", "room1", null, 0);
        frame();
        assertTrue(shown(room, R.id.rl_djs));
        // The broadcaster leaves mid-countdown, so the countdown ends without going on air and no
        // live clock is created.
        media.engine.leaveChannel();
        advance(5000);
        assertFalse(shown(room, R.id.rl_djs));
        assertEquals("未开始", text(room, R.id.tv_content));
        assertNull(ReflectionHelpers.getField(TimeManager.getInstance(), "live_timer")); // no live clock
    }

    @Test
    public void audienceGrantingThePromptJoins() throws Exception {
        ask = true;
        RoomActivity room = open(2);
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Each 0 is PERMISSION_GRANTED, one for each of the two requested permissions.
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        media.engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        media.engine.joinChannel("tok", "room1", null, 0);
        frame();
        assertTrue(shown(room, R.id.rl_djs)); // in the channel: the broadcaster's arrival counts down
    }

    @Test
    public void broadcasterLeavingBeforeAirStopsTheCountdown() throws Exception {
        RoomActivity room = open(1);
        // The countdown starts, img_end is tapped before it ends, and the screen is then
        // destroyed.
        v(room, R.id.btn_send_con).performClick();
        v(room, R.id.img_end).performClick();
        screen.pause().stop().destroy();
        advance(5000); // its end would join through the released engine
        // Advancing past the countdown's end reports no start.
        assertTrue(start.got.isEmpty());
    }

    @Test
    public void chatGoesBothWays() throws Exception {
        // The broadcaster here never goes on air, so the chat message is the peer's first text.
        RoomActivity room = open(1);
        v(room, R.id.btn_send).performClick();
        assertTrue(ShadowToast.showedToast("消息不能为空"));
        EditText et = v(room, R.id.et_message);
        et.setText("你好");
        v(room, R.id.btn_send).performClick();
        assertEquals("你好", lastLine(room));
        assertEquals("", et.getText().toString());
        assertEquals("@me:{\"kind\":2,\"name\":\"我\",\"text\":\"你好\"}", peer.texts.get(0));
        peer.say("{\"kind\":2,\"name\":\"主播\",\"text\":\"欢迎\"}");
        Harness.idle();
        assertEquals("欢迎", lastLine(room));
        assertEquals("主播", room.data.get(room.data.size() - 1).getName());
    }

    @Test
    public void likesShowHeartsAndHeartbeatsAreThrottled() throws Exception {
        RoomActivity room = open(2);
        // A peer like shows hearts within a second, and they are all gone ten seconds later.
        peer.say("{\"kind\":5}");
        advance(1000);
        assertTrue(hearts(room) > 0);
        advance(10_000);
        assertEquals(0, hearts(room));
        // A second peer like at this point must show no hearts.
        peer.say("{\"kind\":5}");
        advance(1000);
        assertEquals(0, hearts(room));
        int before = peer.texts.size();
        // Each tap adds a heart, but only the first sends a kind 5 message, so the peer's texts
        // grow by exactly one.
        tap(v(room, R.id.viceo_bg));
        assertEquals(1, hearts(room));
        assertEquals("@me:{\"kind\":5}", peer.texts.get(before));
        tap(v(room, R.id.viceo_bg));
        assertEquals(2, hearts(room));
        assertEquals(before + 1, peer.texts.size());
    }

    @Test
    public void membersFollowShareAndCard() throws Exception {
        RoomActivity room = open(2);
        // The count starts at two ("me" and the peer) and drops to one when the peer leaves the
        // messaging channel.
        assertEquals("2 人", text(room, R.id.tv_renshu));
        peer.channel.leave(null);
        Harness.idle();
        assertEquals("1 人", text(room, R.id.tv_renshu));
        v(room, R.id.rl_gz).performClick();
        // Tapping follow reports 1; after kind_gz(2) switches the room to followed, the card's
        // button reports 2.
        assertEquals(1, gz.last());
        v(room, R.id.head_photo).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof ShareDialog2 && card.isShowing());
        View follow = find(card.getWindow().getDecorView(), "关注");
        kind.kind_gz(2);
        waitFor(() -> shown(room, R.id.img_gz));
        assertFalse(shown(room, R.id.tv_gz));
        assertEquals("已关注", ((TextView) follow).getText().toString());
        follow.performClick();
        assertEquals(2, gz.last());
        v(room, R.id.rl_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog1);
        // Choosing an entry on the share sheet reports its label to callback 15 and closes the
        // sheet.
        find(sheet.getWindow().getDecorView(), "朋友圈").performClick();
        assertEquals("朋友圈", share.last());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void endingReportsTheCountAndAudienceConfirmsEarlyLeave() throws Exception {
        RoomActivity room = open(1);
        v(room, R.id.btn_send_con).performClick();
        advance(5000);
        v(room, R.id.end_finish).performClick();
        // end_finish shows the end panel, and confirming closes the room with the report and
        // clears live_start and is_room.
        assertTrue(shown(room, R.id.rl_video_end));
        v(room, R.id.tv_video_end).performClick();
        // The end report holds voice room "1", the member count text and the photo.
        assertEquals(Arrays.asList("1", "2 人", "p.png"), end.last());
        assertTrue(room.isFinishing());
        assertFalse(Constants_z.live_start || Constants_z.is_room);
        // With the room ended, InClass 7 reopens nothing.
        kind.InClass(host, 7);
        assertNull(shadowOf(host).getNextStartedActivity());

        // An audience member who ends is asked first through a CardDialog and leaves only on its
        // confirm, with no second end report.
        RoomActivity audience = open(2);
        v(audience, R.id.end_finish).performClick();
        v(audience, R.id.tv_video_end).performClick();
        assertFalse(audience.isFinishing());
        Dialog card1 = ShadowDialog.getLatestDialog();
        assertTrue(card1 instanceof CardDialog && card1.isShowing());
        card1.findViewById(R.id.tv_confirm).performClick();
        assertTrue(audience.isFinishing() && !Constants_z.live_start);
        assertEquals(1, end.got.size());
    }

    @Test
    public void incomingCallClosesTheRoomAndInClassReopensIt() throws Exception {
        RoomActivity room = open(1);
        // An istype 1 invitation during the room is turned away with a toast and leaves the room
        // open.
        peer.invite("me", "{\"istype\":1}");
        Harness.idle();
        assertFalse(room.isFinishing());
        assertTrue(ShadowToast.showedToast("对方正在直播中"));
        // An istype 4 invitation closes the room, and the call screen opens a second later.
        peer.invite("me", "{\"istype\":4,\"token\":\"t2\"}");
        Harness.idle();
        assertTrue(room.isFinishing());
        advance(1000);
        VoiceCallActivity call = Harness.launch(host, VoiceCallActivity.class).get();
        call.findViewById(R.id.fab_answer_call).performClick();
        peer.join("peer"); // the call's channel, named after the caller
        peer.instruct("pay_prompt_user", "t7", 0, "");
        // The instruction is recorded in type at once, and the clock's next tick handles it.
        assertEquals(1, Constants_z.type);
        waitFor(() -> Constants_z.type == 0); // the call clock's next tick shows the prompt
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_con)).getText().toString()
                .contains("老师向你发起付款请求"));
        call.findViewById(R.id.fab_end_call).performClick();
        // After the call ends, InClass 7 reopens the voice room with start 2.
        kind.InClass(host, 7);
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("start", 0));
        // With no room open, an istype 1 invitation opens VoiceCallTeacherActivity after the
        // one-second delay.
        peer.invite("me", "{\"istype\":1}"); // no room open now: the call's screen opens
        advance(1000);
        Harness.launch(host, VoiceCallTeacherActivity.class);
    }
}
