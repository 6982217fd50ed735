/*
 * Runs one live video room, either as the broadcaster (when Constants_z.clientRole_live is 1) or
 * as a viewer, using an Agora RtcEngine for video and the shared RTM channel in Constants_z for
 * chat and likes. onCreate binds the views, builds the numeric uid wt, and starts the engine once
 * all permissions are granted. A viewer joins at once; the broadcaster previews locally and joins
 * only when the four-second DjsTimer countdown, started by btn_send_con, finishes. For a viewer,
 * onUserJoined starts the same countdown, and its end binds the remote video and starts the live
 * timer. Chat goes out through send_message and is echoed locally through Message, and onDestroy
 * tears down the views, engine and timers.
 */
package com.example.mylibrary.enter_into;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.MyChannelListener;
import com.example.mylibrary.Managers.TimeListener;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.R;
import com.example.mylibrary.permissions.PermissionUtil;
import com.example.mylibrary.adapter.ChatMsgEntity;
import com.example.mylibrary.adapter.MyAdapter;
import com.example.mylibrary.tools.CardDialog;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CustomToast;
import com.example.mylibrary.tools.ShareDialog1;
import com.example.mylibrary.tools.ShareDialog2;
import com.example.mylibrary.tools.VMLog;
import com.example.mylibrary.tools.statistical.rect.CanvasT;
import com.example.mylibrary.tools.zan_xin.LikeStarView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The touch and gesture interfaces serve viceo_bg only: single taps send likes for viewers, and
 * horizontal flings slide the viceo_js panel in or out.
 */
