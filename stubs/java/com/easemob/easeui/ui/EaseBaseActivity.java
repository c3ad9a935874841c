/*
 * Stand-in for the EaseUI chat kit (not served by any registry here): the base of the chat
 * activity, a support FragmentActivity so that it can hold the chat fragment.
 */
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
