/*
 * Builds a themed alert dialog from values passed to the constructor, which are only stored until
 * onCreate inflates the layout and applies them. onCreate hides the header or message when its
 * value is null and hides a button when its label is null or empty, then wires each shown button
 * to its listener. setMessage and setView work on the inflated views, so they rely on onCreate
 * having run first.
 */
package com.cyveria.speedplay.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveria.speedplay.R;

public class CustomAlertDialog extends AlertDialog {

    private Context mContext;
    private View contentView;

    private TextView header;
    private TextView content;

    private String msg;
    private String leftButtonText;
    private String rightButtonText;
    private boolean cancelable;
    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;
    private String title;

    /**
     * Container that setView empties and refills; it is only assigned in onCreate.
     */
    private LinearLayout contentWrap;

    /**
     * Only stores the arguments; nothing is inflated here, so every view field stays null until
     * the dialog is first shown and onCreate runs.
     */
    public CustomAlertDialog(Context context,
                             String title,
                             String msg,
                             String leftButtonText,
                             String rightButtonText,
                             DialogInterface.OnClickListener leftListener,
                             DialogInterface.OnClickListener rightListener,
                             boolean cancelable) {
        super(context,R.style.Theme_dialog);
        this.mContext = context;
        this.msg = msg;
        this.leftButtonText = leftButtonText;
        this.leftListener = leftListener;
        this.rightButtonText = rightButtonText;
        this.rightListener = rightListener;
        this.cancelable = cancelable;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_alert_layout, null);

        contentWrap = (LinearLayout) contentView.findViewById(R.id.contentWrap);
        header = (TextView) contentView.findViewById(R.id.dialog_head);
        content = (TextView) contentView.findViewById(R.id.content);
        final Button btnLeft = (Button) contentView.findViewById(R.id.left);
        final Button btnRight = (Button) contentView.findViewById(R.id.right);
        // Title and message are checked for null only, so an empty string keeps its view visible
        // with no text.
        if (title == null) {
            header.setVisibility(View.GONE);
        }else {
            header.setText(title);
        }
        if (msg != null) {
            content.setText(msg);
        } else {
            content.setVisibility(View.GONE);
        }

        // Buttons use TextUtils.isEmpty instead, so a null or empty label hides the button and its
        // listener is never called.
        boolean isShowOfLeftButton = !TextUtils.isEmpty(leftButtonText);
        boolean isShowOfRightButton = !TextUtils.isEmpty(rightButtonText);
        if (isShowOfLeftButton) {
            btnLeft.setVisibility(android.view.View.VISIBLE);
            btnLeft.setText(leftButtonText);
            btnLeft.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button reports index 0 and the right button reports 1 to its
                    // listener; the dialog is not dismissed here, so closing it is left to the
                    // listener.
                    leftListener.onClick(CustomAlertDialog.this, 0);
                }
            });
            // When this is the only visible button it gets its own selector background instead of
            // the layout's default.
            if (!isShowOfRightButton) {
                btnLeft.setBackgroundResource(R.drawable.btn_dialog_left_selector);
            }
        } else {
            btnLeft.setVisibility(android.view.View.GONE);
        }

        if (isShowOfRightButton) {
            btnRight.setVisibility(android.view.View.VISIBLE);
            btnRight.setText(rightButtonText);
            btnRight.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightListener.onClick(CustomAlertDialog.this, 1);
                }
            });
            if (!isShowOfLeftButton) {
                btnRight.setBackgroundResource(R.drawable.btn_dialog_right_selector);
            }
        } else {
            btnRight.setVisibility(android.view.View.GONE);
        }

        // The cancelable flag governs the back key, while touching outside never cancels, whatever
        // the constructor was given.
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public void setMessage(CharSequence msg){
        content.setText(msg);
    }

    @Override
    public void setView(View view){
        // Replaces whatever the container held with the single given view, and needs contentWrap
        // to have been set by onCreate.
        contentWrap.removeAllViews();
        contentWrap.addView(view);
    }

}
