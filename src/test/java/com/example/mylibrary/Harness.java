package com.example.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.mylibrary.Managers.CallListener;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.enter_into.KindActivity;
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared test set-up: the host app's start, a recording page-script callback, and the peer. */
public final class Harness {
    private static int apps;

    /** A page script's callback: keeps what it is given, arrays as lists. */
    public static class Recorder implements JSCallback {
        public final List<Object> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data instanceof Object[] ? Arrays.asList((Object[]) data) : data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        public Object last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    /**
     * Clears the library's static state, then starts it as the host app does: init_im on a new
     * appId (a project of its own in the stand-ins) and login as user.
     */
    public static Activity start(String user) throws Exception {
        reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KindActivity kind = new KindActivity();
        kind.init_im(host, "app" + (++apps));
        kind.login(host, user, "token-" + user);
        return host;
    }

    public static void reset() throws Exception {
        for (Field f : Constants_z.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getName().equals("count")) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == boolean.class ? false : t == int.class ? 0 : null);
            }
        }
        CallListener.InListener(null);
        // A room left open by an earlier test would take the channel's messages first.
        RoomActivity.instance = null;
        Room_Video_Activity.instance = null;
        TimeManager.getInstance().stopCallTime();
        TimeManager.getInstance().stopLiveTime();
        TimeManager.getInstance().stopUpdataTime();
    }

    /** Runs what is posted to the main looper, up to now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
            client = RtmClient.createInstance(host, Constants_z.appid, this);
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
            channel = client.createChannel(channelId, this);
            channel.join(null);
        }

        public void say(String text) {
            RtmMessage m = client.createMessage();
            m.setText(text);
            channel.sendMessage(m, null);
        }

        public void invite(String to, String content) {
            outgoing = calls.createLocalInvitation(to);
            outgoing.setContent(content);
            calls.sendLocalInvitation(outgoing, null);
        }

        @Override public void onConnectionStateChanged(int state, int reason) { }
        @Override public void onMessageReceived(RtmMessage m, String peerId) { texts.add(peerId + ":" + m.getText()); }
        @Override public void onTokenExpired() { }
        @Override public void onLocalInvitationReceivedByPeer(LocalInvitation i) { events.add("delivered"); }
        @Override public void onLocalInvitationAccepted(LocalInvitation i, String r) { events.add("accepted"); }
        @Override public void onLocalInvitationRefused(LocalInvitation i, String r) { events.add("refused"); }
        @Override public void onLocalInvitationCanceled(LocalInvitation i) { events.add("canceled"); }
        @Override public void onLocalInvitationFailure(LocalInvitation i, int code) { events.add("failed " + code); }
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
            engine = RtcEngine.create(host, Constants_z.appid, this);
        }

        @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) { events.add("in " + channel); }
        @Override public void onUserJoined(int uid, int elapsed) { events.add("joined"); }
        @Override public void onUserOffline(int uid, int reason) { events.add("offline"); }
    }

    private Harness() {
    }
}
