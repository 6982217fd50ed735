/*
 * Starts a video, voice or other call screen after checking that a peer name is given and that
 * Constants_z.isin is false; otherwise it shows a short toast and does nothing else. On success it
 * stores the token and name in Constants_z and fills the shared call MessageBean from data. It
 * then builds a second invitation MessageBean from otherData, keeps its Gson JSON in receive_json,
 * and launches the screen from Constants_z.activity. The _client methods take the token from
 * data[6] and the name from receiveName, while the _receive methods use the stored login name and
 * token.
 */
package com.example.mylibrary.enter_into;

import android.content.Intent;

import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.bean.MessageBean;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.CustomToast;
import com.google.gson.Gson;

public class CallActivity {
    private Gson gson = new Gson();
    public MessageBean messageBean;
    /**
     * Static, so the JSON of the latest invitation is kept across instances and overwritten by
     * each successful call method.
     */
    public static String receive_json ;

    public void callVideo_client(String receiveName, String[] data, String[] tags, String[] otherData) {
        // receiveName must not be null, since isEmpty is called on it directly.
        if (receiveName.isEmpty()) {
            CustomToast.showToast(Constants_z.activity, "对方为空", 1000);
        } else if (Constants_z.isin) {
            CustomToast.showToast(Constants_z.activity, "对方正在拨打中，请稍后再拨！", 1000);
        } else {
            // Set before initCall parses data, so an entry that is not an integer throws only
            // after the token and name have already changed.
            Constants_z.token = data[6];
            Constants_z.name = receiveName;
            initCall(receiveName,data,tags);
            initInvitation(otherData,tags);
            Intent intent = new Intent(Constants_z.activity, VideoCallActivity.class);
            Constants_z.activity.startActivity(intent);
        }
    }

    public void callVoice_client(String receiveName, String[] data, String[] tags, String[] otherData) {
        if (receiveName.isEmpty()) {
            CustomToast.showToast(Constants_z.activity, "对方为空", 1000);
        } else if (Constants_z.isin) {
            CustomToast.showToast(Constants_z.activity, "对方正在拨打中，请稍后再拨！", 1000);
        } else {
            Constants_z.token = data[6];
            Constants_z.name = receiveName;
            initCall(receiveName,data,tags);
            initInvitation(otherData,tags);
            Intent intent = new Intent(Constants_z.activity, VoiceCallActivity.class);
            Constants_z.activity.startActivity(intent);
        }
    }

    public void callVideo_receive(String receiveName, String[] data, String[] tags, String[] otherData) {
        if (receiveName.isEmpty()) {
            CustomToast.showToast(Constants_z.activity, "对方为空", 1000);
        } else if (Constants_z.isin) {
            CustomToast.showToast(Constants_z.activity, "对方正在拨打中，请稍后再拨！", 1000);
        } else {
            // The receiving side uses the stored login name and token rather than anything in
            // data.
            Constants_z.name = Constants_z.login_name;
            Constants_z.token = Constants_z.login_token;
            initCall(receiveName,data,tags);
            initInvitation(otherData,tags);
            Intent intent = new Intent(Constants_z.activity, VideoCallTeacherActivity.class);
            Constants_z.activity.startActivity(intent);
        }
    }

    public void callVoice_receive(String receiveName, String[] data, String[] tags, String[] otherData) {
        if (receiveName.isEmpty()) {
            CustomToast.showToast(Constants_z.activity, "对方为空", 1000);
        } else if (Constants_z.isin) {
            CustomToast.showToast(Constants_z.activity, "对方正在拨打中，请稍后再拨！", 1000);
        } else {
            Constants_z.name = Constants_z.login_name;
            Constants_z.token = Constants_z.login_token;
            initCall(receiveName,data,tags);
            initInvitation(otherData,tags);
            Intent intent = new Intent(Constants_z.activity, VoiceCallTeacherActivity.class);
            Constants_z.activity.startActivity(intent);
        }
    }

    public void callGently_receive(String receiveName, String[] data, String[] tags, String[] otherData) {
        if (receiveName.isEmpty()) {
            CustomToast.showToast(Constants_z.activity, "对方为空", 1000);
        } else if (Constants_z.isin) {
            CustomToast.showToast(Constants_z.activity, "对方正在拨打中，请稍后再拨！", 1000);
        } else {
            Constants_z.name = Constants_z.login_name;
            Constants_z.token = Constants_z.login_token;
            initCall(receiveName,data,tags);
            initInvitation(otherData,tags);
            Intent intent = new Intent(Constants_z.activity, GentlyCallActivity.class);
            Constants_z.activity.startActivity(intent);
        }
    }


    /**
     * data and otherData each need at least eight entries in this order: time, portrait, name,
     * content, istype, taskid, token, transfer; entries 0 and 4 must parse as int, e.g. "30" gives
     * time 30.
     */
    private void initCall(String receive_name, String[] data, String[] tags){
        Constants_z.receive_name = receive_name;
        Constants_z.messageBean = new MessageBean();
        Constants_z.messageBean.setTime(Integer.parseInt(data[0]));
        Constants_z.messageBean.setPortrait(data[1]);
        Constants_z.messageBean.setName(data[2]);
        Constants_z.messageBean.setContent(data[3]);
        Constants_z.messageBean.setIstype(Integer.parseInt(data[4]));
        Constants_z.messageBean.setTaskid(data[5]);
        Constants_z.messageBean.setToken(data[6]);
        Constants_z.messageBean.setTransfer(data[7]);
        // Marks this bean as the call itself; the invitation bean built next is marked false.
        Constants_z.messageBean.setIscall(true);
        Constants_z.messageBean.setType(tags);
        // The call sound is attempted before the invitation bean is built and before the screen
        // starts.
        CallManager.getInstance().attemptPlayCallSound();
    }

    private void initInvitation(String[] otherData,String[] tags){
        messageBean = new MessageBean();
        messageBean.setTime(Integer.parseInt(otherData[0]));
        messageBean.setPortrait(otherData[1]);
        messageBean.setName(otherData[2]);
        messageBean.setContent(otherData[3]);
        messageBean.setIstype(Integer.parseInt(otherData[4]));
        messageBean.setTaskid(otherData[5]);
        messageBean.setToken(otherData[6]);
        messageBean.setTransfer(otherData[7]);
        messageBean.setIscall(false);
        messageBean.setType(tags);
        // Serialized after every field is set, so the JSON holds the full invitation; the same
        // bean also stays in the public messageBean field.
        receive_json = gson.toJson(messageBean);
    }
}
