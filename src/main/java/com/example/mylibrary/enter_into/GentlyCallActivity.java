/*
 * Runs the voice-call screen for one service session with the contact held in
 * Constants_z.messageBean, for both the outgoing (isIscall) and incoming directions. Outgoing
 * calls send an invitation and join the RTC and messaging channels at once; incoming calls join
 * after the user answers and start_one fires. CallListener callbacks drive the session: start_one
 * marks it connected, and start begins per-second TimeManager ticks that refresh the
 * remaining-time label and consume Constants_z.type events. A payment request runs a background
 * Timer that posts each second to handler. Static Constants_z flags (conduct, isin, type) and
 * gentlyCall are shared with other classes, and onDestroy releases resources only while isin is
 * false.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.example.mylibrary.tools.statistical.rect.CanvasL;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GentlyCallActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume engine setup.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only on the
     * full-teardown path.
     */
    public static GentlyCallActivity gentlyCall;

    private TextView tv_name, tv_content;

    private ImageView head_photo;

    private TextView callStateView;

    private TextView callTimeView;

    private LinearLayout endCallFab;

    private ImageView answerCallFab;

    private ImageView rejectCallFab;

    private LinearLayout ll_involved, ll_switch, ll_service;

    /**
     * Payment button; its background, img_pay icon and tv_pay label switch between the idle look
     * and the waiting look.
     */
    private CanvasL ll_pay;

    private TextView tv_cancel, tv_pay;

    private ImageView img_pay;

    /**
     * Stays null until initializeAgoraEngine runs; start_one checks for null so a connected
     * incoming call does not create a second engine.
     */
    private RtcEngine mRtcEngine;

    /**
     * Created only for outgoing calls; the same invitation is later passed to CallTool.CancelCall
     * when the call is cancelled.
     */
    private LocalInvitation local;

    /**
     * Gates refreshCallTime inside the tick; true once connected, false after the remote user goes
     * offline.
     */
    private boolean is_time;

    /**
     * Seconds left in the payment wait, written on the Timer thread and read on the main thread in
     * handler, hence volatile.
     */
    private volatile int wait_time;

    /**
     * The engine calls these methods off the main thread, so every UI change is posted through
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    is_time = false;
                    Constants_z.isin = false;

                    CustomToast.showToast(GentlyCallActivity.this, "对方已挂断");
                    // Closes only while paid time remains; once count_down has reached 0 or below,
                    // the screen stays open with its "剩余：0s" label.
                    if (count_down > 0) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and can touch views that the Timer
     * thread cannot.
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
            int second;
            int total = wait_time;
            // Formats wait_time as mm:ss, for example 1799 gives minute 29 and second 59, so
            // "29:59"; 65 gives "01:05".
            int minute = total / 60;
            int hour = minute / 60;

            minute = minute % 60;
            second = total % 60;
            second = second % 60;
            String str = "";
            if (minute > 9) {
                str = str + minute;
            } else {
                str = str + "0" + minute;
            }

            if (second > 9) {
                str = str + ":" + second;
            } else {
                str = str + ":" + "0" + second;
            }
            // At 0 the wait has expired and pay_restore returns the button to idle and cancels the
            // timer instead of showing "00:00".
            if (wait_time <= 0) {
                pay_restore();
            } else {
                tv_pay.setText("等待对方付款 " + str);
            }

        }
    };

    /**
     * Non-null only while a payment wait runs; pay_restore and onDestroy cancel it and set it back
     * to null.
     */
    private Timer timer;

    /**
     * Remaining paid seconds; -3000000 marks "not yet loaded" and makes the TIMER tick skip all
     * work until initView sets a real value.
     */
    private int count_down = -3000000;
    /**
     * Total allotted seconds, the base from which elapsed call time is subtracted; type 3 events
     * raise it.
     */
    private int count_downz = 0;

    /**
     * Holds the elapsed call time as hh:mm:ss, rebuilt on every refreshCallTime.
     */
    private String time = "";

    /**
     * Activity生命周期开始
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gently_call_teacher);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gentlyCall = this;

        callStateView = findViewById(R.id.text_call_state);

        callTimeView = findViewById(R.id.text_call_time);

        endCallFab = findViewById(R.id.fab_end_call);

        answerCallFab = findViewById(R.id.fab_answer_call);

        rejectCallFab = findViewById(R.id.fab_reject_call);

        head_photo = findViewById(R.id.head_photo);

        tv_name = findViewById(R.id.tv_name);

        tv_content = findViewById(R.id.tv_content);

        ll_involved = findViewById(R.id.ll_involved);

        ll_pay = findViewById(R.id.ll_pay);

        img_pay = findViewById(R.id.img_pay);

        tv_pay = findViewById(R.id.tv_pay);

        ll_switch = findViewById(R.id.ll_switch);

        tv_cancel = findViewById(R.id.tv_cancel);

        ll_service = findViewById(R.id.ll_service);

        // Registered before any outgoing invitation is sent below, so connection and hang-up
        // callbacks have a receiver.
        CallListener.InListener(new CallListener.Listener() {

            //连通
            @Override
            public void start_one() {
                // Once connected, conduct unlocks the pay and expert buttons, and the "完成服务" label
                // routes the end button to end_callback instead of cancelling.
                CallManager.getInstance().reset();
                Constants_z.conduct = true;
                is_time = true;
                callStateView.setVisibility(View.GONE);
                tv_cancel.setText("完成服务");
                // Incoming calls join media here; without the permission, the request is made and
                // onRequestPermissionsResult finishes the join.
                if (!Constants_z.messageBean.isIscall() && mRtcEngine == null) {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                        initializeAgoraEngine();
                        joinChannel();
                    }
                }
            }

            //开始计时
            @Override
            public void start() {
                TimeManager.getInstance().startCallTime(GentlyCallActivity.this, new TimeListener() {
                    @Override
                    public void TIMER() {
                        //每秒回调
                        if (count_down != -3000000) {
                            //延时通话
                            if (Constants_z.type == 3) {
                                // Type 3 adds viceo_time to both totals, for example count_downz
                                // 600 with viceo_time 300 becomes 900, and the next refresh
                                // recomputes count_down as 900 minus elapsed.
                                count_downz = count_downz + Constants_z.viceo_time;
                                count_down = count_down + Constants_z.viceo_time;
                                setPayHint();
                            } else if (Constants_z.type == 7) {
                                //拒绝支付时间
                                pay_restore();
                            } else if (Constants_z.type == 10) {
                                //拒绝专家介入时间
                                CustomToast.showToast(GentlyCallActivity.this, "用户已拒绝专家介入", 1000);
                            } else if (Constants_z.type == 12) {
                                //同意专家介入时间
                                ll_involved.setVisibility(View.GONE);
                                ll_pay.setVisibility(View.GONE);
                                CustomToast.showToast(GentlyCallActivity.this, "用户已同意专家介入", 1000);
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

                    @Override
                    public void UPDATA() {

                    }
                });
            }

            //挂断
            @Override
            public void end() {
                // Clearing isin before finish lets onDestroy run the full teardown.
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
        // Outgoing calls start with the pay and service areas shown and a "取消服务" label that sends
        // the end button down the cancel path; incoming calls show ll_switch and hide payment
        // until answered.
        if (Constants_z.messageBean.isIscall()) {
            ll_switch.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            ll_service.setVisibility(View.VISIBLE);
            tv_cancel.setText("取消服务");
        } else {
            ll_switch.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            ll_service.setVisibility(View.GONE);
            tv_cancel.setText("完成服务");
        }
        // getTransfer() is dereferenced directly, so it must not be null; "1" hides the
        // expert-involvement button.
        if (Constants_z.messageBean.getTransfer().equals("1")) {
            ll_involved.setVisibility(View.GONE);
        } else {
            ll_involved.setVisibility(View.VISIBLE);
        }
        ll_involved.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        endCallFab.setOnClickListener(this);
        rejectCallFab.setOnClickListener(this);
        answerCallFab.setOnClickListener(this);
        initView();
        if (Constants_z.messageBean.isIscall()) {
            // The invitation is addressed to receive_name; sending is skipped when conduct is
            // already true, as the session is then connected.
            local = Constants_z.mRtmCall.createLocalInvitation(Constants_z.receive_name);
            if (!Constants_z.conduct) {
                CallTool.Call(this, local);
            }
            //拨打
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO,
                    PERMISSION_REQ_ID_RECORD_AUDIO)) {
                initializeAgoraEngine();
                joinChannel();
            }
        }
        if (Constants_z.call_type != null) {
            Constants_z.call_type.invokeAndKeepAlive(3);
        }


    }

    /**
     * Activity生命周期开始
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Undoes the mute applied by the expert-involvement click before moveTaskToBack, restoring
        // playback volume and the microphone when the screen returns.
        if (mRtcEngine != null) {
            mRtcEngine.adjustPlaybackSignalVolume(200);
            mRtcEngine.enableLocalAudio(true);
        }
    }

    /**
     * Shown for a type 3 event; its confirm button resets the payment button through pay_restore
     * before closing.
     */
    public void setPayHint() {
        CardDialog dialog = new CardDialog(this, R.style.dialog, 0,
                R.layout.hint_card, false, new CardDialog.OnCloseListener1() {

            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView con = view.findViewById(R.id.tv_confirm);
                con.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pay_restore();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onKeyDown() {
            }
        });
        dialog.show();
        Constants_z.getInstance().setDialogWindowAttr(this, dialog, 540);
    }

    /**
     * The "发起支付" label doubles as state: onClick starts a new wait only when tv_pay shows exactly
     * this text. Nulling timer also makes handler drop ticks already queued.
     */
    public void pay_restore() {
        ll_pay.setbackground(R.color.vm_pay);
        img_pay.setBackgroundResource(R.mipmap.mo);
        tv_pay.setText("发起支付");
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 初始化控件数据
     */
    protected void initView() {
        // Both counters start from the same allotted time; count_downz stays as the base while
        // count_down is recomputed each tick.
        count_downz = Constants_z.messageBean.getTime();
        count_down = Constants_z.messageBean.getTime();
        tv_name.setText(Constants_z.messageBean.getName());
        tv_content.setText(Constants_z.messageBean.getContent());
        // Loads the portrait with the rounded options from getCircle(10), falling back to the head
        // drawable while loading and on failure.
        RequestOptions options = Constants_z.getCircle(10);
        Glide.with(this).load(Constants_z.messageBean.getPortrait()).dontAnimate()
                .placeholder(R.drawable.head).error(R.drawable.head)
                .apply(options).into(head_photo);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_pay) {
            // Payment and expert requests are refused until start_one has set conduct.
            if (!Constants_z.conduct) {
                CustomToast.showToast(this, "对方未接通", 1000);
                return;
            }
            // During a wait the label reads "等待对方付款 mm:ss", so taps are ignored once the first
            // handler message has replaced the idle text.
            if (tv_pay.getText().equals("发起支付")) {
                if (Constants_z.service_callback_receive != null) {
                    Constants_z.service_callback_receive.invokeAndKeepAlive(new String[]{
                            "pay_prompt_user", "1", Constants_z.messageBean.getTaskid(), Constants_z.receive_name, "3"});
                }
                ll_pay.setbackground(R.color.vm_pay_wait);
                img_pay.setBackgroundResource(R.mipmap.moo);
                // 1800 seconds is a 30-minute wait; the immediate message shows "30:00" without
                // waiting a second for the first tick.
                wait_time = 1800;
                handler.sendEmptyMessage(0);
                // A second tap before the label changes replaces the running wait.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // First tick after 1000 ms, then every 1000 ms on the Timer thread, which only
                // decrements and posts to handler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        wait_time -= 1;
                        handler.sendEmptyMessage(0);
                    }
                }, 1000, 1000);
            }
        } else if (id == R.id.ll_involved) {
            if (!Constants_z.conduct) {
                CustomToast.showToast(this, "对方未接通", 1000);
                return;
            }
            // Mutes playback and the microphone before the task goes to the background; the
            // activity is kept, and onStart restores the audio later.
            if (mRtcEngine != null) {
                mRtcEngine.adjustPlaybackSignalVolume(0);
                mRtcEngine.enableLocalAudio(false);
            }
            if (Constants_z.service_callback_receive != null) {
                Constants_z.service_callback_receive.invokeAndKeepAlive(new String[]{
                        "experts_involved_user", "1", Constants_z.messageBean.getTaskid(), Constants_z.receive_name, "3"});
            }
            SentMessage sentMessage = new SentMessage();
            sentMessage.Pause(Constants_z.receive_name);
            moveTaskToBack(true);
        }
        // A separate if chain, so end, reject and answer are checked independently of the pay and
        // expert branches above.
        if (id == R.id.fab_end_call) {//挂电话
            Constants_z.isin = false;
            // "取消服务" means the outgoing call never connected, so the invitation is cancelled
            // instead of reporting time.
            if (tv_cancel.getText().equals("取消服务")) {
                if (Constants_z.messageBean.isIscall()) {
                    CallTool.CancelCall(this, local);
                }
                CallManager.getInstance().reset();
            } else {
                if (Constants_z.end_callback != null) {
                    // Reports the remaining seconds in count_down, "0" and the task id before
                    // closing.
                    Constants_z.end_callback.invokeAndKeepAlive(new String[]{count_down + "", "0",
                            Constants_z.messageBean.getTaskid()});
                }
                finish();
            }
        } else if (id == R.id.fab_reject_call) {//关电话
            Constants_z.isin = false;
            CallTool.CancelReceive(this);
            CallManager.getInstance().reset();
        } else if (id == R.id.fab_answer_call) {//打开电话
            // After answering, the answer and reject buttons are hidden and the connected layout
            // with payment is shown.
            CallTool.Receive(this);
            CallManager.getInstance().reset();

            answerCallFab.setVisibility(View.GONE);
            rejectCallFab.setVisibility(View.GONE);
            callStateView.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            ll_service.setVisibility(View.VISIBLE);
            tv_cancel.setText("完成服务");
        }
    }

    private void refreshCallTime() {
        int second;
        // Elapsed seconds from TimeManager become hh:mm:ss, for example 3725 gives hour 1, minute
        // 2, second 5, so "01:02:05".
        int total = TimeManager.getInstance().getCallTime();
        int minute = total / 60;
        int hour = minute / 60;

        minute = minute % 60;
        second = total % 60;
        second = second % 60;
        time = "";
        if (hour > 9) {
            time = time + hour;
        } else {
            time = time + "0" + hour;
        }

        if (minute > 9) {
            time = time + ":" + minute;
        } else {
            time = time + ":" + "0" + minute;
        }

        if (second > 9) {
            time = time + ":" + second;
        } else {
            time = time + ":" + "0" + second;
        }
        // Remaining time is the allotted total minus elapsed, for example count_downz 600 and
        // total 580 give 20.
        count_down = count_downz - total;

        if (count_down <= 0) {
            callTimeView.setVisibility(View.VISIBLE);
            callTimeView.setText("剩余：" + 0 + "s");
        } else if (count_down <= 30) {
            callTimeView.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0); // 渐变：完全显示，不透明-->完全隐藏，透明
            animation.setDuration(1000); // 持续时间
            callTimeView.startAnimation(animation); // 开始动画
            callTimeView.setText("剩余：" + count_down + "s");
        } else if (count_down > 30) {
            callTimeView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true only if already granted; otherwise it starts an asynchronous request and
     * returns false, with the answer arriving in onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial and shows the settings prompt.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeAgoraEngine();
                joinChannel();
            } else
                tishi();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the activity's own onKeyDown handling
        // is skipped for every key.
        return false;
    }

    /**
     * Permission-denied prompt: the back image only closes it, while the "设置" button opens this
     * app's settings page through tiaozhuan.
     */
    private void tishi() {
        CardDialog dialog = new CardDialog(this, R.style.dialog, 0,
                R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {

            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView con = view.findViewById(R.id.tv_con);
                con.setText("相关权限暂未开启");
                TextView confirm = view.findViewById(R.id.tv_confirm);
                confirm.setText("设置");
                view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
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
        dialog.show();
        Constants_z.getInstance().setDialogWindowAttr(this, dialog, 560);
    }

    private void tiaozhuan() {
        Intent intent = new Intent();
        // NEW_TASK launches the system settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

    }

    /**
     * Activity生命周期结束
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With isin still true, nothing is released here, so the timer, engine and static
        // references stay alive.
        if (!Constants_z.isin) {
            TimeManager.getInstance().stopCallTime();
            CallManager.getInstance().reset();
            gentlyCall = null;
            Constants_z.conduct = false;
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            // Leaves the channel before RtcEngine.destroy, then nulls the field so no later call
            // reaches a destroyed engine.
            if (mRtcEngine != null) {
                leaveChannel();
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
    }

    private void initializeAgoraEngine() {
        try {
            // Any creation failure is rethrown as a RuntimeException carrying the stack trace, so
            // startup stops instead of continuing with a null engine.
            mRtcEngine = RtcEngine.create(getBaseContext(), Constants_z.appid, mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" +
                    Log.getStackTraceString(e));
        }
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING);
        // The exposure position is set only when the device reports support for it.
        if (mRtcEngine.isCameraExposurePositionSupported()) {
            mRtcEngine.setCameraExposurePosition(360, 640);
        }
    }

    private void joinChannel() {
        // Joins the messaging channel with listener first, then the RTC channel named
        // Constants_z.name; uid 0 lets the SDK assign one.
        CallManager.getInstance().JoinIm(this, listener);
        mRtcEngine.joinChannel(Constants_z.token, Constants_z.name, "Extra Optional Data", 0);
    }

    private void leaveChannel() {
        mRtcEngine.leaveChannel();

        // After leaving the RTC channel, the static KindActivity.leave() is called as well.
        KindActivity.leave();
    }

    /**
     * Passed to CallManager.JoinIm; every channel callback here has an empty body.
     */
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void NumberCount(int channelName) {

        }

        @Override
        public void Joined(RtmChannelMember member) {

        }

        @Override
        public void leave(RtmChannelMember member) {

        }

        @Override
        public void attribute(List<RtmChannelAttribute> attributes) {

        }

    };

}
