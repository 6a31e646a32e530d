/*
 * Air-conditioner IR state with mode, temperature and wind speed; temperature starts at 26.
 */
package com.torvelin.bean;

// 空调。
public class Value_IR_AirConditioning extends Value_IR_Base {
    public String mode;   // 模式，默认"制冷"。
    public int temperature;  // 温度。
    public String windSpeed;  // 风速。

    public Value_IR_AirConditioning() {
        this.type = ApplianceTypeEnum.AirConditioning;
        this.mode = "制冷";
        this.temperature = 26;
        this.windSpeed = "中速";
    }

    public String getCmdName_TempIncrease() {
        // Builds a command name without changing temperature. The default mode with 26 gives the
        // mode text followed by 27.
        return this.mode + (temperature + 1);
    }

    public String getCmdName_TempDecrease() {
        return this.mode + (temperature - 1);
    }
}
