/*
 * Fragment holding a fixed Device with camera login details, plus helpers to log an ICamera in by
 * IP address or by P2P. onCreateView inflates the layout and fills mDevice. realplay checks those
 * fields and picks the login method; onCameraMessage receives camera messages but does nothing
 * with them.
 */
package com.client.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvelin.bean.Device;
import com.torvelin.camera.CameraListener;
import com.torvelin.camera.ICamera;
import com.torvelin.client.R;

public class FragmentTest extends Fragment implements CameraListener {
    // <editor-fold desc="系统函数">
    private ICamera mCamera;
    private Device mDevice;
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_test, container, false);

        // Field roles as realplay reads them: MAC and Vir are the first two login arguments,
        // Remark1 holds the address after a colon, and Endpoint holds the port.
        mDevice = new Device();
        mDevice.setName("IP");
        mDevice.setMac("camuser");
        mDevice.setVir("888888");
        mDevice.setRemark1("IP:192.168.111.101");            // IP地址
        mDevice.setEndpoint(37777);                          // 端口号

        return mRootView;
    }

    private void realplay() {
        // Returns unless all three values are non-empty after getText/getRemark normalisation. The
        // dot test below uses the raw remark, before its prefix is stripped.
        if (getText(mDevice.getMac()).length() == 0
                || getText(mDevice.getVir()).length() == 0
                || getRemark(mDevice.getRemark1()).length() == 0) return;
        // 备注中含有"."时按IP地址登录,否则按P2P登录
        if (mDevice.getRemark1().contains(".")) {
            mCamera.login_IP(mDevice.getMac(),
                    mDevice.getVir(),
                    getRemark(mDevice.getRemark1()),
                    mDevice.getEndpoint(), 0);
        } else {
            mCamera.login_P2P(mDevice.getMac(),
                    mDevice.getVir(),
                    getRemark(mDevice.getRemark1()),
                    mDevice.getEndpoint(), 0);
        }
    }

    /**
     * Treats null and a single space as empty; any other string, including "", comes back
     * unchanged.
     */
    private String getText(String text) {
        if (text == null || text.equals(" ")) {
            return "";
        }
        return text;
    }

    /**
     * Returns the text after the first colon, so "IP:host" gives "host". With no colon, indexOf is
     * -1 and the whole string is returned; a trailing colon or an empty string gives "".
     */
    private String getRemark(String remark) {
        if (remark == null) {
            return "";
        } else {
            int index = remark.indexOf(":");
            return index + 1 == remark.length() ? "" : remark.substring(index + 1);
        }
    }
    // </editor-fold>

    // <editor-fold desc="监听器">
    @Override
    public void onCameraMessage(String msg) {
    }
    // </editor-fold>
}
