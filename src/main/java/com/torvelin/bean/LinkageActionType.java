/*
 * Maps linkage action codes to constants. valueOf(int) scans every constant and returns None for
 * any code it does not match, so code 0 and unknown codes both resolve to None.
 */
package com.torvelin.bean;

public enum LinkageActionType {
	/**无*/
	None(0x00),
	/**窗帘开*/
	Up(0xc9),
	/**窗帘关*/
	Down(0xca),
	/**防区上线*/
	Alarming(0xd3),
	/**防区撤消*/
	Disarming(0xd4),
	/**有人进入*/
	Induction(0xdd),
	/**延时感应*/
	Delay(0xde),
	/**
	 * The semicolon ends the constant list, which is required before the field and constructor
	 * that follow.
	 */
	;
	
	private final int mType;
	
	private LinkageActionType(int devType) {
		this.mType = devType;
	}
	
	/**
	 * 根据类型id获取类型枚举
	 */
	public static LinkageActionType valueOf(int devType) {
		for (LinkageActionType type : LinkageActionType.values()) {
			if (type.mType == devType)
				return type;
		}
		
		return None;
	}
	
	public int value() {
		return mType;
	}

}
