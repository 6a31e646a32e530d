/*
 * Remote control screen for one air conditioner: it shows the unit's on/off state, temperature,
 * fan speed and mode, and turns button presses into commands on the client core's air-conditioning
 * control. onCreateView takes the AirConditioning bean from the arguments and registers the
 * fragment as the control's listener. It then has initViews bind the views and loadData paint them
 * from the bean. Presses never change the views directly; the screen repaints only when the
 * control reports a changed unit through onAirConditioningChanged, which swaps the cached bean and
 * posts to MyHandler so that loadData runs on the handler's looper.
 */
package com.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.client.activity.App;
import com.torvelin.bean.AirConditioning;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.AirConditioningListener;

import java.lang.ref.WeakReference;

public class FragmentApplianceAirCondition_485 extends BaseFragment implements View.OnClickListener, AirConditioningListener {

    /**
     * Bundle key under which the caller stores the Serializable AirConditioning to control.
     */
    public static final String arg_Bean = "Bean";
    private View rootView;
    private TextView textValue;// 温度值

    private Button btnOpen, btnClose;
    private Button btnZhire, btnZhileng, btnSongfeng, btnchoushi, btnAuto;
    private Button btnHigh, btnMiddle, btnLow;
    private View fengsu1, fengsu2, fengsu3, fengsu4, fengsu5;

    private Context context;

    /**
     * Last reported state of the unit; loadData paints from it, and onClick reads the current
     * temperature from it and passes it as the command target. Each matching update replaces it.
     */
    private AirConditioning airConditioning;
    private ClientBLLCore clientCore;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment; loadData runs there.
     */
    private MyHandler myHandler = new MyHandler(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_appliance_air_condition_485, container, false);
        context = getActivity();

        airConditioning = (AirConditioning) getArguments().getSerializable(arg_Bean);
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        clientCore.mAirConditioningControl.setListener(this);

