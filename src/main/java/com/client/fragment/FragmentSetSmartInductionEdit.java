/*
 * Configures an "unoccupied" sensing scene on top of the smart-scene base. It uses scene mode 2,
 * Induction linkages in the first list and Delay linkages in the second. The sensor's value is the
 * delay in seconds: it defaults to 10 when unset, is shown as "<n>秒", and is edited through a
 * numeric dialog that rejects values under 10 before updateLimit saves it.
 */
package com.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.client.dialog.DialogEditText;
import com.torvelin.bean.Device;
import com.torvelin.bean.LinkageActionType;
import com.torvelin.bean.SmartSensor2;
import com.torvelin.client.R;

/**
 * 设置智能编辑-无人感应
 */
public class FragmentSetSmartInductionEdit extends FragmentSetSmartBase {
    private TextView txtDelay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the setting fragments, the layout is always overwritten here, and the mode fields
        // are set before the base onCreateView, which presumably reads them.
        layoutResource = R.layout.fragment_set_smart_induction_edit;
        sceneMode = 2;
        actionType1 = LinkageActionType.Induction;
        actionType2 = LinkageActionType.Delay;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        txtDelay = (TextView) rootView.findViewById(R.id.id_text_delay);

        View vLayDelay = rootView.findViewById(R.id.id_layout_delay);
        vLayDelay.setOnClickListener(this);
    }

    @Override
    protected void loadSensorValue() {
        if (sensorBean != null) {
            // The value is formatted with %d as seconds. For example, 30 shows as "30秒".
            txtDelay.setText(String.format("%d秒", sensorBean.getValue()));
        }
    }

    @Override
    protected void loadLinkages() {
        loadLinkages(actionType1, R.id.id_lay_content_1);
        loadLinkages(actionType2, R.id.id_lay_content_2);
    }

    @Override
    protected void initSensorValue(SmartSensor2 smartSensor, Device sensor) {
        // A stored value of 0 means unset and becomes the 10-second minimum; any other value,
        // including one below 10, is kept.
        if (smartSensor.getValue() == 0) {
            smartSensor.setValue(10);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_delay:
                delaySetting();
                break;
            default:
                super.onClick(v);
        }
    }

    private void delaySetting() {
        // A delay can be set only after the scene has been named and a sensor chosen, and each
        // missing step gets its own toast.
        if (sceneBean == null) {
            Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
            return;
        }
        if (sensorBean == null) {
            Toast.makeText(context, "请选择一个感应设备！", Toast.LENGTH_LONG).show();
            return;
        }
        DialogEditText dialog = new DialogEditText();
        Bundle args = new Bundle(3);
        args.putString("Title", "延时时间");
        args.putString("Text", String.format("%d", sensorBean.getValue()));
        args.putInt("InputType", InputType.TYPE_CLASS_NUMBER);
        dialog.setArguments(args);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay;
                try {
                    // The dialog's entered text is read from the clicked view's tag. Empty text,
                    // non-digits or a value above Integer.MAX_VALUE throws, is caught, and leaves
                    // the value unchanged.
                    delay = Integer.parseInt(v.getTag().toString());
                } catch (Exception ex) {
                    Toast.makeText(context, "请输入正确的延时时间！", Toast.LENGTH_LONG).show();
                    return;
                }
                // For example, 5 is rejected with a toast, while 10 or more is stored on
                // sensorBean and passed to updateLimit.
                if (delay < 10) {
                    Toast.makeText(context, "延时时间最短为10秒！", Toast.LENGTH_LONG).show();
                } else {
                    sensorBean.setValue(delay);
                    updateLimit(sensorBean);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }
}
