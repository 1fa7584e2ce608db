/*
 * Reports whether the content allows a pull down or a pull up.
 */
package com.zx.xrs.pulltorefresh;

public interface Pullable 
{
    boolean canPullDown();
    
    boolean canPullUp();
}
