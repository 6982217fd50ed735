/*
 * Serves as the Weex module that script reaches as "myModule" once KindActivity.init_weex
 * registers it. nativeCallBack parks a script callback in one of fifteen static Constants_z slots,
 * chosen by an integer type. Native code such as KindActivity and SentMessage later invokes the
 * callbacks from there. isLogin asks the RTM service whether one peer is online.
 */
package com.example.mylibrary.enter_into;

import com.example.mylibrary.tools.Constants_z;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class MyModule extends WXModule {
    /**
     * Runs off the UI thread. Registering a type again replaces the earlier callback, and types
     * outside 1 to 15 are ignored. Listener.MessageListener can clear several of these slots
     * later.
     */
    @WXModuleAnno(runOnUIThread = false)
    public void nativeCallBack(int type, final JSCallback callback) {
        switch (type) {
            case 1:
                Constants_z.Message_txt_callback = callback;//站内信
                break;
            case 2:
                Constants_z.Time_callback = callback;//时间
                // Only type 2 invokes the callback right away, keeping it alive for later calls.
                Constants_z.Time_callback.invokeAndKeepAlive("成功");
                break;
            case 3:
                Constants_z.service_callback_receive = callback;//评价反馈
                break;
            case 4:
                Constants_z.service_callback_client = callback;//评价反馈
                break;
            case 5:
                Constants_z.order_time_receive = callback;//定时器结束
                break;
            case 6:
                Constants_z.end_callback = callback;//结束回调
                break;
            case 7:
                Constants_z.call_type = callback;//呼叫
                break;
            case 8:
                Constants_z.is_message = callback;//信息反馈
                break;
            case 9:
                Constants_z.Offline_message = callback;//推送
                break;
            case 10:
                Constants_z.token_overdue = callback;//token过期
                break;
            case 11:
                Constants_z.call_failure = callback;//呼叫失败
                break;
            case 12:
                Constants_z.end_room = callback;//结束房间
                break;
            case 13:
                Constants_z.start_room = callback;//开始房间
                break;
            case 14:
                Constants_z.gz = callback;//关注
                break;
            case 15:
                Constants_z.share = callback;//分享
                break;
        }
    }

    @WXModuleAnno(runOnUIThread = false)
    public void isLogin(final String name, final JSCallback callback) {
        Set<String> peers = Collections.singleton(name);
        // Needs KindActivity.init_im to have set mRtmClient. The reply is 0 when the map marks the
        // peer online, and 1 when it does not or the query fails.
        Constants_z.mRtmClient.queryPeersOnlineStatus(peers, new ResultCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> statusMap) {
                if (statusMap.get(name)) {
                    //登录在线
                    callback.invoke(0);
                } else {
                    //不在线
                    callback.invoke(1);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                //不在线
                callback.invoke(1);
            }
        });
    }

}
