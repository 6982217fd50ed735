/*
 * Tests the host app's entry points (KindActivity setup, login, logout and token renewal), the
 * MyModule calls the page script makes, SentMessage and Listener, with a Harness.Peer on the other
 * end. State lives in static Constants_z fields that hold the script callbacks, the RTM clients
 * and the call's instruction values, so the tests set and read those fields directly. start
 * registers script callbacks 10, 1, 8 and 9 from inside the Harness start hook. Each Recorder's
 * got list collects the values its callback was given, in order.
 */
package com.example.mylibrary.enter_into;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.mylibrary.Harness;
import com.example.mylibrary.Harness.Peer;
import com.example.mylibrary.Harness.Recorder;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.MyChannelListener;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CrashHandler;
import com.taobao.weex.WXSDKEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1-7: the host app's and page script's entry points and peer/channel messaging. */
@RunWith(RobolectricTestRunner.class)
public class HostMessagingTest {
    private final KindActivity kind = new KindActivity();
    /**
     * Going by the field table below, tok is token_overdue (10), txt is Message_txt_callback (1),
     * msg is is_message (8) and off is Offline_message (9).
     */
    private final Recorder tok = new Recorder(), txt = new Recorder(), msg = new Recorder(), off = new Recorder();
    private Activity host;

    /** The page script's module, as it finds it once the host has started Weex. */
    private MyModule page() {
        // init_weex registers the module that is then looked up under the name "myModule".
        kind.init_weex(host.getApplication());
        return (MyModule) WXSDKEngine.getModule("myModule");
    }

    /** Host start with the script's callbacks in place before login. */
    private void start(String user) throws Exception {
        Harness.start(user, h -> {
            host = h;
            MyModule page = page();
            page.nativeCallBack(10, tok);
            page.nativeCallBack(1, txt);
            page.nativeCallBack(8, msg);
            page.nativeCallBack(9, off);
        });
    }