        initViews();
        loadData();
        return rootView;
    }

    private void initViews() {
        TextView txtViewTitle = rootView.findViewById(R.id.txtTitle);
        // Title and back button are null-checked, so a layout may leave them out; the ids in
        // viewIDs below are not, and each must exist in the layout or setOnClickListener throws.
        if (txtViewTitle != null && airConditioning != null) {
            txtViewTitle.setText(airConditioning.getName());
        }
        View btnBack = rootView.findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                }
            });
        }

        textValue = rootView.findViewById(R.id.id_text_value);
        // Every control that sends a command; all of them share this fragment's onClick, which
        // tells them apart by id.
        int[] viewIDs = new int[]{
                R.id.id_btn_up, R.id.id_btn_down, R.id.id_btn_open, R.id.id_btn_close,
                R.id.id_btn_zhire, R.id.id_btn_zhileng, R.id.id_btn_songfeng, R.id.id_btn_choushi,
                R.id.id_btn_zidong_moshi, R.id.id_btn_gaosu, R.id.id_btn_zhongsu, R.id.id_btn_disu,
                R.id.id_btn_yaobai_open, R.id.id_btn_yaobai_close
        };
        View view;
        for (int id : viewIDs) {
            view = rootView.findViewById(id);
            view.setOnClickListener(this);
        }
        btnOpen = (Button) rootView.findViewById(R.id.id_btn_open);
        btnClose = (Button) rootView.findViewById(R.id.id_btn_close);

        btnZhire = (Button) rootView.findViewById(R.id.id_btn_zhire);
        btnZhileng = (Button) rootView.findViewById(R.id.id_btn_zhileng);
        btnSongfeng = (Button) rootView.findViewById(R.id.id_btn_songfeng);
        btnchoushi = (Button) rootView.findViewById(R.id.id_btn_choushi);
        btnAuto = (Button) rootView.findViewById(R.id.id_btn_zidong_moshi);

        btnHigh = (Button) rootView.findViewById(R.id.id_btn_gaosu);
        btnMiddle = (Button) rootView.findViewById(R.id.id_btn_zhongsu);
        btnLow = (Button) rootView.findViewById(R.id.id_btn_disu);

        fengsu1 = rootView.findViewById(R.id.id_fengsu_1);
        fengsu2 = rootView.findViewById(R.id.id_fengsu_2);
        fengsu3 = rootView.findViewById(R.id.id_fengsu_3);
        fengsu4 = rootView.findViewById(R.id.id_fengsu_4);
        fengsu5 = rootView.findViewById(R.id.id_fengsu_5);
    }

    private void loadData() {
        if (airConditioning != null) {
            // 1 means on. When the unit is off, only the open/close pair changes; the temperature,
            // speed and mode views keep whatever loadData last showed.
            if (airConditioning.getOnOff() == 1) {
                btnOpen.setSelected(true);
                btnClose.setSelected(false);
                // Temperature is held in tenths of a degree and shown rounded to whole degrees:
                // 255 becomes 25.5 and prints as 26.
                textValue.setText(String.format("%.0f", airConditioning.getTemperature() / 10f));
                windSpeed(airConditioning.getWindSpeed());
                mode(airConditioning.getMode());
            } else {
                btnOpen.setSelected(false);
                btnClose.setSelected(true);
            }

        }
    }

    /**
     * Maps the raw speed onto three bands and lights 1, 3 or 5 of the fengsu bars: up to 3 is low,
     * 4 to 7 is middle, above 7 is high. The values the speed buttons send, 1, 5 and 10, land in
     * the low, middle and high bands.
     */
    private void windSpeed(int speed) {
        if (speed <= 3) {
            btnHigh.setSelected(false);
            btnMiddle.setSelected(false);
            btnLow.setSelected(true);
            fengsu1.setVisibility(View.VISIBLE);
            fengsu2.setVisibility(View.INVISIBLE);
            fengsu3.setVisibility(View.INVISIBLE);
            fengsu4.setVisibility(View.INVISIBLE);
            fengsu5.setVisibility(View.INVISIBLE);

        } else if (speed <= 7) {
            btnHigh.setSelected(false);
            btnMiddle.setSelected(true);
            btnLow.setSelected(false);

            fengsu1.setVisibility(View.VISIBLE);
            fengsu2.setVisibility(View.VISIBLE);
            fengsu3.setVisibility(View.VISIBLE);
            fengsu4.setVisibility(View.INVISIBLE);
            fengsu5.setVisibility(View.INVISIBLE);

        } else {
            btnHigh.setSelected(true);
            btnMiddle.setSelected(false);
            btnLow.setSelected(false);

            fengsu1.setVisibility(View.VISIBLE);
            fengsu2.setVisibility(View.VISIBLE);
            fengsu3.setVisibility(View.VISIBLE);
            fengsu4.setVisibility(View.VISIBLE);
            fengsu5.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Clears all five mode buttons first, so exactly one ends up selected. Codes match those
     * onClick sends: 0, 1, 2 and 7 each have their own button, and any other code, including the 3
     * sent by btnAuto, selects btnAuto.
     */
    private void mode(int mode) {
        btnZhire.setSelected(false);
        btnZhileng.setSelected(false);
        btnSongfeng.setSelected(false);
        btnchoushi.setSelected(false);
        btnAuto.setSelected(false);

        switch (mode) {
            case 0:
                btnSongfeng.setSelected(true);
                break;
            case 1:
                btnZhire.setSelected(true);
                break;
            case 2:
                btnZhileng.setSelected(true);
                break;
            case 7:
                btnchoushi.setSelected(true);
                break;
            default:
                btnAuto.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // With no bean, every press is ignored.
        if (airConditioning != null) {
            switch (v.getId()) {
                case R.id.id_btn_up:// 温度+
                    // Steps by 10, one degree in tenths, capped at 300: 295 gives min(305, 300) =
                    // 300. The view does not change until the control reports back.
                    int temp = Math.min(airConditioning.getTemperature() + 10, 300);
                    clientCore.mAirConditioningControl.temperature(airConditioning, temp);
                    break;
                case R.id.id_btn_down:// 温度-
                    // Floored at 160: 165 gives max(155, 160) = 160.
                    temp = Math.max(airConditioning.getTemperature() - 10, 160);
                    clientCore.mAirConditioningControl.temperature(airConditioning, temp);
                    break;
                case R.id.id_btn_open:// 开
                    clientCore.mAirConditioningControl.open(airConditioning);
                    break;
                case R.id.id_btn_close:// 闭
                    clientCore.mAirConditioningControl.close(airConditioning);
                    break;

                case R.id.id_btn_zhire:// 制热
                    clientCore.mAirConditioningControl.mode(airConditioning, 1);
                    break;
                case R.id.id_btn_zhileng:// 制冷模式
                    clientCore.mAirConditioningControl.mode(airConditioning, 2);
                    break;
                case R.id.id_btn_songfeng:// 送风模式
                    clientCore.mAirConditioningControl.mode(airConditioning, 0);
                    break;
                case R.id.id_btn_choushi:// 抽湿模式
                    clientCore.mAirConditioningControl.mode(airConditioning, 7);
                    break;
                case R.id.id_btn_zidong_moshi:// 自动模式
                    clientCore.mAirConditioningControl.mode(airConditioning, 3);
                    break;

                case R.id.id_btn_gaosu:// 高速 按钮
                    clientCore.mAirConditioningControl.windSpeed(airConditioning, 10);
                    break;
                case R.id.id_btn_yaobai_open:// 摇摆开
                    // Swing on and off are sent as 7 and 6; loadData shows no swing state.
                    clientCore.mAirConditioningControl.windSweep(airConditioning, 7);
                    break;
                case R.id.id_btn_zhongsu:// 中速
                    clientCore.mAirConditioningControl.windSpeed(airConditioning, 5);
                    break;
                case R.id.id_btn_yaobai_close:// 摇摆关
                    clientCore.mAirConditioningControl.windSweep(airConditioning, 6);
                    break;
                case R.id.id_btn_disu:// 低速
                    clientCore.mAirConditioningControl.windSpeed(airConditioning, 1);
                    break;

                default:
                    break;
            }
        }

    }


    @Override
    public void onAirConditioningChanged(AirConditioning air) {
        // A unit is matched on both id and address, and updates for other units are ignored.
        // airConditioning must be non-null here, which holds when the fragment was given arg_Bean.
        if (air.getId() == airConditioning.getId() && air.getAddress() == airConditioning.getAddress()) {
            // Replacing the bean means later presses compute from the reported temperature.
            airConditioning = air;
            myHandler.sendEmptyMessage(0);
        }
    }

    static class MyHandler extends Handler {
        WeakReference<FragmentApplianceAirCondition_485> weakReference;

        MyHandler(FragmentApplianceAirCondition_485 fragment) {
            weakReference = new WeakReference<FragmentApplianceAirCondition_485>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentApplianceAirCondition_485 theFragment = weakReference.get();
            // Skips the repaint once the fragment has been garbage-collected.
            if (theFragment != null) theFragment.loadData();
        }
    }

}
