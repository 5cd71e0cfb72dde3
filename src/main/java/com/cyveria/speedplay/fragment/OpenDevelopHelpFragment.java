/*
 * Shows a help page whose title is the video-resolution help text. MainFragment opens it when its
 * handler receives request code 24. The back control and the back key both return to the shared
 * MainFragment instance through mFragmentManager. A handler subscribed to codes 1000, 1001 and
 * 1002 is registered in the constructor and onCreateView and removed in onDetach. Its
 * handleMessage takes no action on those codes.
 */
package com.cyveria.speedplay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;

import org.cyveria.mirror.util.LogUtil;

public class OpenDevelopHelpFragment extends BaseFragment implements View.OnClickListener{

    private static OpenDevelopHelpFragment mOpenDevelopHelpFragment;

    private final static String TAG = "OpenDevelopHelpFragment";
    private TextView mTitle;
    private ConstraintLayout cl_back;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static OpenDevelopHelpFragment getInstance() {
        if (mOpenDevelopHelpFragment == null) {
            mOpenDevelopHelpFragment = new OpenDevelopHelpFragment();
        }
        return mOpenDevelopHelpFragment;
    }

    public OpenDevelopHelpFragment() {
        // The handler field is initialized before this body runs. It is registered again in
        // onCreateView and stays registered until onDetach.
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);

        LogUtil.d(TAG, "onCreateView");

        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_open_develop_help, null);
        mTitle = mContentView.findViewById(R.id.tv_title);
        // The title is set in code, replacing any text the layout gives tv_title.
        mTitle.setText(getString(R.string.update_video_resolution_help));
        cl_back = mContentView.findViewById(R.id.cl_back);
        cl_back.setOnClickListener(this);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach");
        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mHandler);
    }

    /**
     * Only cl_back is given this listener. Routing it through onBackPressed makes the on-screen
     * back control and the back key behave the same.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cl_back) {
            onBackPressed();
        }
    }


    /**
     * Returns true even when mFragmentManager is null, so the press counts as handled although no
     * navigation happens.
     */
    @Override
    public boolean onBackPressed() {
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(MainFragment.getInstance());
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private class MsgMainFragmentHandler extends QuatetecMsgBaseHandler {
        @Override
        public void handleMessage(Message msg) {
        }

        @Override
        public void careAbout() {
            addMsg(1002);
            addMsg(1001);
            addMsg(1000);
        }
    }

    private final MsgMainFragmentHandler mHandler = new MsgMainFragmentHandler();

}
