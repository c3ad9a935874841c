/*
 * Lets the user mark at most two of six body-part buttons and keeps the choice in
 * userInfoBean.losepart as a comma-separated list of the codes 10 to 60. initChooseParts must run
 * first. It looks up the buttons and check marks and gives each button a click listener that
 * toggles it, enforces the two-part cap and rebuilds losepart from scratch. initView then restores
 * a saved losepart by calling performClick on the matching buttons, so restoring goes through the
 * same listener and rewrites losepart in the same form.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

/**
 * 选择减肥部位界面
 *
 */
public class Frag_HealthParts extends BaseFragment {

    private HealthActivity healthActivity;
    /**
     * Index i is one body part: partImages[i] is its button and its code in losepart is (i+1)*10, e.g.
     * index 2 is "30".
     */
    private ImageView[] partImages;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_health_parts, null);
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        healthActivity = (HealthActivity) getActivity();
        initTitle();
        initView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                healthActivity.showFragNext();
                break;
        }
    }

    private void initTitle() {
        setTitleLeftVisible(true, getResources().getString(R.string.title_right_previous));
        setTitleRightVisible(true, getResources().getString(R.string.title_right_next));
        setTitle(getResources().getString(R.string.health_data_title_parts));
    }

    private void initView(View v) {
        initChooseParts(v);
        // When StringUtil.isEmpty reports losepart empty, no part is preselected.
        String losePart = healthActivity.userInfoBean.getLosepart();
        // 初始化选择减肥部位
        if (!StringUtil.isEmpty(losePart)) {
            String[] choosePart = losePart.split(",");
            // Codes other than 10 to 60 are ignored. A code listed twice clicks its button twice
            // and so ends unselected, and a third valid code hits the two-part cap and shows the
            // toast.
            for (String code : choosePart) {
                switch (code) {
                    case "10":
                        partImages[0].performClick();
                        break;
                    case "20":
                        partImages[1].performClick();
                        break;
                    case "30":
                        partImages[2].performClick();
                        break;
                    case "40":
                        partImages[3].performClick();
                        break;
                    case "50":
                        partImages[4].performClick();
                        break;
                    case "60":
                        partImages[5].performClick();
                        break;
                }
            }
        }
    }

    /**
     * 初始化选择部位
     * @param v
     */
    private void initChooseParts(View v) {
        partImages = new ImageView[6];
        partImages[0] = (ImageView) v.findViewById(R.id.health_parts_img1);
        partImages[1] = (ImageView) v.findViewById(R.id.health_parts_img2);
        partImages[2] = (ImageView) v.findViewById(R.id.health_parts_img3);
        partImages[3] = (ImageView) v.findViewById(R.id.health_parts_img4);
        partImages[4] = (ImageView) v.findViewById(R.id.health_parts_img5);
        partImages[5] = (ImageView) v.findViewById(R.id.health_parts_img6);

        // partChecks[i] is the check mark for partImages[i]; it is hidden with INVISIBLE, so the layout does
        // not shift.
        final ImageView[] partChecks = new ImageView[6];
        partChecks[0] = (ImageView) v.findViewById(R.id.health_parts_tog1);
        partChecks[1] = (ImageView) v.findViewById(R.id.health_parts_tog2);
        partChecks[2] = (ImageView) v.findViewById(R.id.health_parts_tog3);
        partChecks[3] = (ImageView) v.findViewById(R.id.health_parts_tog4);
        partChecks[4] = (ImageView) v.findViewById(R.id.health_parts_tog5);
        partChecks[5] = (ImageView) v.findViewById(R.id.health_parts_tog6);

        // Holds the view ids of selected buttons only; entries are deleted on deselect, so size()
        // is the number of selected parts.
        final SparseBooleanArray checkedParts = new SparseBooleanArray();
        for (int i = 0; i < 6; i++) {

            // Copied into a final local so that each listener keeps its own index into partChecks.
            final int pos = i;
            partImages[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With two parts already chosen, tapping a third unselected one is refused
                    // with a toast. Tapping one of the chosen two still goes through and deselects
                    // it.
                    if (checkedParts.size() > 1 && !v.isSelected()) {
                        LsToast.show(mContext, R.string.health_data_toast_parts_most_two);
                    } else {
                        // The button's selected state drives the toggle; the check mark and
                        // checkedParts follow it.
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            partChecks[pos].setVisibility(View.VISIBLE);
                            checkedParts.put(v.getId(), true);
                        } else {
                            partChecks[pos].setVisibility(View.INVISIBLE);
                            checkedParts.delete(v.getId());
                        }
                        String losePart = "";
                        // SparseBooleanArray keeps its keys in ascending order, so the codes
                        // follow the sort order of the view ids rather than the order of taps.
                        for (int i = 0; i < checkedParts.size(); i++) {
                            switch (checkedParts.keyAt(i)) {
                                case R.id.health_parts_img1:
                                    losePart += "10,";
                                    break;
                                case R.id.health_parts_img2:
                                    losePart += "20,";
                                    break;
                                case R.id.health_parts_img3:
                                    losePart += "30,";
                                    break;
                                case R.id.health_parts_img4:
                                    losePart += "40,";
                                    break;
                                case R.id.health_parts_img5:
                                    losePart += "50,";
                                    break;
                                case R.id.health_parts_img6:
                                    losePart += "60,";
                                    break;
                            }
                        }
                        // Drops the trailing comma, e.g. "10,30," becomes "10,30"; with nothing
                        // selected, losepart is set to the empty string.
                        if (losePart.endsWith(",")) {
                            losePart = losePart.substring(0, losePart.length() - 1);
                        }
                        healthActivity.userInfoBean.setLosepart(losePart);
                    }
                }
            });
        }
    }

    @Override
    public boolean onBack() {
        // Back navigation is delegated to HealthActivity.showBack.
        healthActivity.showBack();
        return true;
    }
}
