/*
 * Acts as the native entry point a host app calls. It starts the Weex engine with MyModule, sets
 * up the Agora RTM client and the chat and call managers, logs in and out, renews tokens, and
 * opens call and live-room screens. Nearly all state lives in static Constants_z fields that later
 * calls and other classes read. For that reason init_im must run before login, logout,
 * token_overdue or any SentMessage send, because those need Constants_z.mRtmClient and
 * mChatManager. Outcomes of login and token renewal go back to script through the token_overdue
 * callback registered via MyModule, as plain integer codes.
 */
package com.example.mylibrary.enter_into;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.example.mylibrary.Managers.CallListener;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.ChatManager;
import com.example.mylibrary.Managers.MyClientListener;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CrashHandler;
import com.example.mylibrary.tools.VMLog;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class KindActivity {
    /**
     * Static so that SentMessage.sendMessage can read its send options; it stays null until
     * init_im runs.
     */
    public static ChatManager mChatManager;
    // The listener login registered, so logout removes that one.
    private static MyClientListener mClientListener;

    //初始化weex
    public void init_weex(Application application) {
        // 在Application中或者Activity中初始化
        WXSDKEngine.initialize(
                application,
                new InitConfig.Builder()
                        .setImgAdapter(null)
                        .build());

        // Registering under "myModule" lets Weex script call MyModule.nativeCallBack and isLogin.
        // A WXException here is only printed, so the engine runs on without the module.
        try {
            WXSDKEngine.registerModule("myModule", MyModule.class);
            VMLog.i("初始化成功");
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    //初始化信息
    public void init_im(Activity activity, String appid) {
        // The steps run in this order because the chat manager must be initialised with appid
        // before its RTM client, and from it the call manager, can be copied into Constants_z. The
        // activity is kept there too, and sendMessage later posts failure handling to that
        // activity's UI thread.
        CrashHandler crashHandler = new CrashHandler();
        crashHandler.init(activity);
        CallManager.getInstance().init(activity);
        mChatManager = new ChatManager(activity);
        mChatManager.init(appid);
        Constants_z.mRtmClient = mChatManager.getRtmClient();
        Constants_z.mRtmCall = Constants_z.mRtmClient.getRtmCallManager();
        Constants_z.activity = activity;
        Constants_z.appid = appid;
    }

    //登入
    public void login(Activity activity, String login_name, String login_token) {
        // Does nothing until init_im has set the client. Name and token are stored before the
        // attempt, so they stay set even when login fails; token_overdue later replaces only the
        // token.
        if (Constants_z.mRtmClient != null) {
            Constants_z.login_name = login_name;
            Constants_z.login_token = login_token;
            Constants_z.mRtmClient.login(
                    Constants_z.login_token, Constants_z.login_name, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    // The new listener is kept in mClientListener so logout can unregister the
                    // same object. Each successful login registers a fresh one and rebinds the
                    // call event listener to the given activity.
                    mChatManager.registerListener(mClientListener = new MyClientListener());
                    Constants_z.mRtmCall.setEventListener(new CallListener(activity));
                    VMLog.i("登录成功");
                    Constants_z.live_token_gq = false;
                    if (Constants_z.token_overdue != null) {
                        // Script is told 6 on success; the live_token_gq flag cleared just above
                        // lets InClass open screens again.
                        Constants_z.token_overdue.invokeAndKeepAlive(6);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    VMLog.i("登录失败");
                    Constants_z.live_token_gq = true;
                    // Error code 5 is reported as 3 and code 6 as 1. Any other code only sets
                    // live_token_gq, which makes InClass do nothing, and script is not told.
                    switch (errorInfo.getErrorCode()) {
                        case 5:
                            if (Constants_z.token_overdue != null) {
                                Constants_z.token_overdue.invokeAndKeepAlive(3);
                            }
                            break;
                        case 6:
                            if (Constants_z.token_overdue != null) {
                                Constants_z.token_overdue.invokeAndKeepAlive(1);
                            }
                            break;
                    }
                }
            });
        }
    }

    //退出
    public void logout() {
        if (Constants_z.mRtmClient != null) {
            // Removes the listener that the last successful login registered; the logout result is
            // not observed because no callback is passed.
            mChatManager.unregisterListener(mClientListener);
            Constants_z.mRtmClient.logout(null);
        }
    }

    //退出im频道
    public static void leave() {
        // Both outcomes are ignored, and Constants_z.mRtmChannel is not cleared here.
        if (Constants_z.mRtmChannel != null) {
            Constants_z.mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }

    //token过期更换
    public void token_overdue(String token) {
        if (Constants_z.mRtmClient != null) {
            // Constants_z.login_token changes only after the server accepts the new token, so a
            // failed renewal keeps the old one. Script gets 5 on success and 4 on failure, and
            // live_token_gq follows the outcome.
            Constants_z.mRtmClient.renewToken(token, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    VMLog.i("更新成功");
                    Constants_z.live_token_gq = false;
                    Constants_z.login_token = token;
                    if (Constants_z.token_overdue != null) {
                        Constants_z.token_overdue.invokeAndKeepAlive(5);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    VMLog.i("更新失败");
                    Constants_z.live_token_gq = true;
                    if (Constants_z.token_overdue != null) {
                        Constants_z.token_overdue.invokeAndKeepAlive(4);
                    }
                }
            });
        }
    }

    ///还原订单执行
    public void Order_Restore(int type, String url) {
        // Type 1 goes to the voice teacher screen and type 2 to the video one. Each is called with
        // the url and -1, and only if that screen's static instance exists; other types do
        // nothing.
        switch (type) {
            case 1:
                if (VoiceCallTeacherActivity.voiceCallTeacher != null) {
                    VoiceCallTeacherActivity.voiceCallTeacher.shibai(url, -1);
                }
                break;
            case 2:
                if (VideoCallTeacherActivity.videoCallTeacher != null) {
                    VideoCallTeacherActivity.videoCallTeacher.shibai(url, -1);
                }
                break;
        }
    }

    //语音直播
    public void Host_Viceo(Activity ac, int clientRole_live, String name_live,
                           String name, String token, String tile_nmae_live,
                           String portrait_live, String tile_live, int live_gz, String live_fs) {
        // Stores the same fields as Host_Video but opens RoomActivity. live_start is reset to
        // false, so InClass will not reopen a room until something sets it again.
        Constants_z.name = name;
        Constants_z.token = token;
        Constants_z.live_start = false;
        Constants_z.clientRole_live = clientRole_live;
        Constants_z.name_live = name_live;
        Constants_z.tile_nmae_live = tile_nmae_live;
        Constants_z.tile_live = tile_live;
        Constants_z.live_gz = live_gz;
        Constants_z.live_fs = live_fs;
        Constants_z.portrait_live = portrait_live;
        Intent mIntent = new Intent(ac, RoomActivity.class);
        ac.startActivity(mIntent);
    }

    //视频直播
    public void Host_Video(Activity ac, int clientRole_live, String name_live,
                           String name, String token, String tile_nmae_live,
                           String portrait_live, String tile_live, int live_gz, String live_fs) {
        // Stores exactly what Host_Viceo stores and differs only in launching Room_Video_Activity.
        Constants_z.name = name;
        Constants_z.token = token;
        Constants_z.live_start = false;
        Constants_z.clientRole_live = clientRole_live;
        Constants_z.name_live = name_live;
        Constants_z.tile_nmae_live = tile_nmae_live;
        Constants_z.tile_live = tile_live;
        Constants_z.live_gz = live_gz;
        Constants_z.live_fs = live_fs;
        Constants_z.portrait_live = portrait_live;
        Intent mIntent = new Intent(ac, Room_Video_Activity.class);
        ac.startActivity(mIntent);
    }

    //关注
    public void kind_gz(int live_gz) {
        // Only overwrites the stored value; an open room screen is not notified here.
        Constants_z.live_gz = live_gz;
    }

    //开播
    public void kind_lz() {
        // The video room wins when both static instances exist; with neither present the call is
        // dropped.
        if (Room_Video_Activity.instance != null) {
            Room_Video_Activity.instance.time();
        } else if (RoomActivity.instance != null) {
            RoomActivity.instance.time();
        }
    }

    //返回前往页面
    public void InClass(Activity activity, int lx_kind) {
        // While live_token_gq is set, by a failed login, token renewal or channel join, no screen
        // is opened at all.
        if (Constants_z.live_token_gq) {

        } else {
            // isin takes precedence over live_start. Kinds 1 to 6 apply only under isin, and kinds
            // 7 and 8 only under live_start; other kinds open nothing. Kinds 4 and 6 open the same
            // screen.
            if (Constants_z.isin) {
                VMLog.i("进入" + Constants_z.isin);
                Intent i = new Intent();
                switch (lx_kind) {
                    case 1:
                        i.setClass(activity, VoiceCallTeacherActivity.class);
                        break;
                    case 2:
                        i.setClass(activity, VideoCallTeacherActivity.class);
                        break;
                    case 3:
                        i.setClass(activity, GentlyCallActivity.class);
                        break;
                    case 4:
                    case 6:
                        i.setClass(activity, VoiceCallActivity.class);
                        break;
                    case 5:
                        i.setClass(activity, VideoCallActivity.class);
                        break;
                    default:
                        return;
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            } else {
                if (Constants_z.live_start) {
                    // Example: with isin false and live_start true, kind 8 builds an intent for
                    // Room_Video_Activity carrying start=2, while kind 3 hits default and returns
                    // before startActivity.
                    Intent i = new Intent();
                    switch (lx_kind) {
                        case 7:
                            i.setClass(activity, RoomActivity.class);
                            i.putExtra("start", 2);
                            break;
                        case 8:
                            i.setClass(activity, Room_Video_Activity.class);
                            i.putExtra("start", 2);
                            break;
                        default:
                            return;
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
        }

    }

    //存储类型 1语音订单2视频订单
    public void Success(int type, int viceo_time) {
        // Type 1 records the call length and sets Constants_z.type to 13. Type 2 sets 14 and
        // leaves viceo_time as it was; other types change nothing.
        switch (type) {
            case 1:
                Constants_z.viceo_time = viceo_time;
                Constants_z.type = 13;
                break;
            case 2:
                Constants_z.type = 14;
                break;
        }
    }
}
