/*
 * SQLiteOpenHelper that defines the local schema of three tables in one database file: user,
 * xrs_user_friend and myaccount. onCreate builds the tables the first time the file is opened.
 * onUpgrade runs when the version passed to the constructor is higher than the stored one. It
 * drops the user table and then runs the same create statements as onCreate. Every column is
 * declared varchar(30) not null, except user.id, which is int.
 */
package com.zx.xrs.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zx.xrs.setting.CommonUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "QueenSQLite.db";
    private static final int version = 2; // 数据库版本

    /**
     * The file is always DB_NAME with the default cursor factory, whatever name and factory a
     * caller passes. The version argument is what SQLiteOpenHelper compares with the stored
     * version to choose between onCreate and onUpgrade.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, DB_NAME, null, version);
    }

    /**
     * SQLiteOpenHelper runs this inside its own transaction, so if any of the three execSQL calls
     * throws, none of the tables is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /**
         * user 表
         */
        String sql = "create table user(id int,username varchar(30) not null , " +
                "password varchar(30) not null , " +
                "hand_status varchar(30) not null , " +
                "hand_password varchar(30) not null , " +
                "validate_code varchar(30) not null );";
        // Log.i takes the tag first and the message second, so here the text with the time stamp
        // is the tag and the SQL is the message.
        Log.i("创建User表:\n"+"时间:"+ CommonUtils.getNowTime()+"\n数据:", sql);
        // Because every column but id is not null, each insert must supply all of them. This is
        // why SQLiteMethod fills unused columns with empty strings.
        db.execSQL(sql);

        /**
         * xrs_user_friend 好友列表表
         */
        String sql_friend = "create table xrs_user_friend(friend_id varchar(30) not null, " +
                "nickname varchar(30) not null, " +
                "remark varchar(30) not null," +
                "promoter varchar(30) not null," +
                "promotion_fee varchar(30) not null," +
                "head_portrait varchar(30) not null);";
        Log.i("创建xrs_user_friend表:\n"+"时间:"+ CommonUtils.getNowTime()+"\n数据:", sql_friend);
        // The friend table has no primary key or unique constraint, so the same friend_id can be
        // stored more than once.
        db.execSQL(sql_friend);

        /**
         * myaccount 账户信息表
         */
        String sql_myaccount = "create table myaccount(id varchar(30) not null," +
                "nickname varchar(30) not null, " +
                "date varchar(30) not null," +
                "promoter varchar(30) not null," +
                "promotion_fee varchar(30) not null," +
                "head_portrait varchar(30) not null);";
        Log.i("创建myaccount表:\n"+"时间:"+ CommonUtils.getNowTime()+"\n数据:", sql_myaccount);
        // myaccount also has no key. SQLiteMyAccountMethod.query reads every row and keeps the
        // values of the last one.
        db.execSQL(sql_myaccount);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than the requested one, for
     * example stored 1 and requested 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("更新数据库SQLite--->", "oldVersion = " + oldVersion + "--->newVersion = " + newVersion + "--->update Database------------->");
        // For a lower requested version SQLiteOpenHelper calls onDowngrade, not this method, so
        // this check holds whenever the helper calls onUpgrade.
        if(oldVersion < newVersion){
            /**
             * user 表
             */
            db.execSQL("drop table if exists user");
            Log.i("删除之前表","drop table if exists user");
            // The user table comes back empty, so stored login and gesture rows are gone after an
            // upgrade.
            String sql = "create table user(id int,username varchar(30) not null , " +
                    "password varchar(30) not null , " +
                    "hand_status varchar(30) not null , " +
                    "hand_password varchar(30) not null , " +
                    "validate_code varchar(30) not null );";
            Log.i("创建User表:\n"+"时间:"+ CommonUtils.getNowTime()+"\n数据:", sql);
            db.execSQL(sql);

            /**
             * xrs_user_friend 好友列表表
             */
            String sql_friend = "create table xrs_user_friend(friend_id varchar(30) not null, " +
                    "nickname varchar(30) not null, " +
                    "remark varchar(30) not null," +
                    "promoter varchar(30) not null," +
                    "promotion_fee varchar(30) not null," +
                    "head_portrait varchar(30) not null);";
            Log.i("创建xrs_user_friend表:\n"+"时间:"+ CommonUtils.getNowTime()+"\n数据:", sql_friend);
            db.execSQL(sql_friend);

            /**
             * myaccount 账户信息表
             */
            String sql_myaccount = "create table myaccount(id varchar(30) not null," +
                    "nickname varchar(30) not null, " +
                    "date varchar(30) not null," +
                    "promoter varchar(30) not null," +
                    "promotion_fee varchar(30) not null," +
                    "head_portrait varchar(30) not null);";
            Log.i("创建myaccount表:\n"+"时间:"+ CommonUtils.getNowTime()+"\n数据:", sql_myaccount);
            db.execSQL(sql_myaccount);

        }
    }
}
