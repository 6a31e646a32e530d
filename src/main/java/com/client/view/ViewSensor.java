/*
 * Shows one sensor reading as a tile. setBean takes a Device, sets the tile id, name and icon from
 * its type, and passes the type and value1 to setValue. setValue writes the rounded value with its
 * unit, and one threshold method per type picks the text and color of txtLevel.
 * setEnvironmentValue skips the thresholds and takes a ready level instead. All of these rely on
 * the views and colors that only the Context-only constructor looks up.
 */
package com.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;

/**
 * 传感器通用界面
 */
public class ViewSensor extends ViewBase {
    private TextView txtLevel;
    private TextView txtValue;
    /**
     * Cached text colors, read once in the Context-only constructor so each level method only
     * applies an int; they stay 0 when the AttributeSet constructor is used.
     */
    private int colorOutstanding, colorGood, colorWorst, colorCozy, colorHot, colorCool, colorDry, colorDamp;

    /**
     * Only the superclass gets the attributes here; txtLevel, txtValue and the colors are left
     * unset, so the setters below need the other constructor.
     */
    public ViewSensor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewSensor(Context mContext) {
        // The layout id goes to the superclass first; the two findViewById calls below expect
        // txtLevel and txtValue to be in that layout.
        super(mContext, R.layout.view_sensor);
        txtLevel = findViewById(R.id.txtLevel);
        txtValue = findViewById(R.id.txtValue);

        colorOutstanding = getResources().getColor(R.color.sensor_outstanding);
        colorGood = getResources().getColor(R.color.sensor_good);
        colorWorst = getResources().getColor(R.color.sensor_worst);
        colorCozy = getResources().getColor(R.color.sensor_cozy);
        colorHot = getResources().getColor(R.color.sensor_hot);
        colorCool = getResources().getColor(R.color.sensor_cool);
        colorDry = getResources().getColor(R.color.sensor_dry);
        colorDamp = getResources().getColor(R.color.sensor_damp);
    }

    /**
     * 不同类型传感器的值
     *
     * @param type  Device.devType
     * @param value Device.value1
     */
    public void setValue(DeviceTypeEnum type, double value) {
        // Each branch sets the level before the value text. A type outside these five cases
        // changes neither view, and a null type throws NullPointerException at the switch. %.0f
        // rounds, so 24.6 shows as 25℃.
        switch (type) {
            case SensorWD:
                level_WD(value);
                txtValue.setText(String.format("%.0f℃", value));
                break;
            case SensorSD:
                level_SD(value);
                // %% prints a literal percent sign, so 45.2 becomes 45%.
                txtValue.setText(String.format("%.0f%%", value));
                break;
            case SensorEYHT:
                level_EYHT(value);
                txtValue.setText(String.format("%.0f", value));
                break;
            case SensorKQZL:
                level_KQZL(value);
                txtValue.setText(String.format("%.0f", value));
                break;
            case SensorPM25:
                level_PM25(value);
                txtValue.setText(String.format("%.0f", value));
                break;
        }
    }

    /**
     * 显示环境封装的传感器
     *
     * @param value  显示的数值
     * @param intLvl 权值，0 ~ 2
     */
    public void setEnvironmentValue(int value, int intLvl) {
        // %d prints the int unchanged. Level 0 is best and 1 is middle; every other value,
        // negative ones included, falls to the worst label.
        txtValue.setText(String.format("%d", value));
        if (intLvl == 0) {
            txtLevel.setText("优");
            txtLevel.setTextColor(colorOutstanding);
        } else if (intLvl == 1) {
            txtLevel.setText("良");
            txtLevel.setTextColor(colorGood);
        } else {
            txtLevel.setText("差");
            txtLevel.setTextColor(colorWorst);
        }
    }

    private void level_WD(double value) {
        // Below 18 uses the cool color, 18 through 28 inclusive the cozy one, and anything above
        // 28 the hot one; 28.0 is still cozy, 28.1 is hot.
        if (value < 18) {
            txtLevel.setText("低温");
            txtLevel.setTextColor(colorCool);
        } else if (value <= 28) {
            txtLevel.setText("舒适");
            txtLevel.setTextColor(colorCozy);
        } else {
            txtLevel.setText("高温");
            txtLevel.setTextColor(colorHot);
        }
    }

    private void level_SD(double value) {
        // Under 30 is dry, 30 through 60 inclusive cozy, above 60 damp; 60.5 counts as damp.
        if (value < 30) {
            txtLevel.setText("干燥");
            txtLevel.setTextColor(colorDry);
        } else if (value <= 60) {
            txtLevel.setText("舒适");
            txtLevel.setTextColor(colorCozy);
        } else {
            txtLevel.setText("较湿");
            txtLevel.setTextColor(colorDamp);
        }
    }

    private void level_EYHT(double value) {
        // Both bounds are inclusive here: 900 still gets the best level, 1500 the middle one, and
        // 1500.1 the worst.
        if (value <= 900) {
            txtLevel.setText("优");
            txtLevel.setTextColor(colorOutstanding);
        } else if (value <= 1500) {
            txtLevel.setText("良");
            txtLevel.setTextColor(colorGood);
        } else {
            txtLevel.setText("差");
            txtLevel.setTextColor(colorWorst);
        }
    }

    private void level_KQZL(double value) {
        // The best level needs a value strictly under 20, so 19.9 is best but 20 is middle; 40 is
        // still middle, and 40.1 is worst.
        if (value < 20) {
            txtLevel.setText("优");
            txtLevel.setTextColor(colorOutstanding);
        } else if (value <= 40) {
            txtLevel.setText("良");
            txtLevel.setTextColor(colorGood);
        } else {
            txtLevel.setText("差");
            txtLevel.setTextColor(colorWorst);
        }
    }

    private void level_PM25(double value) {
        // Same shape with 50 and 100: 49 is best, 50 through 100 middle, anything above worst.
        if (value < 50) {
            txtLevel.setText("优");
            txtLevel.setTextColor(colorOutstanding);
        } else if (value <= 100) {
            txtLevel.setText("良");
            txtLevel.setTextColor(colorGood);
        } else {
            txtLevel.setText("差");
            txtLevel.setTextColor(colorWorst);
        }
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        // Any other bean type is ignored and leaves the stored bean and the view unchanged.
        if (bean instanceof Device) {
            this.bean = bean;
            Device item = (Device) bean;
            // The device id is offset by 1000, so device 7 gets view id 1007; ViewSmart adds 10000
            // instead.
            setId(item.getId() + 1000);
            setName(item.getName());
            // The value and level are set before the icon, and getDevType must be non-null for
            // both switches.
            setValue(item.getDevType(), item.getValue1());
            switch (item.getDevType()) {
                case SensorWD:
                    setImgResource_Open(R.mipmap.sensor_temprature);
                    break;
                case SensorSD:
                    setImgResource_Open(R.mipmap.sensor_humidity);
                    break;
                case SensorEYHT:
                    setImgResource_Open(R.mipmap.sensor_co2);
                    break;
                case SensorKQZL:
                    setImgResource_Open(R.mipmap.sensor_voc);
                    break;
                // SensorPM25 reuses the SensorKQZL icon.
                case SensorPM25:
                    setImgResource_Open(R.mipmap.sensor_voc);
                    break;
            }
            // The tile is always shown as Open, and only the fault flag reflects a Fault status
            // from the device.
            setStatus(DeviceStatus.Open);
            setFaultStatus(item.getStatus() == DeviceStatus.Fault);
        }
    }
}
