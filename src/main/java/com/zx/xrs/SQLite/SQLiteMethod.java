/*
 * Static helpers over the user table, which holds two kinds of row told apart by id. querys,
 * querypass and querycord read the row with id 1, which holds username, password and validation
 * code. querysHandPassword reads the row with id 2, which holds gesture status and password. The
 * writers take the id from the caller, so reads find data only if rows were inserted with those
 * ids. Columns a row kind does not use are written as empty strings, because the schema marks
 * every column except id as not null.
 */
package com.zx.xrs.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class SQLiteMethod {
    /**
     * Columns selected by every query here; each method reads just one or two of them.
     */
    private static String [] dateStrings ={
            "id","username","password","hand_status","hand_password","validate_code"
    };
    /**
     * 向user表中添加一条记录
     *
     * @param username
     * @param password
     * @param validate_code
     * @param db
     */
    public static void insert(String id,String username,String password,String validate_code, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // The id arrives as text, but the int column's integer affinity stores "1" as the number
        // 1. The id=? lookups below still match because SQLite applies the column's affinity to
        // the bound text.
        cv.put("id", id);
        cv.put("username", username);
        cv.put("password", password);
        cv.put("validate_code", validate_code);
        //添加了手势密码相关字段
        cv.put("hand_password", "");
        cv.put("hand_status", "");
        // Nothing stops a second row with the same id. The query loops below would then return the
        // values of the last row read.
        db.insert("user", null, cv);
    }

    /**
     * 删除user信息
     *
     * @param id
     * @param db
     */
    public static void delete(int id, SQLiteDatabase db) {
        // Removes every row with that id; the int is turned into text for the bound argument.
        String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        db.delete("user", whereClause, whereArgs);
    }

    /**
     * 修改user信息
     *
     * @param id
     * @param password
     * @param db
     */
    public static void update(String id, String password, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        // Only the password column changes. If no row has that id, no row is updated and none is
        // inserted.
        db.update("user", cv, whereClause, whereArgs);
    }

    /**
     * 查询user表 账号
     *
     * @return
     */
    public static String querys(SQLiteDatabase db) {
        // Stays null when no row with id 1 exists.
        String user = null;
        //传入1是查询第一个记录即账号和密码
        Cursor cursor = db.query("user", dateStrings, "id=?", new String[]{"1"}, null, null, null);
        // 遍历Cursor对象，取出数据
        while (cursor.moveToNext()) {
            // Each pass overwrites user, so if several rows share id 1, the last one read wins.
            user = cursor.getString(cursor.getColumnIndex("username"));
            System.out.println("query------->账号" + user);
        }
        cursor.close();
        return user;
    }
    /**
     * 查询user表 密码
     *
     * @return
     */
    public static String querypass(SQLiteDatabase db) {
        // Stays null when no row with id 1 exists; otherwise it takes the last matching row, as in
        // querys.
        String password= null;
        Cursor cursor = db.query("user", dateStrings, "id=?", new String[]{"1"}, null, null, null);
        // 遍历Cursor对象，取出数据
        while (cursor.moveToNext()) {
            password= cursor.getString(cursor.getColumnIndex("password"));
            System.out.println("query------->密码");
        }
        cursor.close();
        return password;
    }
    /**
     * 查询user表 验证码
     *
     * @return
     */
    public static String querycord(SQLiteDatabase db) {
        // Same single-id lookup as querys, reading validate_code instead; null when nothing
        // matches.
        String validate_code= null;
        Cursor cursor = db.query("user", dateStrings, "id=?", new String[]{"1"}, null, null, null);
        // 遍历Cursor对象，取出数据
        while (cursor.moveToNext()) {
            validate_code= cursor.getString(cursor.getColumnIndex("validate_code"));
            System.out.println("query------->密码");
        }
        cursor.close();
        return validate_code;
    }

    /**
     * 向数据库插入手势密码状态
     * @param id
     * @param hand_status
     * @param hand_password
     * @param db
     */
    public static void insertHandPasswod(String id, String hand_status, String hand_password, SQLiteDatabase db){
        // Writes a gesture row whose login columns are empty strings, which satisfies not null.
        // With id 2, this is the row querysHandPassword reads.
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("username", "");
        cv.put("password", "");
        cv.put("validate_code", "");
        cv.put("hand_status", hand_status);
        cv.put("hand_password", hand_password);
        db.insert("user", null, cv);
    }

    /**
     * 修改user信息
     *
     * @param id
     * @param db
     */
    public static void updateHandPassword(String id, String hand_status, String hand_password, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // Null and empty both become the empty string, so each call sets or clears both columns
        // and never leaves either one unchanged. For example, status "on" with a null password
        // stores "on" and clears the password.
        if(hand_status!=null&&!hand_status.equals("")){
            cv.put("hand_status", hand_status);
        }else{
            cv.put("hand_status", "");
        }
        if(hand_password!=null&&!hand_password.equals("")){
            cv.put("hand_password", hand_password);
        }else{
            cv.put("hand_password", "");
        }
        String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        db.update("user", cv, whereClause, whereArgs);
    }

    /**
     * 查询手势密码开启状态
     */
    public static Map<String,Object> querysHandPassword(SQLiteDatabase db) {
        // When no row with id 2 exists the map stays empty, so map.get returns null for both keys.
        Map<String,Object> map = new HashMap<String,Object>();
        //传入2是查询手势密码记录
        Cursor cursor = db.query("user", dateStrings, "id=?", new String[]{"2"}, null, null, null);
        // 遍历Cursor对象，取出数据
        while (cursor.moveToNext()) {
            // With several id 2 rows, later rows overwrite the same two keys.
            map.put("hand_status",cursor.getString(cursor.getColumnIndex("hand_status")));
            map.put("hand_password",cursor.getString(cursor.getColumnIndex("hand_password")));
        }
        cursor.close();
        return map;
    }
}
