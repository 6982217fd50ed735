/*
 * Sends, cancels, accepts and refuses Agora RTM call invitations through the call manager held in
 * Constants_z.mRtmCall, and does nothing when that manager is null. Accept and refuse act on the
 * incoming invitation stored in Constants_z.remoteInvitation, while send and cancel take the
 * outgoing invitation from the caller. Success callbacks are empty, and failures show a one-second
 * toast on the given activity. A failed send, or a failed cancel while conduct is false, also
 * clears isin and finishes that activity.
 */
package com.example.mylibrary.tools;

import static com.example.mylibrary.tools.Constants_z.call_failure;
import static com.example.mylibrary.tools.Constants_z.conduct;
import static com.example.mylibrary.tools.Constants_z.isin;
import static com.example.mylibrary.tools.Constants_z.mRtmCall;
import static com.example.mylibrary.tools.Constants_z.messageBean;
import static com.example.mylibrary.tools.Constants_z.receive_name;
import static com.example.mylibrary.tools.Constants_z.remoteInvitation;

import android.app.Activity;

import com.example.mylibrary.enter_into.CallActivity;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.ResultCallback;

public class CallTool {


    /**
     * IRtm通话
     **/

    // 取消接收
    public static void CancelReceive(final Activity activity) {
        if (mRtmCall != null) {
            mRtmCall.refuseRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    CustomToast.showToast(activity, "取消失败", 1000);

                }
            });
        }
    }

    //接收
    public static void Receive(final Activity activity) {
        if (mRtmCall != null) {
            mRtmCall.acceptRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                    CustomToast.showToast(activity, "接收失败", 1000);
                }
            });


        }
    }

    //取消呼叫
    public static void CancelCall(final Activity activity, LocalInvitation localInvitation) {

        if (mRtmCall != null) {
            mRtmCall.cancelLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    // A failed cancel only ends the screen while conduct is false; once conduct is
                    // true the failure passes without any toast.
                    if (conduct == false) {
                        CustomToast.showToast(activity, "取消失败", 1000);

                        isin = false;
                        activity.finish();
                    }
                }
            });


        }

    }

    //呼叫
    public static void Call(final Activity activity, LocalInvitation localInvitation) {
        // The content is set before the null check, so the invitation carries
        // CallActivity.receive_json even when nothing is sent.
        localInvitation.setContent(CallActivity.receive_json);
        if (mRtmCall != null) {
            mRtmCall.sendLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    CustomToast.showToast(activity, "呼叫失败", 1000);
                    isin = false;
                    // finish() is called before the failure callback is invoked, so the JS side is
                    // notified after the screen has been asked to close.
                    activity.finish();
                    if (call_failure != null) {
                        // The payload is the literal "2", the task id from Constants_z.messageBean
                        // and receive_name, in that order; invokeAndKeepAlive keeps call_failure
                        // usable for later failures.
                        String[] strings = {"2", messageBean.getTaskid(), receive_name};
                        call_failure.invokeAndKeepAlive(strings);
                    }
                }
            });

        }

    }

}
