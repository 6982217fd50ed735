/*
 * Drives the expert's call screens under Robolectric. Each test has CallActivity or the peer start
 * a call, opens the matching screen, lets a Harness.Peer answer or send instructions, then checks
 * the screen's texts, dialogs, toasts and what the script callbacks recorded. setUp logs the host
 * in as "expert1", creates the peer "user1" and grants audio, camera and storage permissions.
 * tearDown destroys every screen launched through open and clears the static Constants_z.isin,
 * which would otherwise carry into the next test. answer and book bundle the accept-and-join and
 * booking-dialog steps the tests repeat.
 */
package com.example.mylibrary.enter_into;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.example.mylibrary.Harness.text;
import static com.example.mylibrary.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mylibrary.Harness;
import com.example.mylibrary.R;
import com.example.mylibrary.bean.MessageBean;
import com.example.mylibrary.tools.CardDialog;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.ShareDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The expert's call screens: placing and taking calls, time left, booking, whisper consult. */
@RunWith(RobolectricTestRunner.class)
public class ExpertCallTest {
    /**
     * Passed as the tags argument to every call_*_receive entry point.
     */
    private static final String[] TAGS = {"情感"};
    /**
     * Only controllers created by open land here, so only those screens are destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Activity host;
    private Harness.Peer peer;

    @Before
    public void setUp() throws Exception {
        host = Harness.start("expert1");
        peer = new Harness.Peer(host, "user1");
        // peerInvitationOpensCalleeScreens later denies CAMERA again on top of this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Constants_z.isin = false;
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
    }

    @Test
    public void voiceCallBookingConfirmedThenServiceEnds() throws Exception {
        // order keeps the arguments of the booking callback and end keeps those of the
        // end-of-service callback, each read through last().
        Harness.Recorder order = Harness.script(5), end = Harness.script(6);
        // The first array's istype 1 picks the call kind, while the invitation sent to the peer
        // carries the second array's istype 4, as the assertions below read back.
        new CallActivity().callVoice_receive("user1", data("20", "1"), TAGS, data("20", "4"));
        VoiceCallTeacherActivity a = open(VoiceCallTeacherActivity.class);
        assertEquals("小王", text(a, R.id.tv_name));
        MessageBean invited = new Gson().fromJson(peer.invitation.getContent(), MessageBean.class);
        assertEquals(4, invited.getIstype());
        assertFalse(invited.isIscall());
        // Before the peer answers, tapping the booking row only shows a toast and opens no dialog.
        a.findViewById(R.id.ll_order).performClick();
        assertEquals("对方未接通", ShadowToast.getTextOfLatestToast());

        Harness.PeerMedia media = answer();
        assertTrue(media.events.contains("joined"));
        assertEquals("完成服务", text(a, R.id.tv_cancel));
        // Worked case: servicetime "30" and myservicetime "25" reach the script as [servicetime,
        // taskid, myservicetime, peer, istype] = [30, t9, 25, user1, 1].
        book(a, "30", "25");
        assertEquals(Arrays.asList("30", "t9", "25", "user1", "1"), order.last());
        // The countdown starts at 30:00 and may already have ticked to 29:5x by the time the text
        // is read.
        assertTrue(text(a, R.id.tv_order).matches("等待对方付款 (30:00|29:5\\d)"));

        // The peer's order_teacher_voice instruction opens a CardDialog. The 20 s call time then
        // shows between 10 and 19 s left.
        peer.instruct("order_teacher_voice", "t9", 0, "");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardDialog);
        assertTrue(text(a, R.id.text_call_time).matches("剩余：1\\ds"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("已预约", text(a, R.id.tv_order));

        // Only entries 1 and 2 of the end callback's list are checked: the value "2" and the
        // taskid.
        a.findViewById(R.id.fab_end_call).performClick();
        List<?> got = (List<?>) end.last();
        assertEquals(Arrays.asList("2", "t9"), got.subList(1, 3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoBookingRestoredAndPeerHangsUp() throws Exception {
        Harness.Recorder order = Harness.script(5);
        // istype 2 picks the video screen and the invitation carries the second array's istype 5.
        new CallActivity().callVideo_receive("user1", data("20", "2"), TAGS, data("20", "5"));
        VideoCallTeacherActivity a = open(VideoCallTeacherActivity.class);
        Harness.PeerMedia media = new Harness.PeerMedia(host);
        // Video is enabled before answering, so the expert's remote container gets exactly one
        // view once the peer joins.
        media.engine.enableVideo();
        answer(media);
        ViewGroup remote = (ViewGroup) a.findViewById(R.id.remote_video_view_container);
        assertEquals(1, remote.getChildCount());

        book(a, "60", "50");
        // Entry 4 of the booking arguments is the call's istype, "2" here against "1" in the voice
        // test.
        assertEquals("2", ((List<?>) order.last()).get(4));
        peer.instruct("order_teacher_video_failure", "t9", 0, "");
        waitFor(() -> "添加预约".equals(text(a, R.id.tv_order)));

        book(a, "60", "50");
        // Order_Restore shows its message in a dialog and puts the booking row back to "添加预约", so
        // a second booking can be undone without a peer instruction.
        new KindActivity().Order_Restore(2, "对方未付款");
        assertEquals("对方未付款", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_con)).getText().toString());
        waitFor(() -> "添加预约".equals(text(a, R.id.tv_order)));

        // The peer leaving the media channel alone is enough for the screen to drop the remote
        // view, toast and finish.
        media.engine.leaveChannel();
        Harness.idle();
        assertEquals(0, remote.getChildCount());
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void peerInvitationOpensCalleeScreens() throws Exception {
        // Before the camera is allowed, the callee's screen must still follow the invitation.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        peer.invite("expert1", "{\"time\":20,\"name\":\"小李\",\"istype\":2,\"taskid\":\"t9\",\"transfer\":\"0\"}");
        // The Harness clock moves one second before launching, and the invitation from the peer
        // has opened the video screen's switch row by then.
        VideoCallTeacherActivity video = openAfterASecond(VideoCallTeacherActivity.class);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_switch).getVisibility());
        // Cancelling the still-pending invitation finishes the callee screen.
        peer.calls.cancelLocalInvitation(peer.outgoing, null);
        assertTrue(video.isFinishing());

        peer.invite("expert1", "{\"time\":20,\"name\":\"小李\",\"istype\":1,\"taskid\":\"t9\",\"transfer\":\"0\"}");
        VoiceCallTeacherActivity voice = openAfterASecond(VoiceCallTeacherActivity.class);
        assertEquals("小李", text(voice, R.id.tv_name));
        // Answering from the callee side sends "accepted" to the peer and makes the booking row
        // appear.
        voice.findViewById(R.id.fab_answer_call).performClick();
        assertTrue(peer.events.contains("accepted"));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.ll_order).getVisibility());
        Harness.PeerMedia media = new Harness.PeerMedia(host);
        media.engine.joinChannel(null, "expert1", "", 0);
        Harness.idle();
        assertTrue(media.events.contains("joined"));
    }

    @Test
    public void gentlyPayInvolvementAndInstructions() throws Exception {
        Harness.Recorder service = Harness.script(3);
        // Both arrays carry istype 3 for the whisper consult.
        new CallActivity().callGently_receive("user1", data("20", "3"), TAGS, data("20", "3"));
        GentlyCallActivity a = open(GentlyCallActivity.class);
        answer();
        // The pay tap reports [pay_prompt_user, "1", taskid, peer, istype] to callback 3 and
        // starts a 30:00 wait.
        a.findViewById(R.id.ll_pay).performClick();
        Harness.idle();
        assertEquals(Arrays.asList("pay_prompt_user", "1", "t9", "user1", "3"), service.last());
        assertTrue(text(a, R.id.tv_pay).matches("等待对方付款 (30:00|29:5\\d)"));

        // Type 3: the user paid for 60 s more, so the time left leaves the last 30 s.
        peer.instruct("pay_prompt_teacher", "t9", 60, "");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardDialog);
        // In this type-3 case the time-left text is hidden when the payment dialog appears.
        assertEquals(View.GONE, a.findViewById(R.id.text_call_time).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("发起支付", text(a, R.id.tv_pay));

        a.findViewById(R.id.ll_pay).performClick();
        Harness.idle();
        assertTrue(text(a, R.id.tv_pay).startsWith("等待对方付款 "));
        // A payment failure from the peer puts the row back to "发起支付", and an involvement refusal
        // only toasts.
        peer.instruct("pay_prompt_teacher_failure", "t9", 0, "");
        waitFor(() -> "发起支付".equals(text(a, R.id.tv_pay)));
        peer.instruct("experts_involved_failure", "t9", 0, "");
        waitFor(() -> "用户已拒绝专家介入".equals(ShadowToast.getTextOfLatestToast()));

        // Asking for expert involvement reports to the script, sends the peer a "pause"
        // instruction on the channel (recorded as "@expert1:") and moves the task to the back.
        a.findViewById(R.id.ll_involved).performClick();
        assertEquals("experts_involved_user", ((List<?>) service.last()).get(0));
        assertTrue(peer.texts.get(peer.texts.size() - 1).matches("@expert1:.*\"name\":\"pause\".*"));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        // Once the peer agrees, both the involvement and pay rows are hidden.
        peer.instruct("experts_involved_teacher", "t9", 0, "");
        waitFor(() -> a.findViewById(R.id.ll_involved).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_pay).getVisibility());
        assertEquals("用户已同意专家介入", ShadowToast.getTextOfLatestToast());
    }

    /** A call's 8 entries: time, photo, name, content, istype, taskid, token, transfer. */
    private static String[] data(String time, String istype) {
        // Index 4 holds the istype and index 5 the taskid "t9" that the tests read back.
        return new String[]{time, "p.png", "小王", "咨询", istype, "t9", "tk", "0"};
    }

