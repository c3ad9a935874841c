/*
 * Immutable holder for the fragment that FragMain shows for one tab.
 */
package com.ixrelix.core.frame;

import com.ixrelix.core.fragment.BaseFragment;

/**
 * 主框架的一个页面，持有页面的 fragment。
 */
public class AppPage {
    public final BaseFragment fragment;

    public AppPage(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
