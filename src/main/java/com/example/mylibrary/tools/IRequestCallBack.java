package com.example.mylibrary.tools;

/**
 * 网络请求回调接口
 */
public interface IRequestCallBack {

    /**
     * 请求成功
     */
    void onRequestBack(String jsonStr);

    /**
     * 请求失败
     */
    void onFailure();
}
