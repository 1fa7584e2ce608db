/*
 * Static helpers over the myaccount table, which the code treats as holding one account profile.
 * insert and update both pass the avatar to SaveImageFileWay.saveMyBitmap under the fixed name
 * user_head_icon and store the string it returns. query folds all rows into one map, and
 * deleteTableByDBName empties the table.
 */
package com.zx.xrs.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.zx.xrs.setting.SaveImageFileWay;

import java.util.HashMap;
import java.util.Map;

public class SQLiteMyAccountMethod {
    private static final String DB_NAME = "QueenSQLite.db";
    private static final String TABLE_NAME = "myaccount";

    private static String [] dateString ={
            "id","nickname","date","promoter","promotion_fee","head_portrait"
    };

    /**
     * 插入账户信息
     * @param id
     * @param nickname
     * @param date
     * @param promoter
     * @param promotion_fee
     * @param head_bt 头像Bitmap对象
     * @param db
     */
    public static void insert(String id,String nickname,String date,String promoter,String promotion_fee,Bitmap head_bt,SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("nickname", nickname);
        cv.put("date", date);
        cv.put("promoter", promoter);
        cv.put("promotion_fee", promotion_fee);
        //存储头像
        String head_portrait = SaveImageFileWay.saveMyBitmap(head_bt,"user_head_icon");
        cv.put("head_portrait",head_portrait);
        // The table has no key, so calling insert again adds another row instead of replacing the
        // first.
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * 更新账号信息
     */
    public static void update(String id,String nickname,String date,String promoter,String promotion_fee,Bitmap head_bt,SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        // id is also written, set to the same value it is matched on, so it does not change.
        cv.put("id", id);
        cv.put("nickname", nickname);
        cv.put("date", date);
        cv.put("promoter", promoter);
        cv.put("promotion_fee", promotion_fee);
        //存储头像
        String head_portrait = SaveImageFileWay.saveMyBitmap(head_bt,"user_head_icon");
        cv.put("head_portrait",head_portrait);
        String whereClause = "id=?";
        String[] whereArgs = {id};
        // If no row has this id, no row changes and nothing is inserted, so insert must have run
        // first.
        db.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * 查询账户信息
     * @param db
     * @return
     */
    public static Map<String,Object> query(SQLiteDatabase db) {
        // The map is empty when the table has no rows.
        Map<String,Object> map = new HashMap<String, Object>();
        // 查询myaccount表
        Cursor cursor = db.query(TABLE_NAME, dateString, null, null, null, null, null);
        // 遍历Cursor对象
        while (cursor.moveToNext()) {
            // Every row writes the same keys, so with several rows the last one read wins. Keys
            // are renamed as in the friend query, for example promoter becomes ptc and
            // head_portrait becomes friend_head.
            map.put("id", cursor.getString(cursor.getColumnIndex("id")));
            map.put("nickname", cursor.getString(cursor.getColumnIndex("nickname")));
            map.put("date", cursor.getString(cursor.getColumnIndex("date")));
            map.put("ptc", cursor.getString(cursor.getColumnIndex("promoter")));
            map.put("ptm", cursor.getString(cursor.getColumnIndex("promotion_fee")));
            map.put("friend_head", cursor.getString(cursor.getColumnIndex("head_portrait")));
        }
        cursor.close();
        return map;
    }

    /**
     * 删除表数据
     * @param db
     * @return
     */
    public static boolean deleteTableByDBName(SQLiteDatabase db) {
        // Deletes every row of myaccount but keeps the table.
        db.delete(TABLE_NAME, null, null);
        Log.d("数据库删除表", "好友信息列表删除操作:" + DB_NAME + "->" + TABLE_NAME);
        // Returns false whatever the delete did.
        return false;
    }

}
