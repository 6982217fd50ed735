/*
 * Runs a live audio room, either as the broadcaster or as a listener, chosen by
 * Constants_z.clientRole_live. The RTC engine carries the audio under a generated numeric uid.
 * Chat, welcome and like messages go as JSON over the shared RTM channel Constants_z.mRtmChannel,
 * and each successful send is echoed into a RecyclerView list. The 4-second DjsTimer countdown
 * moves the room from waiting to on air. The broadcaster starts it with the start button, and it
 * joins the channel when it ends. For a listener it starts when a remote user joins, and it starts
 * the live clock when it ends. State is shared through static Constants_z fields and the
 * TimeManager singleton's update, call and live clocks.
 */
package com.example.mylibrary.enter_into;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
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
 * The activity is the touch listener for viceo_bg and the gesture listener behind it. For a
 * listener a single tap sends a like, and a horizontal fling on that view slides the viceo_js
 * panel in or out.
 */
public class RoomActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener{
    /**
     * Both permissions must be granted before the engine is created. They are checked one by one,
     * but every request asks for the whole array.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Static handle to the open room: set in onCreate and set back to null in onDestroy.
     */
    public static RoomActivity instance = null;

    private TextView tv_djs, tv_tile, tv_bs, tv_name;
    private CanvasT tv_gz, tv_content;
    private ImageView img_gz, head_photo, end_finish, img_end;
    private LinearLayout ll_lz;
    private RelativeLayout rl_djs, viceo_bg, btn_bottom, rl_gz, rl_tool, rl_video_end,
            viceo_js, rl_start, rl_share;
    private TextView tv_fs, tv_video_end, tv_cancel_end, btn_send_con, btn_send;
    private TextView tv_lztime;
    private EditText et_message;
    /**
     * Head-count label. listener.NumberCount writes it as "<count> 人", and the end handler reads
     * its text back when the broadcaster closes the room.
     */
    private static TextView tv_renshu;
    /**
     * Snapshot of tv_renshu's text, taken only when the broadcaster ends the room, and passed on
     * to end_room.
     */
    private String renshu;
    private CanvasT rl_chat;
    private RecyclerView my_Recycler;
    /**
     * Built near the end of onCreate. Every caller tests it for null before show() or gz().
     */
    private ShareDialog2 mShareDialog2;

    /**
     * Null until initAgoraEngineAndJoinChannel runs, and set back to null by leaveChannel. The
     * start button reads it to decide whether to run the countdown.
     */
    private RtcEngine mRtcEngine;
    /**
     * One RtmMessage reused for every send; send_message overwrites its text each time. It is
     * created only if Constants_z.mRtmClient existed when onCreate ran.
     */
    private RtmMessage message;

    /**
     * Receives viceo_bg's touch events through onTouch and reports taps and flings back to this
     * class.
     */
    private GestureDetector mGestureDetector;
    /**
     * True only when Constants_z.clientRole_live is 1. It picks the branch in nearly every handler
     * below.
     */
    private boolean bIsBroadCaster = false;

