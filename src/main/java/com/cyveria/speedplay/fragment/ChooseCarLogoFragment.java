/*
 * A titled page that lists the car logo images from the assets' cpicon/ folder in a four-column
 * grid. Tapping one hands its asset path to MirrorSDKManager as the car logo, then returns to the
 * settings through the inherited back handling. The grid is built in onContentCreated, which the
 * base class calls on every inflate, so the logo list is read again each time the page's view is
 * made.
 */
package com.cyveria.speedplay.fragment;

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
public class ChooseCarLogoFragment extends TitledPageFragment implements CarLogoAdapter.OnAllAppsItemClickListener {

    private static final String ICON_DIR = "cpicon/";
    private static final int SPAN_COUNT = 4;
    private static ChooseCarLogoFragment mChooseCarLogoFragment;

    /**
     * One shared page instance, so SpeedPlayFragmentManager adds it once and afterwards only shows
     * and hides it.
     */
    public static ChooseCarLogoFragment getInstance() {
        if (mChooseCarLogoFragment == null) {
            mChooseCarLogoFragment = new ChooseCarLogoFragment();
        }
        return mChooseCarLogoFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_car_logo;
    }

    @Override
    protected int getTitleId() {
        return R.string.module_car_logo;
    }

    @Override
    protected BaseFragment getBackPage() {
        return SettingFragment.getInstance();
    }

    @Override
    protected void onContentCreated() {
        List<CarLogo> logos = new ArrayList<>();
        // Each returned name gets ICON_DIR in front, so a CarLogo holds a path from the assets
        // root; a.png becomes cpicon/a.png. A null array leaves the grid empty.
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
    }

    @Override
    public void onItemClick(CarLogo carLogo) {
        // The logo is saved first; onBackPressed then shows SettingFragment, the page getBackPage
        // names.
        MirrorSDKManager.getInstance().setCarLogo(carLogo.getIconResName());
        onBackPressed();
    }

    /**
     * Long press is part of the listener interface and has no effect here.
     */
    @Override
    public void onItemLongClick(CarLogo carLogo) {
    }
}
