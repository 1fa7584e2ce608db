/*
 * Support-library FragmentActivity counterpart of BaseActivity, passing the concrete subclass's
 * class name to L.d on creation.
 */
package com.zx.xrsa.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zx.xrsa.thirdLib.way.util.L;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, which Android requires every onCreate override to call.
        L.d("activity_name", this.getClass().getName());
    }
}
