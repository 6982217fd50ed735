/*
 * Helpers shared by the tests. reset and start clear the library's static state and bring it up
 * logged in. Recorder stands in for page-script callbacks, and idle, advance and waitFor drive the
 * main looper and timers. launch, find and tap open and work the screens. Peer and PeerMedia are
 * the other user's messaging and media clients, recording what they receive as strings to assert
 * on.
 */
package com.example.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mylibrary.Managers.CallListener;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.enter_into.KindActivity;
import com.example.mylibrary.enter_into.MyModule;
import com.example.mylibrary.enter_into.RoomActivity;
import com.example.mylibrary.enter_into.Room_Video_Activity;
import com.example.mylibrary.tools.Constants_z;
import com.taobao.weex.bridge.JSCallback;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Shared test set-up: the host app's start, a recording page-script callback, and the peer. */
public final class Harness {
    /**
     * Counts start calls within one JVM, so each start gets a fresh appId: app1, app2 and so on.
     */
    private static int apps;

    /** A page script's callback: keeps what it is given, arrays as lists. */
    public static class Recorder implements JSCallback {
        public final List<Object> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            // Arrays are stored as lists so assertEquals compares their contents.
            got.add(data instanceof Object[] ? Arrays.asList((Object[]) data) : data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        public Object last() {
            // null when nothing has been recorded yet.
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    /**
     * Clears the library's static state, then starts it as the host app does: init_im on a new
     * appId (a project of its own in the stand-ins) and login as user.
     */
    public static Activity start(String user) throws Exception {
        return start(user, host -> { });
    }

    /** As start(user), with beforeLogin run on the host after init_im (e.g. to register script callbacks). */
    public static Activity start(String user, Consumer<Activity> beforeLogin) throws Exception {
        // Clearing comes first, so nothing from an earlier test leaks into this start.
        reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KindActivity kind = new KindActivity();
        kind.init_im(host, "app" + (++apps));
        // beforeLogin runs between init_im and login, so callbacks it registers see login's
        // results.
        beforeLogin.accept(host);
        // The token is the user's name with "token-" in front, e.g. "token-user1".
        kind.login(host, user, "token-" + user);
        return host;
    }

    public static void reset() throws Exception {
        for (Field f : Constants_z.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Only static, non-final fields are cleared, and count is kept.
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getName().equals("count")) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                // boolean becomes false, int becomes 0, and every other type becomes null.
                f.set(null, t == boolean.class ? false : t == int.class ? 0 : null);
            }
        }
        CallListener.InListener(null);
        ReflectionHelpers.setStaticField(CallListener.class, "ringing", null); // a screen an earlier test left unopened
        ReflectionHelpers.setStaticField(CallManager.class, "instance", null); // a fresh, unloaded ring
        // A room left open by an earlier test would take the channel's messages first.
        RoomActivity.instance = null;
        Room_Video_Activity.instance = null;
        // Stops any of TimeManager's timers an earlier test left running, so their ticks cannot
        // land in this one.
        TimeManager.getInstance().stopCallTime();
        TimeManager.getInstance().stopLiveTime();
        TimeManager.getInstance().stopUpdataTime();
    }

