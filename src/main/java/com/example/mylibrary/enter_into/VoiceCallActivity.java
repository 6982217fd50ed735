/*
 * Runs the screen for a one-to-one voice consultation call, for either side of the call. If
 * Constants_z.messageBean.isIscall() is true, the user is the caller: the activity sends an
 * invitation and joins the RTC channel right away; otherwise it shows answer and reject buttons
 * and joins only when CallListener reports start_one. After CallListener's start, a TimeManager
 * tick refreshes the elapsed time and countdown, and opens a one-shot prompt dialog for whatever
 * code sits in Constants_z.type. State is shared through static fields of Constants_z and the
 * static voiceCall. onDestroy frees the timer, player and engine only while Constants_z.isin is
 * false.
 */
package com.example.mylibrary.enter_into;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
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
import com.example.mylibrary.tools.VMLog;
import com.example.mylibrary.tools.VMViewGroup;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.io.IOException;
import java.util.List;

/**
 * Serves as the click listener for its own three call buttons, and stores itself in the static
 * voiceCall while alive.
 */
public class VoiceCallActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The RTC engine calls these handlers off the UI thread, so each one posts its work through
     * runOnUiThread before it touches views or calls finish.
     */
    protected IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing isin before finish lets onDestroy run its full cleanup when the
                    // remote user leaves.
                    Constants_z.isin = false;
                    CustomToast.showToast(VoiceCallActivity.this, "对方已挂断");
                    finish();
                }
            });

        }

        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    /**
     * Stays null until initializeAgoraEngine runs; start_one, the dialog volume changes and
     * onDestroy all test it for null first.
     */
    protected RtcEngine mRtcEngine;
    /**
     * The same code is matched in onRequestPermissionsResult, which finishes the engine setup once
     * the user has answered.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private ImageView callTimeView;
    private ImageView endCallFab, answerCallFab, rejectCallFab;
    private TextView callStateView;
    private CardDialog cardDialog;
    /**
     * Set only when a type 3 prompt is built; the completion listener and the rl_timea toggle
     * start and stop it.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Set in onCreate; onDestroy clears it only on the path where isin is false.
     */
    public static VoiceCallActivity voiceCall;
    private ImageView head_photo;
    private TextView tv_name, tv_content, tv_view, tv_timea;
    private SentMessage sentMessage;
    private VMViewGroup viewGroup;
    /**
     * -3000000 is a marker value: TIMER does nothing while count_down still holds it, and initView
     * replaces it with the booked time. count_downz holds the total seconds allowed; a type 13
     * tick raises it.
     */
    private int count_down = -3000000, count_downz = 0;
    /**
     * One player is kept for the life of the activity and reused by every expert prompt;
     * setOrderHint resets it before loading a new clip, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int cardType=0;
    /**
     * What VideoCallActivity sets otherwise: the layout, the Constants_z.type of the booking prompt
     * with what its confirm reports and its back sends, and call_type's code for istypes but 6.
     */
    protected int layout = R.layout.activity_voice_call, orderType = 2, callType = 4;
    protected String orderConfirm = "order_user_voice", orderDecline = "order_teacher_voice_failure";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Keeps the screen awake for as long as the call screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        voiceCall = this;
        callStateView = findViewById(R.id.text_call_state);
        callTimeView = findViewById(R.id.text_call_time);
        endCallFab = findViewById(R.id.fab_end_call);
        answerCallFab = findViewById(R.id.fab_answer_call);
        rejectCallFab = findViewById(R.id.fab_reject_call);
        viewGroup = findViewById(R.id.view_group);
        head_photo = findViewById(R.id.head_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        tv_view = findViewById(R.id.tv_view);
        // These callbacks drive the call's lifecycle: start starts the timer, start_one marks the
        // call as connected, and end or either failure closes the screen.
        CallListener.InListener(new CallListener.Listener() {
            @Override
            public void start() {
                TimeManager.getInstance().startCallTime(VoiceCallActivity.this, new TimeListener() {
                    @Override
                    public void TIMER() {
                        if (count_down != -3000000) {//判断是否开启时间通讯
                            // Constants_z.type works as a one-shot signal that some other code
                            // sets. Each tick acts on it and then sets it back to 0, so each
                            // signal opens a single dialog. For example, type 13 with viceo_time
                            // 300 adds 300 seconds to count_downz.
                            if (Constants_z.type == 1) {
                                setOrderHint(1);//付款提示
                            } else if (Constants_z.type == orderType) {
                                setOrderHint(2);//下次预约
                            } else if (Constants_z.type == 11) {
                                setOrderHint(3);//专家提示
                            } else if (Constants_z.type == 13) {
                                count_downz += Constants_z.viceo_time;
                                callStateView.setText(R.string.call_accepted1);
                            } else if (Constants_z.type == 14) {
                                setOrderHint(5);//预约成功
                            }else if (Constants_z.type == 20) {
                                setOrderHint(6);//正在专家介入
                            }
                            // Without this reset, every following tick would open the same dialog
                            // again.
                            Constants_z.type = 0;
                            refreshCallTime();//刷新视图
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

            @Override
            public void end() {
                // Clearing isin here lets onDestroy release the engine, timer and player.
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

            @Override
            public void start_one() {
                CallManager.getInstance().reset();
                Constants_z.conduct = true;
                callStateView.setVisibility(View.GONE);
                callStateView.setText("即将超时");
                if (!Constants_z.messageBean.isIscall()) {
                    // Check permission
                    if (mRtcEngine == null && checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                        initializeAgoraEngine();
                        joinChannel();
                    }
                }
            }
        });
        // For the caller, an invitation addressed to receive_name is created, and only the end
        // button is shown. For the callee, answer and reject are shown until one of them is
        // pressed.
        if (Constants_z.messageBean.isIscall()) {
            local = Constants_z.mRtmCall.createLocalInvitation(Constants_z.receive_name);
            answerCallFab.setVisibility(View.GONE);
            rejectCallFab.setVisibility(View.GONE);
            endCallFab.setVisibility(View.VISIBLE);
        } else {
            answerCallFab.setVisibility(View.VISIBLE);
            rejectCallFab.setVisibility(View.VISIBLE);
            endCallFab.setVisibility(View.GONE);
        }
        endCallFab.setOnClickListener(this);
        rejectCallFab.setOnClickListener(this);
        answerCallFab.setOnClickListener(this);
        // initView loads the booked time, which replaces the count_down marker, before the timer's
        // ticks are acted upon.
        initView();
        if (Constants_z.messageBean.isIscall()) {
            // The invitation is sent only if the call is not already marked as connected. After
            // that, the caller joins at once if the audio permission is granted; otherwise the
            // grant callback does the join.
            if (!Constants_z.conduct){
                CallTool.Call(this, local);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                initializeAgoraEngine();
                joinChannel();
            }
        }
        sentMessage = new SentMessage();
        // The keep-alive callback gets 6 for istype 6 and callType for every other type.
        if (Constants_z.messageBean.getIstype()==6){
            tv_view.setText("语音轻咨询");
            if (Constants_z.call_type != null) {
                Constants_z.call_type.invokeAndKeepAlive(6);//保持联系
            }
        }else{
            if (Constants_z.call_type != null) {
                Constants_z.call_type.invokeAndKeepAlive(callType);//保持联系
            }
        }

    }

    /**
     * count_downz and count_down both start from the booked time in messageBean, and the tags
     * become views inside viewGroup.
     */
    protected void initView() {
        count_downz = Constants_z.messageBean.getTime();
        count_down =  Constants_z.messageBean.getTime();
        tv_name.setText( Constants_z.messageBean.getName());
        tv_content.setText(Constants_z.messageBean.getContent());
        Glide.with(this)
                .load( Constants_z.messageBean.getPortrait()).dontAnimate()
                .placeholder(R.drawable.head)
                .error(R.drawable.head).apply(Constants_z.getCircle(10)).into(head_photo);
        String tags[] =  Constants_z.messageBean.getType();
        if (tags != null && tags.length > 0) {
            TextView textView;
            for (int i = 0; i < tags.length; i++) {
                // Each tag is styled through a ContextThemeWrapper that uses the rectangle style,
                // and gets its array index as its id, so the ids run 0 to n-1.
                textView = new TextView(new ContextThemeWrapper(this, R.style.rectangle), null, 0);
                textView.setText(tags[i]);
                textView.setTextSize(12);
                textView.setTextColor(getResources().getColor(R.color.black_z));
                textView.setId(i);
                viewGroup.addView(textView);
            }
        }
    }
    /**
     * Only type 3 passes cardType = 3 to CardDialog; all other types pass 0.
     */
    public void setOrderHint(final int type) {//type：1：付款提示；2：下次预约；3：专家；5：预约成功;6：正在专家介入;
        // CardDialog builds the hint_pay layout and passes its root view to onClick, where the
        // text and buttons are set up for the given type. Types 5 and 6 have no case on back or
        // confirm, so those buttons only dismiss the dialog.
        if (type==3){
            cardType=3;
        }else{
            cardType=0;
        }
        cardDialog = new CardDialog(this, R.style.dialog, cardType, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                switch (type) {
                    case 1:
                        ((TextView) view.findViewById(R.id.tv_con)).setText(Constants_z.messageBean.getName() + "老师向你发起付款请求，是否立即付款?");
                        break;
                    case 5:
                        ((TextView) view.findViewById(R.id.tv_con)).setText(Constants_z.messageBean.getName() +"预约成功");
                        break;
                    case 2:
                        ((TextView) view.findViewById(R.id.tv_con)).setText(Constants_z.messageBean.getName() + "老师和你预约下次咨询，是否同意?");
                        break;
                    case 3:
                        ((TextView) view.findViewById(R.id.tv_con)).setText(Constants_z.messageBean.getName() +"老师帮你邀请了专家老师，是否同意?");
                        // For the expert prompt, the clip at Constants_z.url is loaded ahead of
                        // time. RTC playback is muted to 0 so the clip can be heard, and back or
                        // confirm set it back to 200.
                        ImageView img_timea = view.findViewById(R.id.img_timea);
                        tv_timea=view.findViewById(R.id.tv_timea);
                        tv_timea.setText(Constants_z.time + "''");
                        try {
                            animationDrawable = (AnimationDrawable) img_timea.getBackground();
                            // Stops the wave animation when the clip ends on its own.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (!mediaPlayer.isPlaying()) {
                                        VMLog.i("播放结束：" + Constants_z.url);
                                        animationDrawable.stop();
                                    }
                                }
                            });
                            // The player may still hold an earlier clip, so it is reset before a
                            // new data source is set. prepare runs synchronously, and any
                            // IOException hides the play button.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(Constants_z.url);
                            VMLog.i("播放地址：" + Constants_z.url);
                            mediaPlayer.prepare();
                            if (mRtcEngine != null) {
                                mRtcEngine.adjustPlaybackSignalVolume(0);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // No clip to play: its play button goes.
                            view.findViewById(R.id.rl_timea).setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        ((TextView) view.findViewById(R.id.tv_con)).setText(Constants_z.messageBean.getName() +"正在专家介入");
                        break;
                }
                // Toggles between playing and paused on each tap, and keeps the animation in step
                // with the player.
                view.findViewById(R.id.rl_timea).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mediaPlayer.isPlaying()) {
                            VMLog.i("开始播放：" + Constants_z.url);
                            mediaPlayer.start();
                            animationDrawable.start();
                            mediaPlayer.setVolume(1, 1);
                        } else {
                            VMLog.i("暂停播放：" + Constants_z.url);
                            mediaPlayer.pause();
                            animationDrawable.stop();
                        }
                    }
                });
                view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back sends a decline message for the given type to receive_name. Type 2
                        // uses orderDecline, so a subclass can change what is sent.
                        switch (type) {
                            case 1://提示 支付
                                sentMessage.method(Constants_z.receive_name, "pay_prompt_teacher_failure", "", 0, "", "", 0);
                                break;
                            case 2://提示 预约
                                sentMessage.method(Constants_z.receive_name, orderDecline, "", 0, "", "", 0);
                                break;
                            case 3://专家
                                if (mRtcEngine != null) {
                                    mRtcEngine.adjustPlaybackSignalVolume(200);
                                }
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                sentMessage.method(Constants_z.receive_name, "experts_involved_failure", "", 0, "", "", 0);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm sends a three-element array of action, taskid and receive_name
                        // through service_callback_client. It then calls moveTaskToBack(true),
                        // which sends the call's task to the background without finishing the
                        // activity, so the call keeps running.
                        switch (type) {
                            case 1://提示 支付
                                if (Constants_z.service_callback_client != null) {
                                        String pay[]={"pay_prompt_user",Constants_z.taskid , Constants_z.receive_name};
                                    Constants_z.service_callback_client.invokeAndKeepAlive(pay);
                                }
                                VoiceCallActivity.this.moveTaskToBack(true);
                                break;
                            case 2://提示 预约
                                if (Constants_z.service_callback_client != null) {
                                    String pay[]={orderConfirm,  Constants_z.taskid, Constants_z.receive_name};
                                    Constants_z.service_callback_client.invokeAndKeepAlive(pay);
                                }
                                VoiceCallActivity.this.moveTaskToBack(true);
                                break;
                            case 3://专家
                                if (mRtcEngine != null) {
                                    mRtcEngine.adjustPlaybackSignalVolume(200);
                                }
                                if (Constants_z.service_callback_client != null) {
                                    String pay[]={"experts_involved_user",Constants_z.taskid , Constants_z.receive_name};
                                    Constants_z.service_callback_client.invokeAndKeepAlive(pay);
                                }
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                VoiceCallActivity.this.moveTaskToBack(true);
                                break;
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
        // The window attributes are applied after show, with 560 passed as the size argument.
        Constants_z.getInstance().setDialogWindowAttr(this, cardDialog, 560);
    }

    /**
     * Reports the last string built by refreshCallTime, then clears the callback so it fires at
     * most once. Nocallback does the same with a zero duration.
     */
    private void Yescallback() {
        if (Constants_z.Time_callback != null) {
            Constants_z.Time_callback.invokeAndKeepAlive(time);//保持联系
            Constants_z.Time_callback = null;
        }
    }

    private void Nocallback() {
        if (Constants_z.Time_callback != null) {
            Constants_z.Time_callback.invokeAndKeepAlive("00:00:00");//保持联系
            Constants_z.Time_callback = null;
        }
    }

    /**
     * Created only for the caller; CancelCall uses it to withdraw the invitation.
     */
    private LocalInvitation local;
    /**
     * Stays empty until the first tick runs refreshCallTime.
     */
    private String time="";
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // If the call is connected, the screen finishes and the time is reported. Otherwise a
        // caller's invitation is cancelled, the call state is reset and a zero duration is
        // reported; this branch does not call finish itself.
        if (id == R.id.fab_end_call) {
            Constants_z.isin = false;
            if (Constants_z.conduct){
                finish();
                Yescallback();
                CustomToast.showToast(this, "通话结束", 1000);
            }else{
                if (Constants_z.messageBean.isIscall()) {
                    CallTool.CancelCall(this,local);
                }
                CallManager.getInstance().reset();
                Nocallback();
                CustomToast.showToast(this, "已取消通话", 1000);
            }
        } else if (id == R.id.fab_reject_call) {
            // Rejecting clears isin and tells CallTool to decline the incoming call; the screen
            // itself is closed through the listener callbacks.
            Constants_z.isin = false;
            CallTool.CancelReceive(this);//手动取消接听
            CallManager.getInstance().reset();
        } else if (id == R.id.fab_answer_call) {
            // After answering, only the end button is left, and the timeout text is hidden.
            CallTool.Receive(this);//手动接听
            CallManager.getInstance().reset();
            answerCallFab.setVisibility(View.GONE);
            rejectCallFab.setVisibility(View.GONE);
            endCallFab.setVisibility(View.VISIBLE);
            callStateView.setVisibility(View.GONE);
        }
    }

    /**
     * elapsed is in seconds. Example: elapsed 3725 gives totalMinutes 62, hours 1, minutes 2,
     * second 5, so time is "01:02:05". Hours above 99 print all their digits.
     */
    public void refreshCallTime() {
        int elapsed = TimeManager.getInstance().getCallTime();
        int totalMinutes = elapsed / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        // The second % 60 has no effect; the result equals elapsed % 60.
        int second = elapsed % 60 % 60;
        time="";
        // Each field is padded to two digits when it is below 10, for example hours 3 becomes
        // "03".
        if (hours > 9) {
            time+= hours;
        } else {
            time+= "0" + hours;
        }
        if (minutes > 9) {
            time+= ":" + minutes;
        } else {
            time+= ":" + "0" + minutes;
        }
        if (second > 9) {
            time+= ":" + second;
        } else {
            time+= ":" + "0" + second;
        }

        // Remaining seconds, e.g. count_downz 600 and elapsed 580 give 20. That shows
        // Constants_z.count[20] with a pulse. This branch indexes 1..30, so count needs at least
        // 31 entries.
        count_down = count_downz - elapsed;
        // Once the time has run out, count[0] stays on view and no pulse is played.
        if (count_down <= 0) {
            callTimeView.setVisibility(View.VISIBLE);
            callTimeView.setBackgroundResource(Constants_z.count[0]);
        } else if (count_down <= 30) {
            callTimeView.setVisibility(View.VISIBLE);
            callStateView.setVisibility(View.VISIBLE);
            callStateView.setText("即将超时");
            // Both scales run together inside one set, so their factors multiply. At the start 1.5
            // times 0.5 gives 0.75, at mid-point 1.0 times 1.0 gives 1.0, and at the end 0.75
            // again: a one-second swell that each tick restarts.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation shrink = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            ScaleAnimation grow = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            animationSet.addAnimation(shrink);
            animationSet.addAnimation(grow);
            animationSet.setDuration(1000);
            callTimeView.startAnimation(animationSet);
            callTimeView.setBackgroundResource(Constants_z.count[count_down]);
        } else if (count_down > 30) {
            // With more than 30 seconds left, the countdown image stays hidden.
            callTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it asks the user and
     * returns false, and the caller must wait for onRequestPermissionsResult before it can join.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeAgoraEngine();
                joinChannel();
            } else {
                tishi();
            }
        }
    }

    private void tishi() {
        // Uses the same hint_pay layout with type 0. The confirm label is replaced so that it
        // opens the system settings page; back only dismisses.
        CardDialog permissionDialog = new CardDialog(this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                ((TextView) view.findViewById(R.id.tv_con)).setText("相关权限暂未开启");
                TextView tv_comfirm = view.findViewById(R.id.tv_confirm);
                tv_comfirm.setText("设置");
                view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_comfirm.setOnClickListener(new View.OnClickListener() {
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
        permissionDialog.show();
        Constants_z.getInstance().setDialogWindowAttr(this, permissionDialog, 560);
    }

    private void tiaozhuan() {
        // Opens this app's details page in system settings through a package: URI. The NEW_TASK
        // flag starts it as its own task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While isin is true, the timer, engine, player and the static voiceCall are all left
        // running. The channel is left before RtcEngine.destroy, and the field is nulled so that
        // no later code uses a destroyed engine.
        if (!Constants_z.isin) {
            TimeManager.getInstance().stopCallTime();
            CallManager.getInstance().reset();
            voiceCall = null;
            Constants_z.conduct = false;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            if (mRtcEngine != null) {
                leaveChannel();
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
    }

    protected void initializeAgoraEngine() {
        // Creates the engine with the shared app id and this activity's event handler, in the
        // one-to-one communication profile. Any failure is thrown again as a RuntimeException,
        // which ends the app.
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(),  Constants_z.appid, mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }


    }

    /**
     * Channel events from JoinIm are received here and ignored.
     */
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void Joined(RtmChannelMember member) {

        }

        @Override
        public void leave(RtmChannelMember member) {

        }

        @Override
        public void attribute(List<RtmChannelAttribute> list) {

        }

        @Override
        public void NumberCount(int number) {
        }
    };

    private void joinChannel() {
        // Joins the messaging channel first, then the RTC channel, using Constants_z.token and the
        // channel name Constants_z.name. Uid 0 lets the engine assign one. mRtcEngine must already
        // exist, so initializeAgoraEngine has to run first.
        CallManager.getInstance().JoinIm(this, listener);
        mRtcEngine.joinChannel( Constants_z.token, Constants_z.name, "Extra Optional Data", 0); // if you do not specify the uid, we will generate the uid for you
    }

    private void leaveChannel() {
        // Leaving the RTC channel also calls KindActivity.leave.
        mRtcEngine.leaveChannel();
        KindActivity.leave();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
