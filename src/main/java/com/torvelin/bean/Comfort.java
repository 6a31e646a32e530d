/*
 * Names four comfort states: comfortable, cold, hot and dry.
 */
package com.torvelin.bean;

/**
 * 舒适度
 * 
 */
public enum Comfort {
	Comfort, Cold, Hot,Dry;
}
