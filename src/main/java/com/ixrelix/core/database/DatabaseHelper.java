/*
 * Process-wide ORMLite SQLite helper opened with CoreConfig.DBName and CoreConfig.DBVersion. The
 * create and upgrade callbacks do nothing, so tables exist only after a caller passes its entity
 * classes to createTable; deleteData empties tables without dropping them.
 */
package com.ixrelix.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.utils.LogUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库：CoreConfig.DBName / DBVersion，表由 createTable 建立
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static DatabaseHelper helper;

    private DatabaseHelper(Context context) {
        super(context, CoreConfig.DBName, null, CoreConfig.DBVersion);
    }

    /** 在设置 CoreConfig.DBName 之后调用 */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // The name and version are read only here, on first creation; changing CoreConfig.DBName
        // afterwards does not affect the helper already built.
        if (helper == null) {
            // Holding the application context keeps the singleton from pinning whichever activity
            // asked first.
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // 表在 createTable 里建立
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // createTable 补建缺少的表
    }

    /** 建立还没有的表 */
    public void createTable(List<Class<?>> listClazz) {
        for (Class<?> clazz : listClazz) {
            try {
                // Repeated calls leave existing tables and their rows alone; a failure on one
                // class is logged and the loop moves on to the next class.
                TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
            } catch (SQLException e) {
                LogUtils.e(TAG, "create table " + clazz.getSimpleName() + " failed: " + e);
            }
        }
    }

    /** 清空表 */
    public void deleteData(Class<?> clazz) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), clazz);
    }

    public void deleteData(List<Class<?>> listClazz) throws SQLException {
        // Unlike createTable, this loop stops at the first SQLException and passes it on, leaving
        // the later tables as they were.
        for (Class<?> clazz : listClazz) {
            deleteData(clazz);
        }
    }
}
