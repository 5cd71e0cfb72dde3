/*
 * Shows a progress dialog whose custom inflated layout has one text view holding the message. The
 * message is kept in a field so that it survives until onCreate builds the view, and setMessage
 * updates both the field and, once it exists, the view.
 */
package com.cyveria.speedplay.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyveria.speedplay.R;

public class LoadingDialog extends ProgressDialog {

    private Context mContext;
    private TextView content;
    private String msg;

    public LoadingDialog(Context context, String msg) {
        super(context,R.style.Theme_dialog);
        this.mContext = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.progress_loding_layout, null);
        content = (TextView) contentView.findViewById(R.id.content);
        content.setText(msg);
        // Outside touches never dismiss it; the back key follows whatever setCancelable was given.
        this.setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    @Override
    public void setMessage(CharSequence msg){
        // Storing the text first means a call made before onCreate still shows once the layout is
        // inflated; the null check skips the view until then.
        this.msg = msg == null ? null : msg.toString();
        if (content != null) {
            content.setText(msg);
        }
    }
}
