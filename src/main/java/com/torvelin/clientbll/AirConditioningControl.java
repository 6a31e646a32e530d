/*
 * Sends air-conditioner commands and passes state reports back to a single listener. Each command
 * method asks the core's gateway protocol object to encode a byte frame and hands it to the core's
 * controller for sending. The constructor registers this object as the protocol's air-conditioning
 * listener. Decoded reports then arrive in onAirConditioningChanged, which copies the reported
 * state into the matching cached entry in the core's extended device list and forwards that cached
 * object.
 */
package com.torvelin.clientbll;

import com.torvelin.bean.AirConditioning;
import com.torvelin.interfaces.AirConditioningListener;

/**
 * 空调处理
 */
public class AirConditioningControl implements AirConditioningListener {
    private ClientBLLCore mClientBLLCore;
    /**
     * Only one listener is held, and setListener replaces it; while it is null, incoming reports
     * are dropped without touching the cache.
     */
    private AirConditioningListener mAirConditioningListener = null;

    public AirConditioningControl(ClientBLLCore clientBLLCore) {
        mClientBLLCore = clientBLLCore;
        // Relies on clientPro already existing, which the core guarantees by building its
        // protocols before its controls.
        mClientBLLCore.clientPro.setAirConditioningListener(this);
    }

    public void setListener(AirConditioningListener listener) {
        mAirConditioningListener = listener;
    }

    public void open(AirConditioning airConditioning) {
        byte[] result = mClientBLLCore.clientPro.airConditionOpen(airConditioning);
        mClientBLLCore.mController.send(result);
    }

    public void close(AirConditioning airConditioning) {
        byte[] result = mClientBLLCore.clientPro.airConditionClose(airConditioning);
        mClientBLLCore.mController.send(result);
    }

    public void mode(AirConditioning airConditioning, int mode) {
        byte[] result = mClientBLLCore.clientPro.airConditionMode(airConditioning, mode);
        mClientBLLCore.mController.send(result);
    }

    public void temperature(AirConditioning airConditioning, int temperature) {
        byte[] result = mClientBLLCore.clientPro.airConditionTemperature(airConditioning, temperature);
        mClientBLLCore.mController.send(result);
    }

    public void windSpeed(AirConditioning airConditioning, int windSpeed) {
        byte[] result = mClientBLLCore.clientPro.airConditionWindSpeed(airConditioning, windSpeed);
        mClientBLLCore.mController.send(result);
    }

    public void windSweep(AirConditioning airConditioning, int windSweep) {
        byte[] result = mClientBLLCore.clientPro.airConditionWindSweep(airConditioning, windSweep);
        mClientBLLCore.mController.send(result);
    }

    /**
     * 查询
     *
     * @param airConditioning 空调
     */
    public void queryState(AirConditioning airConditioning) {
        byte[] result = mClientBLLCore.clientPro.airConditionQueryState(airConditioning);
        mClientBLLCore.mController.send(result);
    }

    @Override
    public void onAirConditioningChanged(AirConditioning airConditioning) {
        // Without a listener nothing is copied, so cached entries keep their old state until a
        // listener is registered.
        if (mAirConditioningListener != null) {
            AirConditioning cache;
            for (Object o : mClientBLLCore.deviceListEx) {
                if (o instanceof AirConditioning) {
                    cache = (AirConditioning) o;
                    // Both id and address must match; refreshDeviceList creates these entries with
                    // address 0, so a report carrying another address finds no entry.
                    if (cache.getId() == airConditioning.getId() && cache.getAddress() == airConditioning.getAddress()) {
                        cache.setMode(airConditioning.getMode());
                        cache.setOnOff(airConditioning.getOnOff());
                        cache.setTemperature(airConditioning.getTemperature());
                        cache.setWindSweep(airConditioning.getWindSweep());
                        cache.setWindSpeed(airConditioning.getWindSpeed());
                        // The cached instance held in deviceListEx is passed on, not the incoming
                        // one, and the loop stops at the first match.
                        mAirConditioningListener.onAirConditioningChanged(cache);
                        break;
                    }
                }
            }
        }
    }
}
