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
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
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
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.io.IOException;
import java.util.List;

/**
 * The user's side of a video call, as VoiceCallActivity is of a voice call: the same call flow,
 * prompts and 30 s countdown images, with the local and remote video of VideoCallTeacherActivity.
 * The caller creates the RtcEngine at once, the callee only once the call connects.
 */
public class VideoCallActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The SDK calls these handlers off the UI thread, so each one hops to it first.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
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
                    // Clearing isin before finish() lets onDestroy release everything.
                    removeRemoteVideo();
                    Constants_z.isin = false;
                    CustomToast.showToast(VideoCallActivity.this, "对方已挂断");
                    finish();
                }
            });
        }
    };
    private RtcEngine mRtcEngine;
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private FrameLayout mLocalContainer, mRemoteContainer;
    private SurfaceView mLocalView, mRemoteView;
    private ImageView callTimeView;
    private ImageView endCallFab, answerCallFab, rejectCallFab;
    private TextView callStateView;
    private AnimationDrawable animationDrawable;

    public static VideoCallActivity videoCall;
    private ImageView head_photo;
    private TextView tv_name, tv_content, tv_timea;
    private SentMessage sentMessage;
    private VMViewGroup viewGroup;
    /**
     * -3000000 marks "not started", as in VoiceCallActivity; count_downz is the allotted total.
     */
    private int count_down = -3000000, count_downz = 0;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private LocalInvitation local;
    private String time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoCall = this;
        mLocalContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        mRemoteContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        callStateView = (TextView) findViewById(R.id.text_call_state);
        callTimeView = (ImageView) findViewById(R.id.text_call_time);
        endCallFab = (ImageView) findViewById(R.id.fab_end_call);
        answerCallFab = (ImageView) findViewById(R.id.fab_answer_call);
        rejectCallFab = (ImageView) findViewById(R.id.fab_reject_call);
        viewGroup = (VMViewGroup) findViewById(R.id.view_group);
        head_photo = (ImageView) findViewById(R.id.head_photo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        CallListener.InListener(new CallListener.Listener() {
            @Override
            public void start() {
                TimeManager.getInstance().startCallTime(VideoCallActivity.this, new TimeListener() {
                    @Override
                    public void TIMER() {
                        if (count_down != -3000000) {
                            // The same one-shot prompts as VoiceCallActivity, with type 5
                            // (order_user_video) as the booking prompt.
                            if (Constants_z.type == 1) {
                                setOrderHint(1);//付款提示
                            } else if (Constants_z.type == 5) {
                                setOrderHint(2);//下次预约
                            } else if (Constants_z.type == 11) {
                                setOrderHint(3);//专家提示
                            } else if (Constants_z.type == 13) {
                                count_downz += Constants_z.viceo_time;
                                callStateView.setText(R.string.call_accepted1);
                            } else if (Constants_z.type == 14) {
                                setOrderHint(5);//预约成功
                            } else if (Constants_z.type == 20) {
                                setOrderHint(6);//正在专家介入
                            }
                            Constants_z.type = 0;
                            refreshCallTime();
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
                // The callee joins only now that the call is connected.
                if (!Constants_z.messageBean.isIscall()) {
                    if (mRtcEngine == null && checkPermissions()) {
                        initEngineAndJoinChannel();
                    }
                }
            }
        });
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
        initView();
        if (Constants_z.messageBean.isIscall()) {
            // CallTool.Call sends CallActivity.receive_json as the invitation's content.
            if (!Constants_z.conduct) {
                CallTool.Call(this, local);
            }
            if (checkPermissions()) {
                initEngineAndJoinChannel();
            }
        }
        sentMessage = new SentMessage();
        if (Constants_z.call_type != null) {
            Constants_z.call_type.invokeAndKeepAlive(5);//保持联系
        }
    }

    protected void initView() {
        count_downz = Constants_z.messageBean.getTime();
        count_down = Constants_z.messageBean.getTime();
        tv_name.setText(Constants_z.messageBean.getName());
        tv_content.setText(Constants_z.messageBean.getContent());
        Glide.with(this)
                .load(Constants_z.messageBean.getPortrait()).dontAnimate()
                .placeholder(R.drawable.head)
                .error(R.drawable.head).apply(Constants_z.getCircle(10)).into(head_photo);
        String Ln[] = Constants_z.messageBean.getType();
        if (Ln != null && Ln.length > 0) {
            TextView textView;
            for (int i = 0; i < Ln.length; i++) {
                textView = new TextView(new ContextThemeWrapper(this, R.style.rectangle), null, 0);
                textView.setText(Ln[i]);
                textView.setTextSize(12);
                textView.setTextColor(getResources().getColor(R.color.black_z));
                textView.setId(i);
                viewGroup.addView(textView);
            }
        }
    }

    /**
     * type: 1 付款提示; 2 下次预约 (video); 3 专家, with the voice clip of Constants_z.url;
     * 5 预约成功; 6 正在专家介入. Confirm reports to service_callback_client and moves the task back;
     * back sends the matching *_failure instruction.
     */
    public void setOrderHint(final int type) {
        CardDialog cardDialog = new CardDialog(this, R.style.dialog, type == 3 ? 3 : 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                TextView tv_con = (TextView) view.findViewById(R.id.tv_con);
                switch (type) {
                    case 1:
                        tv_con.setText(Constants_z.messageBean.getName() + "老师向你发起付款请求，是否立即付款?");
                        break;
                    case 2:
                        tv_con.setText(Constants_z.messageBean.getName() + "老师和你预约下次咨询，是否同意?");
                        break;
                    case 3:
                        tv_con.setText(Constants_z.messageBean.getName() + "老师帮你邀请了专家老师，是否同意?");
                        ImageView img_timea = (ImageView) view.findViewById(R.id.img_timea);
                        tv_timea = (TextView) view.findViewById(R.id.tv_timea);
                        tv_timea.setText(Constants_z.time + "''");
                        try {
                            animationDrawable = (AnimationDrawable) img_timea.getBackground();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    VMLog.i("播放结束：" + Constants_z.url);
                                    animationDrawable.stop();
                                }
                            });
                            // reset() lets a later invitation in the same call load its own clip.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(Constants_z.url);
                            mediaPlayer.prepare();
                            // The remote sound is muted while the clip can be played.
                            if (mRtcEngine != null) {
                                mRtcEngine.adjustPlaybackSignalVolume(0);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        tv_con.setText(Constants_z.messageBean.getName() + "预约成功");
                        break;
                    case 6:
                        tv_con.setText(Constants_z.messageBean.getName() + "正在专家介入");
                        break;
                }
                // rl_timea shows only for type 3: a tap plays or pauses the clip.
                view.findViewById(R.id.rl_timea).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            animationDrawable.start();
                        } else {
                            mediaPlayer.pause();
                            animationDrawable.stop();
                        }
                    }
                });
                view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type) {
                            case 1:
                                sentMessage.method(Constants_z.receive_name, "pay_prompt_teacher_failure", "", 0, "", "", 0);
                                break;
                            case 2:
                                sentMessage.method(Constants_z.receive_name, "order_teacher_video_failure", "", 0, "", "", 0);
                                break;
                            case 3:
                                stopClip();
                                sentMessage.method(Constants_z.receive_name, "experts_involved_failure", "", 0, "", "", 0);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String action = null;
                        switch (type) {
                            case 1:
                                action = "pay_prompt_user";
                                break;
                            case 2:
                                action = "order_user_video";
                                break;
                            case 3:
                                stopClip();
                                action = "experts_involved_user";
                                break;
                        }
                        if (action != null) {
                            if (Constants_z.service_callback_client != null) {
                                String pay[] = {action, Constants_z.taskid, Constants_z.receive_name};
                                Constants_z.service_callback_client.invokeAndKeepAlive(pay);
                            }
                            VideoCallActivity.this.moveTaskToBack(true);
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
        Constants_z.getInstance().setDialogWindowAttr(this, cardDialog, 560);
    }

    /**
     * Ends the expert's voice clip and turns the remote sound up again.
     */
    private void stopClip() {
        if (mRtcEngine != null) {
            mRtcEngine.adjustPlaybackSignalVolume(200);
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Reports the call time once and clears the callback.
     */
    private void Yescallback() {
        if (Constants_z.Time_callback != null) {
            Constants_z.Time_callback.invokeAndKeepAlive(time);//保持联系
            Constants_z.Time_callback = null;
        }
    }

    /**
     * The call never connected: reports "00:00:00" once and clears the callback.
     */
    private void Nocallback() {
        if (Constants_z.Time_callback != null) {
            Constants_z.Time_callback.invokeAndKeepAlive("00:00:00");//保持联系
            Constants_z.Time_callback = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab_end_call) {
            Constants_z.isin = false;
            // Connected: hang up. Not yet: cancel the invitation, whose event closes the screen.
            if (Constants_z.conduct) {
                finish();
                Yescallback();
                CustomToast.showToast(this, "通话结束", 1000);
            } else {
                if (Constants_z.messageBean.isIscall()) {
                    CallTool.CancelCall(this, local);
                }
                CallManager.getInstance().reset();
                Nocallback();
                CustomToast.showToast(this, "已取消通话", 1000);
            }
        } else if (id == R.id.fab_reject_call) {
            Constants_z.isin = false;
            CallTool.CancelReceive(this);//手动取消接听
            CallManager.getInstance().reset();
        } else if (id == R.id.fab_answer_call) {
            CallTool.Receive(this);//手动接听
            CallManager.getInstance().reset();
            answerCallFab.setVisibility(View.GONE);
            rejectCallFab.setVisibility(View.GONE);
            endCallFab.setVisibility(View.VISIBLE);
            callStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the elapsed call time as hh:mm:ss and shows the last 30 s of the allotted time as
     * the images Constants_z.count[n], as VoiceCallActivity does.
     */
    public void refreshCallTime() {
        int temp = TimeManager.getInstance().getCallTime();
        int minutes = temp / 60 % 60;
        int hours = temp / 3600;
        int second = temp % 60;
        time = (hours > 9 ? "" : "0") + hours + (minutes > 9 ? ":" : ":0") + minutes + (second > 9 ? ":" : ":0") + second;
        count_down = count_downz - temp;
        if (count_down <= 0) {
            callTimeView.setVisibility(View.VISIBLE);
            callTimeView.setBackgroundResource(Constants_z.count[0]);
        } else if (count_down <= 30) {
            callTimeView.setVisibility(View.VISIBLE);
            callStateView.setVisibility(View.VISIBLE);
            callStateView.setText("即将超时");
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f));
            animationSet.addAnimation(new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f));
            animationSet.setDuration(1000);
            callTimeView.startAnimation(animationSet);
            callTimeView.setBackgroundResource(Constants_z.count[count_down]);
        } else {
            callTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * As in VideoCallTeacherActivity: a missing permission requests all three at once and
     * onRequestPermissionsResult resumes the setup.
     */
    private boolean checkPermissions() {
        for (String permission : REQUESTED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, PERMISSION_REQ_ID);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
     * Shown after a denial; its confirm opens this app's system settings page.
     */
    private void tishi() {
        CardDialog permissionDialog = new CardDialog(this, R.style.dialog, 0, R.layout.hint_pay, false, new CardDialog.OnCloseListener1() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                ((TextView) view.findViewById(R.id.tv_con)).setText("相关权限暂未开启");
                TextView tv_comfirm = (TextView) view.findViewById(R.id.tv_confirm);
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
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While isin is true the call goes on (InClass can reopen the screen), so nothing is
        // released.
        if (!Constants_z.isin) {
            TimeManager.getInstance().stopCallTime();
            CallManager.getInstance().reset();
            videoCall = null;
            Constants_z.conduct = false;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            removeLocalVideo();
            removeRemoteVideo();
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
                KindActivity.leave();
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
    }

    /**
     * Creates the engine with video on, shows the local preview, then joins the call's channels:
     * messaging through CallManager and media on the channel Constants_z.name.
     */
    private void initEngineAndJoinChannel() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), Constants_z.appid, mRtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        // The local preview draws above the remote video.
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        CallManager.getInstance().JoinIm(this, listener);
        mRtcEngine.joinChannel(Constants_z.token, Constants_z.name, "Extra Optional Data", 0);
    }

    /**
     * One renderer per remote uid: a repeated first frame adds nothing.
     */
    private void setupRemoteVideo(int uid) {
        if (mRemoteView != null && mRemoteView.getTag() instanceof Integer && (int) mRemoteView.getTag() == uid) {
            return;
        }
        removeRemoteVideo();
        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        mRemoteView.setTag(uid);
    }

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

    /**
     * The back key does not close the call screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
