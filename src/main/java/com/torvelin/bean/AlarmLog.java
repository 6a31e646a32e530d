package com.torvelin.bean;

/**
 * 报警数据日志
 *
 */
public class AlarmLog {
}
