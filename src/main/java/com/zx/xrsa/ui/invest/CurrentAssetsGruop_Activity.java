/*
 * Declares the class CurrentAssetsGruop_Activity, which has no fields or methods.
 */
package com.zx.xrsa.ui.invest;

public class CurrentAssetsGruop_Activity {

}