    /** Runs what is posted to the main looper, up to now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock ms on in frame-sized (50 ms) steps, running what falls due; a
     * paused Choreographer draws once a step (lifting a layout's sync barrier).
     */
    public static void advance(long ms) {
        // Example: 120 ms runs as steps of 50, 50 and 20.
        for (long left = ms; left > 0; left -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
    }

    /**
     * Waits at most 4 s of real time for ok (TimeManager's and the screens' java.util.Timer threads
     * post their ticks), moving the looper's clock along and running what comes; asserts ok at the end.
     */
    public static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Up to 200 rounds of 20 ms of sleep (4 s of real time), each also moving the looper clock
        // 20 ms so posted ticks run. The condition is checked once more for the assertion.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            advance(20);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** A Recorder registered as the page script's callback n. */
    public static Recorder script(int n) {
        Recorder r = new Recorder();
        // Registered through a new MyModule, as the page script would.
        new MyModule().nativeCallBack(n, r);
        return r;
    }

    /** Creates and resumes the screen host last started, as the program starts it (asserting its class). */
    public static <T extends Activity> ActivityController<T> launch(Activity host, Class<T> cls) {
        // Takes the next started intent off the host's queue, so each call consumes one. It fails
        // if the started class is not cls.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() creates, starts and resumes the screen with that intent, so the screen sees its
        // extras.
        return Robolectric.buildActivity(cls, i).setup();
    }

    public static String text(Activity a, int id) {
        // The view with id must be a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing text under root (dialogs built in code have no ids). */
    public static View find(View root, String text) {
        // Depth-first, in child order; the first view whose text matches exactly wins, and null
        // means no match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on view: down and up 50 ms later, at (50, 50). */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; (50, 50) is in
        // the view's own coordinates. The click may be posted on ACTION_UP, so idle() may be
        // needed before its effects show.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** The other user: a second client of the messaging stand-in on the library's appId. */
    public static class Peer implements RtmClientListener, RtmCallEventListener, RtmChannelListener {
        public final String name;
        public final RtmClient client;
        public final RtmCallManager calls;
        public RtmChannel channel;
        /** "sender:text" of peer messages, "@sender:text" of channel messages. */
        public final List<String> texts = new ArrayList<>();
        /** Invitation and channel events by name, e.g. "invited", "canceled", "joined a". */
        public final List<String> events = new ArrayList<>();
        public RemoteInvitation invitation;
        public LocalInvitation outgoing;

        public Peer(Activity host, String name) {
            this.name = name;
            // Reads Constants_z.appid at construction, so create the peer after start, when that
            // field holds the library's appId.
            client = RtmClient.createInstance(host, Constants_z.appid, this);
            // Logs in with no result callback; its token follows the same "token-" + name form as
            // start.
            client.login("token-" + name, name, null);
            calls = client.getRtmCallManager();
            calls.setEventListener(this);
        }

        public void send(String to, String text) {
            RtmMessage m = client.createMessage();
            m.setText(text);
            client.sendMessageToPeer(to, m, new SendMessageOptions(), null);
        }

        public void join(String channelId) {
            // A Peer's channel is null until join, so say and instruct need a join first.
            channel = client.createChannel(channelId, this);
            channel.join(null);
        }

        public void say(String text) {
            RtmMessage m = client.createMessage();
            m.setText(text);
            channel.sendMessage(m, null);
        }

        /** An expert's call instruction on the channel, as SentMessage writes it; more goes before the "}". */
        public void instruct(String name, String taskid, int secs, String more) {
            // more must begin with a comma. For example instruct("a", "t1", 30, ",\"x\":1") sends
            // {"kind":1,"name":"a","taskid":"t1","viceo_time":30,"x":1}.
            say("{\"kind\":1,\"name\":\"" + name + "\",\"taskid\":\"" + taskid + "\",\"viceo_time\":" + secs
                    + more + "}");
        }

        public void invite(String to, String content) {
            // The invitation is kept in outgoing so a test can cancel it later.
            outgoing = calls.createLocalInvitation(to);
            outgoing.setContent(content);
            calls.sendLocalInvitation(outgoing, null);
        }

        @Override public void onConnectionStateChanged(int state, int reason) { }
        @Override public void onMessageReceived(RtmMessage m, String peerId) { texts.add(peerId + ":" + m.getText()); }
        @Override public void onTokenExpired() { }
        /**
         * Events about the peer's own invitations use different words (delivered, accepted,
         * refused, canceled) from those it received (invited, answered, rejected, withdrawn), so
         * the list shows which side each came from.
         */
        @Override public void onLocalInvitationReceivedByPeer(LocalInvitation i) { events.add("delivered"); }
        @Override public void onLocalInvitationAccepted(LocalInvitation i, String r) { events.add("accepted"); }
        @Override public void onLocalInvitationRefused(LocalInvitation i, String r) { events.add("refused"); }
        @Override public void onLocalInvitationCanceled(LocalInvitation i) { events.add("canceled"); }
        @Override public void onLocalInvitationFailure(LocalInvitation i, int code) { events.add("failed " + code); }
        /**
         * The last invitation received is kept so a test can accept or refuse it.
         */
        @Override public void onRemoteInvitationReceived(RemoteInvitation i) { invitation = i; events.add("invited"); }
        @Override public void onRemoteInvitationAccepted(RemoteInvitation i) { events.add("answered"); }
        @Override public void onRemoteInvitationRefused(RemoteInvitation i) { events.add("rejected"); }
        @Override public void onRemoteInvitationCanceled(RemoteInvitation i) { events.add("withdrawn"); }
        @Override public void onRemoteInvitationFailure(RemoteInvitation i, int code) { events.add("lost " + code); }
        @Override public void onMemberCountUpdated(int count) { events.add("count " + count); }
        @Override public void onAttributesUpdated(List<RtmChannelAttribute> list) { }
        @Override public void onMessageReceived(RtmMessage m, RtmChannelMember from) { texts.add("@" + from.getUserId() + ":" + m.getText()); }
        @Override public void onMemberJoined(RtmChannelMember member) { events.add("joined " + member.getUserId()); }
        @Override public void onMemberLeft(RtmChannelMember member) { events.add("left " + member.getUserId()); }
    }

    /** The peer's media side: a second engine of the RTC stand-in, recording what it is told. */
    public static class PeerMedia extends IRtcEngineEventHandler {
        public final RtcEngine engine;
        public final List<String> events = new ArrayList<>();

        public PeerMedia(Activity host) {
            // The peer's engine reports to this object, recording "in <channel>", "joined" and
            // "offline" in order.
            engine = RtcEngine.create(host, Constants_z.appid, this);
        }

        @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) { events.add("in " + channel); }
        @Override public void onUserJoined(int uid, int elapsed) { events.add("joined"); }
        @Override public void onUserOffline(int uid, int reason) { events.add("offline"); }
    }

    /**
     * Only static helpers and nested classes; no instances.
     */
    private Harness() {
    }
}
