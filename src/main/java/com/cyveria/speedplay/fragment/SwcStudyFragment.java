/*
 * Builds a screen with a title, a back area and a four-column grid that lists twenty SwcButton
 * items, all marked not studied, through SwcStudyAdapter. One shared instance comes from
 * getInstance. Its message handler joins QuatetecMsgHandlerCenter when the fragment is constructed
 * and again when its view is built, and leaves it in onDetach. The back area and onBackPressed
 * both ask the fragment manager field to show the SettingFragment instance, and
 * SpaceItemDecoration adds a fixed gap below each grid cell.
 */
package com.cyveria.speedplay.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.adapter.SwcButton;
import com.cyveria.speedplay.adapter.SwcStudyAdapter;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;

import java.util.ArrayList;
import java.util.List;

import org.cyveria.mirror.util.LogUtil;

public class SwcStudyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created on the first getInstance call and never reset here, so repeated navigation reuses
     * one fragment and its handler.
     */
    private static SwcStudyFragment mMainFragment;
    private static final String TAG = "SwcStudyFragment";
    /**
     * The field initializer runs before the constructor body, so the handler already exists when
     * the constructor registers it.
     */
    private final MsgMainFragmentHandler mHandler = new MsgMainFragmentHandler();

    private ConstraintLayout cl_back;
    private TextView mTitle;

    private RecyclerView rv_allStudiedKeys;
    private SwcStudyAdapter adapter;
    private GridLayoutManager layoutManagerStudied;

    /**
     * Returns the one stored instance, creating it only on the first call; every later call
     * returns that same object.
     */
    public static SwcStudyFragment getInstance() {
        if (mMainFragment == null) {
            mMainFragment = new SwcStudyFragment();
        }
        return mMainFragment;
    }

    /**
     * Registration happens here and again in onCreateView, and is undone only in onDetach. The
     * center ignores a second registration of the same handler.
     */
    public SwcStudyFragment() {
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d(TAG, "onCreateView");
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
        // Inflated without a parent, so mContentView is the layout's own root and the findViewById
        // lookups below search only inside it.
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_swc, null);

        mTitle = mContentView.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.module_swc_study));

        cl_back = mContentView.findViewById(R.id.cl_back);
        cl_back.setOnClickListener(this);

        rv_allStudiedKeys = mContentView.findViewById(R.id.rv_allStudiedKeys);
        // Four columns: the twenty items built below fill five rows of four.
        layoutManagerStudied = new GridLayoutManager(mActivity, 4);
        rv_allStudiedKeys.setLayoutManager(layoutManagerStudied);
        // Each cell gets 54 pixels of space below it, because getItemOffsets sets only the bottom
        // offset.
        rv_allStudiedKeys.addItemDecoration(new SpaceItemDecoration(54));
        layoutManagerStudied.setOrientation(RecyclerView.VERTICAL);

        // placeholder list of 20 not-yet-studied buttons
        List<SwcButton> buttonList = new ArrayList<>();
        // Every item starts with studied set to false, and the list goes to the adapter exactly as
        // it is built.
        for (int i = 0; i < 20; i++) {
            SwcButton button = new SwcButton();
            button.setStudied(false);
            buttonList.add(button);
        }
        adapter = new SwcStudyAdapter(mActivity, buttonList);
        rv_allStudiedKeys.setAdapter(adapter);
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
        // After this the center no longer queues messages for the handler; onCreateView adds it
        // back when the view is built again.
        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mHandler);
    }

    @Override
    public void onClick(View v) {
        // Only the back area reacts; a click from any other view falls through with no effect.
        if (v.getId() == R.id.cl_back) {
            this.onBackPressed();
        } else {
            return;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case, so the back press counts as handled even when the manager is
        // null and nothing is shown.
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(SettingFragment.getInstance());
        }
        return true;
    }

    /**
     * Declares interest in codes 1002, 1001 and 1000 through careAbout; the center queues a
     * message to a handler only when isAdded reports its code.
     */
    @SuppressLint("HandlerLeak")
    private class MsgMainFragmentHandler extends QuatetecMsgBaseHandler {

        @Override
        public void careAbout() {
            addMsg(1002);
            addMsg(1001);
            addMsg(1000);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Gives each item a bottom offset of space pixels; RecyclerView starts outRect at zero for
     * each call, so the other three sides stay zero.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
