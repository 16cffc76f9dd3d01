/*
 * Contract for items with an integer display state and a flag for whether they accept clicks.
 */
package com.quameza.youhua.processmgr;

public interface StatefulItem {
	public static final int STATE_HIDEN = 0x00;
	public static final int STATE_SHOWN = 0x02;// 默认显示，正常点击
	public static final int STATE_REQ_ACTION = 0x09;// 请求操作
	
	public abstract int state();
	
	public abstract void setState(int state);
	
	public abstract boolean isClickable();
}
