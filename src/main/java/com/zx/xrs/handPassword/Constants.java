package com.zx.xrs.handPassword;

/**
 * 各种常量
 * 
 */
public class Constants {

	// 圆圈初始状态
	public static final int POINT_STATE_NORMAL = 0;
	// 圆圈选中状态
	public static final int POINT_STATE_SELECTED = 1;
	// 圆圈选中错误状态
	public static final int POINT_STATE_WRONG = 2;
	
}