public class Room_Video_Activity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the running room or null.
     */
    public static Room_Video_Activity instance;

    /**
     * All three must be granted before the engine is created; whenever one is missing, the whole
     * array is requested again.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code that onRequestPermissionsResult matches before starting the engine.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * Created in initAgoraEngineAndJoinChannel and set back to null by leaveChannel, so it is null
     * before permissions are granted and after a viewer's host has gone offline; btn_send_con
     * tests it for that reason.
     */
    private RtcEngine mRtcEngine;
    /**
     * Fixed once in onCreate; every later branch between the broadcaster path and the viewer path
     * reads it.
     */
    private boolean bIsBroadCaster = false;

    private RelativeLayout mRemoteContainer;
    private FrameLayout mLocalContainer;

    private SurfaceView mRemoteView;
    private SurfaceView mLocalView;
    private GestureDetector mGestureDetector;

    private TextView tv_tile, tv_djs, tv_bs;
    private ImageView img_gz, img_end, head_photo, end_finish;
    private CanvasT tv_gz;
    private RelativeLayout rl_djs, rl_gz, viceo_bg, btn_bottom, rl_tool, rl_start, rl_share, rl_camera, rl_video_end, viceo_js;
    private TextView tv_fs;
    /**
     * Viewer count label, written by the channel listener's NumberCount and read back as text when
     * the broadcaster ends the room.
     */
    private static TextView tv_renshu;
    private CanvasT tv_content;
    private CanvasT rl_chat;
    private TextView tv_name, btn_send, btn_send_con, tv_video_end, tv_cancel_end;
    /**
     * Uid of the remote user last reported by onUserJoined, kept until the countdown ends so
     * setupRemoteVideo can bind that user's stream.
     */
    private int uidjl;
    private LinearLayout ll_lz;
    private TextView tv_lztime;
    private String renshu;

    /**
     * Decimal uid string built in onCreate and parsed with Integer.parseInt wherever the engine
     * needs a uid.
     */
    private String wt;

    private MyAdapter myAdapter;

    private EditText et_message;

    private RecyclerView my_Recycler;

    /**
     * One RTM message, created in onCreate and reused for every send; send_message overwrites its
     * text each time.
     */
    private RtmMessage message;
    private ShareDialog2 mShareDialog2;
    /**
     * The engine calls these handlers off the UI thread, so each posts its work with
     * runOnUiThread. Posted from another thread, that work is queued behind onCreate, so views and
     * the adapter already exist when it runs.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only viewers react. A broadcaster sees remote joins but keeps its own flow.
                    if (bIsBroadCaster) {
                        return;
                    } else {
                        uidjl = uid;
                        tv_bs.setVisibility(View.GONE);
                        rl_djs.setVisibility(View.VISIBLE);
                        // onTick lowers dj to zero during each run, so it is reset before every
                        // restart; without the reset the next first tick would take it below zero
                        // and hide the overlay at once.
                        dj = 4;
                        DjsTimer.start();
                        if (Constants_z.start_room != null) {
                            // Reports the start with the joining remote uid, whereas the
                            // broadcaster's report in DjsTimer.onFinish carries its own uid wt.
                            String[] strings = new String[]{"2", "2", Constants_z.token, Constants_z.name, String.valueOf(uid)};
                            Constants_z.start_room.invokeAndKeepAlive(strings);
                        }
                    }
                }
            });

        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the viewer side, any remote user going offline removes both views and
                    // leaves the channel. leaveChannel nulls mRtcEngine, so a countdown still
                    // running is stopped and hidden first (its onFinish uses the engine). The
                    // status label goes back to its not-started look.
                    if (bIsBroadCaster) {
                        return;
                    } else {
                        DjsTimer.cancel();
                        rl_djs.setVisibility(View.GONE);
                        removeLocalVideo();
                        removeRemoteVideo();
                        leaveChannel();
                        tv_content.setText("未开始");
                        tv_content.setTextColor(getResources().getColor(R.color.colors6));
                        tv_content.setbackground(R.color.colors4);
                    }
                }
            });

        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs for both roles once the join succeeds. The welcome text goes out as a
                    // type-1 message, and on success it appears locally as a type-3 entry.
                    String msg = "欢迎" + Constants_z.name_live + "加入直播";
                    send_message(msg, 1);
                }
            });
        }

        @Override
        public void onRequestToken() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onError(int i) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports 8 and raises live_token_gq, but the room stays open, unlike the
                    // reason codes handled in onConnectionStateChanged.
                    if (Constants_z.token_overdue != null) {
                        Constants_z.token_overdue.invokeAndKeepAlive(8);
                    }
                    Constants_z.live_token_gq = true;
                }
            });
        }

        @Override
        public void onConnectionStateChanged(int state, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only reason values 9 and 10 act, and state is ignored. Each reports its own
                    // code (7 or 9), raises live_token_gq, shows a toast, stops both TimeManager
                    // timers and finishes, which leads to the onDestroy teardown. Any other reason
                    // changes nothing.
                    switch (reason) {
                        case 9:
                            if (Constants_z.token_overdue != null) {
                                Constants_z.token_overdue.invokeAndKeepAlive(7);
                            }
                            Constants_z.live_token_gq = true;
                            CustomToast.showToast(getApplicationContext(), "请重新进入", 1000);
                            TimeManager.getInstance().stopLiveTime();
                            TimeManager.getInstance().stopCallTime();
                            finish();
                            break;
                        case 10:
                            if (Constants_z.token_overdue != null) {
                                Constants_z.token_overdue.invokeAndKeepAlive(9);
                            }
                            Constants_z.live_token_gq = true;
                            CustomToast.showToast(getApplicationContext(), "此用户被禁止", 1000);
                            TimeManager.getInstance().stopLiveTime();
                            TimeManager.getInstance().stopCallTime();
                            finish();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Last formatted call time, rebuilt from empty on every TIMER tick in time().
     */
    private String time = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_video);
        // Keeps the screen awake for as long as the room is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        // Cleared again on the tv_video_end, img_end and tuichu10 exits.
        Constants_z.is_room = true;
        // Without an RTM client the reusable message stays null.
        if (Constants_z.mRtmClient != null) {
            message = Constants_z.mRtmClient.createMessage();
        }
        if (Constants_z.clientRole_live == 1) {
            bIsBroadCaster = true;
        } else {
            bIsBroadCaster = false;
        }
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        // The activity is its own gesture listener; events reach the detector only through onTouch
        // on viceo_bg.
        mGestureDetector = new GestureDetector(this);
        // Cleared again only by the tv_video_end and tuichu10 exits.
        Constants_z.live_start = true;

        tv_tile = findViewById(R.id.tv_tile);
        tv_djs = findViewById(R.id.tv_djs);
        rl_djs = findViewById(R.id.rl_djs);
        tv_gz = findViewById(R.id.tv_gz);
        img_gz = findViewById(R.id.img_gz);
        tv_bs = findViewById(R.id.tv_bs);
        ll_lz = findViewById(R.id.ll_lz);
        tv_lztime = findViewById(R.id.tv_lztime);
        rl_gz = findViewById(R.id.rl_gz);
        tv_fs = findViewById(R.id.tv_fs);
        rl_video_end = findViewById(R.id.rl_video_end);
        // An alpha of 100 out of 255 leaves the overlay background about 39 percent opaque. The
        // chat list's alpha of 5 below makes it almost clear.
        rl_video_end.getBackground().setAlpha(100);
        tv_video_end = findViewById(R.id.tv_video_end);
        tv_cancel_end = findViewById(R.id.tv_cancel_end);
        head_photo = findViewById(R.id.head_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        viceo_bg = findViewById(R.id.viceo_bg);
        viceo_js = findViewById(R.id.viceo_js);
        btn_bottom = findViewById(R.id.btn_bottom);
        rl_tool = findViewById(R.id.rl_tool);
        rl_start = findViewById(R.id.rl_start);
        btn_send_con = findViewById(R.id.btn_send_con);
        rl_chat = findViewById(R.id.rl_chat);
        rl_share = findViewById(R.id.rl_share);
        rl_camera = findViewById(R.id.rl_camera);
        end_finish = findViewById(R.id.end_finish);
        end_finish.getBackground().setAlpha(100);
        img_end = findViewById(R.id.img_end);
        tv_renshu = findViewById(R.id.tv_renshu);
        my_Recycler = findViewById(R.id.my_Recycler);
        my_Recycler.getBackground().setAlpha(5);
        btn_send = findViewById(R.id.btn_send);
        et_message = findViewById(R.id.et_message);
        et_message.getBackground().setAlpha(100);

        // wt is the first five characters of the decimal time value followed by four random
        // digits, e.g. "17123" + "0482" gives "171230482". Nine digits stay below
        // Integer.MAX_VALUE (2147483647), so every Integer.parseInt(wt) fits in an int. The time
        // is zero-padded to five characters (it is 0-9000 in the first ten seconds of the UTC
        // day), so substring always has them. The same wt is the uid for joining the channel,
        // for the local canvas and for the start report, so all three must keep reading this one
        // field.
        wt = String.format(Locale.US, "%05d", Constants_z.getlongtime(4));
        wt = wt.substring(0, 5);
        String digits = "";
        for (int i = 0; i < 4; i++) {
            Random random = new Random();
            int digit = random.nextInt(10);
            digits = digits + digit;
        }
        wt = wt + digits;
        // Title, host name, fan count and avatar all come from Constants_z values set before this
        // activity starts.
        tv_fs.setText(Constants_z.live_fs + " 粉丝");
        tv_tile.setText(Constants_z.tile_live);
        tv_name.setText(Constants_z.tile_nmae_live);
        // Circle-cropped avatar; the head drawable stands in while it loads and if it fails.
        Glide.with(this).load(Constants_z.portrait_live).dontAnimate().
                placeholder(R.drawable.head).error(R.drawable.head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head_photo);

        // onDown returns false, so onTouch does not consume ACTION_DOWN. Being long-clickable
        // makes the view's own touch handling claim it, so the rest of the gesture still arrives
        // and flings and taps can be detected.
        viceo_bg.setOnTouchListener(this);
        viceo_bg.setLongClickable(true);
        // Only viewers get the host card, and only once mShareDialog2 exists, because it is built
        // near the end of onCreate.
        head_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bIsBroadCaster) {
                    if (mShareDialog2 != null) {
                        mShareDialog2.show();
                    }
                }
            }
        });

        // Viewer layout: no start, camera or img_end controls, an end button, and the follow
        // control shown in one of two forms by live_gz (1 shows tv_gz, 2 shows img_gz, any other
        // value keeps the layout's default). The broadcaster has no follow area at all.
        if (!bIsBroadCaster) {
            btn_send_con.setVisibility(View.GONE);
            end_finish.setVisibility(View.VISIBLE);
            rl_camera.setVisibility(View.GONE);
            img_end.setVisibility(View.GONE);
            switch (Constants_z.live_gz) {
                case 1:
                    tv_gz.setVisibility(View.VISIBLE);
                    img_gz.setVisibility(View.GONE);
                    break;
                case 2:
                    img_gz.setVisibility(View.VISIBLE);
                    tv_gz.setVisibility(View.GONE);
                    break;
            }
        } else {
            rl_gz.setVisibility(View.GONE);
        }

        // checkSelfPermission asks for the whole array and returns false at the first missing
        // permission, and || stops there, so at most one request is made here. The hint dialog
        // shows meanwhile, and the engine starts later from onRequestPermissionsResult.
        if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) ||
                !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) || !checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            tishi();
        } else {
            initAgoraEngineAndJoinChannel();
        }

        // The tap only reports the current live_gz to Constants_z.gz; the view itself changes when
        // gz(int) or the UPDATA tick applies a new state.
        rl_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Constants_z.live_gz) {
                    case 1:
                        if (Constants_z.gz != null) {
                            Constants_z.gz.invokeAndKeepAlive(1);
                        }
                        break;
                    case 2:
                        if (Constants_z.gz != null) {
                            Constants_z.gz.invokeAndKeepAlive(2);
                        }
                        break;
                }
            }
        });

        // Opens the keyboard only when the input is not already focused, and puts the cursor after
        // any draft text.
        rl_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_message.hasFocus()) {
                    toggleSoftKeyboard(et_message, true);
                    String content = et_message.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        et_message.setSelection(content.length());
                    }
                }
            }
        });
        // A new share dialog is built on every tap.
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog1 shareDialog = new ShareDialog1(Room_Video_Activity.this, R.style.dialog);
                shareDialog.show();
            }
        });
        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching needs no zoom; the engine answers for a device with one camera.
                mRtcEngine.switchCamera();
            }
        });

        // An empty listener still makes the overlay clickable, so taps on its backdrop are
        // consumed rather than reaching the views beneath it.
        rl_video_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_cancel_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_video_end.setVisibility(View.GONE);
            }
        });
        tv_video_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_video_end.setVisibility(View.GONE);

                // A viewer who has watched no more than ten seconds is asked to confirm through
                // tuichu10. For example, ztime 8 gives ztimem 0 and ztimes 8, so the dialog shows,
                // while ztime 75 gives 1 and 15 and the room ends at once. Before into() runs,
                // both values are 0, so a viewer leaving before the live stream starts also gets
                // the dialog.
                if (ztimem == 0 && !bIsBroadCaster && ztimes <= 10) {
                    tuichu10();
                    return;
                } else {
                    Constants_z.live_start = false;
                    Constants_z.is_room = false;
                    // Only the broadcaster reports the end, with the viewer count text as shown in
                    // the label, such as "12 人", and the portrait.
                    if (Constants_z.end_room != null) {
                        if (bIsBroadCaster) {
                            renshu = tv_renshu.getText().toString();
                            String[] strings = new String[]{"2", renshu, Constants_z.portrait_live};
                            Constants_z.end_room.invokeAndKeepAlive(strings);
                        }
                    }
                    TimeManager.getInstance().stopLiveTime();
                    TimeManager.getInstance().stopCallTime();
                    finish();
                }
            }
        });
        end_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_video_end.setVisibility(View.VISIBLE);
            }
        });
        // Leaves at once, without clearing live_start and without any end report. The button is
        // visible only to the broadcaster, and only until the countdown ends.
        img_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants_z.is_room = false;
                TimeManager.getInstance().stopLiveTime();
                TimeManager.getInstance().stopCallTime();
                finish();
            }
        });
        // Works only once the engine exists, since onFinish joins through it. dj is not reset
        // here, so the first start counts from its initial 4.
        btn_send_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRtcEngine != null) {
                    tv_bs.setVisibility(View.GONE);
                    rl_djs.setVisibility(View.VISIBLE);
                    DjsTimer.start();
                }
            }
        });

        // Treats the keyboard as open when the window's visible frame is shorter than the root
        // view by at least a fifth of the screen height. On a 1920-pixel screen the threshold is
        // 384, so a visible frame of 1100 (a difference of 820) shows rl_tool and hides
        // btn_bottom.
        et_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                et_message.getWindowVisibleDisplayFrame(r);
                int screenHeight = et_message.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                int resultHeight = Constants_z.getInstance().getScreenHeight(getApplicationContext()) / 5;
                if (heightDifference < resultHeight) {
                    rl_tool.setVisibility(View.GONE);
                    btn_bottom.setVisibility(View.VISIBLE);
                    VMLog.i("键盘隐藏" + resultHeight);
                    VMLog.i("键盘" + heightDifference);
                } else {
                    btn_bottom.setVisibility(View.GONE);
                    rl_tool.setVisibility(View.VISIBLE);
                    VMLog.i("键盘显示" + resultHeight);
                    VMLog.i("键盘" + heightDifference);
                }
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_message.getText().toString();
                // Only the empty string is rejected; text of spaces alone is still sent.
                if (text.equals("")) {
                    CustomToast.showToast(getApplicationContext(), "消息不能为空", 1000);
                    return;
                } else {
                    send_message(text, 0);
                }
            }
        });
        viceo_bg.setOnTouchListener(this);
        // The RecyclerView appends without item animation and keeps up to 300 item views cached,
        // so the chat list is not re-bound while scrolling.
        if (Constants_z.call_type != null) {
            Constants_z.call_type.invokeAndKeepAlive(8);
        }
        //创建layoutManager对象
        LinearLayoutManager layoutManager = new LinearLayoutManager(Room_Video_Activity.this);
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        my_Recycler.setLayoutManager(layoutManager);
        my_Recycler.setItemAnimator(null);
        my_Recycler.setItemViewCacheSize(300);
        //设置Adapter
        myAdapter = new MyAdapter(Room_Video_Activity.this);
        myAdapter.setHasStableIds(true);
        my_Recycler.setAdapter(myAdapter);
        //监听

        CallManager.getInstance().JoinIm(this, listener);
        // Local only: these notice and welcome lines are added to the chat list and never sent
        // over the channel.
        Message(0, "", "温馨提示：星帆提倡绿色直播，\n不提倡直播内容和评论严禁出现\n违法违规，低俗色情、吸烟熏酒\n聚集闹事、涉恐、返现等内容，\n网警24小时巡查。若有违反，封\n号处理。请勿与咨询师私下交易，\n已防受骗。", true);

        String text = "欢迎大家来观看直播“" + Constants_z.tile_live + "”\n直播即将开始";
        Message(2, Constants_z.tile_nmae_live, text, true);

        // Built after every view it refers to is set up; the avatar tap, gz and into() all check
        // it for null in case they run first.
        mShareDialog2 = new ShareDialog2(Room_Video_Activity.this, R.style.dialog1, Constants_z.portrait_live, Constants_z.tile_nmae_live, Constants_z.live_fs);

        // On each UPDATA tick a viewer's follow control is redrawn from live_gz and the host card
        // is refreshed. onDestroy stops this timer.
        TimeManager.getInstance().startUpdataTime(getApplicationContext(), new TimeListener() {
            @Override
            public void UPDATA() {
                if (!bIsBroadCaster) {
                    switch (Constants_z.live_gz) {
                        case 1:
                            tv_gz.setVisibility(View.VISIBLE);
                            img_gz.setVisibility(View.GONE);
                            break;
                        case 2:
                            img_gz.setVisibility(View.VISIBLE);
                            tv_gz.setVisibility(View.GONE);
                            break;
                    }
                    if (mShareDialog2 != null) {
                        mShareDialog2.gz();
                    }
                }
            }

            @Override
            public void LIVE_TIMER() {

            }

            @Override
            public void TIMER() {

            }
        });
    }

    /**
     * Confirmation asked of a viewer leaving within the first seconds of a broadcast. Confirm
     * clears both room flags, stops the timers and finishes; cancel only closes the dialog.
     */
    private void tuichu10() {
        CardDialog cardDialog = new CardDialog(Room_Video_Activity.this, R.style.dialog, 0, R.layout.card1, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constants_z.live_start = false;
                        Constants_z.is_room = false;
                        TimeManager.getInstance().stopLiveTime();
                        TimeManager.getInstance().stopCallTime();
                        finish();
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onKeyDown() {

            }
        });
        cardDialog.show();
        Constants_z.getInstance().setDialogWindowAttr(Room_Video_Activity.this, cardDialog, 540);
        // After the dialog shows, audio is switched to communication mode with the speakerphone
        // on.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    //检查权限
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted in the prompt, the engine starts as it does in onCreate.
        if (requestCode == PERMISSION_REQ_ID
                && PermissionUtil.checkSelfPermissions(this, REQUESTED_PERMISSIONS) && mRtcEngine == null) {
            initAgoraEngineAndJoinChannel();
        }
    }

    /**
     * Shown while permissions are missing. From Android M on, runtime permissions can be changed
     * in app settings, so the button opens them; on older versions it only closes the dialog.
     */
    private void tishi() {
        CardDialog cardDialog = new CardDialog(Room_Video_Activity.this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                ((TextView) view.findViewById(R.id.tv_con)).setText("相关权限暂未开启");
                final TextView tv_confirm = view.findViewById(R.id.tv_confirm);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv_confirm.setText("设置");
                } else {
                    tv_confirm.setText("确定");
                }
                view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            tiaozhuan();
                        }
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onKeyDown() {

            }
        });
        cardDialog.show();
        Constants_z.getInstance().setDialogWindowAttr(Room_Video_Activity.this, cardDialog, 560);
    }

    /**
     * Opens the system details page for this app's own package; FLAG_ACTIVITY_NEW_TASK starts it
     * as a separate task.
     */
    private void tiaozhuan() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows the follow control in one of its two forms; any other type leaves both views as they
     * are, but the host card is refreshed either way.
     */
    public void gz(int type) {
        switch (type) {
            case 1:
                tv_gz.setVisibility(View.VISIBLE);
                img_gz.setVisibility(View.GONE);
                break;
            case 2:
                img_gz.setVisibility(View.VISIBLE);
                tv_gz.setVisibility(View.GONE);
                break;
        }
        if (mShareDialog2 != null) {
            mShareDialog2.gz();
        }

    }

    public void time() {
        // Each TIMER tick reads the call time and writes the formatted string into tv_lztime.
        TimeManager.getInstance().startCallTime(getApplicationContext(), new TimeListener() {
            @Override
            public void TIMER() {
                int elapsed = TimeManager.getInstance().getCallTime();
                // Worked example: elapsed 3725 gives totalMinutes 62, hours 1, minutes 2 and
                // seconds 5, which displays as "01:02:05". Values under 10 get a leading zero.
                // Hours above 99 simply grow to three digits.
                int totalMinutes = elapsed / 60;//分钟
                int hours = totalMinutes / 60;//小时
                int minutes = totalMinutes % 60;//分钟
                int seconds = ((elapsed % 60) % 60);//秒
                time = "";
                if (hours > 9) {
                    time = hours + "";
                } else {
                    time = "0" + hours;
                }
                if (minutes > 9) {
                    time = time + ":" + minutes;
                } else {
                    time = time + ":0" + minutes;
                }
                if (seconds > 9) {
                    time = time + ":" + seconds;
                } else {
                    time = time + ":0" + seconds;
                }
                tv_lztime.setText(time);
            }

            @Override
            public void LIVE_TIMER() {

            }

            @Override
            public void UPDATA() {

            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super skips the activity's own back handling, so the
        // back key does not close the room; the room is left through its end controls.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //增大音量
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //降低音量
                return false;
            case KeyEvent.KEYCODE_BACK:
                //返回键
                return false;
            //不做任何动作
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whatever the detector returns is passed back as the touch listener's result.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * A four-second countdown with one-second ticks. Each tick plays a one-second pulse: the two
     * scales run together and multiply, starting at 0.75 times the size, reaching 1.0 at the
     * midpoint and returning to 0.75. dj drops on each tick, so from 4 the label reads 3, 2, 1,
     * and the tick that reaches 0 hides the overlay.
     */
    public CountDownTimer DjsTimer = new CountDownTimer(4000, 1000) {
        public void onTick(long millisUntilFinished) {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation shrink = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ScaleAnimation grow = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(shrink);
            animationSet.addAnimation(grow);
            animationSet.setDuration(1000);
            rl_djs.startAnimation(animationSet);
            dj--;
            if (dj <= 0) {
                rl_djs.setVisibility(View.GONE);
            } else {
                tv_djs.setText(dj + "");
            }
        }

        public void onFinish() {
            // A viewer binds the remembered remote uid and starts the live timer. The broadcaster
            // joins now with uid wt, switches the status to live, swaps the start controls for the
            // end button and the time row, and reports the start with its own uid.
            if (!bIsBroadCaster) {
                setupRemoteVideo(uidjl);
                into();
            } else {
                mRtcEngine.joinChannel(Constants_z.token, Constants_z.name
                        , "Extra Optional Data", Integer.parseInt(wt));
                tv_content.setText("直播中");
                tv_content.setTextColor(Color.WHITE);
                tv_content.setbackground(R.color.colors7);
                end_finish.setVisibility(View.VISIBLE);
                btn_send_con.setVisibility(View.GONE);
                img_end.setVisibility(View.GONE);
                ll_lz.setVisibility(View.VISIBLE);
                if (Constants_z.start_room != null) {
                    String[] strings = new String[]{"2", "1", Constants_z.token, Constants_z.name, wt};
                    Constants_z.start_room.invokeAndKeepAlive(strings);
                }
            }
            // A viewer's playback and in-ear volumes were set to 0 at init, so the stream is
            // silent until these values are applied here.
            mRtcEngine.adjustPlaybackSignalVolume(400);
            mRtcEngine.setInEarMonitoringVolume(80);
            rl_djs.setVisibility(View.GONE);
            // Both roles add a local line under the host's name announcing that the broadcast is
            // live.
            String text = "“" + Constants_z.tile_live + "”直播中。。。";
            Message(2, Constants_z.tile_nmae_live, text, true);
            DjsTimer.cancel();
        }
    };

    /**
     * dj is the countdown value shown on the overlay. ztime is the live time read on each
     * LIVE_TIMER tick, split into ztimem (minute within the hour) and ztimes (second within the
     * minute); for example, 605 gives 10 and 5.
     */
    int dj = 4;
    int ztime = 0;
    int ztimem = 0;
    int ztimes = 0;

    private void into() {
        // When live_gz is 1, the host card pops up at minute 0, second 10, and on every tick
        // throughout minute 10. Because the minute is taken mod 60, the triggers recur each hour;
        // for example, 3610 again gives 0 and 10.
        TimeManager.getInstance().startLiveTime(getApplicationContext(), new TimeListener() {
            @Override
            public void TIMER() {

            }

            @Override
            public void LIVE_TIMER() {
                ztime = TimeManager.getInstance().getLiveTime();
                ztimem = (ztime / 60) % 60;
                ztimes = (ztime % 60) % 60;
                if (Constants_z.live_gz == 1) {
                    switch (ztimem) {
                        case 0:
                            if (ztimes == 10) {
                                if (mShareDialog2 != null) {
                                    mShareDialog2.show();
                                }
                            }
                            break;
                        case 10:
                            if (mShareDialog2 != null) {
                                mShareDialog2.show();
                            }
                            break;

                    }
                }
            }

            @Override
            public void UPDATA() {

            }
        });
    }

    /**
     * Only the member count changes the UI; joins, leaves and attribute updates are ignored.
     */
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void Joined(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void leave(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void attribute(List<RtmChannelAttribute> attributeList) {

        }

        @Override
        public void NumberCount(int count) {
            tv_renshu.setText(count + " 人");
        }
    };

    /**
     * A seven-second run of stars, one every half second, about fourteen in all, started by zbxin.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(7000, 500) {
        public void onTick(long millisUntilFinished) {
            xin();
        }

        public void onFinish() {
            cancel();
        }
    };
    /**
     * Time in epoch seconds of the last like sent; 0 until then.
     */
    long timejlf = 0;

    /**
     * 点赞
     */
    public void clickMore() {
        xin();
        // Stars appear on every tap. A like message goes out only when more than 8 seconds of the
        // clock have passed since the last one sent. timejlf starts at 0, so the first tap always
        // sends.
        long timea = System.currentTimeMillis() / 1000;
        long time = timea - timejlf;
        if (time > 8) {
            timejlf = timea;
            send_message("", 2);
        }
    }

    /**
     * Each call adds a new star view to the window's decor view and starts its animation.
     */
    private void xin() {
        int top = Constants_z.getInstance().getScreenHeight(this);
        int max = Constants_z.getInstance().getScreenWidth(this);
        LikeStarView likeStarView = new LikeStarView(this);
        // Stars start in a 31-pixel band near the right edge, a sixth of the height up from the
        // bottom. On a 1080×1920 screen, max is 926 and min is 896. x = nextInt(926) % 31 + 896, so
        // it lies in 896..926, and top becomes 1600. nextInt needs max > 0.
        max = max - max / 7;
        int min = max - 30;
        Random random = new Random();
        int x = random.nextInt(max);
        x = x % (max - min + 1) + min;
        top = top - top / 6;
        likeStarView.setstartpoint(new Point(x, top));
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(likeStarView);
        likeStarView.startanim();
    }

    public void zbxin() {
        countDownTimer.start();
    }

    /**
     * The chat history. Message appends to it, and the whole list is handed to the adapter each
     * time.
     */
    List<ChatMsgEntity> data = new ArrayList<>();
    /**
     * Minimum horizontal distance in pixels for a fling to count. With minVelocity at 0, any
     * nonzero horizontal speed passes.
     */
    private int verticalMinDistance = 20;
    private int minVelocity = 0;

    /**
     * Builds the JSON by type. Type 0 sends kind 2 with the sender's name and text, type 1 sends
     * kind 2 with text only, type 2 sends kind 5 alone, and type 3 sends kind 3 with text. Any
     * other type sends an empty object. The echo to the local list happens only after the channel
     * confirms the send.
     */
    private void send_message(final String text, final int type) {
        JSONObject json = new JSONObject();
        switch (type) {
            case 0://正常消息
                try {
                    json.put("kind", 2);
                    json.put("name", Constants_z.name_live);
                    json.put("text", text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1://加入消息
                try {
                    json.put("kind", 2);
                    json.put("text", text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2://点赞
                try {
                    json.put("kind", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3://回复
                try {
                    json.put("kind", 3);
                    json.put("text", text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        message.setText(json.toString());
        Constants_z.mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The channel answers on its own thread; the views change on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared after every successful send, whatever the type.
                        // Then chat shows as a type-1 entry under the sender's name, a join as
                        // type 3 and a reply as type 0; likes add no entry.
                        et_message.setText("");
                        switch (type) {
                            case 0:
                                Message(1, Constants_z.name_live, text, true);
                                break;
                            case 1:
                                Message(3, "", text, true);
                                break;
                            case 2:
                                break;
                            case 3:
                                Message(0, "", text, true);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(getApplicationContext(), "发送失败", 1000);
                    }
                });
            }
        });
    }

    /**
     * Returns options with a CircleCrop bitmap transform, the same transform the avatar load in
     * onCreate uses.
     */
    public RequestOptions getAngle() {
        //圆形裁剪
        RequestOptions options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        options = RequestOptions.bitmapTransform(new CircleCrop());
        return options;
    }

    /**
     * 弹出/隐藏输入法
     *
     * @param editText
     * @param show
     */
    public void toggleSoftKeyboard(View editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus comes first because the keyboard is shown for the focused view; hiding needs
            // only the window token.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Posts to the UI thread so channel callbacks on other threads can call it. Empty text is
     * dropped. The types used in this class are 0 for notices and replies, 1 for the user's own
     * chat, 2 for lines under the host's name and 3 for join lines.
     */
    public void Message(final int type, final String name, final String message, final boolean chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!message.equals("")) {
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setText(message);
                    entity.setTime(getDate());
                    entity.setName(name);
                    entity.setType(type);
                    entity.setMsgType(chat);
                    data.add(entity);
                    myAdapter.updata(my_Recycler, data);
                }
            }
        });
    }

    /**
     * A new formatter on each call gives a 24-hour year-month-day time string in the device's
     * default time zone.
     */
    private String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    /**
     * Any failure to create the engine becomes a RuntimeException, which ends the app rather than
     * leaving a room without an engine. Video is configured before either role is set up.
     */
    public void initAgoraEngineAndJoinChannel() {

        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), Constants_z.appid, mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        setupVideoConfig();

        // The broadcaster hides the remote area, raises the recording level, applies the audio
        // profile and beauty settings, sets the camera exposure point and focus only where
        // supported, and starts the local preview, but does not join until the countdown ends.
        if (bIsBroadCaster) {
            mRemoteContainer.setVisibility(View.GONE);
            mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
            mRtcEngine.adjustRecordingSignalVolume(400);
            mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING);
            mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions(1, 0.5f, 0.5f, 0.5f));
            if (mRtcEngine.isCameraExposurePositionSupported())
                mRtcEngine.setCameraExposurePosition(360, 640);
            mRtcEngine.enableLocalAudio(true);
            boolean supported = mRtcEngine.isCameraAutoFocusFaceModeSupported();
            mRtcEngine.setCameraAutoFocusFaceModeEnabled(supported);
            if (mRtcEngine.isCameraFocusSupported()) {
                mRtcEngine.setCameraFocusPositionInPreview(50, 100);
            }
            setupLocalVideo();
        } else {
            // A viewer sends no audio, listens through the speaker, takes the audience role, and
            // joins at once with uid wt, with playback volume at 0 until DjsTimer.onFinish raises
            // it.
            mLocalContainer.setVisibility(View.GONE);
            mRtcEngine.enableLocalAudio(false);
            mRtcEngine.setEnableSpeakerphone(true);
            mRtcEngine.muteLocalAudioStream(true);
            mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            mRtcEngine.adjustPlaybackSignalVolume(0);
            mRtcEngine.enableInEarMonitoring(true);
            mRtcEngine.setInEarMonitoringVolume(0);
            mRtcEngine.joinChannel(Constants_z.token, Constants_z.name
                    , "Extra Optional Data", Integer.parseInt(wt));
        }
    }

    /**
     * A null view is skipped, so a second call, as when onUserOffline is followed by onDestroy,
     * changes nothing.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    private void removeLocalVideo() {
        if (mLocalView != null) {
            mLocalContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }

    private void setupRemoteVideo(int uid) {
        // Returns early when a child already tagged with this uid exists. Otherwise it creates a
        // renderer, adds it, binds the uid to it in hidden render mode and marks the status as
        // live.
        int count = mRemoteContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = mRemoteContainer.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }
        if (view != null) {
            return;
        }
        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        if (mRemoteView != null && mRemoteView != null) {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
        tv_content.setText("直播中");
        tv_content.setTextColor(Color.WHITE);
        tv_content.setbackground(R.color.colors7);
    }

    /**
     * Requests 1280x720 at 30 fps locked to portrait. It must run after the engine exists and
     * before the local preview or any join.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
    }

    private void setupLocalVideo() {
        // setZOrderMediaOverlay keeps the local preview surface above other video surfaces in the
        // window. The canvas uses the same uid wt that the broadcaster later joins with.
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        VideoCanvas videoCanvas = new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(wt));
        mRtcEngine.setupLocalVideo(videoCanvas);
    }

    @Override
    protected void onDestroy() {
        // Views are removed and the channel is left before the engine is destroyed; leaveChannel
        // nulls the field, so no later code here reaches the destroyed engine.
        super.onDestroy();
        instance = null;
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
        KindActivity.leave();
        RtcEngine.destroy();
        TimeManager.getInstance().stopUpdataTime();
        // A countdown or hearts still running would tick on, and the countdown's end would join
        // through the engine nulled above.
        DjsTimer.cancel();
        countDownTimer.cancel();
    }

    private void leaveChannel() {
        // Nulling the field makes repeat calls no-ops.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine = null;
        }
    }

    /**
     * Returning false keeps onTouch from consuming ACTION_DOWN; viceo_bg's long-clickable setting
     * keeps the gesture's later events coming.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Only viewers send likes by tapping; the broadcaster's taps do nothing.
        if (!bIsBroadCaster) {
            clickMore();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A swipe to the left of more than 20 pixels slides the panel in from the right if it is
        // hidden, and a swipe to the right slides it out if it is shown. For example, a start x of
        // 800 and an end x of 500 give 300, which opens it. Visibility flips 100 ms into the 500
        // ms slide.
        if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
            if (!viceo_js.isShown()) {
                TranslateAnimation left_out = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1f, //fromx
                        Animation.RELATIVE_TO_SELF, 0f, //tox
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                left_out.setDuration(500);
                viceo_js.startAnimation(left_out);
                viceo_js.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viceo_js.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        } else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
            if (viceo_js.isShown()) {
                TranslateAnimation right_out = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                right_out.setDuration(500);
                viceo_js.startAnimation(right_out);
                viceo_js.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viceo_js.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }
        return false;
    }
}
