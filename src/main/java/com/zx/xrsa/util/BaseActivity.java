/*
 * Activity base class that hands each subclass's class name to L.d when the activity is created.
 */
package com.zx.xrsa.util;

import android.app.Activity;
import android.os.Bundle;

import com.zx.xrsa.thirdLib.way.util.L;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass yields the runtime subclass, not BaseActivity itself.
        L.d("activity_name", this.getClass().getName());
    }

}
