/*
 * Drives the video live room that KindActivity.Host_Video opens, with role 1 as broadcaster and
 * role 2 as viewer. open() starts the host as "me", registers recorders for callbacks 12 (end), 13
 * (start) and 14 (follow) through MyModule.nativeCallBack, puts a messaging peer on channel
 * "room1" and launches Room_Video_Activity. media() adds a second engine client on "room1" in the
 * live-broadcasting profile, as broadcaster or viewer. countdown() and hearts() attach listeners
 * that record what the screen shows later, so they must be called before the action that triggers
 * it. The Choreographer runs unpaused here, and stopClocks restores the default time zone and
 * resets Harness after each test.
 */
package com.example.mylibrary.enter_into;

import static com.example.mylibrary.Harness.advance;
import static com.example.mylibrary.Harness.find;
import static com.example.mylibrary.Harness.tap;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mylibrary.Harness;
import com.example.mylibrary.R;
import com.example.mylibrary.tools.CardDialog;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.ShareDialog1;
import com.example.mylibrary.tools.ShareDialog2;
import com.example.mylibrary.tools.zan_xin.LikeStarView;

import io.agora.rtc.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Job 19: the video room (Room_Video_Activity) opened by KindActivity.Host_Video, the peer on its channel. */
@RunWith(RobolectricTestRunner.class)
public class VideoRoomTest {
    /**
     * The same KindActivity opens the room and later delivers kind_lz, kind_gz and InClass to it.
     */
    private final KindActivity kind = new KindActivity();
    /**
     * Recorders for callbacks 13, 12 and 14; the lists they record start with the room kind ("2"
     * for video) and then carry the role or member count.
     */
    private final Harness.Recorder start = new Harness.Recorder(), end = new Harness.Recorder(),
            gz = new Harness.Recorder();
    private Activity host;
    private Harness.Peer peer;
    private Room_Video_Activity room;
    private ActivityController<Room_Video_Activity> screen;
    /**
     * When set, open() grants nothing, so the room must request its permissions and a test answers
     * the request.
     */
    private boolean ask; // the room's permissions left to its prompt

    /** Host start as "me", the peer on channel "room1", then Host_Video's screen as the program starts it. */
    private void open(int role) throws Exception {
        host = Harness.start("me");
        // Frames run as idle() runs them, moving the clock (a paused Choreographer would hold posts
        // behind a layout's sync barrier until the clock moved).
        ShadowChoreographer.setPaused(false);
        if (!ask) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Callbacks are registered before the room opens, so its first start report is already
        // recorded.
        MyModule page = new MyModule();
        page.nativeCallBack(12, end);
        page.nativeCallBack(13, start);
        page.nativeCallBack(14, gz);
        peer = new Harness.Peer(host, "peer");
        peer.join("room1");
        // The room is opened with role, own name, channel "room1", token "tok", broadcaster name,
        // photo "p.png", title, 1 and "12"; "12" later appears on the broadcaster's card as the
        // fan count.
        kind.Host_Video(host, role, "我", "room1", "tok", "主播", "p.png", "夜谈", 1, "12");
        screen = Harness.launch(host, Room_Video_Activity.class);
        room = screen.get();
        Harness.idle();
    }

    /** The peer's media side on the room's channel: the broadcaster with video, or a viewer. */
    private Harness.PeerMedia media(boolean broadcaster) {
        Harness.PeerMedia m = new Harness.PeerMedia(host);
        // The profile is set before the role and the role before joining, so a broadcaster joins
        // already broadcasting.
        m.engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        if (broadcaster) {
            m.engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            m.engine.enableVideo();
        }
        m.engine.joinChannel("tok", "room1", null, 0);
        Harness.idle();
        return m;
    }

    private View v(int id) {
        return room.findViewById(id);
    }

