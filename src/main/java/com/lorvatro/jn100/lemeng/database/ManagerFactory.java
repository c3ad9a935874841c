/*
 * Fetches a UserManager on the first call and returns that cached one afterward, so only the first
 * caller's context is ever used.
 */
package com.lorvatro.jn100.lemeng.database;

import android.content.Context;

import com.lorvatro.jn100.lemeng.database.manager.UserManager;

public class ManagerFactory {

    private static UserManager userManager;

    public static UserManager getUserManager(Context context) {
        if (userManager == null) {
            userManager = UserManager.getManager(context);
        }
        return userManager;
    }
}
