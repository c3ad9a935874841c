/*
 * Base class for pages. It routes the fragment's view callbacks to the abstract onCoreCreateView
 * and onCoreViewCreated, and fills the title bar views in the page's own layout. It also forwards
 * paging, progress dialog and back handling to the host activity when that host is a
 * BaseFragmentActivity; under any other host these forwarding calls do nothing. refreshView and
 * onClick are empty hooks that MainActivity and FragMain call on the current page.
 */
package com.ixrelix.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelix.core.R;
import com.ixrelix.core.activity.BaseFragmentActivity;

import roboguice.fragment.RoboFragment;

/**
 * 页面基类。页面布局里的标题栏（app_left / app_title / app_right）由 setTitle... 设置；
 * 页面切换、进度框交给所在的 BaseFragmentActivity。
 */
public abstract class BaseFragment extends RoboFragment implements View.OnClickListener {
    /** 类名，用作 fragment 的 tag */
    public String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCoreCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCoreViewCreated(view, savedInstanceState);
    }

    /** 创建页面的布局 */
    public abstract View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** 布局创建并注入 @InjectView 之后调用 */
    public abstract void onCoreViewCreated(View view, Bundle savedInstanceState);

    @Override
    public void onClick(View v) {
    }

    /** 页面显示（或重新显示）时调用，用于加载数据 */
    public void refreshView() {
    }

    /**
     * 返回键：默认回到上一页；下面没有页面时不处理，交给所在界面
     *
     * @return 是否处理了返回
     */
    public boolean onBack() {
        // Example with MainActivity as host: a page pushed over FragMain sees a stack size of 2,
        // so hasLastFrag is true; it calls back2LastFrag(null), which pops it, and reports the
        // press as handled.
        if (!(getActivity() instanceof BaseFragmentActivity) || !((BaseFragmentActivity) getActivity()).hasLastFrag()) {
            return false;
        }
        back2LastFrag(null);
        return true;
    }

    public void setTitle(String title) {
        // The title view is always made visible.
        setTitleView(R.id.app_title, true, title, null);
    }

    public void setTitleLeftVisible(boolean visiable, String text) {
        setTitleView(R.id.app_left, visiable, text, null);
    }

    public void setTitleLeftVisible(boolean visiable, String text, Drawable drawable) {
        setTitleView(R.id.app_left, visiable, text, drawable);
    }

    public void setTitleRightVisible(boolean visiable, String text) {
        setTitleView(R.id.app_right, visiable, text, null);
    }

    public void setTitleRightVisible(boolean visiable, String text, Drawable drawable) {
        setTitleView(R.id.app_right, visiable, text, drawable);
    }

    private void setTitleView(int id, boolean visiable, String text, Drawable drawable) {
        // getView is null before the view is created and after it is destroyed, and findViewById
        // is null when the layout lacks the id; in either case the call does nothing.
        View view = getView() == null ? null : getView().findViewById(id);
        if (view == null) {
            return;
        }
        // INVISIBLE rather than GONE, so a hidden side view still keeps its space in the bar.
        view.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
        // A TextView gets the text and an optional left icon, an ImageView only takes a non-null
        // drawable and ignores the text, and any other view only changes visibility.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first; a null drawable leaves any existing left icon in
                // place.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ((TextView) view).setCompoundDrawables(drawable, null, null, null);
            }
        } else if (view instanceof ImageView && drawable != null) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    public void showProgressDialog() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showProgressDialog();
        }
    }

    public void closeProgressDialog() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).closeProgressDialog();
        }
    }

    /** 打开一个页面 */
    public void showFrag(BaseFragment frag) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showFragPage(frag);
        }
    }

    /** 回到上一页，bundle 交给上一页 */
    public void back2LastFrag(Bundle bundle) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).back2LastFrag(bundle);
        }
    }
}
