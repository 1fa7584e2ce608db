/*
 * A ListView subclass that has only a one-argument constructor and passes getSelectedView straight
 * to ListView, marking it as an exported property for view debugging.
 */
package com.zx.xrs.auditinformation;

import android.content.Context;
import android.view.View;
import android.view.ViewDebug;
import android.widget.ListView;

public class HorizontalListViewL extends ListView {

    public HorizontalListViewL(Context context) {
        super(context);

    }

    @Override @ViewDebug.ExportedProperty public View getSelectedView() {
        return super.getSelectedView();
    }
}
