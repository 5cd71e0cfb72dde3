package com.cyveria.speedplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.adapter.CarLogo;
import com.cyveria.speedplay.adapter.CarLogoAdapter;
import com.cyveria.speedplay.util.AssetUtil;

import org.cyveria.mirror.sdk.MirrorSDKManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The car logos in the assets' cpicon/ folder; the one picked becomes the car logo on the phone's
 * home screen, and the page returns to the settings.
 */
public class ChooseCarLogoFragment extends BaseFragment implements View.OnClickListener,
        CarLogoAdapter.OnAllAppsItemClickListener {

    private static final String ICON_DIR = "cpicon/";
    private static final int SPAN_COUNT = 4;
    private static ChooseCarLogoFragment mChooseCarLogoFragment;

    public static ChooseCarLogoFragment getInstance() {
        if (mChooseCarLogoFragment == null) {
            mChooseCarLogoFragment = new ChooseCarLogoFragment();
        }
        return mChooseCarLogoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_choose_car_logo, null);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(getString(R.string.module_car_logo));
        mContentView.findViewById(R.id.cl_back).setOnClickListener(this);

        List<CarLogo> logos = new ArrayList<>();
        String[] icons = AssetUtil.getInstance().getIconsPath();
        if (icons != null) {
            for (String icon : icons) {
                logos.add(new CarLogo(ICON_DIR + icon));
            }
        }
        CarLogoAdapter adapter = new CarLogoAdapter(mActivity, logos);
        adapter.setOnAllAppsItemClickListener(this);
        RecyclerView rv = mContentView.findViewById(R.id.rv_carLogos);
        rv.setLayoutManager(new GridLayoutManager(mActivity, SPAN_COUNT));
        rv.setAdapter(adapter);
        return mContentView;
    }

    @Override
    public void onItemClick(CarLogo carLogo) {
        MirrorSDKManager.getInstance().setCarLogo(carLogo.getIconResName());
        onBackPressed();
    }

    @Override
    public void onItemLongClick(CarLogo carLogo) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cl_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(SettingFragment.getInstance());
        }
        return true;
    }
}