    /**
     * Engine event handler given to RtcEngine.create. Each callback that does work wraps it in
     * runOnUiThread because it touches views or calls view-updating methods.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!bIsBroadCaster){
                        tv_bs.setVisibility(View.GONE);
                        rl_djs.setVisibility(View.VISIBLE);
                        dj = 4;
                        DjsTimer.start();
                    }
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any remote user going offline makes this client leave the channel and resets
                    // the status badge. leaveChannel nulls mRtcEngine, so later engine calls in
                    // this class are skipped. A countdown still running is stopped and hidden
                    // first (its onFinish would show the room on air and start the clock).
                    DjsTimer.cancel();
                    rl_djs.setVisibility(View.GONE);
                    leaveChannel();
                    tv_content.setText("未开始");
                    tv_content.setTextColor(getResources().getColor(R.color.colors6));
                    tv_content.setbackground(R.color.colors4);
                }
            });
        }

        // Both roles send a welcome text (type 1) once the RTC join succeeds. A listener also
        // reports the join through start_room with "1", "2", the token, the channel name and its
        // own uid. The broadcaster reports through start_room in the countdown's onFinish instead.
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            // 加入频道回调
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    send_message("欢迎"+Constants_z.name_live+"加入直播",1);
                    if(!bIsBroadCaster&&Constants_z.start_room!=null){
                        String[] token = {"1","2",Constants_z.token,Constants_z.name,String.valueOf(uid)};
                        Constants_z.start_room.invokeAndKeepAlive(token);
                    }
                }
            });
        }

        @Override
        public void onError(int err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // Only the reason code is tested; the state is ignored. Reason 10 (rejected by the server,
        // per the note) reports 9 to token_overdue, and reasons 8 and 9 (token invalid or expired)
        // report 7. Both paths stop the live and call clocks, set live_token_gq, show a toast and
        // finish the activity, and onDestroy then leaves the channel. Any other reason is ignored.
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (reason) {
                        case 10://被服务器拒绝
                            if (Constants_z.token_overdue != null) {
                                Constants_z.token_overdue.invokeAndKeepAlive(9);
                            }
                            TimeManager.getInstance().stopLiveTime();
                            TimeManager.getInstance().stopCallTime();
                            Constants_z.live_token_gq = true;
                            CustomToast.showToast(getApplicationContext(), "此用户被禁止",1000);
                            finish();
                            break;
                        case 8://token无效
                        case 9://token过期
                            if (Constants_z.token_overdue != null) {
                                Constants_z.token_overdue.invokeAndKeepAlive(7);
                            }
                            TimeManager.getInstance().stopLiveTime();
                            TimeManager.getInstance().stopCallTime();
                            Constants_z.live_token_gq = true;
                            CustomToast.showToast(getApplicationContext(), "请重新进入",1000);
                            finish();
                            break;
                    }
                }
            });
        }

        // Only reports 8 to token_overdue and raises live_token_gq. The token is not renewed here,
        // so the room stays joined.
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Constants_z.token_overdue != null) {
                        Constants_z.token_overdue.invokeAndKeepAlive(8);
                    }
                    Constants_z.live_token_gq=true;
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

    };
    /**
     * Starts TimeManager's call clock. Each TIMER callback turns the elapsed seconds into hh:mm:ss
     * in tv_lztime.
     */
    public void time(){
        TimeManager.getInstance().startCallTime(getApplicationContext(), new TimeListener() {
            @Override
            public void UPDATA() {

            }
            @Override
            public void TIMER() {
                int elapsed = TimeManager.getInstance().getCallTime();
                // Example: 3725 s gives totalMinutes 62, so intervalH 1, intervalM 2 and intervalS
                // 5, displayed as "01:02:05". intervalMS equals intervalS, because a value already
                // below 60 is unchanged by %60.
                int totalMinutes = elapsed/60;
                int intervalH = totalMinutes/60;
                int intervalM = totalMinutes%60;
                int intervalS = elapsed%60;
                int intervalMS = intervalS%60;
                RoomActivity.this.time = "";
                // Each field gets a leading "0" when it is 9 or less. An hour count of 100 or more
                // simply prints with more digits.
                if(intervalH>9){
                    RoomActivity.this.time = RoomActivity.this.time + intervalH;
                }else{
                    RoomActivity.this.time = RoomActivity.this.time + "0" + intervalH;
                }
                if(intervalM>9){
                    RoomActivity.this.time = RoomActivity.this.time +":"+ intervalM;
                }else{
                    RoomActivity.this.time = RoomActivity.this.time +":"+ "0" + intervalM;
                }
                if(intervalMS>9){
                    RoomActivity.this.time = RoomActivity.this.time +":"+ intervalMS;
                }else{
                    RoomActivity.this.time = RoomActivity.this.time +":"+ "0" + intervalMS;
                }
                tv_lztime.setText(RoomActivity.this.time);
            }

            @Override
            public void LIVE_TIMER() {

            }
        });
    }
    /**
     * Number shown in tv_djs during the countdown.
     */
    int dj = 4;
    /**
     * Live seconds from the live clock, with ztimem as the minute within the hour and ztimes as
     * the second within the minute. The end handler also reads them, and they stay 0 until the
     * listener's live clock starts.
     */
    int ztime = 0;
    int ztimem = 0,ztimes = 0;
    /**
     * This is a 4 s countdown with a tick every second. dj is decremented once per tick and is
     * set back to 4 when a remote user's arrival starts it. With 4 ticks the label shows 3, 2, 1
     * and the overlay hides at 0. onFinish hides rl_djs as well, in case a tick is skipped.
     */
    public CountDownTimer DjsTimer = new CountDownTimer(4000, 1000) {
        // The two scales are added to one set and run at the same time, so their factors multiply.
        // At the start the net scale is 1.5×0.5 = 0.75, at the midpoint 1.0×1.0 = 1.0, and at the
        // end 0.5×1.5 = 0.75. The digit therefore pulses around its center once per second.
        public void onTick(long l) {
            AnimationSet as = new AnimationSet(true);
            ScaleAnimation shrink = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ScaleAnimation grow = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            as.addAnimation(shrink);
            as.addAnimation(grow);
            as.setDuration(1000);
            rl_djs.startAnimation(as);
            dj--;
            if(dj<=0){
                rl_djs.setVisibility(View.GONE);
            }else{
                tv_djs.setText(dj+"");
            }
        }
        // The broadcaster joins the RTC channel only here, with uid wt, so its audio starts when
        // the countdown ends. It then marks the room on air, shows the end button and the
        // call-time row, hides the start button and the pre-start exit, and reports start_room
        // with "1", "1", the token, the channel name and wt.
        public void onFinish() {
            if (bIsBroadCaster){
                mRtcEngine.joinChannel(Constants_z.token, Constants_z.name, "Extra Optional Data", Integer.parseInt(wt));
                tv_content.setText("直播中");
                tv_content.setTextColor(Color.WHITE);
                tv_content.setbackground(R.color.colors7);
                end_finish.setVisibility(View.VISIBLE);
                btn_send_con.setVisibility(View.GONE);
                img_end.setVisibility(View.GONE);
                ll_lz.setVisibility(View.VISIBLE);
                if(Constants_z.start_room != null){
                    String[] token = {"1","1",Constants_z.token,Constants_z.name,wt};
                    Constants_z.start_room.invokeAndKeepAlive(token);
                }
            }else {
                tv_content.setText("直播中");
                tv_content.setTextColor(Color.WHITE);
                tv_content.setbackground(R.color.colors7);
                TimeManager.getInstance().startLiveTime(getApplicationContext(), new TimeListener() {
                    @Override
                    public void UPDATA() {

                    }

                    @Override
                    public void TIMER() {

                    }
                    @Override
                    public void LIVE_TIMER() {
                        ztime = TimeManager.getInstance().getLiveTime();
                        ztimem = ztime/60%60;
                        ztimes = ztime%60%60;
                        // Only when live_gz is 1. Minute case 10 matches any live time from 600 to
                        // 659 s, while minute case 0 matches only at second 10 (10 s, and 3610 s
                        // an hour later). Each match shows the share dialog.
                        if(Constants_z.live_gz==1){
                            switch (ztimem){
                                case 10:
                                    if(mShareDialog2 != null){
                                        mShareDialog2.show();
                                    }
                                    break;
                                case 0:
                                    if(ztimes == 10){
                                        if(mShareDialog2 != null){
                                            mShareDialog2.show();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                });
            }
            // Raises playback from the 0 that a listener got at init, so listeners hear nothing
            // until the countdown ends. The in-ear monitor volume goes from 0 to 80 in the same
            // step.
            if (mRtcEngine != null){
                mRtcEngine.adjustPlaybackSignalVolume(400);//调节扬声器音量
                mRtcEngine.setInEarMonitoringVolume(80);//耳返音量
            }
            rl_djs.setVisibility(View.GONE);
            // Posts the host-side "on air" line (type 2) with the room title in quotes.
            String string = "“" + Constants_z.tile_live + "”直播中。。。";
            Message(2,Constants_z.tile_nmae_live,string,true);
            cancel();
        }
    };
    /**
     * time holds the last hh:mm:ss text from the call clock. wt is the 9-digit stream uid built in
     * init and used by both join paths and the start_room report.
     */
    private String time = "",wt;
    /**
     * Second at which the last like was sent. clickMore compares against it to limit how often
     * likes are sent.
     */
    long timejlf = 0;

    /**
     * The order matters. Role and RTM message come first, then init binds every view used below. A
     * listener then checks permissions and may join. After that come the click handlers, then the
     * adapter (Message needs it), then the RTM join, the preset chat lines, the share dialog and
     * the update clock.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        // is_room stays true until one of the exit handlers clears it.
        Constants_z.is_room = true;
        if(Constants_z.clientRole_live == 1){
            bIsBroadCaster = true;
        } else {
            bIsBroadCaster = false;
        }
        if(Constants_z.mRtmClient != null){
            message = Constants_z.mRtmClient.createMessage();
        }
        mGestureDetector = new GestureDetector(this);
        // Set here and cleared by the end-confirm path and tuichu10. The pre-start exit and the
        // token failures leave it unchanged.
        Constants_z.live_start = true;
        init();
        // A listener never sees the start button or the pre-start exit. live_gz picks the follow
        // marker: 1 shows the text tv_gz and 2 shows the image img_gz. Any other value leaves both
        // as laid out.
        if(!bIsBroadCaster){
            btn_send_con.setVisibility(View.GONE);
            end_finish.setVisibility(View.VISIBLE);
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
            // 检查并申请权限
            if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) ||
                    !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)){
                tishi();
            }else{
                initAgoraEngineAndJoinChannel();
            }
        }else {
            // The broadcaster has no follow button and waits for btn_send_con to start.
            rl_gz.setVisibility(View.GONE);
        }
        // Passes the current live_gz value, 1 or 2, to the gz callback. Other values do nothing.
        rl_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (Constants_z.live_gz) {
                    case 1:
                        if(Constants_z.gz!= null){
                            Constants_z.gz.invokeAndKeepAlive(1);
                        }
                        break;
                    case 2:
                        if(Constants_z.gz!= null){
                            Constants_z.gz.invokeAndKeepAlive(2);
                        }
                        break;
                }
            }
        });
        // Only opens the keyboard when the input is not already focused. The cursor is moved to
        // the end of any draft text.
        rl_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!et_message.hasFocus()){
                    toggleSoftKeyboard(et_message,true);
                    // 将光标移到文字末尾
                    String name = et_message.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        et_message.setSelection(name.length());
                    }
                }
            }
        });
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareDialog1(RoomActivity.this, R.style.dialog).show();
            }
        });
        // end_finish only opens the confirm overlay. The real exit is tv_video_end.
        end_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_video_end.setVisibility(View.VISIBLE);
            }
        });
        tv_cancel_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_video_end.setVisibility(View.GONE);
            }
        });
        // A listener whose live clock reads minute 0 and second 10 or less gets an extra
        // confirmation from tuichu10. This includes the time before the live clock starts, when
        // both values are 0. Every other exit reports end_room (broadcaster only), stops the live
        // and call clocks and finishes.
        tv_video_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_video_end.setVisibility(View.GONE);
                if(ztimem == 0 && !bIsBroadCaster && ztimes <= 10){
                    tuichu10();
                }else {
                    Constants_z.live_start = false;
                    Constants_z.is_room = false;
                    if (Constants_z.end_room != null && bIsBroadCaster) {
                        renshu = tv_renshu.getText().toString();
                        String[] token = {"1", renshu, Constants_z.portrait_live};
                        Constants_z.end_room.invokeAndKeepAlive(token);
                    }
                    TimeManager.getInstance().stopLiveTime();
                    TimeManager.getInstance().stopCallTime();
                    finish();
                }
            }
        });
        // Pre-start exit, shown only to the broadcaster until the countdown ends. It clears
        // is_room and stops the clocks, but sends no end_room report and leaves live_start set.
        img_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants_z.is_room = false;
                TimeManager.getInstance().stopLiveTime();
                TimeManager.getInstance().stopCallTime();
                finish();
            }
        });
        // The same permission check as for listeners. When it passes, the engine is created
        // without joining. RtcEngine.create either returns an engine or the catch rethrows, so the
        // null test passes after a normal init and the countdown starts. The join itself happens
        // in onFinish.
        btn_send_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查并申请权限
                if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) ||
                        !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)){
                    tishi();
                }else{
                    initAgoraEngineAndJoinChannel();
                    if (mRtcEngine != null){
                        tv_bs.setVisibility(View.GONE);
                        rl_djs.setVisibility(View.VISIBLE);
                        DjsTimer.start();
                    }
                }
            }
        });
        // Measures the keyboard as the root height minus the visible frame height. A gap under one
        // fifth of the screen height counts as closed. Example: on a 2000 px screen the threshold
        // is 400, so a 700 px gap counts as open and shows the input bar rl_tool instead of the
        // bottom buttons.
        et_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                et_message.getWindowVisibleDisplayFrame(r);
                int screenHeight = et_message.getRootView().getHeight();// 屏幕高度
                int heightDifference = screenHeight - (r.bottom - r.top);// 软键盘高度
                int softhight = Constants_z.getInstance().getScreenHeight(getApplicationContext()) / 5;
                if (heightDifference < softhight) {
                    rl_tool.setVisibility(View.GONE);
                    btn_bottom.setVisibility(View.VISIBLE);
                    VMLog.i("键盘隐藏" + softhight);
                    VMLog.i("键盘" + heightDifference);
                    //键盘关闭了
                } else {
                    btn_bottom.setVisibility(View.GONE);
                    rl_tool.setVisibility(View.VISIBLE);
                    VMLog.i("键盘显示" + softhight);
                    VMLog.i("键盘" + heightDifference);
                    //键盘打开了
                }
            }
        });
        // An empty text is refused with a toast. Otherwise the text is sent as type 0, and the
        // input is cleared only when the send succeeds.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = et_message.getText().toString();
                if(string.equals("")){
                    CustomToast.showToast(getApplicationContext(),"消息不能为空", 1000);
                }else{
                    send_message(string,0);
                }
            }
        });
        /**
         * 点击隐藏控制操作
         */
        viceo_bg.setOnTouchListener(this);
        // onDown returns false, so the listener alone would not claim ACTION_DOWN. Being
        // long-clickable makes the view's own onTouchEvent consume it, so the following move and
        // up events still reach onTouch and the gesture detector.
        viceo_bg.setLongClickable(true);
        // Only a listener can open the share dialog from the host's photo.
        head_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bIsBroadCaster){
                    if(mShareDialog2 != null){
                        mShareDialog2.show();
                    }
                }
            }
        });
        //竖向线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        my_Recycler.setLayoutManager(linearLayoutManager);
        my_Recycler.setItemAnimator(null);
        my_Recycler.setItemViewCacheSize(300);//缓存
        myAdapter = new MyAdapter(this);
        myAdapter.setHasStableIds(true);
        my_Recycler.setAdapter(myAdapter);
        // Reports 7 through call_type before the RTM join.
        if(Constants_z.call_type != null){
            Constants_z.call_type.invokeAndKeepAlive(7);
        }
        // Joins the RTM side. Only the NumberCount callback of listener does work, keeping the
        // head count current.
        CallManager.getInstance().JoinIm(this,listener);
        // The first entry is the type 0 conduct notice, followed by the host's type 2 welcome
        // line.
        Message(0,"","温馨提示：云帆提倡绿色直播，"+"\n" + "不提倡直播内容和评论严禁出现"+"\n" + "违法违规，低俗色情、吸烟熏酒"+"\n" + "聚集闹事、涉恐、返现等内容，"+"\n" + "网警24小时巡查。若有违反，封"+"\n" + "号处理。请勿与咨询师私下交易，"+"\n" + "已防受骗。",true);
        String string = "欢迎大家来观看直播“" + Constants_z.tile_live + "”"+"\n" + "直播即将开始";
        Message(2,Constants_z.tile_nmae_live,string,true);
        // The share dialog shows the host's portrait, name and fan count taken at room open.
        mShareDialog2 = new ShareDialog2(this,R.style.dialog1,Constants_z.portrait_live,Constants_z.tile_nmae_live,Constants_z.live_fs);
        // Each UPDATA call lets a listener reapply the follow marker from live_gz and refresh the
        // share dialog with gz(). A change made elsewhere to live_gz therefore shows up here.
        TimeManager.getInstance().startUpdataTime(getApplicationContext(), new TimeListener() {
            @Override
            public void UPDATA() {
                if(!bIsBroadCaster){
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
                    if(mShareDialog2 != null){
                        mShareDialog2.gz();
                    }
                }
            }

            @Override
            public void TIMER() {

            }
            @Override
            public void LIVE_TIMER() {

            }
        });
    }
    /**
     * Extra confirmation for a listener leaving early. Confirm clears both room flags, stops the
     * live and call clocks and finishes without an end_room report. Cancel only closes the card.
     */
    private void tuichu10() {
        CardDialog cardDialog = new CardDialog(this, R.style.dialog, 0, R.layout.card1, false, new CardDialog.OnCloseListener1() {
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
        Constants_z.getInstance().setDialogWindowAttr(this, cardDialog,540);
    }
    /*-----------------------------------------申请权限 打开权限------------------------------------*/
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * The engine is created here only for a listener, and only while none exists yet. A denied
     * prompt leaves the room without audio.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted in the prompt, the audience joins; the broadcaster starts with the button.
        if (requestCode == PERMISSION_REQ_ID
                && PermissionUtil.checkSelfPermissions(this, REQUESTED_PERMISSIONS) && !bIsBroadCaster && mRtcEngine == null) {
            initAgoraEngineAndJoinChannel();
        }
    }

    /**
     * Permission hint card. From Android M on, its confirm button reads "设置" and opens the app's
     * settings page. Below M it reads "确定" and just closes. The back icon always closes.
     */
    private void tishi(){
        CardDialog cardDialog = new CardDialog(this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView tv_con = view.findViewById(R.id.tv_con);
                tv_con.setText("相关权限暂未开启");
                final  TextView tv_confirm = view.findViewById(R.id.tv_confirm);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv_confirm.setText("设置");
                }else{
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
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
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
        Constants_z.getInstance().setDialogWindowAttr(this, cardDialog,560);
    }
    //直接打开权限管理页面
    private void tiaozhuan(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if(!bIsBroadCaster){
            clickMore();
        }
        return false;
    }

    public void clickMore() {
        //每次点击都显示点赞效果
        xin();
        //点赞消息7秒内只发送一次
        long time = System.currentTimeMillis()/1000;
        // Times are compared in whole seconds of the clock, and a gap greater than 7 is needed.
        // With the last send at 100, a tap at 107 is dropped and one at 108 is sent.
        // timejlf starts at 0, so the first tap always sends.
        if(time-timejlf> 7){
            timejlf = time;
            send_message("",2);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Adds one floating heart to the decor view. x is drawn from a 31-px band ending at six
     * sevenths of the screen width, and y sits at five sixths of the height. Example: width 1080
     * gives max 926 and min 896, so x falls in 896..926. Height 1920 gives y 1600.
     */
    private void xin(){
        int hight = Constants_z.getInstance().getScreenHeight(this);
        int width = Constants_z.getInstance().getScreenWidth(this);
        LikeStarView lst = new LikeStarView(this);
        int max = width - width/7;
        int min = max - 30;
        width = new Random().nextInt(max)%(max-min+1) + min;
        hight = hight - hight/6;
        lst.setstartpoint(new Point(width, hight));
        ((ViewGroup) this.getWindow().getDecorView()).addView(lst);
        lst.startanim();
    }
    /**
     * Spawns a heart every 500 ms for 7 s, about fourteen in all. It runs only after zbxin starts
     * it.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(7000, 500) {
        public void onTick(long l) {
            xin();
        }
        public void onFinish() {
            cancel();
        }
    };
    public void zbxin(){
        countDownTimer.start();
    }
    /**
     * Builds the JSON by type. Type 0 gives kind 2 with name and text, type 1 gives kind 2 with
     * text only, type 2 gives kind 5 with no text, and type 3 gives kind 3 with text. Any other
     * type sends "{}". Sending needs message and Constants_z.mRtmChannel to exist.
     */
    private void send_message(final String string, final int type){  //type 0 聊天信息 1.入场信息 2.直播点赞 3.连麦成功
        final JSONObject jsonObject = new JSONObject();
        switch (type){
            case 0://文本信息
                try {
                    jsonObject.put("kind", 2);
                    jsonObject.put("name", Constants_z.name_live);
                    jsonObject.put("text", string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1://欢迎用户进入直播
                try {
                    jsonObject.put("kind", 2);
                    jsonObject.put("text", string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2://点赞
                try {
                    jsonObject.put("kind", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3://连麦成功
                try {
                    jsonObject.put("kind", 3);
                    jsonObject.put("text", string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        message.setText(jsonObject.toString());
        Constants_z.mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The channel answers on its own thread; the views change on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every successful send clears the input box, whatever its type. The local
                        // echo follows: own chat becomes a type 1 entry, a welcome a type 3 entry
                        // and type 3 a type 0 entry. Likes add nothing.
                        et_message.setText("");
                        switch (type){
                            case 0://文本信息
                                Message(1, Constants_z.name_live,string,true);
                                break;
                            case 1://欢迎用户进入直播
                                Message(3,"",string,true);
                                break;
                            case 2://点赞
                                break;
                            case 3:
                                Message(0,"",string,true);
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
                        CustomToast.showToast(getApplicationContext(),"发送失败",1000);
                    }
                });
            }
        });
    }
    /**
     * Binds every view field, so it must run before any handler or callback touches them.
     * Background alpha is on a 0–255 scale: 100 makes the end controls and the input partly
     * see-through, and 5 makes the chat list nearly clear. Each of these views needs a background
     * in the layout.
     */
    private void init() {
        tv_djs = findViewById(R.id.tv_djs);
        rl_djs = findViewById(R.id.rl_djs);
        tv_tile = findViewById(R.id.tv_tile);
        tv_gz = findViewById(R.id.tv_gz);
        img_gz = findViewById(R.id.img_gz);
        tv_bs = findViewById(R.id.tv_bs);
        rl_gz = findViewById(R.id.rl_gz);
        tv_fs = findViewById(R.id.tv_fs);
        ll_lz = findViewById(R.id.ll_lz);
        tv_lztime = findViewById(R.id.tv_lztime);
        head_photo = findViewById(R.id.head_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        viceo_bg = findViewById(R.id.viceo_bg);
        viceo_js = findViewById(R.id.viceo_js);
        btn_bottom = findViewById(R.id.btn_bottom);
        rl_tool = findViewById(R.id.rl_tool);
        rl_start = findViewById(R.id.rl_start);//开始布局和直播中布局
        btn_send_con = findViewById(R.id.btn_send_con);
        end_finish = findViewById(R.id.end_finish);
        end_finish.getBackground().setAlpha(100);
        img_end = findViewById(R.id.img_end);
        rl_video_end = findViewById(R.id.rl_video_end);
        rl_video_end.getBackground().setAlpha(100);
        tv_video_end = findViewById(R.id.tv_video_end);
        tv_cancel_end = findViewById(R.id.tv_cancel_end);
        tv_renshu = findViewById(R.id.tv_renshu);
        rl_chat = findViewById(R.id.rl_chat);
        rl_share = findViewById(R.id.rl_share);
        my_Recycler = findViewById(R.id.my_Recycler);
        my_Recycler.getBackground().setAlpha(5);
        btn_send = findViewById(R.id.btn_send);
        et_message = findViewById(R.id.et_message);
        et_message.getBackground().setAlpha(100);
        // The stream uid is the first 5 characters of getlongtime(4) followed by 4 random digits,
        // so it is always 9 digits long, e.g. "12345" + "0482" gives "123450482". Any 9-digit
        // value fits in an int, so the Integer.parseInt calls in the join paths cannot overflow.
        // getlongtime(4) is zero-padded to 5 characters (it is 0-9000 in the first ten seconds of
        // the UTC day), so substring always has them.
        wt = String.format(Locale.US, "%05d", Constants_z.getlongtime(4)).substring(0,5);
        // The four random digits complete wt. Each digit is drawn from its own new Random, in the
        // range 0..9.
        String wts ="";
        for(int i = 0;i < 4;i++){
            int num_wt = new Random().nextInt(10);
            wts = wts+num_wt;
        }
        wt = wt+wts;
        tv_fs.setText(Constants_z.live_fs +" 粉丝");
        tv_tile.setText(Constants_z.tile_live);
        tv_name.setText(Constants_z.tile_nmae_live);
        // Loads the host's portrait as a circle. R.drawable.head shows while it loads and if it
        // fails.
        Glide.with(this).load(Constants_z.portrait_live).dontAnimate().placeholder(R.drawable.head).error(R.drawable.head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head_photo);
    }
    //圆形裁剪且不缓存
    public RequestOptions getAngle(){
        // Circle-crop options that skip both the disk cache and the memory cache, so each load
        // fetches the image afresh.
        return RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
    }
    /**
     * Backing list for the chat adapter. This class only ever appends to it, and the whole list is
     * passed to updata each time.
     */
    List<ChatMsgEntity> data = new ArrayList<>();
    private MyAdapter myAdapter;

    /**
     * 打开或关闭软键盘
     *
     * @param editText
     * @param open
     */
    public void toggleSoftKeyboard(View editText, boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (open) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    /**
     * Posts to the UI thread so RTM or engine callbacks can call it. Empty text is skipped.
     * Otherwise a new entry with the time, sender, type and chat flag is appended, and the adapter
     * redraws from the full list.
     */
    public void Message(final int type,final String user,final String string,final boolean chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (string.length() > 0) {//有内容才添加信息
                    ChatMsgEntity message = new ChatMsgEntity();
                    message.setText(string);//设置信息
                    message.setTime(getDate());//设置当前日期
                    message.setName(user);//设置用户名字
                    message.setType(type);
                    message.setMsgType(chat);
                    //新信息添加在最后一条之后
                    data.add(message);
                    myAdapter.updata(my_Recycler,data);//刷新信息框
                }
            }
        });
    }
    /**
     * 获取当前系统时间,设置时间的格式 yyyy-MM-dd HH:mm:ss
     *
     * @return 当前时间
     */
    private String getDate() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(System.currentTimeMillis());
        return f.format(d);
    }
    /**
     * Any failure while creating the engine is rethrown as a RuntimeException with the stack
     * trace, which ends the app. Both roles use the live-broadcasting profile and the high-quality
     * stereo music profile.
     */
    public void initAgoraEngineAndJoinChannel() {
        //初始化引擎
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), Constants_z.appid, mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING);
        // The broadcaster gets the broadcaster role and a raised microphone level, but does not
        // join here; the countdown's onFinish does.
        if (bIsBroadCaster) {//主播
            mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER); // 设置用户为主播 开启麦克风
            mRtcEngine.adjustRecordingSignalVolume(400);//调节麦克风音量
        } else {//观众
            // A listener has its microphone muted, gets the audience role, and starts with
            // playback and in-ear volume at 0. It joins at once with uid wt, and onFinish later
            // turns the volume up.
            mRtcEngine.muteLocalAudioStream(true);//关闭麦克风
            mRtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE); // 设置用户作为一个听众
            mRtcEngine.adjustPlaybackSignalVolume(0);//调节扬声器音量 
            mRtcEngine.enableInEarMonitoring(true);//耳返打开
            mRtcEngine.setInEarMonitoringVolume(0);//耳返音量
            mRtcEngine.joinChannel(Constants_z.token, Constants_z.name, "Extra Optional Data", Integer.parseInt(wt));//uid 为随机生成的值
        }
    }
    /**
     * RTM channel listener passed to CallManager.JoinIm. Only NumberCount does work: it writes the
     * member count into tv_renshu.
     */
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void Joined(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void leave(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void NumberCount(int count) {
            tv_renshu.setText(count + " 人");
        }

        @Override
        public void attribute(List<RtmChannelAttribute> list) {

        }

    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        leaveChannel();
        KindActivity.leave();
        RtcEngine.destroy();
        TimeManager.getInstance().stopUpdataTime();
        // A countdown or hearts still running would tick on, and the countdown's end would join
        // through the engine nulled above.
        DjsTimer.cancel();
        countDownTimer.cancel();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //监听按键
            return false;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }else if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Runs only when an engine exists, so calling it again after the channel is already left does
     * nothing.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine = null;
        }
    }
    /**
     * Fling thresholds: more than 20 px of horizontal travel at any non-zero horizontal speed.
     */
    private int verticalMinDistance = 20;
    private int minVelocity = 0;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {// 向左滑
            if(!viceo_js.isShown()){
                TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
                show.setDuration(500);
                viceo_js.startAnimation(show);
                viceo_js.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viceo_js.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        } else if (e2.getX() - e1.getX() > verticalMinDistance
                && Math.abs(velocityX) > minVelocity) {// 向右滑
            if(viceo_js.isShown()){
                TranslateAnimation hidden = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
                hidden.setDuration(500);
                viceo_js.startAnimation(hidden);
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