    /**
     * Registers the controller so tearDown destroys the screen.
     */
    private <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> c = Harness.launch(host, cls);
        opened.add(c);
        return c.get();
    }

    private <T extends Activity> T openAfterASecond(Class<T> cls) {
        Harness.advance(1000);
        return open(cls);
    }

    /** The peer accepts and joins the call's message and media channels (named after the expert). */
    private Harness.PeerMedia answer() {
        return answer(new Harness.PeerMedia(host));
    }

    /**
     * Order matters: the peer accepts first, then joins the message channel and the media channel,
     * and the Harness is idled so the screen receives every callback before the test asserts.
     */
    private Harness.PeerMedia answer(Harness.PeerMedia media) {
        peer.calls.acceptRemoteInvitation(peer.invitation, null);
        peer.join(Constants_z.name);
        media.engine.joinChannel(null, Constants_z.name, "", 0);
        Harness.idle();
        return media;
    }

    /** Taps "添加预约", types the two values into ShareDialog and confirms. */
    private static void book(Activity a, String servicetime, String myservicetime) {
        a.findViewById(R.id.ll_order).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog);
        List<View> views = new ArrayList<>();
        // The dialog is searched by walking its view tree rather than by id. The first EditText
        // met in tree order gets servicetime and the second gets myservicetime, and the confirm
        // button is the TextView whose text is "确定".
        flatten(d.getWindow().getDecorView(), views);
        List<EditText> edits = new ArrayList<>();
        View confirm = null;
        for (View v : views) {
            if (v instanceof EditText) {
                edits.add((EditText) v);
            } else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                confirm = v;
            }
        }
        edits.get(0).setText(servicetime);
        edits.get(1).setText(myservicetime);
        confirm.performClick();
        Harness.idle();
        assertTrue(text(a, R.id.tv_order).startsWith("等待对方付款 "));
    }

    /**
     * Depth-first pre-order, so parents come before their children and children keep their layout
     * order.
     */
    private static void flatten(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                flatten(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
