package com.cyveria.speedplay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The screens' base: a plain Activity that keeps itself as mContext.
 */
public class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }
}
