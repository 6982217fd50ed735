/*
 * Runs one side of a voice call screen, configured entirely from shared static state in
 * Constants_z, chiefly messageBean. When messageBean.isIscall() is true, the screen sends an
 * invitation through CallTool, shows the end button and the booking panel, and joins the audio
 * channel at once. Otherwise it shows answer and reject buttons and joins only when the
 * CallListener start_one callback fires. A TimeManager tick refreshes the remaining-time display
 * and applies booking-state flags left in Constants_z.type, while a separate Timer counts down a
 * 30-minute payment wait after a booking is sent. Teardown in onDestroy runs only once
 * Constants_z.isin has been cleared.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class VoiceCallTeacherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; a grant there performs the engine start
     * that checkSelfPermission had to defer.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * Set to the live screen in onCreate and cleared in onDestroy only on the teardown path, so it
     * stays set while Constants_z.isin is true.
     */
    public static VoiceCallTeacherActivity voiceCallTeacher;

    private TextView callStateView;
    private TextView callTimeView;
    private LinearLayout endCallFab;

    private ImageView answerCallFab, rejectCallFab;

    private ImageView head_photo;
    private TextView tv_name;
    private TextView tv_content;
    private CanvasL ll_order;
    private ImageView img_order;
    private TextView tv_order;

    private LinearLayout ll_switch;
    private TextView tv_cancel;



    /**
     * Invitation addressed to Constants_z.receive_name; it is created only when
     * messageBean.isIscall() is true, and only that case passes it to CallTool.Call or
     * CallTool.CancelCall, so it stays null otherwise.
     */
    private LocalInvitation local;

    /**
     * Created by initializeAgoraEngine and destroyed in onDestroy; start_one checks it for null so
     * the engine is not created a second time.
     */
    private RtcEngine mRtcEngine;



    // Handle SDK Events
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // SDK event callbacks arrive off the main thread, hence runOnUiThread. is_time is cleared
        // so TIMER ticks stop refreshing the remaining time. The screen closes only while
        // count_down is above zero, so once the allowed time has run out, or before initView has
        // set it, the screen stays open after the notice.
        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    is_time = false;
                    Constants_z.isin = false;
                    CustomToast.showToast(VoiceCallTeacherActivity.this, "对方已挂断");
                    if (count_down>0){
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_call_teacher);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        voiceCallTeacher = this;

        callStateView = findViewById(R.id.text_call_state);
        callTimeView = findViewById(R.id.text_call_time);

        endCallFab = findViewById(R.id.fab_end_call);
        answerCallFab = findViewById(R.id.fab_answer_call);
        rejectCallFab = findViewById(R.id.fab_reject_call);
        head_photo = findViewById(R.id.head_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        ll_order = findViewById(R.id.ll_order);
        img_order = findViewById(R.id.img_order);
        tv_order = findViewById(R.id.tv_order);
        ll_switch = findViewById(R.id.ll_switch);
        tv_cancel = findViewById(R.id.tv_cancel);

        CallListener.InListener(new CallListener.Listener() {
            // Marks the call as connected through Constants_z.conduct, which the booking panel
            // requires, and enables the remaining-time refresh. The engine is started here only on
            // the side that did not send the invitation, because the sending side already started
            // it, or requested permission, in onCreate; a missing permission defers the start to
            // onRequestPermissionsResult.
            @Override
            public void start_one() {
                CallManager.getInstance().reset();
                Constants_z.conduct=true;
                is_time=true;
                callStateView.setVisibility(View.GONE);
                tv_cancel.setText("完成服务");

                if (!Constants_z.messageBean.isIscall()) {
                    if (mRtcEngine == null){
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO,
                                PERMISSION_REQ_ID_RECORD_AUDIO)){
                            initializeAgoraEngine();
                            joinChannel();
                        }

                    }
                }
            }
            @Override
            public void start() {
                TimeManager.getInstance().startCallTime(VoiceCallTeacherActivity.this, new TimeListener() {
                    @Override
                    public void UPDATA() {

                    }

                    // While count_down still holds its -3000000 start value, initView has not
                    // loaded the allowed time and the tick does nothing. Type 4 opens the
                    // booking-confirmed prompt and type 8 restores the idle booking panel. Type is
                    // reset to 0 afterwards so each flag is acted on once.
                    @Override
                    public void TIMER() {
                        if (count_down != -3000000){
                            if (Constants_z.type==4){
                                setOrderHint();
                            }else if (Constants_z.type==8){
                                pay_restore();
                            }
                            Constants_z.type = 0;
                            if (is_time){
                                refreshCallTime();
                            }
                        }

                    }

                    @Override
                    public void LIVE_TIMER() {

                    }
                });
            }
            // Clears isin before finish so onDestroy performs the full teardown.
            @Override
            public void end() {
                Constants_z.isin = false;
                finish();
            }

            // Unlike end, both failure callbacks leave Constants_z.isin as it is, so onDestroy
            // tears down only if it is already false.
            @Override
            public void Localfailure() {
               finish();
            }

            @Override
            public void Remotefailure() {
                finish();
            }
        });

        // The two branches set the initial buttons and the tv_cancel label, which onClick later
        // reads to choose between cancelling the invitation and finishing the service.
        if (Constants_z.messageBean.isIscall()){
            local = Constants_z.mRtmCall.createLocalInvitation(Constants_z.receive_name);
            ll_switch.setVisibility(View.GONE);
            endCallFab.setVisibility(View.VISIBLE);
            ll_order.setVisibility(View.VISIBLE);
            tv_cancel.setText("取消服务");

        }else {
            ll_switch.setVisibility(View.VISIBLE);
            endCallFab.setVisibility(View.GONE);
            ll_order.setVisibility(View.GONE);
            tv_cancel.setText("完成服务");

        }

        ll_order.setOnClickListener(this);
        endCallFab.setOnClickListener(this);
        rejectCallFab.setOnClickListener(this);
        answerCallFab.setOnClickListener(this);

        initView();

        if (Constants_z.messageBean.isIscall()){
            // Skipped when Constants_z.conduct is already true, so a screen opened for a call
            // already marked connected sends no new invitation but still joins the channel.
            if (!Constants_z.conduct){
                CallTool.Call(VoiceCallTeacherActivity.this, local);
            }
            // Ask for permissions at runtime.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                initializeAgoraEngine();
                joinChannel();
            }
        }

        if (Constants_z.call_type != null) {
            // Reports 1 to the call_type callback when one is registered, after the views and, if
            // permitted, the channel are set up.
            Constants_z.call_type.invokeAndKeepAlive(1);
        }


    }

    protected void initView() {

        // count_downz keeps the allowed total in seconds, and count_down the remaining amount;
        // refreshCallTime recomputes count_down from count_downz on each tick.
        count_downz=Constants_z.messageBean.getTime();
        count_down=Constants_z.messageBean.getTime();

        tv_name.setText(Constants_z.messageBean.getName());
        tv_content.setText(Constants_z.messageBean.getContent());
        // Loads the portrait with the default head image as both placeholder and error image,
        // shaped by Constants_z.getCircle(10).
        Glide.with(this).load(Constants_z.messageBean.getPortrait()).dontAnimate().placeholder(R.drawable.head).error(R.drawable.head).apply(Constants_z.getCircle(10)).into(head_photo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_order) {
                // Booking is refused until the other side is connected, as recorded in
                // Constants_z.conduct.
                if (!Constants_z.conduct){
                    CustomToast.showToast(this, "对方未接通", 1000);
                    return;
                }
                // Only the idle label opens the dialog; while the label shows the payment wait or
                // "已预约", clicks do nothing.
                if (tv_order.getText().equals("添加预约")){
                    ShareDialog dialog = new ShareDialog(VoiceCallTeacherActivity.this,R.style.dialog,new ShareDialog.OnItemClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v, String servicetime, String myservicetime) {
                            if (Constants_z.order_time_receive!=null){
                                // Payload order: chosen service time, task id, the second time
                                // value from the dialog, receiver name, and "1".
                                String[] userInfo = {servicetime,Constants_z.messageBean.getTaskid(), myservicetime,Constants_z.receive_name,"1"};
                                Constants_z.order_time_receive.invokeAndKeepAlive(userInfo);
                            }
                            ll_order.setbackground(R.color.vm_pay_succeed);
                            img_order.setBackgroundResource(R.mipmap.tmie);
                            // 1800 one-second ticks give a 30-minute payment wait. The immediate
                            // message shows "等待对方付款 30:00" before the first tick, which the timer
                            // fires after a 1 s delay and then every second.
                            wait_time=1800;
                            handler.sendEmptyMessage(0);
                            // A second confirm before the label changes replaces the running wait.
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer thread; wait_time is volatile so the
                                    // handler on the main thread reads the current value, and the
                                    // UI change is left to the handler.
                                    wait_time--;
                                    handler.sendEmptyMessage(0);
                                }
                            },1000,1000);

                        }
                    });
                    dialog.show();

                }
        } else if (id == R.id.fab_end_call) {
                // Clearing isin first lets onDestroy run the full teardown.
                Constants_z.isin = false;
                // The label is "取消服务" only on the inviting side before connection, since start_one
                // and answering both switch it. In that case the invitation is cancelled and this
                // branch does not call finish itself. Otherwise count_down (remaining seconds),
                // "2" and the task id are reported, and the screen closes.
                if (tv_cancel.getText().equals("取消服务")){
                    if (Constants_z.messageBean.isIscall()){
                        CallTool.CancelCall(VoiceCallTeacherActivity.this,local);
                    }
                    CallManager.getInstance().reset();
                }else {
                    if (Constants_z.end_callback!=null){
                        String[] userInfo = {count_down+"","2",Constants_z.messageBean.getTaskid()};
                        Constants_z.end_callback.invokeAndKeepAlive(userInfo);
                    }
                    finish();

                }
        } else if (id == R.id.fab_reject_call) {
                Constants_z.isin = false;
                // Declines the incoming invitation and resets the call manager; the screen itself
                // is not closed here.
                CallTool.CancelReceive(VoiceCallTeacherActivity.this);
                CallManager.getInstance().reset();

        } else if (id == R.id.fab_answer_call) {

                // Accepts the invitation and swaps to the in-call buttons; the audio engine is not
                // started here, and start_one starts it while mRtcEngine is still null.
                CallTool.Receive(VoiceCallTeacherActivity.this);
                CallManager.getInstance().reset();
                answerCallFab.setVisibility(View.GONE);
                rejectCallFab.setVisibility(View.GONE);
                endCallFab.setVisibility(View.VISIBLE);
                callStateView.setVisibility(View.GONE);
                ll_order.setVisibility(View.VISIBLE);
                tv_cancel.setText("完成服务");

        }
    }

    /**
     * Shows the booking-confirmed prompt; its confirm button puts the panel into the booked state
     * before dismissing.
     */
    public void setOrderHint(){
        CardDialog d = new CardDialog(this, R.style.dialog, 0, R.layout.hint_card, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick( final Dialog dialog,View v) {
                v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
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
        d.show();
        Constants_z.getInstance().setDialogWindowAttr(this,d,540);
    }
    /**
     * Puts the panel in the booked state and stops and drops the wait timer, which also mutes
     * ticks already posted to handler.
     */
    public void pay_succeed(){
        ll_order.setbackground(R.color.vm_pay_succeed);
        img_order.setBackgroundResource(R.mipmap.tmie);
        tv_order.setText("已预约");
        if (timer != null){
            timer.purge();
            timer.cancel();
            timer=null;
        }
    }

    /**
     * Returns the panel to the idle "添加预约" state so a new booking can be started; it is called by
     * handler when the wait reaches zero and by TIMER for type 8.
     */
    public void pay_restore(){
        ll_order.setbackground(R.color.vm_pay_order);
        img_order.setBackgroundResource(R.mipmap.tim);
        tv_order.setText("添加预约");
        if (timer != null){
            timer.purge();
            timer.cancel();
            timer=null;
        }
    }



    /**
     * Stores time as the new wait_time and shows con in a dialog whose confirm and back buttons
     * both just dismiss it; a running timer continues counting from the new value.
     */
    public void shibai(final String con,int time){
        this.wait_time=time;
        CardDialog d = new CardDialog(this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View v) {
                TextView tv_con = v.findViewById(R.id.tv_con);
                tv_con.setText(con);
                v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                v.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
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
        d.show();
        Constants_z.getInstance().setDialogWindowAttr(this,d,540);
    }



    /**
     * -3000000 marks that initView has not yet loaded the allowed time; TIMER checks for this
     * value.
     */
    private int count_down=-3000000;
    private int count_downz=0;

    /**
     * Set by start_one and cleared when the other side goes offline; it gates refreshCallTime
     * inside TIMER.
     */
    private boolean is_time;

    /**
     * Non-null only while a payment wait runs; handler treats null as its stop signal.
     */
    private Timer timer;
    private volatile int wait_time;

    private String time = "";

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick queued before the wait was stopped must not write over the restored label.
            if (timer == null) {
                return;
            }
            // Example: wait_time 605 gives min 10 and sec 5, shown as "10:05"; only minutes and
            // seconds are displayed.
            int min=wait_time/60;
            int hour=min/60;
            min=min%60;
            int sec=wait_time%60%60;

            String time="";
            if (min>9){
                time=time+min;
            }else {
                time=time+"0"+min;
            }
            if (sec>9){
                time=time+":"+sec;
            }else {
                time=time+":0"+sec;
            }
            // At zero the panel returns to idle instead of showing "00:00".
            if (wait_time<=0){
                pay_restore();
            }else {
                tv_order.setText("等待对方付款 "+time);
            }
        }
    };

    private void refreshCallTime() {

        // Example: 3725 elapsed seconds gives min 62 and hour 1, then min 2 and sec 5, so time
        // becomes "01:02:05".
        int elapsed = TimeManager.getInstance().getCallTime();


        int min=elapsed/60;
        int hour=min/60;
        min=min%60;
        int sec=elapsed%60%60;

        time = "";

        if (hour>9){
            time = time+hour;
        }else {
            time = time+"0"+hour;
        }
        if (min>9){
            time = time+":"+min;
        }else {
            time = time+":0"+min;
        }
        if (sec>9){
            time = time+":"+sec;
        }else {
            time = time+":0"+sec;
        }
        // With count_downz 600 and 580 elapsed, count_down is 20, so the label shows "剩余：20s" and
        // fades out over one second on each tick. Above 30 the label is hidden, and at zero or
        // below it stays at "剩余：0s".
        count_down=count_downz-elapsed;

        if (count_down<=0){
            callTimeView.setVisibility(View.VISIBLE);
            callTimeView.setText("剩余：0s");
        }else if (count_down<=30){
            callTimeView.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1000);
            callTimeView.startAnimation(animation);
            callTimeView.setText("剩余："+count_down+"s");
        }else if (count_down>30){
            callTimeView.setVisibility(View.GONE);
        }


    }

    // ------------ Permission Code Start ---------------

    public boolean checkSelfPermission(String permission, int requestCode) {

        // Overloads Activity's single-argument check. It returns true only when the permission is
        // already granted; otherwise it starts the request and returns false, leaving the engine
        // start to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                // An empty result array counts as a denial and shows the settings prompt.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initializeAgoraEngine();
                    joinChannel();
                } else {
                    tishi();
                }
                break;
            }
        }
    }

    /**
     * Tells the user the permission is off; the confirm button, relabelled "设置", opens the app's
     * settings page before dismissing.
     */
    private void tishi(){
        CardDialog d = new CardDialog(this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View v) {
                TextView tv_con = v.findViewById(R.id.tv_con);
                tv_con.setText("相关权限暂未开启");
                TextView tv_confirm = v.findViewById(R.id.tv_confirm);
                tv_confirm.setText("设置");
                v.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_confirm.setOnClickListener(new View.OnClickListener() {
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
        d.show();
        Constants_z.getInstance().setDialogWindowAttr(this,d,560);
    }



    // ------------ Permission Code End ---------------

    private void tiaozhuan(){
        // Opens this app's system details page; FLAG_ACTIVITY_NEW_TASK lets it start in its own
        // task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs only when isin is false; otherwise the call clock, call manager, wait
        // timer, engine and static reference are all kept. The engine leaves its channel before
        // RtcEngine.destroy.
        if (!Constants_z.isin){
            TimeManager.getInstance().stopCallTime();
            CallManager.getInstance().reset();
            voiceCallTeacher=null;
            Constants_z.conduct=false;
            if (timer != null){
                timer.purge();
                timer.cancel();
                timer=null;
            }
            if (mRtcEngine != null) {
                leaveChannel();
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default key-down handling, which
        // normally starts tracking the back key, is skipped.
        return false;
    }

    private void initializeAgoraEngine() {
        try {
            // A creation failure is rethrown unchecked with its stack trace text, ending the app
            // rather than continuing without an engine.
            mRtcEngine = RtcEngine.create(getBaseContext(), Constants_z.appid, mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);

        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING);

        if (mRtcEngine.isCameraExposurePositionSupported()) {

            mRtcEngine.setCameraExposurePosition(360, 640);
        }
    }
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void NumberCount(int count) {

        }

        @Override
        public void leave(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void Joined(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void attribute(List<RtmChannelAttribute> list) {

        }
    };

    private void joinChannel() {
        // Joins the messaging channel through CallManager with listener, whose callbacks all
        // ignore their events. It then joins the audio channel with Constants_z.token and
        // Constants_z.name; uid 0 lets the SDK assign the user id.
        CallManager.getInstance().JoinIm(VoiceCallTeacherActivity.this,listener);

        mRtcEngine.joinChannel(Constants_z.token, Constants_z.name, "Extra Optional Data", 0);
    }

    private void leaveChannel() {
        // Leaves the audio channel and then calls KindActivity.leave(); it is called only from
        // onDestroy, before the engine is destroyed.
        mRtcEngine.leaveChannel();
        KindActivity.leave();
    }

}
