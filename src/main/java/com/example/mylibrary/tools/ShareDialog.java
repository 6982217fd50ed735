/*
 * A dialog whose layout is built in code: title, two number fields and a cancel/confirm row.
 * Confirm reads both fields as strings, passes them with the dialog and the tapped view to the
 * listener given at construction, then dismisses. Cancel only dismisses. dp is computed in
 * onCreate before any helper uses it, since text() reads it for padding.
 */
package com.example.mylibrary.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mylibrary.R;

/**
 * The experts' booking dialog ("添加预约"): asks for the service time and the expert's own service
 * time, and its confirm hands both, as typed, to the listener. Its views are built in code.
 */
public class ShareDialog extends Dialog {
    private EditText et_servicetime, et_myservicetime;
    private int dp;

    /**
     * Gets the dialog, the tapped view and the two field texts, in that order.
     */
    public interface OnItemClickListener {
        void onClick(Dialog dialog, View v, String servicetime, String myservicetime);
    }

    private OnItemClickListener listener;

    public ShareDialog(Context context, int themeResId, OnItemClickListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // density is cut to a whole number, so every size here is a multiple of it. On a 2.75
        // screen dp is 2, and 16 * dp gives 32 px.
        dp = (int) getContext().getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.bg_dialog);
        root.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        root.setMinimumWidth(280 * dp);
        TextView title = text("添加预约", R.color.black_z);
        title.setTextSize(16);
        root.addView(title);
        et_servicetime = edit("请输入服务时长");
        root.addView(et_servicetime);
        et_myservicetime = edit("请输入我的服务时长");
        root.addView(et_myservicetime);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setPadding(0, 16 * dp, 0, 0);
        TextView cancel = text("取消", R.color.colors6);
        TextView confirm = text("确定", android.R.color.white);
        confirm.setBackgroundResource(R.color.vm_pay);
        // Width 0 with weight 1 each splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm passes both values on as typed (empty when left blank) and closes the dialog.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open and may use
                // it.
                listener.onClick(ShareDialog.this, v, et_servicetime.getText().toString(), et_myservicetime.getText().toString());
                dismiss();
            }
        });
    }

    private TextView text(String s, int colorId) {
        TextView textView = new TextView(getContext());
        textView.setText(s);
        textView.setTextColor(getContext().getResources().getColor(colorId));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 10 * dp, 0, 10 * dp);
        return textView;
    }

    private EditText edit(String hint) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        // Brings up a digit keypad, but the value still arrives as text and may be empty.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return editText;
    }
}
