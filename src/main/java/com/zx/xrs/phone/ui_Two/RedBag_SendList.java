/*
 * Declares a class with no members, so it does nothing.
 */
package com.zx.xrs.phone.ui_Two;

public class RedBag_SendList {
}
