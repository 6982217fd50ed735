/*
 * Keeps an EditText out of focus until it is tapped. A tap makes it focusable, focuses it, opens
 * the soft keyboard and moves the caret to the end. A global layout listener drops its
 * focusability again once the visible area shows that the keyboard has closed. toggleSoftKeyboard
 * opens or closes the input method for a view.
 */
package com.example.mylibrary.tools;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class JiLuActivity {

    private void hide(final Context context, final EditText et_message) {
        et_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only while the field is unfocused, because the layout listener below turns
                // focusability off after each keyboard close.
                if(!et_message.hasFocus()){
                    et_message.setFocusable(true);
                    et_message.setFocusableInTouchMode(true);
                    et_message.requestFocus();
                    toggleSoftKeyboard(context, et_message, true);
                    String content = et_message.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        et_message.setSelection(content.length());
                    }
                }
            }
        });
        et_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                et_message.getWindowVisibleDisplayFrame(r);
                int screenHeight = et_message.getRootView().getHeight();
                // Root view height minus the visible frame height approximates the keyboard's
                // height. For example, 1920 minus a 1200-pixel frame is 720 and counts as open,
                // while a gap under 200 pixels counts as closed.
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (heightDifference < 200) {
                    //软键盘被隐藏了
                    et_message.setFocusable(false);
                }
            }
        });
    }


    /**
     * 软键盘开启、隐藏
     *
     * @param view  获取焦点的视图
     * @param isKey 软键盘开启/隐藏
     */
    public void toggleSoftKeyboard(Context context, View view, boolean isKey) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the view's window token, so the view must be attached to a window.
        if (isKey) {
            // 主动索取焦点，能进行输入
            view.requestFocus();

            //展开键盘
            mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            //关闭键盘
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
