/*
 * Asks the given activity to verify the gesture password when SQLite marks it enabled (status 1)
 * and the isStartApp preference is false, by starting GestureVerifyActivity in mode 1 with the
 * stored password for a result.
 */
package com.zx.xrs.handPassword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.setting.CommonUtils;

import java.util.Map;

public class PopHandPassword {
	 public static void yzHandPassword(Activity context){
		 	SQLiteDatabase db = null;
			Map<String, Object> handPasswordInfo=SQLiteMethod.querysHandPassword(CommonUtils.create_SQLite(context,db));
			boolean handPasswordOpen=CommonUtils.getO(handPasswordInfo, "hand_status").toString().equals("1")?true:false;
		    String password=CommonUtils.getO(handPasswordInfo, "hand_password").toString();
		    SharedPreferences  preference = PreferenceManager.getDefaultSharedPreferences(context);
		    // A missing isStartApp key reads as true, so no prompt appears until that preference
		    // has been stored as false.
		    boolean isStartApp = preference.getBoolean("isStartApp", true);
			if(handPasswordOpen){
				//存在手势密码，需要对手势进行验证
				if(!isStartApp){
					//此时需要弹出验证框
					Intent setHandIntent=new Intent(context,GestureVerifyActivity.class);
				    setHandIntent.putExtra("PARAM_INTENT_CODE", 1);
				    setHandIntent.putExtra("password", password);
			        // Request code 200 is how the caller's onActivityResult tells this result
			        // apart.
			        context.startActivityForResult(setHandIntent, 200); 
				}
			}
	}
}
