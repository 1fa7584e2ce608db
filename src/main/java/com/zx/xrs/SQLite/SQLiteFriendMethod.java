/*
 * Static helpers over the xrs_user_friend table, each working on an SQLiteDatabase that the caller
 * opens and keeps. insert passes the avatar Bitmap to SaveImageFileWay.saveMyBitmap and stores the
 * string it returns. update changes only the remark, and query returns all rows as maps with
 * renamed keys. deleteTableByDBName empties whatever table name it is given.
 */
package com.zx.xrs.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.zx.xrs.setting.SaveImageFileWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteFriendMethod {
    private static final String DB_NAME = "QueenSQLite.db";

    /**
     * Columns that query selects, in the same order as the table schema.
     */
    private static String [] dateString ={
            "friend_id","nickname","remark","promoter","promotion_fee","head_portrait"
    };
    /**
     * 插入好友信息
     * @param friend_id
     * @param nickname
     * @param remark
     * @param promoter
     * @param promotion_fee
     * @param db
     */
    public static void insert(String friend_id, String nickname, String remark, String promoter, String promotion_fee,Bitmap head_bt, SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        cv.put("friend_id", friend_id);
        cv.put("nickname", nickname);
        cv.put("remark", remark);
        cv.put("promoter", promoter);
        cv.put("promotion_fee", promotion_fee);
        //存储头像
        String head_portrait = SaveImageFileWay.saveMyBitmap(head_bt, friend_id+"");
        cv.put("head_portrait", head_portrait);
        // SQLiteDatabase.insert reports a failed row, such as a null in a not null column, by
        // returning -1 instead of throwing. This method returns nothing in either case.
        db.insert("xrs_user_friend", null, cv);
    }

    /**
     * 更新好友备注
     * @param friend_id
     * @param remark
     * @param db
     */
    public static void update(String friend_id, String remark, SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        cv.put("remark", remark);
        String whereClause = "friend_id=?";
        String[] whereArgs = {String.valueOf(friend_id)};
        // Every row with a matching friend_id gets the new remark, since the table has no unique
        // key. If no row matches, nothing changes.
        db.update("xrs_user_friend", cv, whereClause, whereArgs);
    }

    /**
     * 查询所有好友
     * @param db
     * @return
     */
    public static List<Map<String, Object>> query(SQLiteDatabase db) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ContentValues cv = new ContentValues();
        // 查询xrs_user_friend表
        Cursor cursor = db.query("xrs_user_friend", dateString, null, null, null,
                null, null);
        // 遍历Cursor对象
        while (cursor.moveToNext()) {
            // A new map is made for each row, so the list holds one independent map per stored
            // friend.
            Map<String, Object> map = new HashMap<String, Object>();
            // Keys are renamed on the way out: friend_id becomes ptp_user_id, promoter becomes
            // ptc, promotion_fee becomes ptm and head_portrait becomes friend_head. Callers must
            // read these new names.
            map.put("ptp_user_id", cursor.getString(cursor.getColumnIndex("friend_id")));
            map.put("nickname", cursor.getString(cursor.getColumnIndex("nickname")));
            map.put("remark", cursor.getString(cursor.getColumnIndex("remark")));
            map.put("ptc", cursor.getString(cursor.getColumnIndex("promoter")));
            map.put("ptm", cursor.getString(cursor.getColumnIndex("promotion_fee")));
            map.put("friend_head", cursor.getString(cursor.getColumnIndex("head_portrait")));
            list.add(map);
        }
        // The cursor is closed before returning, so the maps hold copies of the values, not live
        // cursor data.
        cursor.close();
        return list;
    }

    /**
     * 删除表数据
     * @param TableName
     * @param db
     * @return
     */
    public static boolean deleteTableByDBName(String TableName,SQLiteDatabase db) {
        // A null where clause deletes every row but keeps the table and its schema.
        db.delete(TableName, null, null);
        Log.d("数据库删除表", "好友信息列表删除操作:" + DB_NAME + "->" + TableName);
        // The result is false whatever the delete did.
        return false;
    }
}
