/*
 * Runs the expert's side of a one-to-one paid video service call: it reads the call's details from
 * the shared static state in Constants_z, picks a caller or receiver layout, and asks for
 * microphone, camera and storage permissions before it starts the video engine. The caller sends
 * an invitation and joins the channel at once, while the receiver joins only once CallListener
 * reports that both sides are connected. CallListener timer ticks update the remaining service
 * time and act on Constants_z.type. A booking button starts a 30-minute payment wait, counted down
 * by a Timer that posts to a main-thread Handler. onDestroy tears everything down only when
 * Constants_z.isin is false.
 */
package com.example.mylibrary.enter_into;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mylibrary.Managers.CallListener;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.MyChannelListener;
import com.example.mylibrary.Managers.TimeListener;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.R;
import com.example.mylibrary.tools.CallTool;
import com.example.mylibrary.tools.CardDialog;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CustomToast;
import com.example.mylibrary.tools.ShareDialog;
import com.example.mylibrary.tools.VMViewGroup;
import com.example.mylibrary.tools.statistical.rect.CanvasL;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, touch and gesture listener, so one instance handles all buttons
 * and feeds rl_com's touches to its own GestureDetector.
 */
public class VideoCallTeacherActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * 本地视频
     */
    private FrameLayout mLocalContainer;
    /**
     * Created in setupLocalVideo and removed and set to null in removeLocalVideo.
     */
    private SurfaceView mLocalView;

    /**
     * 对方视频
     */
    private RelativeLayout mRemoteContainer;
    /**
     * Holds only the most recently created remote renderer, which setupRemoteVideo tags with its
     * uid.
     */
    private SurfaceView mRemoteView;

    /**
     * Null until initializeEngine runs; onDestroy destroys it and sets it back to null.
     */
    private RtcEngine mRtcEngine;

    private TextView callStateView;
    private TextView callTimeView;

    private LinearLayout endCallFab;
    private ImageView answerCallFab;
    private ImageView rejectCallFab;

    /**
     * The panel that onFling slides in and out.
     */
    private RelativeLayout ll_js;

    private VMViewGroup viewGroup;

    private ImageView head_photo;
    private TextView tv_name;
    private TextView tv_content;

    private TextView tv_cancel;

    private LinearLayout ll_switch;

    private GestureDetector mGestureDetector;
    private RelativeLayout rl_com;

    /**
     * The booking button, shown to the calling side from the start and to the receiver after
     * answering.
     */
    private CanvasL ll_order;
    private ImageView img_order;//时间预约图片
    private TextView tv_order;//时间预约文字
    /**
     * Non-null only while a payment wait is counting down; the handler treats null as "stopped".
     */
    private Timer timer;
    /**
     * Volatile because the Timer thread decrements it while the main-thread handler reads it;
     * shibai can also overwrite it.
     */
    private volatile int wait_time;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(
                R.layout.activity_video_call_teacher);
        // Keeps the display on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Publishes the live instance in a static field; onDestroy clears it only when it does the
        // full teardown.
        videoCallTeacher = this;

        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);

        callStateView = findViewById(R.id.text_call_state);
        callTimeView = findViewById(R.id.text_call_time);

        endCallFab = findViewById(R.id.fab_end_call);
        answerCallFab = findViewById(R.id.fab_answer_call);
        rejectCallFab = findViewById(R.id.fab_reject_call);
        ll_js = findViewById(R.id.ll_js);
        viewGroup = findViewById(R.id.view_group);

        head_photo = findViewById(R.id.head_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);

        ll_switch = findViewById(R.id.ll_switch);

        ll_order = findViewById(R.id.ll_order);
        img_order = findViewById(R.id.img_order);
        tv_order = findViewById(R.id.tv_order);
        tv_cancel = findViewById(R.id.tv_cancel);

        // A true flag means this side places the call: it creates an invitation to receive_name
        // and shows end-call and booking with a "cancel service" label until connected. Otherwise
        // the answer/reject switch is shown instead.
        if (Constants_z.messageBean.isIscall()) {
            local = Constants_z.mRtmCall.createLocalInvitation(Constants_z.receive_name);
            endCallFab.setVisibility(View.VISIBLE);

            ll_order.setVisibility(View.VISIBLE);

            ll_switch.setVisibility(View.GONE);

            tv_cancel.setText("取消服务");
        } else {
            endCallFab.setVisibility(View.GONE);

            ll_order.setVisibility(View.GONE);

            ll_switch.setVisibility(View.VISIBLE);

            tv_cancel.setText("完成服务");
        }

        ll_order.setOnClickListener(this);
        endCallFab.setOnClickListener(this);
        rejectCallFab.setOnClickListener(this);
        answerCallFab.setOnClickListener(this);

        rl_com = findViewById(R.id.rl_com);
        // Because onDown returns false, the touch listener does not claim the down event; making
        // rl_com long-clickable lets the view claim it, so the later move and up events still
        // reach onTouch and a fling can be detected.
        mGestureDetector = new GestureDetector(this);
        rl_com.setOnTouchListener(this);
        rl_com.setLongClickable(true);

        // Loads the service time into the counters before any timer tick can read them.
        initView();

        if (Constants_z.call_type != null) {
            Constants_z.call_type.invokeAndKeepAlive(2);
        }

        // Registered before the permission check, so the listener is in place even when the engine
        // start has to wait for the permission result.
        registerCallListener();
        // The && stops at the first missing permission, which then requests all three; the engine
        // start is left to onRequestPermissionsResult.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }

    }

    /**
     * Both counters get the service time in seconds: count_downz keeps the total, while count_down
     * is later recomputed as the remaining time. Replacing count_down's -3000000 starting value is
     * what lets the TIMER ticks do their work.
     */
    protected void initView() {
        count_downz = Constants_z.messageBean.getTime();
        count_down = Constants_z.messageBean.getTime();
        tv_name.setText(Constants_z.messageBean.getName());
        tv_content.setText(Constants_z.messageBean.getContent());
        Glide.with(this)
                .load(Constants_z.messageBean.getPortrait())
                .dontAnimate()
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .apply(Constants_z.getCircle(10))
                .into(head_photo);
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * The three checks index this array as 0, 1 and 2, so its order and length must stay in step
     * with them.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when the permission is already granted; otherwise it fires a request for
     * the whole array and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {//权限申请结果
        // All three must be granted before the engine starts; any refusal shows a dialog that
        // offers the settings page.
        if (requestCode == PERMISSION_REQ_ID) {
            // an interrupted request delivers empty results
            if (grantResults.length < 3 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                tishi();
                return;
            }

            initEngineAndJoinChannel();
        }
    }

    /**
     * The CardDialog callback receives the dialog and its inflated view, and is used here to set
     * the text and wire the close and settings buttons.
     */
    private void tishi() {//提示弹窗
        CardDialog cardDialog = new CardDialog(this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView con = view.findViewById(R.id.tv_con);
                con.setText("相关权限暂未开启");
                TextView confirm = view.findViewById(R.id.tv_confirm);
                confirm.setText("设置");
                View back = view.findViewById(R.id.img_back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tiaozhuan();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onKeyDown() {

            }
        });
        cardDialog.show();
        Constants_z.getInstance().setDialogWindowAttr(this, cardDialog, 560);
    }

    /**
     * Opens the system details page for this app's own package so the user can grant the refused
     * permissions by hand.
     */
    private void tiaozhuan() {//跳转系统权限设置页面
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The engine must exist before the video config and the local view are set. Only the caller
     * goes on to invite and join here: conduct being true means a call is already running, so no
     * second invitation is sent. The receiver joins later, in start_one.
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        setupVideoConfig();
        setupLocalVideo();
        if (Constants_z.messageBean.isIscall()) {
            if (!Constants_z.conduct) {
                CallTool.Call(this, local);
            }
            if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                    checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                    checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
                startCall();
            }
        }
    }

    private void registerCallListener() {
        CallListener.InListener(new CallListener.Listener() {
            @Override
            public void start_one() {//双方接通
                CallManager.getInstance().reset();
                Constants_z.conduct = true;//正在通话
                is_time = true;
                callStateView.setVisibility(View.GONE);
                tv_cancel.setText("完成服务");
                if (!Constants_z.messageBean.isIscall()) {
                    if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) ||
                            !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)||
                            !checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
                        return;
                    }
                    startCall();
                }
            }

            @Override
            public void start() {
                TimeManager.getInstance().startCallTime(VideoCallTeacherActivity.this, new TimeListener() {
                    @Override
                    public void UPDATA() {

                    }

                    @Override
                    public void TIMER() {
                        if (count_down != -3000000) {
                            if (Constants_z.type == 6) {
                                setOrderHint();
                            }else if(Constants_z.type == 9){
                                pay_restore();
                            }
                            Constants_z.type = 0;
                            if (is_time) {
                                refreshCallTime();
                            }
                        }
                    }

                    @Override
                    public void LIVE_TIMER() {

                    }
                });
            }

            @Override
            public void end() {//通话结束
                Constants_z.isin = false;
                finish();
            }

            @Override
            public void Localfailure() {
                finish();
            }

            @Override
            public void Remotefailure() {
                finish();
            }
        });

    }

    /**
     * Engine callbacks are wrapped in runOnUiThread because they change views.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft();
                    is_time = false;
                    Constants_z.isin = false;
                    CustomToast.showToast(VideoCallTeacherActivity.this, "对方已挂断");
                    if (count_down > 0) {
                        finish();
                    }
                }
            });
        }
    };

    /**
     * Any failure in create is rethrown as a RuntimeException with the stack trace, so the
     * activity cannot go on without an engine.
     */
    private void initializeEngine() {
        try {
            String appID = Constants_z.appid;
            mRtcEngine = RtcEngine.create(getBaseContext(), Constants_z.appid, mRtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        mRtcEngine.setAudioProfile(
                Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO,
                Constants.AUDIO_SCENARIO_GAME_STREAMING);

        if (mRtcEngine.isCameraExposurePositionSupported()) {//设置相机曝光点
            mRtcEngine.setCameraExposurePosition(360.0f, 640.0f);
        }

    }

    /**
     * Video is enabled first, then encoded at 1280x720 and 30 fps, locked to portrait.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * The media-overlay Z order draws the local SurfaceView above the remote one; uid 0 binds this
     * canvas to the local user.
     */
    private void setupLocalVideo() {
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());

        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Returns early if a child is already tagged with this uid, so a repeated first-frame event
     * adds no second renderer. The tag is set only after the canvas is bound.
     */
    private void setupRemoteVideo(int uid) {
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
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        mRemoteView.setTag(uid);
    }

    /**
     * Joins the messaging channel through CallManager with the empty listener, then the RTC
     * channel named Constants_z.name; uid 0 leaves the choice of uid to the SDK.
     */
    private void joinChannel() {
        CallManager.getInstance().JoinIm(this, listener);
        mRtcEngine.joinChannel(Constants_z.token, Constants_z.name, "Extra Optional Data", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!Constants_z.isin) {
            TimeManager.getInstance().stopCallTime();
            CallManager.getInstance().reset();
            videoCallTeacher = null;
            Constants_z.conduct = false;//通话结束
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }

            removeLocalVideo();
            removeRemoteVideo();

            if (mRtcEngine != null) {
                leaveChannel();
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
    }

    private void leaveChannel() {
        // Leaves the RTC channel, then calls KindActivity.leave.
        mRtcEngine.leaveChannel();
        KindActivity.leave();
    }

    private void startCall() {
        joinChannel();
    }

    /**
     * The field is set to null even when no view was attached.
     */
    private void removeLocalVideo() {
        if (mLocalView != null) {
            mLocalContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }

    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    private void onRemoteUserLeft() {
        removeRemoteVideo();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_order) {//添加预约
            // A booking can be made only once the call is connected.
            if (!Constants_z.conduct) {
                CustomToast.showToast(this, "对方未接通", 1000);
                return;
            }
            // Only acts while the label reads "添加预约"; while a wait is running or a booking is
            // confirmed, the tap does nothing.
            if (tv_order.getText().equals("添加预约")) {
                new ShareDialog(this, R.style.dialog, new ShareDialog.OnItemClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View textView, String servicetime, String myservicetime) {
                        if (Constants_z.order_time_receive != null) {
                            // Callback arguments in order: the service time, the task id, the
                            // expert's own service time, the receiver name and "2".
                            String[] str = {servicetime, Constants_z.messageBean.getTaskid(), myservicetime, Constants_z.receive_name, "2"};
                            Constants_z.order_time_receive.invokeAndKeepAlive(str);
                        }
                        // Starts a 1800-second wait. The message sent at once is handled after
                        // this click returns, by which time timer is already set, so the label
                        // shows 30:00 straight away. Each later tick lowers it by one, so after 65
                        // ticks it shows 28:55.
                        ll_order.setbackground(R.color.vm_pay_succeed);//时间预约底图
                        img_order.setBackgroundResource(R.mipmap.tmie);//预约时间图片
                        wait_time = 30 * 60;
                        handler.sendEmptyMessage(0);
                        // A second confirm before the label changes replaces the running wait.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                wait_time--;
                                handler.sendEmptyMessage(0);
                            }
                        }, 1000, 1000);


                    }
                }).show();

            }
        } else if (id == R.id.fab_end_call) {
            // Before connection the label reads "取消服务": the caller cancels its invitation, the
            // manager is reset and the activity is not finished here. After connection the end
            // callback gets the remaining seconds, "1" and the task id, and then the screen
            // closes.
            Constants_z.isin = false;
            if (tv_cancel.getText().equals("取消服务")) {//取消服务
                if (Constants_z.messageBean.isIscall()) {
                    CallTool.CancelCall(this, local);
                }
                CallManager.getInstance().reset();
            } else {
                if (Constants_z.end_callback != null) {
                    String[] str = {"" + count_down, "1", Constants_z.messageBean.getTaskid()};
                    Constants_z.end_callback.invokeAndKeepAlive(str);
                }
                finish();
            }
        } else if (id == R.id.fab_reject_call) {
            // Declines the incoming call and resets the manager; isin is cleared first so that a
            // later destroy tears everything down.
            Constants_z.isin = false;
            CallTool.CancelReceive(this);
            CallManager.getInstance().reset();
        } else if (id == R.id.fab_answer_call) {
            // Accepts the call and switches to the in-call layout: the switch is hidden and
            // end-call and booking are shown.
            CallManager.getInstance().reset();
            CallTool.Receive(this);
            callStateView.setVisibility(View.GONE);
            ll_switch.setVisibility(View.GONE);
            endCallFab.setVisibility(View.VISIBLE);
            ll_order.setVisibility(View.VISIBLE);
            tv_cancel.setText("完成服务");
        }
    }

    /**
     * Shows the payment hint dialog; its confirm button marks the booking as paid.
     */
    public void setOrderHint() {
        CardDialog cardDialog = new CardDialog(this, R.style.dialog, 0, R.layout.hint_card, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView confirm = view.findViewById(R.id.tv_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pay_succeed();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onKeyDown() {

            }
        });
        cardDialog.show();
        Constants_z.getInstance().setDialogWindowAttr(this, cardDialog, 540);
    }

    /**
     * Sets the label to "已预约" and stops the wait, so later taps on ll_order do nothing.
     */
    public void pay_succeed() {//预约成功
        ll_order.setbackground(R.color.vm_pay_succeed);//时间预约底图
        img_order.setBackgroundResource(R.mipmap.tmie);//预约时间图片
        tv_order.setText("已预约");
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restores the "添加预约" label so a new booking can be started, and stops any running wait.
     */
    public void pay_restore() {//预约过期
        ll_order.setbackground(R.color.vm_pay_order);//时间预约底图
        img_order.setBackgroundResource(R.mipmap.tim);//预约时间图片
        tv_order.setText("添加预约");
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there; the Timer thread only posts
     * messages to it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick queued before the wait was stopped must not write over the restored label.
            if (timer == null) {
                return;
            }
            // Example: 1735 seconds gives minute 28 and second 55, so the label reads "28:55".
            int time = wait_time;//单位是秒

            int minute = time / 60;
            int hour = minute / 60;
            int second = time % 60;
            minute %= 60;
            second %= 60;

            String label = minute > 9 ? minute + ":" : "0" + minute + ":";
            label += second > 9 ? second + "" : "0" + second + "";
            // Reaching zero ends the wait and resets the button instead of showing a label.
            if (wait_time <= 0) {
                pay_restore();
            } else {
                tv_order.setText("等待对方付款 " + label);
            }
        }
    };

    /**
     * Besides showing the message con, it replaces the remaining wait. For example, shibai(con,
     * 600) during a wait makes the next tick show 09:59.
     */
    public void shibai(final String con, final int wait_time) {//弹窗提示
        this.wait_time = wait_time;
        CardDialog cardDialog = new CardDialog(VideoCallTeacherActivity.this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView tv_con = view.findViewById(R.id.tv_con);
                tv_con.setText(con);
                View confirm = view.findViewById(R.id.tv_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                View back = view.findViewById(R.id.img_back);
                back.setOnClickListener(new View.OnClickListener() {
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
        Constants_z.getInstance().setDialogWindowAttr(VideoCallTeacherActivity.this, cardDialog, 540);
    }

    /**
     * Holds -3000000 until initView loads the service time, then holds the remaining seconds;
     * count_downz keeps the total.
     */
    private int count_down = -3000000;
    private int count_downz = 0;

    /**
     * Every callback is empty; the object is needed only as the argument to JoinIm.
     */
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void leave(RtmChannelMember member) {

        }

        @Override
        public void NumberCount(int count) {

        }

        @Override
        public void Joined(RtmChannelMember member) {

        }

        @Override
        public void attribute(List<RtmChannelAttribute> attributes) {

        }
    };

    /**
     * Builds an HH:MM:SS string of the elapsed call time into time. Remaining time is the total
     * minus the elapsed time: with a total of 600 and 575 elapsed, 25 is left, so the label shows
     * "剩余：25s" with a one-second fade. At 600 elapsed it shows "剩余：0s", and above 30 remaining the
     * label is hidden.
     */
    private void refreshCallTime() {
        int callTimeSecond = TimeManager.getInstance().getCallTime();
        int minute = callTimeSecond / 60;
        int hour = minute / 60;
        int second = callTimeSecond % 60;
        minute %= 60;
        second %= 60;
        time = "";
        if (hour > 9) {
            time = time + hour;
        } else {
            time = time + "0" + hour;
        }
        if (minute > 9) {
            time += ":" + minute;
        } else {
            time += ":0" + minute;
        }
        if (second > 9) {
            time += ":" + second;
        } else {
            time += ":0" + second;
        }

        count_down = count_downz - callTimeSecond;
        if (count_down <= 0) {
            callTimeView.setVisibility(View.VISIBLE);
            callTimeView.setText("剩余：0s");
        } else if (count_down <= 30) {
            callTimeView.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            callTimeView.startAnimation(animation);
            callTimeView.setText("剩余：" + count_down + "s");
        } else if (count_down > 30) {
            callTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * The last elapsed-time string built by refreshCallTime.
     */
    private String time = "";
    /**
     * Points at the live activity; onDestroy sets it back to null during teardown.
     */
    public static VideoCallTeacherActivity videoCallTeacher;

    /**
     * Set only on the calling side; CallTool.Call and CancelCall use it.
     */
    private LocalInvitation local;

    /**
     * True after connection and false once the remote user goes offline; gates refreshCallTime on
     * each tick.
     */
    private boolean is_time;

    /**
     * 以下是用来判断是否滑动的距离
     */
    private int verticalMinDistance = 20;
    /**
     * With 0, any nonzero horizontal speed meets the speed test.
     */
    private int minVelocity = 0;

    /**
     * A right-to-left fling of more than 20 px slides ll_js in from the right edge, and a
     * left-to-right fling slides it out. The visibility change is posted 100 ms into the 500 ms
     * animation. It returns false, so the event is not reported as consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1.getX() - e2.getX() > verticalMinDistance
                && Math.abs(velocityX) > minVelocity) {
            if (!ll_js.isShown()) {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(500);
                ll_js.startAnimation(animation);
                ll_js.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_js.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }


        } else if (e2.getX() - e1.getX() > verticalMinDistance
                && Math.abs(velocityX) > minVelocity) {
            if (ll_js.isShown()) {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(500);
                ll_js.startAnimation(animation);
                ll_js.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_js.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }
        return false;

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
