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
     * Index i is one body part: imgPs[i] is its button and its code in losepart is (i+1)*10, e.g.
     * index 2 is "30".
     */
    private ImageView[] imgPs;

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
        setTitleLeftVisiable(true, getResources().getString(R.string.title_right_previous));
        setTitleRightVisiable(true, getResources().getString(R.string.title_right_next));
        setTitle(getResources().getString(R.string.health_data_title_parts));
    }

    private void initView(View v) {
        // Listeners must be attached before the saved parts are restored, because restoring works
        // by clicking.
        initChooseParts(v);
        String str = healthActivity.userInfoBean.getLosepart();
        // 初始化选择减肥部位
        if (!StringUtil.isEmpty(str)) {
            // Restoring goes through the same click path, so the two-part limit applies and
            // losepart is rewritten. Unknown codes are skipped, and a repeated code clicks twice
            // and clears its part.
            String[] choosePart = str.split(",");
            for (String cp : choosePart) {
                switch (cp) {
                    case "10":
                        imgPs[0].performClick();
                        break;
                    case "20":
                        imgPs[1].performClick();
                        break;
                    case "30":
                        imgPs[2].performClick();
                        break;
                    case "40":
                        imgPs[3].performClick();
                        break;
                    case "50":
                        imgPs[4].performClick();
                        break;
                    case "60":
                        imgPs[5].performClick();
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
        imgPs = new ImageView[6];
        imgPs[0] = (ImageView) v.findViewById(R.id.health_parts_img1);
        imgPs[1] = (ImageView) v.findViewById(R.id.health_parts_img2);
        imgPs[2] = (ImageView) v.findViewById(R.id.health_parts_img3);
        imgPs[3] = (ImageView) v.findViewById(R.id.health_parts_img4);
        imgPs[4] = (ImageView) v.findViewById(R.id.health_parts_img5);
        imgPs[5] = (ImageView) v.findViewById(R.id.health_parts_img6);

        // togPs[i] is the check mark for imgPs[i]; it is hidden with INVISIBLE, so the layout does
        // not shift.
        final ImageView[] togPs = new ImageView[6];
        togPs[0] = (ImageView) v.findViewById(R.id.health_parts_tog1);
        togPs[1] = (ImageView) v.findViewById(R.id.health_parts_tog2);
        togPs[2] = (ImageView) v.findViewById(R.id.health_parts_tog3);
        togPs[3] = (ImageView) v.findViewById(R.id.health_parts_tog4);
        togPs[4] = (ImageView) v.findViewById(R.id.health_parts_tog5);
        togPs[5] = (ImageView) v.findViewById(R.id.health_parts_tog6);

        // Keyed by view id, holding only selected parts; deselecting deletes the key, so size() is
        // the number of parts selected.
        final SparseBooleanArray checkPart = new SparseBooleanArray();
        for (int i = 0; i < 6; i++) {

            final int pos = i;
            imgPs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With two parts already selected, selecting a third is refused with a toast.
                    // Deselecting is always allowed.
                    if (checkPart.size() > 1 && !v.isSelected()) {
                        LsToast.show(mContext, R.string.health_data_toast_parts_most_two);
                    } else {
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            togPs[pos].setVisibility(View.VISIBLE);
                            checkPart.put(v.getId(), true);
                        } else {
                            togPs[pos].setVisibility(View.INVISIBLE);
                            checkPart.delete(v.getId());
                        }
                        String str = "";
                        // SparseBooleanArray keeps keys sorted, so the string follows view id
                        // order, not click order.
                        for (int i = 0; i < checkPart.size(); i++) {
                            switch (checkPart.keyAt(i)) {
                                case R.id.health_parts_img1:
                                    str += "10,";
                                    break;
                                case R.id.health_parts_img2:
                                    str += "20,";
                                    break;
                                case R.id.health_parts_img3:
                                    str += "30,";
                                    break;
                                case R.id.health_parts_img4:
                                    str += "40,";
                                    break;
                                case R.id.health_parts_img5:
                                    str += "50,";
                                    break;
                                case R.id.health_parts_img6:
                                    str += "60,";
                                    break;
                            }
                        }
                        // The trailing comma is dropped, e.g. "10,30," becomes "10,30". With
                        // nothing selected the result is "".
                        if (str.endsWith(",")) {
                            str = str.substring(0, str.length() - 1);
                        }
                        // Saved after every toggle, so the bean always matches what is shown.
                        healthActivity.userInfoBean.setLosepart(str);
                    }
                }
            });
        }
    }

    @Override
    public boolean onBack() {
        healthActivity.showBack();
        return true;
    }
}
