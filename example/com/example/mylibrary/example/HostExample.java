/*
 * Plays the host app and its page script under Robolectric. A bare Activity acts as the host, and
 * KindActivity starts the library's engine and messaging on one appId. The page script's callbacks
 * are registered on the module, and the user logs in. A second messaging client then acts as the
 * peer on the same appId: it sends, checks presence and is messaged back, while every callback
 * prints what it receives. Nothing is asserted. The main looper is run at the end so that work
 * posted during the run reaches the printers.
 */
package com.example.mylibrary.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.mylibrary.enter_into.KindActivity;
import com.example.mylibrary.enter_into.MyModule;
import com.example.mylibrary.enter_into.SentMessage;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The example start: does the host app's part (and its page script's) under Robolectric, since
 * neither can be had here. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Passed both to init_im and to the peer's client, so the two sides share one appId and can
     * reach each other.
     */
    private static final String APP_ID = "example-app";

    @Test
    public void start() {
        // setup() creates, starts and resumes a plain Activity, which serves only as the context
        // and application handed to the library.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KindActivity kind = new KindActivity();
        kind.init_weex(host.getApplication());
        kind.init_im(host, APP_ID);

        // The page script finds the module by name and registers its callbacks.
        MyModule page = (MyModule) WXSDKEngine.getModule("myModule");
        // These are registered before login, so whatever login reports to callback numbers 10, 1
        // and 8 already has a printer to land on.
        page.nativeCallBack(10, printer("token_overdue"));
        page.nativeCallBack(1, printer("Message_txt_callback"));
        page.nativeCallBack(8, printer("is_message"));
        kind.login(host, "user1", "token-user1");

        // The peer: a second client of the messaging stand-in.
        RtmClient peer = RtmClient.createInstance(host, APP_ID, new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                System.out.println("peer got from " + peerId + ": " + message.getText());
            }

            @Override
            public void onTokenExpired() {
            }
        });
        // The peer logs in and sends with null result callbacks, so only what reaches a listener
        // gets printed.
        peer.login("token-expert1", "expert1", null);
        RtmMessage hello = peer.createMessage();
        hello.setText("你好，我是专家");
        peer.sendMessageToPeer("user1", hello, new SendMessageOptions(), null);
        // Prints user1's presence as the peer sees it on success, and the error code on failure.
        peer.queryPeersOnlineStatus(Collections.singleton("user1"), new ResultCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> status) {
                System.out.println("peer sees user1 online: " + status.get("user1"));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                System.out.println("peer's online check failed: " + errorInfo.getErrorCode());
            }
        });
        page.isLogin("expert1", printer("isLogin(expert1)"));
        // A message from the library's side addressed to expert1, the peer's id, which the peer's
        // onMessageReceived prints.
        new SentMessage().sendMessage("expert1", "谢谢");
        // Runs everything posted to the main looper so far; without it, callbacks posted there
        // would not print before start() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps a label into a callback that prints "label <- data", showing arrays element by
     * element. invokeAndKeepAlive prints the same way, so the output does not depend on which of
     * the two the library calls.
     */
    private static JSCallback printer(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " <- " + (data instanceof Object[] ? Arrays.toString((Object[]) data) : data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }
}
