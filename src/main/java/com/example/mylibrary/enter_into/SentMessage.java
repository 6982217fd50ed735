/*
 * Builds JSON instructions about orders, payments and pauses and sends them as text on the shared
 * RTM channel, and also sends plain text straight to a peer. Each public wrapper fixes an
 * instruction name and failure type, method assembles the JSON, and sendMessageInstruct sends it
 * on Constants_z.mRtmChannel. Results go back to script through Constants_z callbacks. is_message
 * gets "1" after a peer send succeeds and "2" after a channel send fails, and Offline_message gets
 * peer sends that fail with error code 4. Everything reads the client and channel that
 * KindActivity and JoinIm put in Constants_z.
 */
package com.example.mylibrary.enter_into;

import android.app.Activity;

import com.example.mylibrary.Managers.MyChannelListener;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CustomToast;
import com.example.mylibrary.tools.VMLog;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SentMessage {
    public void InviteUser(String toname, String task_id, String url, String time) {
        // Only this call passes url and time. Type values 1 to 3 choose which screen's pay_restore
        // runs if the send fails; 0 means none.
        method(toname, "experts_involved_user", task_id, 0, url, time,0);
    }

    public void PayHintVoiceUser(String toname, String task_id) {
        // Type 1 makes a failed send run GentlyCallActivity's pay_restore. The next two wrappers
        // use 2 for the voice teacher screen and 3 for the video one.
        method(toname, "pay_prompt_user", task_id, 1, "", "",0);
    }

    public void OrderHintVoiceUser(String toname, String task_id) {
        method(toname, "order_user_voice", task_id, 2, "", "",0);
    }

    public void OrderHintVoiceVideo(String toname, String task_id) {
        method(toname, "order_user_video", task_id, 3, "", "",0);
    }

    public void SendPayHintVoice(String toname, String task_id,int viceo_time) {
        // The only wrapper that forwards a call length; all others send viceo_time 0.
        method(toname, "pay_prompt_teacher", task_id, 0, "", "",viceo_time);
    }

    public void SendOrderHintVoice(String toname, String task_id) {
        method(toname, "order_teacher_voice", task_id, 0, "", "",0);
    }

    public void SendOrderHintVideo(String toname, String task_id) {
        method(toname, "order_teacher_video", task_id, 0, "", "",0);
    }

    public void InviteTeacher(String toname, String task_id) {
        method(toname, "experts_involved_teacher", task_id, 0, "", "",0);
    }

    public void PayHintVoiceFailure(String toname, String task_id) {
        method(toname, "pay_prompt_teacher_failure", task_id, 0, "", "",0);
    }

    public void OrderHintVoiceFailure(String toname, String task_id) {
        method(toname, "order_teacher_voice_failure", task_id, 0, "", "",0);
    }

    public void OrderHintVideoFailure(String toname, String task_id) {
        method(toname, "order_teacher_video_failure", task_id, 0, "", "",0);
    }

    public void InviteTeacherFailure(String toname, String task_id) {
        method(toname, "experts_involved_failure", task_id, 0, "", "",0);
    }

    public void Pause(String toname) {
        // Pause and Restore send an empty taskid; the empty check in sendMessageInstruct looks at
        // toname, not the task.
        method(toname, "pause", "", 0, "", "",0);
    }

    public void Restore(String toname) {
        method(toname, "restore", "", 0, "", "",0);
    }

    public void PayUserMdmC(String toname, String task_id) {
        method(toname, "pay_user_mdm_c", task_id, 0, "", "",0);
    }

    public void PayUserMdmS(String toname, String task_id) {
        method(toname, "pay_user_mdm_s", task_id, 0, "", "",0);
    }

    public void PayTeacherMdm(String toname, String task_id) {
        method(toname, "pay_teacher_mdm", task_id, 0, "", "",0);
    }
    /**
     * Example: PayHintVoiceUser("u", "42") sends
     * {"kind":1,"name":"pay_prompt_user","taskid":"42","viceo_time":0} with type 1. The "url" key
     * is added together with "time" only when url is non-empty.
     */
    public void method(String toname, String name, String task_id, int type, String url, String time,int viceo_time){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("kind", 1);//类型
            jsonObject.put("name", name);//指令
            jsonObject.put("taskid", task_id);//订单id
            jsonObject.put("viceo_time", viceo_time);//时长
            // Example: InviteUser("u", "7", "p", "30") yields kind, name "experts_involved_user",
            // taskid "7", viceo_time 0, url "p" and time "30". A null or empty url omits both,
            // whatever time holds.
            if (url != null && !url.equals("")) {
                jsonObject.put("url", url);
                jsonObject.put("time", time);//时间值
            }
            // An empty toname means nothing is sent.
            SentMessage.sendMessageInstruct(toname, jsonObject.toString(), type);//发送
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //退出im频道
    public static void leave() {
        // Identical to KindActivity.leave: it leaves the shared channel, ignores the result and
        // leaves Constants_z.mRtmChannel set.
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

    /**
     * Every callback is empty, so member counts, attributes, joins and leaves seen on the channel
     * JoinIm creates are dropped here.
     */
    private MyChannelListener.Listener listener = new MyChannelListener.Listener() {
        @Override
        public void NumberCount(int count) {
        }

        @Override
        public void attribute(List<RtmChannelAttribute> attributeList) {
        }

        @Override
        public void Joined(RtmChannelMember rtmChannelMember) {
        }

        @Override
        public void leave(RtmChannelMember rtmChannelMember) {

        }

    };

    private void JoinIm(final Activity activity, final String channelName) {
        // The result is stored in the shared field before the null check, so a failed create also
        // replaces any earlier channel reference with null.
        Constants_z.mRtmChannel = Constants_z.mRtmClient.createChannel(channelName, new MyChannelListener(activity, listener));
        if (Constants_z.mRtmChannel == null) {
            return;
        }
        Constants_z.mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                VMLog.i("加入成功");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A failed join sets live_token_gq, which makes KindActivity.InClass open nothing
                // until a later successful login or token renewal clears it. It then shows a toast
                // and closes the given activity.
                VMLog.i("加入失败");
                Constants_z.live_token_gq = true;
                CustomToast.showToast(activity, "频道加入失败");
                activity.finish();
            }
        });
    }

    public void sendMessage(final String toname, final String txt) {
        // Sends to one peer, unlike sendMessageInstruct, which sends on the channel. The options
        // come from KindActivity.mChatManager, so init_im must have run.
        RtmMessage message = Constants_z.mRtmClient.createMessage();
        message.setText(txt);
        Constants_z.mRtmClient.sendMessageToPeer(toname, message, KindActivity.mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (Constants_z.is_message != null) {
                    // Script receives a three-item array: status "1", the peer name and the text.
                    String[] list = new String[]{"1", toname, txt};
                    Constants_z.is_message.invokeAndKeepAlive(list);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();
                // Failure handling is posted to the UI thread of the activity saved by init_im.
                // Only error code 4 is handled, by passing the same three-item array to
                // Offline_message; other codes are dropped.
                Constants_z.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (errorCode) {
                            // 对方不在线
                            case 4:
                                if (Constants_z.Offline_message != null) {
                                    String[] list = new String[]{"1", toname, txt};
                                    Constants_z.Offline_message.invokeAndKeepAlive(list);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    public static void sendMessageInstruct(final String toname, final String pay, final int type) {
        // Beyond this check toname is never the recipient: the message goes to the channel, and
        // the name appears only in the failure report.
        if (toname.isEmpty()) {
            return;
        }
        RtmMessage message = Constants_z.mRtmClient.createMessage();
        message.setText(pay);
        Constants_z.mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // Type 0, used by most wrappers, matches no case, so only the failure report below
                // runs.
                switch (type) {
                    case 1:
                        GentlyCallActivity.gentlyCall.pay_restore();
                        break;
                    case 2:
                        VoiceCallTeacherActivity.voiceCallTeacher.pay_restore();
                        break;
                    case 3:
                        VideoCallTeacherActivity.videoCallTeacher.pay_restore();
                        break;
                }

                if (Constants_z.is_message != null) {
                    // Status "2" marks a failed channel send, in the same array shape that
                    // sendMessage uses with "1" on success.
                    String[] list = new String[]{"2", toname, pay};
                    Constants_z.is_message.invokeAndKeepAlive(list);
                }
            }
        });
    }
}