    @Test
    public void startRegistersModuleAndSetsUpCrashHandlerRingAndMessaging() throws Exception {
        // A recording handler is installed first, so the check can show that the CrashHandler
        // hands a crash on to the handler that was in place before it. The finally block puts the
        // original handler back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            Harness.reset();
            host = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(page() instanceof MyModule);
            kind.init_im(host, "hostmsg-start");
            Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(h instanceof CrashHandler);
            Throwable boom = new IllegalStateException("boom");
            h.uncaughtException(Thread.currentThread(), boom);
            assertEquals(asList(boom), handed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertSame(host, ReflectionHelpers.getField(CallManager.getInstance(), "context"));
        assertSame(KindActivity.mChatManager.getRtmClient(), Constants_z.mRtmClient);
        assertSame(Constants_z.mRtmClient.getRtmCallManager(), Constants_z.mRtmCall);
        assertEquals("hostmsg-start", Constants_z.appid);
    }

    @Test
    public void loginRegistersListenersOnceAcrossLogoutAndEmptyTokenGives3() throws Exception {
        start("u2");
        // A login with a token reports 6 once and leaves live_token_gq false.
        assertEquals(asList(6), tok.got);
        assertFalse(Constants_z.live_token_gq);
        Peer peer = new Peer(host, "e2");
        peer.send("u2", "hi");
        // The peer's two texts each arrive once after logout and login, so the message listener is
        // registered only once.
        kind.logout();
        kind.login(host, "u2", "token-u2");
        peer.send("u2", "again");
        Harness.idle();
        assertEquals(asList(asList("e2", "hi"), asList("e2", "again")), txt.got);
        // A new MyModule instance still replaces callback 1, so callbacks are kept in static
        // fields and not per module.
        new MyModule().nativeCallBack(1, new Recorder() { // a script that logs out on a message
            @Override
            public void invoke(Object data) {
                kind.logout();
            }
        });
        peer.send("u2", "bye");
        // After the callback has logged out while a message was being handled, logging in again
        // still lets an invitation set receive_name and messageBean.
        kind.login(host, "u2", "token-u2");
        peer.invite("u2", "{\"istype\":1,\"taskid\":\"t2\"}");
        assertEquals("e2", Constants_z.receive_name);
        assertEquals("t2", Constants_z.messageBean.getTaskid());

        kind.login(host, "u2", "");
        // Three logins with a token give 6 each, and the empty-token login gives 3 and sets
        // live_token_gq.
        assertEquals(asList(6, 6, 6, 3), tok.got);
        assertTrue(Constants_z.live_token_gq);
    }

    @Test
    public void tokenRenewalGives5AndKeepsTokenOr4() throws Exception {
        start("u3");
        // A non-empty renewal gives 5 and stores the token. An empty one gives 4, keeps the
        // previous token and sets live_token_gq.
        kind.token_overdue("token-new");
        assertEquals(5, tok.last());
        assertEquals("token-new", Constants_z.login_token);
        assertFalse(Constants_z.live_token_gq);
        kind.token_overdue("");
        assertEquals(4, tok.last());
        assertEquals("token-new", Constants_z.login_token);
        assertTrue(Constants_z.live_token_gq);
    }

    @Test
    public void nativeCallBackKeepsEachCallbackAndMessageListenerDropsEight() throws Exception {
        Harness.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // fields[i - 1] is the Constants_z field that callback number i is stored in.
        String[] fields = {"Message_txt_callback", "Time_callback", "service_callback_receive",
                "service_callback_client", "order_time_receive", "end_callback", "call_type", "is_message",
                "Offline_message", "token_overdue", "call_failure", "end_room", "start_room", "gz", "share"};
        // Sized 16 so the index equals the callback number, leaving r[0] unused.
        Recorder[] r = new Recorder[16];
        MyModule page = page();
        for (int i = 1; i <= 15; i++) {
            page.nativeCallBack(i, r[i] = new Recorder());
        }
        for (int i = 1; i <= 15; i++) {
            assertSame(fields[i - 1], r[i], Constants_z.class.getField(fields[i - 1]).get(null));
            // Callback 2 alone is invoked at once, with "成功", and the others stay untouched.
            assertEquals(fields[i - 1], i == 2 ? asList("成功") : asList(), r[i].got);
        }
        // MessageListener clears callbacks 1 to 8 and keeps 9 to 15.
        Listener.MessageListener();
        for (int i = 1; i <= 15; i++) {
            assertSame(fields[i - 1], i <= 8 ? null : r[i], Constants_z.class.getField(fields[i - 1]).get(null));
        }
    }

    @Test
    public void isLoginAnswers0ForOnlinePeerAnd1Otherwise() throws Exception {
        host = Harness.start("u5");
        new Peer(host, "e5");
        Recorder on = new Recorder(), gone = new Recorder(), out = new Recorder();
        // An online peer gives 0. An unknown user, or any user once the host has logged out, gives
        // 1.
        page().isLogin("e5", on);
        page().isLogin("nobody", gone);
        kind.logout();
        page().isLogin("e5", out);
        assertEquals(asList(0), on.got);
        assertEquals(asList(1), gone.got);
        assertEquals(asList(1), out.got);
    }

    @Test
    public void sendMessageReachesPeerAndReportsOrGoesOffline() throws Exception {
        start("u6");
        Peer peer = new Peer(host, "e6");
        // A delivered peer message reports ["1", peer, text] to is_message, and the peer sees it
        // prefixed with the sender's name.
        new SentMessage().sendMessage("e6", "你好");
        assertEquals(asList(asList("1", "e6", "你好")), msg.got);
        assertEquals(asList("u6:你好"), peer.texts);
        peer.send("u6", "谢谢");
        Harness.idle();
        assertEquals(asList(asList("e6", "谢谢")), txt.got);
        // An offline peer gets the same triple through Offline_message, and is_message is not
        // called again.
        new SentMessage().sendMessage("nobody", "在吗");
        assertEquals(asList(asList("1", "nobody", "在吗")), off.got);
        assertEquals(1, msg.got.size());
    }

    @Test
    public void instructionsGoOnTheCallChannelAndSetTypeFromReceiveName() throws Exception {
        start("u7");
        Constants_z.name = "ch7";
        Constants_z.receive_name = "e7";
        // The proxy listener returns null for every method, so only the Constants_z side effects
        // of incoming channel texts are observed.
        CallManager.getInstance().JoinIm(host, (MyChannelListener.Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MyChannelListener.Listener.class}, (o, m, a) -> null));
        Peer peer = new Peer(host, "e7");
        peer.join("ch7");
        // Clearing the static jsonObject keeps a value left by an earlier test from affecting the
        // first text.
        ReflectionHelpers.setStaticField(MyChannelListener.class, "jsonObject", null);
        peer.say("hello"); // a first text that is not JSON is passed over
        // The type stays 0 after that first text.
        assertEquals(0, Constants_z.type);
        SentMessage s = new SentMessage();
        // Each row holds the sender call, the expected instruction name and the type the receiver
        // sets from it, where -1 means the type is left alone.
        Object[][] table = {
                {(Runnable) () -> s.PayHintVoiceUser("e7", "42"), "pay_prompt_user", 1},
                {(Runnable) () -> s.OrderHintVoiceUser("e7", "42"), "order_user_voice", 2},
                {(Runnable) () -> s.SendPayHintVoice("e7", "42", 30), "pay_prompt_teacher", 3},
                {(Runnable) () -> s.SendOrderHintVoice("e7", "42"), "order_teacher_voice", 4},
                {(Runnable) () -> s.OrderHintVoiceVideo("e7", "42"), "order_user_video", 5},
                {(Runnable) () -> s.SendOrderHintVideo("e7", "42"), "order_teacher_video", 6},
                {(Runnable) () -> s.PayHintVoiceFailure("e7", "42"), "pay_prompt_teacher_failure", 7},
                {(Runnable) () -> s.OrderHintVoiceFailure("e7", "42"), "order_teacher_voice_failure", 8},
                {(Runnable) () -> s.OrderHintVideoFailure("e7", "42"), "order_teacher_video_failure", 9},
                {(Runnable) () -> s.InviteTeacherFailure("e7", "42"), "experts_involved_failure", 10},
                {(Runnable) () -> s.InviteUser("e7", "42", "w", "9"), "experts_involved_user", 11},
                {(Runnable) () -> s.InviteTeacher("e7", "42"), "experts_involved_teacher", 12},
                {(Runnable) () -> s.Pause("e7"), "pause", 20},
                {(Runnable) () -> s.Restore("e7"), "restore", -1},
                {(Runnable) () -> s.PayUserMdmC("e7", "42"), "pay_user_mdm_c", -1},
                {(Runnable) () -> s.PayUserMdmS("e7", "42"), "pay_user_mdm_s", -1},
                {(Runnable) () -> s.PayTeacherMdm("e7", "42"), "pay_teacher_mdm", -1},
        };
        for (Object[] row : table) {
            String name = (String) row[1];
            peer.texts.clear();
            ((Runnable) row[0]).run();
            // Channel texts are recorded as "@sender:" plus the JSON, while peer messages use
            // "sender:".
            String sent = peer.texts.get(0).substring("@u7:".length());
            JSONObject j = new JSONObject(sent);
            assertEquals(1, j.getInt("kind"));
            assertEquals(name, j.getString("name"));
            assertEquals(name.equals("pause") || name.equals("restore") ? "" : "42", j.getString("taskid"));
            // Only pay_prompt_teacher carries a non-zero time, the 30 passed in.
            assertEquals(name.equals("pay_prompt_teacher") ? 30 : 0, j.getInt("viceo_time"));
            // The url and time are concatenated so one check covers both: "w" + "9" = "w9" for
            // experts_involved_user and "" for every other row.
            assertEquals(name.equals("experts_involved_user") ? "w9" : "", j.optString("url") + j.optString("time"));

            // The reset to -1 makes rows that set no type detectable. The taskid stays "42" even
            // after pause and restore, which send an empty one.
            Constants_z.type = -1;
            peer.say(sent);
            assertEquals(name, (int) row[2], Constants_z.type);
            assertEquals("42", Constants_z.taskid);
            assertEquals(j.getInt("viceo_time"), Constants_z.viceo_time);
        }
        assertEquals("w", Constants_z.url);
        assertEquals("9", Constants_z.time);

        // An instruction from a sender other than receive_name leaves the type unchanged.
        Constants_z.receive_name = "someone-else";
        Constants_z.type = -1;
        peer.instruct("pause", "43", 0, "");
        assertEquals(-1, Constants_z.type);
    }

    @Test
    public void failedChannelSendReportsToIsMessage() throws Exception {
        start("u8");
        Constants_z.name = "ch8";
        CallManager.getInstance().JoinIm(host, (MyChannelListener.Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MyChannelListener.Listener.class}, (o, m, a) -> null));
        // After leaving the channel, a send fails and is_message gets "2" with the peer and the
        // exact JSON, against "1" for a delivered peer message.
        KindActivity.leave();
        new SentMessage().Pause("e8");
        assertEquals(asList(asList("2", "e8", "{\"kind\":1,\"name\":\"pause\",\"taskid\":\"\",\"viceo_time\":0}")), msg.got);
    }
}
