/*
 * Controls infrared appliances and keeps their last known values in the core's cache. Name-based
 * control looks up the appliance in the database and maps spoken-style command names onto stored
 * IR command names, updating the cached air-conditioner value as it goes. It then resolves the
 * command id, sends the control frame and sends the updated value for syncing. Frames are encoded
 * by the core's gateway protocol and sent through its controller. The constructor registers with
 * that protocol, so value reports arrive in onIRApplianceValueChanged, which stores them in the
 * core before notifying the single listener.
 */
package com.torvelin.clientbll;

import android.util.Log;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.bean.IRCmd;
import com.torvelin.bean.Value_IR_AirConditioning;
import com.torvelin.bean.Value_IR_Base;
import com.torvelin.interfaces.IRApplianceListener;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.IRCmdBLL;

/**
 * 红外家电控制
 */
public class IRApplianceControl implements IRApplianceListener {
    private ClientBLLCore clientCore;
    private IRApplianceListener mListener;

    public IRApplianceControl(ClientBLLCore clientBLLCore) {
        clientCore = clientBLLCore;
        clientCore.clientPro.setIRApplianceListener(this);
    }

    /**
     * 同步值
     *
     * @param value 值
     */
    public void syncValue(Value_IR_Base value) {
        // The gateway receives the whole value object, so this sync carries every cached field,
        // not only the field that changed.
        byte[] result = clientCore.clientPro.appliancesValueSync(value);
        clientCore.mController.send(result);
    }

    /**
     * 按房间名、家电名和指令名控制家电
     *
     * @param roomName      房间名
     * @param applianceName 家电名
     * @param command       指令名
     */
    public void control(String roomName, String applianceName, String command) {
        ApplianceBLL bll = new ApplianceBLL(clientCore.context);
        Appliance appliance = bll.getAppliance(roomName, applianceName);
        if (appliance == null) {
            Log.e("家电控制", String.format("未找到 %s %s", roomName, applianceName));
        } else {
            // findApplianceValue returns whatever value is cached for this id or creates an
            // air-conditioner value, and the cast assumes any cached value for this appliance is
            // an air-conditioner value.
            Value_IR_AirConditioning value = (Value_IR_AirConditioning) clientCore.findApplianceValue(appliance.getId(), ApplianceTypeEnum.AirConditioning);
            // Channel and volume names become direction keys; for example, "频道加" is looked up as
            // the "上" command. All the power synonyms collapse to one command name and set power
            // in the cached value.
            switch (command) {
                case "频道加":
                    command = "上";
                    break;
                case "频道减":
                    command = "下";
                    break;
                case "音量加":
                    command = "右";
                    break;
                case "音量减":
                    command = "左";
                    break;
                case "打开":
                case "打开电源":
                case "电源打开":
                case "电源开":
                    command = "电源开";
                    value.power = true;
                    break;
                case "关闭":
                case "关闭电源":
                case "电源关闭":
                case "电源关":
                    command = "电源关";
                    value.power = false;
                    break;
                case "温度减":
                case "温度调低":
                case "温度调小":
                case "调低温度":
                case "调小温度":
                    // The command name comes from the value object, and the cached temperature
                    // changes by one, so 26 becomes 25.
                    command = value.getCmdName_TempDecrease();
                    value.temperature--;
                    break;
                case "温度加":
                case "温度调高":
                case "调高温度":
                    command = value.getCmdName_TempIncrease();
                    value.temperature++;
                    break;
                // Wind-speed names are stored in the value and sent unchanged; names not matched
                // by any case fall through and are looked up exactly as given.
                case "低速":
                case "中速":
                case "高速":
                    value.windSpeed = command;
                    break;
                case "风速调小":
                case "风速调低":
                case "调小风速":
                case "调低风速":
                    value.windSpeed = command;
                    break;
                case "风速调大":
                case "风速调高":
                case "调大风速":
                case "调高风速":
                    value.windSpeed = command;
                    break;
            }


            IRCmdBLL irCmdBLL = new IRCmdBLL(clientCore.context);
            // The cached value has already been changed at this point, so a missing command still
            // leaves the updated value in the cache, but nothing is sent.
            IRCmd irCmd = irCmdBLL.getIRCmdByAppliancesID(appliance.getId(), command);
            if (irCmd == null) {
                Log.e("家电控制", String.format("未找到 %s %s 的 %s 指令", roomName, applianceName, command));
            } else {
                // The control frame is sent first and the value sync after it.
                control(appliance, irCmd.getId());
                syncValue(value);
            }
        }
    }

    /**
     * 下发控制
     *
     * @param appliance 家电
     * @param commandID 命令ID
     */
    public void control(Appliance appliance, int commandID) {
        byte[] result = clientCore.clientPro.appliancesControl(appliance, commandID);
        clientCore.mController.send(result);
    }

    /**
     * 启动学习
     *
     * @param appliance 家电
     * @param commandID 命令ID
     */
    public void study(Appliance appliance, int commandID) {
        // Sends a frame asking the gateway to learn the IR code for this appliance's command id.
        byte[] result = clientCore.clientPro.appliancesStudy(appliance, commandID);
        clientCore.mController.send(result);
    }

    @Override
    public void onIRApplianceValueChanged(Value_IR_Base value) {
        // The value is stored in the core before the listener is notified, so the listener can
        // read the updated cache.
        clientCore.applianceValueSync(value);
        if (mListener != null) {
            mListener.onIRApplianceValueChanged(value);
        }
    }

    public void setListener(IRApplianceListener listener) {
        mListener = listener;
    }
}
