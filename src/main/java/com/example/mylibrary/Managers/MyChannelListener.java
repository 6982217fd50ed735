/*
 * Passes RTM channel events to the UI thread of the given activity. Member count, attribute, join
 * and leave events go straight to the Listener. Channel text messages are parsed as JSON there.
 * While is_room is set, only messages on the channel named Constants_z.name count: kinds 2 and 3
 * show chat lines in whichever room screen is open, and kind 5 is a heartbeat passed to mHandler.
 * Outside a room, each message refreshes taskid, viceo_time, url and time in Constants_z. If it
 * comes from receive_name, its name is also mapped to a numeric Constants_z.type.
 */
package com.example.mylibrary.Managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.example.mylibrary.enter_into.RoomActivity;
import com.example.mylibrary.enter_into.Room_Video_Activity;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.VMLog;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChannelListener implements RtmChannelListener {
    private Activity activity;
    private Listener listener;
    public MyChannelListener(Activity activity,Listener listener) {
        this.activity = activity;
        this.listener=listener;
    }
    @Override
    public void onMemberCountUpdated(final int memberCount) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.NumberCount(memberCount);
            }
        });
    }

    @Override
    public void onAttributesUpdated(final List<RtmChannelAttribute> list) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.attribute(list);
            }
        });
    }

    @Override
    public void onMessageReceived(final RtmMessage rtmMessage, final RtmChannelMember rtmChannelMember) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String roomChannelId = rtmChannelMember.getChannelId();
                final String udid = rtmChannelMember.getUserId();
                final String message = rtmMessage.getText();
                if (Constants_z.is_room){
                    if (roomChannelId.equals(Constants_z.name)) {
                        try {
                            jsonObject = new JSONObject(message);
                            String name = "";
                            // A message without kind, or text that is not JSON, throws a
                            // JSONException. The exception is caught below, so nothing is shown.
                            switch (jsonObject.getInt("kind")) {
                                // The type is 1 when the message carries a name, 3 otherwise. For
                                // example, {"kind":2,"text":"hi"} becomes Message(3, "", "hi",
                                // false). The plain room screen is preferred when both room
                                // screens exist.
                                case 2:
                                    int type=3;
                                    if (jsonObject.has("name")) {
                                        name = jsonObject.getString("name");
                                        type=1;
                                    }
                                    if(RoomActivity.instance!=null){
                                        RoomActivity.instance.Message(type,name, jsonObject.getString("text"),false);
                                    }else if(Room_Video_Activity.instance!=null){
                                        Room_Video_Activity.instance.Message(type,name,jsonObject.getString("text"),false);
                                    }
                                    break;
                                case 3:
                                    if(RoomActivity.instance!=null){
                                        RoomActivity.instance.Message(0,"", jsonObject.getString("text"),false);
                                    }else if(Room_Video_Activity.instance!=null){
                                        Room_Video_Activity.instance.Message(0,"", jsonObject.getString("text"),false);
                                    }
                                    break;
                                case 5:
                                    //心跳
                                    heartbeatTime= System.currentTimeMillis()/1000;
                                    mHandler.sendEmptyMessage(0);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    VMLog.i("收到新消息" + message);
                    String name = "";
                    try {
                        jsonObject = new JSONObject(message);
                        // A missing name throws here, so the remaining fields are not read, name
                        // stays "" and Constants_z.type is left unchanged.
                        name = jsonObject.getString("name");
                        // taskid is overwritten only by a non-empty value; a missing one reads as "".
                        if (!jsonObject.optString("taskid").equals("")) {
                            Constants_z.taskid = jsonObject.getString("taskid");
                        }
                        // viceo_time is required. If it is missing, the exception comes after
                        // taskid is set but before url and time are read.
                        Constants_z.viceo_time=jsonObject.getInt("viceo_time");
                        if (jsonObject.has("url")){
                            Constants_z.url=jsonObject.getString("url");
                            Constants_z.time=jsonObject.getString("time");
                        }
                        VMLog.i("url"+Constants_z.url);
                        VMLog.i("time"+Constants_z.time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // jsonObject is only replaced on a successful parse, so here it may still
                        // hold the previous message, or be null if no message has parsed yet.
                        if (jsonObject != null && jsonObject.has("url")) {
                            if (Constants_z.url==null){
                                Constants_z.url="";
                            }
                            if (Constants_z.time==null){
                                Constants_z.time="";
                            }
                        }
                    }
                    // The type changes only for a named message from the current call partner,
                    // receive_name. Names not in this chain leave the type as it was.
                    if (!name.isEmpty()&&udid.equals(Constants_z.receive_name)){
                        if (name.equals("pay_prompt_user")) {
                            //语音搭建平台用户
                            Constants_z.type = 1;
                        } else if (name.equals("pay_prompt_teacher")) {
                            //语音搭建平台专家
                            Constants_z.type = 3;
                        } else if (name.equals("order_user_voice")) {
                            //用户语音
                            Constants_z.type = 2;
                        } else if (name.equals("order_teacher_voice")) {
                            //专家语音
                            Constants_z.type = 4;
                        } else if (name.equals("order_user_video")) {
                            //用户视频
                            Constants_z.type = 5;
                        } else if (name.equals("order_teacher_video")) {
                            //专家视频
                            Constants_z.type = 6;
                        } else if (name.equals("pay_prompt_teacher_failure")) {
                            //语音搭建平台专家失败
                            Constants_z.type = 7;
                        } else if (name.equals("order_teacher_voice_failure")) {
                            //专家语音失败
                            Constants_z.type = 8;
                        } else if (name.equals("order_teacher_video_failure")) {
                            //专家视频失败
                            Constants_z.type = 9;
                        } else if (name.equals("experts_involved_failure")) {
                            //轻声惊动专家失败
                            Constants_z.type = 10;
                        } else if (name.equals("experts_involved_user")) {
                            //轻声惊动专家用户
                            Constants_z.type = 11;
                        } else if (name.equals("experts_involved_teacher")) {
                            //轻声惊动专家
                            Constants_z.type = 12;
                        } else if (name.equals("pause")) {
                            // pause sets type 20. restore, below, keeps whatever type was last
                            // set.
                            Constants_z.type = 20;
                        } else if (name.equals("restore")) {
                            //恢复时不修改类型
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onMemberJoined(final RtmChannelMember rtmChannelMember) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.Joined(rtmChannelMember);
            }
        });
    }

    @Override
    public void onMemberLeft(final RtmChannelMember rtmChannelMember) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.leave(rtmChannelMember);
            }
        });
    }
    public interface Listener{
        void leave(RtmChannelMember rtmChannelMember);
        void Joined(RtmChannelMember rtmChannelMember);
        void attribute(List<RtmChannelAttribute> list);
        void NumberCount(int i);
    }
    /**
     * Static, so every instance shares the last parsed message. The catch block reads it when
     * parsing fails.
     */
    private static JSONObject jsonObject;
    /**
     * Seconds of the latest kind 5 heartbeat. Unlike jsonObject, it is per instance, as is
     * timejlf.
     */
    long heartbeatTime;
    //心跳
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (RoomActivity.instance!=null){
                // zbxin runs only when more than 8 s have passed since it last ran. For example,
                // with timejlf at 100, heartbeatTime 108 is skipped, while 109 runs it and sets
                // timejlf to 109.
                if (heartbeatTime-timejlf>8){
                    timejlf=heartbeatTime;
                    RoomActivity.instance.zbxin();

                }
            }else if (Room_Video_Activity.instance!=null){
                if (heartbeatTime-timejlf>8){
                    timejlf=heartbeatTime;
                    Room_Video_Activity.instance.zbxin();
                }
            }
        }
    };
    /**
     * Starts at 0, so the first heartbeat with heartbeatTime above 8 always runs zbxin.
     */
    long timejlf=0;
}