    private String text(int id) {
        return Harness.text(room, id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /**
     * room.data is the chat list, and its last entry is the newest line.
     */
    private String lastLine() {
        return room.data.get(room.data.size() - 1).getText();
    }

    /** Every number the countdown shows, in order (frames move Robolectric's clock while it pulses). */
    private List<String> countdown() {
        // Every text change of tv_djs is collected, so the list shows the whole countdown in
        // order.
        final List<String> shown = new ArrayList<>();
        ((TextView) v(R.id.tv_djs)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        return shown;
    }

    /** The hearts added to the screen from now on (each removes itself when its rise ends). */
    private List<View> hearts() {
        // Only LikeStarView children of the decor are collected, and removals are ignored, so the
        // list counts every heart added even after it disappears.
        final List<View> added = new ArrayList<>();
        ((ViewGroup) room.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                if (child instanceof LikeStarView) {
                    added.add(child);
                }
            }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        return added;
    }

    @After
    public void stopClocks() throws Exception {
        // Resets the default zone that likesShowHeartsAndMembersAreCounted changes.
        TimeZone.setDefault(null);
        Harness.reset();
    }

    @Test
    public void broadcasterCountsDownGoesOnAirWithLocalVideo() throws Exception {
        open(1);
        ViewGroup local = (ViewGroup) v(R.id.local_video_view_container);
        // The broadcaster's own camera fills the local container, and the remote container stays
        // hidden.
        assertTrue(local.getChildAt(0) instanceof SurfaceView);
        assertFalse(shown(R.id.remote_video_view_container));
        // A viewer joins before going on air, so its events show when the broadcaster arrives.
        Harness.PeerMedia viewer = media(false);
        v(R.id.rl_camera).performClick();
        // Collection starts before btn_send_con begins the countdown.
        List<String> shown = countdown();
        v(R.id.btn_send_con).performClick();
        // Until the countdown ends, nothing is reported and the viewer has only entered room1.
        assertTrue(start.got.isEmpty() && viewer.events.equals(Arrays.asList("in room1")));
        // Four seconds covers the 3, 2, 1 steps and going on air.
        advance(4000);
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        assertFalse(shown(R.id.rl_djs));
        assertEquals("直播中", text(R.id.tv_content));
        assertTrue(viewer.events.contains("joined"));
        List<?> sent = (List<?>) start.last();
        // The start report holds room kind "2", role "1", the token and the channel, and then a
        // nine-digit uid at index 4.
        assertEquals(Arrays.asList("2", "1", "tok", "room1"), sent.subList(0, 4));
        assertTrue(((String) sent.get(4)).matches("\\d{9}"));
        // Entering the room sends the peer a welcome message from "me".
        assertTrue(peer.texts.contains("@me:{\"kind\":2,\"text\":\"欢迎我加入直播\"}"));
        // With both rooms there, kind_lz runs the video room's clock (a RoomActivity never created
        // would fail on its first tick).
        RoomActivity.instance = Robolectric.buildActivity(RoomActivity.class).get();
        kind.kind_lz();
        RoomActivity.instance = null;
        // The video room's own recording clock reaches one second.
        waitFor(() -> text(R.id.tv_lztime).equals("00:00:01"));
    }

    @Test
    public void audienceJoinsMutedThenShowsAndDropsTheBroadcastersVideo() throws Exception {
        // A viewer has no local video and no camera control, and is welcomed the same way.
        open(2);
        assertTrue(peer.texts.contains("@me:{\"kind\":2,\"text\":\"欢迎我加入直播\"}"));
        assertFalse(shown(R.id.local_video_view_container) || shown(R.id.rl_camera));
        ViewGroup remote = (ViewGroup) v(R.id.remote_video_view_container);
        List<String> shown = countdown();
        // The broadcaster's client joins with video; its arrival makes the viewer report start
        // with role "2".
        Harness.PeerMedia anchor = media(true);
        assertEquals(Arrays.asList("in room1"), anchor.events);
        List<?> sent = (List<?>) start.last();
        assertEquals(Arrays.asList("2", "2", "tok", "room1"), sent.subList(0, 4));
        advance(4000);
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        // After the countdown, the broadcaster's video fills the remote container.
        assertTrue(remote.getChildAt(0) instanceof SurfaceView);
        assertEquals("直播中", text(R.id.tv_content));
        // The broadcaster leaving empties the remote container and returns the status to not
        // started.
        anchor.engine.leaveChannel();
        Harness.idle();
        assertEquals(0, remote.getChildCount());
        assertEquals("未开始", text(R.id.tv_content));
    }

    @Test
    public void broadcasterLeavingDuringTheCountdownKeepsItNotStarted() throws Exception {
        open(2);
        // This broadcaster joins without video and leaves during the countdown.
        Harness.PeerMedia anchor = new Harness.PeerMedia(host);
        anchor.engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        anchor.engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        anchor.engine.joinChannel("tok", "room1", null, 0);
        Harness.idle();
        anchor.engine.leaveChannel();
        advance(5000);
        // The last start report is still the viewer's role "2", and the countdown ends without
        // going on air or adding a remote view.
        assertEquals("2", ((List<?>) start.last()).get(1));
        assertFalse(shown(R.id.rl_djs));
        assertEquals("未开始", text(R.id.tv_content));
        assertEquals(0, ((ViewGroup) v(R.id.remote_video_view_container)).getChildCount());
    }

    @Test
    public void viewerGrantingThePromptJoins() throws Exception {
        ask = true;
        open(2);
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Each 0 is PERMISSION_GRANTED, one for each of the three requested permissions.
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        media(true);
        // After the grant, the viewer is in the channel, since the broadcaster's arrival produces
        // its start report.
        assertEquals("2", ((List<?>) start.last()).get(1)); // in the channel: the broadcaster's arrival
    }

    @Test
    public void broadcasterLeavingBeforeAirStopsTheCountdown() throws Exception {
        open(1);
        // The countdown starts and img_end is tapped before it ends; the screen is then destroyed.
        v(R.id.btn_send_con).performClick();
        v(R.id.img_end).performClick();
        screen.pause().stop().destroy();
        advance(5000); // its end would join through the released engine
        // Advancing past the countdown's end reports no start.
        assertTrue(start.got.isEmpty());
    }

    @Test
    public void chatGoesBothWays() throws Exception {
        open(2);
        // An empty message is refused with a toast and is not sent.
        v(R.id.btn_send).performClick();
        assertTrue(ShadowToast.showedToast("消息不能为空"));
        EditText et = (EditText) v(R.id.et_message);
        et.setText("你好");
        v(R.id.btn_send).performClick();
        Harness.idle();
        // A sent line is added to the chat at once and the input is cleared; the peer receives it
        // as kind 2 JSON with the sender's name.
        assertEquals("你好", lastLine());
        assertEquals("", et.getText().toString());
        assertEquals("@me:{\"kind\":2,\"name\":\"我\",\"text\":\"你好\"}", peer.texts.get(peer.texts.size() - 1));
        // A kind 2 message from the peer appears as a chat line under its name.
        peer.say("{\"kind\":2,\"name\":\"主播\",\"text\":\"欢迎\"}");
        Harness.idle();
        assertEquals("欢迎", lastLine());
        assertEquals("主播", room.data.get(room.data.size() - 1).getName());
    }

    @Test
    public void likesShowHeartsAndMembersAreCounted() throws Exception {
        open(2);
        // The member count includes "me" and the peer.
        assertEquals("2 人", text(R.id.tv_renshu));
        List<View> hearts = hearts();
        // Just past midnight in a zone east of UTC (the time of day as a day of 1970 is negative there).
        int day = 86_400_000;
        // The offset is chosen so local time is one minute past midnight. For example, at 23:00
        // UTC (82,800,000 ms into the day) the offset is 86,400,000 − 82,800,000 + 60,000 =
        // 3,660,000 ms, and the local clock reads 00:01.
        TimeZone.setDefault(new SimpleTimeZone(day - (int) (System.currentTimeMillis() % day) + 60_000, "east"));
        int before = peer.texts.size();
        // One tap adds one heart and sends the peer a kind 5 message.
        tap(v(R.id.viceo_bg));
        assertEquals(1, hearts.size());
        assertEquals("@me:{\"kind\":5}", peer.texts.get(before));
        peer.say("{\"kind\":5}");
        // A kind 5 from the peer keeps hearts rising over seven seconds, adding more than ten in
        // all.
        advance(7000);
        assertTrue(hearts.size() > 10);
        // The peer leaving the messaging channel drops the count to one.
        peer.channel.leave(null);
        Harness.idle();
        assertEquals("1 人", text(R.id.tv_renshu));
    }

    @Test
    public void followShareAndTheBroadcastersCard() throws Exception {
        open(2);
        v(R.id.rl_gz).performClick();
        // Tapping follow reports 1 to callback 14.
        assertEquals(1, gz.last());
        v(R.id.head_photo).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof ShareDialog2 && card.isShowing());
        // The card is a ShareDialog2 showing the "12" passed to Host_Video.
        assertTrue(find(card.getWindow().getDecorView(), "12 粉丝") != null);
        View follow = find(card.getWindow().getDecorView(), "关注");
        // kind_gz(2) switches the room to the followed state: img_gz shows, tv_gz hides, and the
        // card's button reads followed.
        kind.kind_gz(2);
        waitFor(() -> shown(R.id.img_gz));
        assertFalse(shown(R.id.tv_gz));
        assertEquals("已关注", ((TextView) follow).getText().toString());
        // What the card's follow and the sheet's choices do is VoiceRoomTest's.
        v(R.id.rl_share).performClick();
        // The share button opens a ShareDialog1 sheet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog1);
    }

    @Test
    public void endingReportsTheCountAndAnEarlyViewerConfirms() throws Exception {
        open(1);
        v(R.id.btn_send_con).performClick();
        advance(4000);
        v(R.id.end_finish).performClick();
        // Cancelling the end dialog leaves the room open and the end panel hidden.
        v(R.id.tv_cancel_end).performClick();
        assertFalse(shown(R.id.rl_video_end) || room.isFinishing());
        v(R.id.end_finish).performClick();
        v(R.id.tv_video_end).performClick();
        // The end report holds room kind "2", the member count text and the photo; ending also
        // clears live_start and is_room.
        assertEquals(Arrays.asList("2", "2 人", "p.png"), end.last());
        assertTrue(room.isFinishing());
        assertFalse(Constants_z.live_start || Constants_z.is_room);

        // A viewer who ends asks first through a CardDialog and closes only on its confirm,
        // sending no second end report.
        open(2);
        v(R.id.end_finish).performClick();
        v(R.id.tv_video_end).performClick();
        assertFalse(room.isFinishing());
        Dialog card1 = ShadowDialog.getLatestDialog();
        assertTrue(card1 instanceof CardDialog && card1.isShowing());
        card1.findViewById(R.id.tv_confirm).performClick();
        assertTrue(room.isFinishing());
        assertEquals(1, end.got.size());
    }

    @Test
    public void inClassReopensTheRoomOnlyWhileLive() throws Exception {
        open(2);
        // While live, InClass 8 reopens the video room with start set to the viewer's role 2;
        // after the viewer leaves it opens nothing.
        kind.InClass(host, 8);
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(Room_Video_Activity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("start", 0));
        v(R.id.end_finish).performClick();
        v(R.id.tv_video_end).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        kind.InClass(host, 8);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
