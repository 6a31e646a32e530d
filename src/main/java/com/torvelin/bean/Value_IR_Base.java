/*
 * Shared appliance ID, power flag (off by default) and appliance type for IR values.
 */
package com.torvelin.bean;

public class Value_IR_Base {
    public int applianceID;           // 电器ID
    public boolean power = false;   // 开/关状态。
    public ApplianceTypeEnum type; // 电器种类。
}
