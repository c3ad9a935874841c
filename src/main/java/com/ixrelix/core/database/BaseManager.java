/*
 * Wraps one ORMLite Dao for entity type T, taken from the shared DatabaseHelper in the
 * constructor. Every operation catches SQLException, logs it and returns null, an empty list or
 * nothing, so callers see a failure only as missing data.
 */
package com.ixrelix.core.database;

import android.content.Context;

import com.ixrelix.core.utils.LogUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一张表的常用操作，数据库出错时记日志，不抛异常
 */
public class BaseManager<T> {
    private static final String TAG = "BaseManager";
    private Dao<T, ?> dao;

    public BaseManager(Context context, Class<T> clazz) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(clazz);
        } catch (SQLException e) {
            LogUtils.e(TAG, "dao of " + clazz.getSimpleName() + " failed: " + e);
        }
    }

    /**
     * @param isLast true 取最后一条，false 取第一条
     * @return 没有数据时返回 null
     */
    public T getFirst(boolean isLast) {
        try {
            if (isLast) {
                // Finds the last row by loading the whole table and taking the final element in
                // queryForAll order; for three rows that is index 2, and an empty table gives
                // null.
                List<T> list = dao.queryForAll();
                return list.isEmpty() ? null : list.get(list.size() - 1);
            }
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            LogUtils.e(TAG, "query failed: " + e);
            return null;
        }
    }

    public void add(T t) {
        try {
            dao.create(t);
        } catch (SQLException e) {
            LogUtils.e(TAG, "add failed: " + e);
        }
    }

    /** 字段等于给定值的行，key 是列名 */
    public List<T> getListByParams(Map<String, Object> params) {
        try {
            return dao.queryForFieldValuesArgs(params);
        } catch (SQLException e) {
            LogUtils.e(TAG, "query failed: " + e);
            // Returns a new empty list rather than null, so callers can iterate the result without
            // a check.
            return new ArrayList<T>();
        }
    }
}
