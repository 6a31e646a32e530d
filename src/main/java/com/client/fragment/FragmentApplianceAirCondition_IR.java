/*
 * Drives an infrared-controlled air conditioner from a grid of buttons. Each click builds a
 * command name from the current mode, temperature and wind speed and sends it through irControl.
 * Each long click builds the same name and calls irStudy. The state lives in the four saved*
 * fields and is mirrored into a Value_IR_AirConditioning kept in clientCore.applianceValueList.
 * Outside linkage mode it is also written to Config under the appliance id plus a key suffix, and
 * showLastStatus repaints the buttons from the fields. In linkage mode nothing is sent, and the
 * set button instead looks for a learned command whose name matches the last cmdName; value
 * changes from elsewhere arrive through onIRApplianceValueChanged.
 */
package com.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.bean.IRCmd;
import com.torvelin.bean.Value_IR_AirConditioning;
import com.torvelin.bean.Value_IR_Base;
import com.torvelin.client.R;
import com.torvelin.interfaces.IRApplianceListener;
import com.torvelin.util.Config;

import java.util.Iterator;

/**
 * 红外控制的空调
 */

public class FragmentApplianceAirCondition_IR extends FragmentApplianceBase_IR implements IRApplianceListener {

    /**
     * Config keys are these suffixes appended to the appliance id, so an appliance with id 5 keeps
     * its power flag under "5conditionpower".
     */
    private final String SHARED_POWER = "conditionpower";//电源开关
    private final String SHARED_MOSHI = "conditionmoshi";//模式
    /**
     * Used when Config has no stored mode; showLastStatus and the command names compare against
     * these exact mode strings.
     */
    private final String SHARED_MOSHI_DEFAULT = "制冷";//默认模式

    private final String SHARED_WINSPEED = "conditionwindspeed";//风扇转速
    private final String SHARED_WINSPEEDI_DEFAULT = "中速";//默认转速

    private final String SHARED_WENDU = "conditionwendu";//温度
    /**
     * Starting temperature when nothing is stored; onClick keeps later values between 16 and 30.
     */
    private final int SHARED_WENDU_DEFAULT = 26;//默认温度

    /**
     * These three speed names are both the stored wind-speed values and the suffixes of the wind
     * command names.
     */
    private final String SHARED_ZHONGSU = "中速";
    private final String SHARED_GAOSU = "高速";
    private final String SHARED_DISU = "低速";

    private final String SHARED_ZHIRE = "制热";

    /**
     * Current state that every command name is built from; onCreateView fills it from Config or
     * the shared value, clicks change it, and onIRApplianceValueChanged overwrites it.
     */
    private boolean savePowerON;
    private String savedMoshi;//模式
    private int savedWendu;//温度
    private String savedWindSpeed;//转速

    private Button btnPowerON;
    private Button btnPowerOFF;
    private Button btnUp;
    private Button btnDown;
    private Button btnZhileng;
    private Button btnZhire;
    private Button btnSongfeng;
    private Button btnChoushi;
    private Button btnZidongMoshi;
    private Button btnHigh;
    private Button btnMiddle;
    private Button btnLow;
    private Button btnAutoWind;
    private Button btnYaobaiKai;
    private Button btnYaobaiGuan;
    private Button btnSleep;
    private Button btnSet;

    /**
     * Fan-strength icons in pairs: for speed levels 2 to 5 either the plain layout or its _1
     * counterpart is shown, so the number of plain layouts visible marks the speed.
     */
    private LinearLayout fengsu2;
    private LinearLayout fengsu3;
    private LinearLayout fengsu4;
    private LinearLayout fengsu5;
    private LinearLayout fengsu2_1;
    private LinearLayout fengsu3_1;
    private LinearLayout fengsu4_1;
    private LinearLayout fengsu5_1;

    private TextView textValue;
    /**
     * Normally the same object held in clientCore.applianceValueList, so changes made here are
     * seen by the shared list; in linkage mode a fresh, unlisted object.
     */
    private Value_IR_AirConditioning mValue_ir_airConditioning;

    /*******************LifeCycle*****************/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base call so the base class inflates this air-conditioner layout into
        // rootView.
        layoutResource = R.layout.fragment_appliance_condition_ir;
        super.onCreateView(inflater, container, savedInstanceState);

        // Registers this fragment so that value changes reported by the IR control reach
        // onIRApplianceValueChanged.
        clientCore.mIRApplianceControl.setListener(this);

        // Without an appliance the fields keep their Java defaults: power false, so showLastStatus
        // only touches the two power buttons and never switches on the null mode.
        if(applianceBean != null) {
            // Looks for a value object this appliance already has, so that reopening the screen
            // shows the live state instead of the stored one.
            Value_IR_Base base = clientCore.findApplianceValue(applianceBean.getId(), ApplianceTypeEnum.AirConditioning);
            // First visit: a new value object is added to the shared list, and the state is read
            // from Config, falling back to power off, cooling, medium speed and 26.
            if (base == null) {
                mValue_ir_airConditioning = new Value_IR_AirConditioning();
                mValue_ir_airConditioning.applianceID = applianceBean.getId();
                mValue_ir_airConditioning.type = applianceBean.getAppliancesType();
                clientCore.applianceValueList.add(mValue_ir_airConditioning);

                savePowerON = Config.getBoolean(context, applianceBean.getId()+SHARED_POWER, false);
                savedMoshi =  Config.getString(context,applianceBean.getId()+SHARED_MOSHI, SHARED_MOSHI_DEFAULT);
                savedWindSpeed = Config.getString(context,applianceBean.getId()+SHARED_WINSPEED, SHARED_WINSPEEDI_DEFAULT);
                savedWendu = Config.getInt(context, applianceBean.getId()+SHARED_WENDU, SHARED_WENDU_DEFAULT);
            } else {
                // The cast assumes a value found for the AirConditioning type is always this
                // class.
                mValue_ir_airConditioning = (Value_IR_AirConditioning) base;

                // Linkage editing starts from the stored Config state, not from the live shared
                // value.
                if(isForLinkage){
                    savePowerON = Config.getBoolean(context, applianceBean.getId()+SHARED_POWER, false);
                    savedMoshi =  Config.getString(context,applianceBean.getId()+SHARED_MOSHI, SHARED_MOSHI_DEFAULT);
                    savedWindSpeed = Config.getString(context,applianceBean.getId()+SHARED_WINSPEED, SHARED_WINSPEEDI_DEFAULT);
                    savedWendu = Config.getInt(context, applianceBean.getId()+SHARED_WENDU, SHARED_WENDU_DEFAULT);
                }else{
                    savePowerON = mValue_ir_airConditioning.power;
                    savedMoshi = mValue_ir_airConditioning.mode;
                    savedWendu = mValue_ir_airConditioning.temperature;
                    savedWindSpeed = mValue_ir_airConditioning.windSpeed;
                }
            }
            // Linkage editing only picks commands and sends none, so its clicks change a copy and
            // leave Config alone: the appliance's stored state and shared value stay as they are.
            if (isForLinkage) {
                mValue_ir_airConditioning = new Value_IR_AirConditioning();
            }
        }
        // showLastStatus reads the button fields, so they must already be set by this point.
        showLastStatus();

        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        textValue = (TextView) rootView.findViewById(R.id.id_text_value);

        // All seventeen controls route their clicks and long clicks to this fragment's onClick and
        // onLongClick.
        int[] vIDs = new int[]
                {R.id.id_btn_up, R.id.id_btn_down, R.id.id_btn_open, R.id.id_btn_close, R.id.id_btn_zhileng,
                        R.id.id_btn_zhire, R.id.id_btn_songfeng, R.id.id_btn_choushi, R.id.id_btn_zidong_moshi,
                        R.id.id_btn_gaosu, R.id.id_btn_zhongsu, R.id.id_btn_disu, R.id.id_btn_zidong_tiaofeng,
                        R.id.id_btn_yaobai_open,R.id.id_btn_yaobai_close, R.id.id_btn_sleep, R.id.id_btn_set};
        View v;
        for(int id : vIDs) {
            v = rootView.findViewById(id);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        btnUp = (Button) rootView.findViewById(R.id.id_btn_up);
        btnDown = (Button) rootView.findViewById(R.id.id_btn_down);
        btnPowerON = (Button) rootView.findViewById(R.id.id_btn_open);
        btnPowerOFF = (Button) rootView.findViewById(R.id.id_btn_close);
        btnZhire = (Button) rootView.findViewById(R.id.id_btn_zhire);
        btnZhileng = (Button) rootView.findViewById(R.id.id_btn_zhileng);
        btnSongfeng = (Button) rootView.findViewById(R.id.id_btn_songfeng);
        btnChoushi = (Button) rootView.findViewById(R.id.id_btn_choushi);
        btnZidongMoshi = (Button) rootView.findViewById(R.id.id_btn_zidong_moshi);
        btnHigh = (Button) rootView.findViewById(R.id.id_btn_gaosu);
        btnMiddle = (Button) rootView.findViewById(R.id.id_btn_zhongsu);
        btnLow = (Button) rootView.findViewById(R.id.id_btn_disu);
        btnAutoWind = (Button) rootView.findViewById(R.id.id_btn_zidong_tiaofeng);
        btnYaobaiKai = (Button) rootView.findViewById(R.id.id_btn_yaobai_open);
        btnYaobaiGuan = (Button) rootView.findViewById(R.id.id_btn_yaobai_close);
        btnSleep = (Button) rootView.findViewById(R.id.id_btn_sleep);
        btnSet = (Button) rootView.findViewById(R.id.id_btn_set);

        fengsu2 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_2);
        fengsu3 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_3);
        fengsu4 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_4);
        fengsu5 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_5);

        fengsu2_1 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_2_1);
        fengsu3_1 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_3_1);
        fengsu4_1 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_4_1);
        fengsu5_1 = (LinearLayout) rootView.findViewById(R.id.id_fengsu_5_1);

        // In linkage mode the set button confirms the chosen command instead of sending "设定".
        if(isForLinkage){
            btnSet.setText("确定");
        }

    }


    /**
     * Marks a button as chosen with yellow text and the selected state, or unmarks it with white
     * text.
     */
    private void changeState(Button btn, boolean select) {
        btn.setTextColor(select?Color.YELLOW:Color.WHITE);
        btn.setSelected(select);
    }

    /*
 关机、开机、空调状态恢复
  */
    private void showLastStatus() {
        // Power buttons always show one of the two as selected. When power is off nothing else is
        // repainted here; disabling the rest is done by selectClose.
        changeState(btnPowerON, savePowerON);
        changeState(btnPowerOFF, !savePowerON);

        if (savePowerON) {
            //1. 加载开机状态
            changeEnable(true,btnUp, btnDown, btnZhileng, btnZhire, btnSongfeng, btnChoushi, btnZidongMoshi, btnHigh,
                    btnMiddle, btnLow, btnAutoWind, btnYaobaiKai, btnYaobaiGuan, btnSleep, btnSet);
            // The four mode buttons get no explicit reset here because each select* mode method
            // below selects its own button and clears the other four.
            setWendu(savedWendu);
            //模式加载
            changeSelect(btnZhire, false);
            changeSelect(btnZhileng, false);
            changeSelect(btnSongfeng, false);

            // Any mode string outside the four cases, including "自动模式", shows auto mode.
            switch (savedMoshi) {
                case "制热":
                    selectZhire();//制热
                    break;
                case "制冷":
                    selectZhileng();//制冷
                    break;
                case "送风":
                    selectSongfeng();//送风
                    break;
                case "抽湿":
                    selectChoushi();//抽湿
                    break;
                default:
                    selectZhidong();//自动模式
                    break;
            }
            //风速加载
            if(savedWindSpeed.equals(SHARED_GAOSU)){
                selectGaosu();
            }else if(savedWindSpeed.equals(SHARED_ZHONGSU)){
                selectZhongsu();
            }else if(savedWindSpeed.equals(SHARED_DISU)){
                selectDisu();
            }else {
                selectZhidongtiaofeng();
            }
        }

    }

    //关机
    private void selectClose() {
        // Leaves only the off button selected and disables every button except the two power
        // buttons, so power on remains possible.
        changeSelect(btnPowerOFF, true);
        changeSelect(false, btnPowerON, btnUp, btnDown, btnZhileng, btnZhire, btnSongfeng, btnChoushi, btnZidongMoshi, btnHigh,
                btnMiddle, btnLow, btnAutoWind, btnYaobaiKai, btnYaobaiGuan, btnSleep, btnSet);

        //全部禁用掉
        changeEnable(false,btnUp, btnDown, btnZhileng, btnZhire, btnSongfeng, btnChoushi, btnZidongMoshi, btnHigh,
                btnMiddle, btnLow, btnAutoWind, btnYaobaiKai, btnYaobaiGuan, btnSleep, btnSet);
    }

    /**
     * Heating keeps the current wind selection and enables the temperature and wind buttons.
     */
    private void selectZhire(){
        changeSelect(btnZhire, true);
        changeSelect(false, btnZhileng, btnSongfeng, btnChoushi, btnZidongMoshi);
        changeEnable(true,btnUp, btnDown, btnHigh, btnMiddle, btnLow, btnAutoWind);//温度、风速可调
    }

    private void selectZhileng(){
        changeSelect(btnZhileng, true);
        changeSelect(false, btnZhire, btnSongfeng, btnChoushi, btnZidongMoshi);
        changeEnable(true,btnUp, btnDown, btnHigh, btnMiddle, btnLow, btnAutoWind);//温度、风速可调
    }

    /**
     * Fan-only mode resets the wind selection to auto and disables the temperature buttons,
     * matching the fan-only command names, which carry no temperature.
     */
    private void selectSongfeng(){
        changeSelect(true, btnSongfeng, btnAutoWind);
        changeSelect(false, btnZhire, btnZhileng, btnChoushi, btnZidongMoshi);
        changeSelect(false, btnHigh, btnMiddle, btnLow);
        changeEnable(false, btnUp, btnDown);//温度不可调
        changeEnable(true, btnHigh, btnMiddle, btnLow, btnAutoWind);
    }

    /**
     * Dehumidify resets the wind to auto and locks the wind buttons while the temperature stays
     * adjustable.
     */
    private void selectChoushi(){
        changeSelect(true, btnChoushi, btnAutoWind);
        changeSelect(false, btnZhire, btnZhileng, btnSongfeng, btnZidongMoshi);
        changeSelect(false, btnHigh, btnMiddle, btnLow);
        changeEnable( true, btnUp, btnDown);//温度可调
        changeEnable(false, btnHigh, btnMiddle, btnLow, btnAutoWind);//风速不可调
    }

    /**
     * Auto mode behaves like dehumidify on screen: auto wind selected, wind buttons locked,
     * temperature adjustable.
     */
    private void selectZhidong(){
        changeSelect(true, btnZidongMoshi, btnAutoWind);
        changeSelect(false, btnZhire, btnZhileng, btnChoushi, btnSongfeng);
        changeSelect(false, btnHigh, btnMiddle, btnLow);
        changeEnable( true, btnUp, btnDown);//温度可调
        changeEnable(false, btnHigh, btnMiddle, btnLow, btnAutoWind);//风速不可调
    }

    //高速
    private void selectGaosu(){
        // High speed shows all four plain fan layouts and hides every _1 counterpart.
        changeSelect(btnHigh, true);
        changeSelect(btnMiddle, false);
        changeSelect(btnLow, false);
        changeSelect(btnAutoWind, false);
        //风扇
        fengsu2.setVisibility(View.VISIBLE);
        fengsu3.setVisibility(View.VISIBLE);
        fengsu4.setVisibility(View.VISIBLE);
        fengsu5.setVisibility(View.VISIBLE);
        //止动
        fengsu2_1.setVisibility(View.GONE);
        fengsu3_1.setVisibility(View.GONE);
        fengsu4_1.setVisibility(View.GONE);
        fengsu5_1.setVisibility(View.GONE);
    }
    //中速
    private void selectZhongsu(){
        // Medium speed: levels 2 and 3 plain, levels 4 and 5 shown by their _1 counterparts.
        changeSelect(btnHigh, false);
        changeSelect(btnMiddle, true);
        changeSelect(btnLow, false);
        changeSelect(btnAutoWind, false);
        //风扇
        fengsu2.setVisibility(View.VISIBLE);
        fengsu3.setVisibility(View.VISIBLE);
        fengsu4.setVisibility(View.GONE);
        fengsu5.setVisibility(View.GONE);
        //止动
        fengsu2_1.setVisibility(View.GONE);
        fengsu3_1.setVisibility(View.GONE);
        fengsu4_1.setVisibility(View.VISIBLE);
        fengsu5_1.setVisibility(View.VISIBLE);

    }
    //低速
    private void selectDisu(){
        // Low speed hides every plain fan layout and shows all four _1 counterparts.
        changeSelect(btnHigh, false);
        changeSelect(btnMiddle, false);
        changeSelect(btnLow, true);
        changeSelect(btnAutoWind, false);
        //风扇
        fengsu2.setVisibility(View.GONE);
        fengsu3.setVisibility(View.GONE);
        fengsu4.setVisibility(View.GONE);
        fengsu5.setVisibility(View.GONE);
        //止动
        fengsu2_1.setVisibility(View.VISIBLE);
        fengsu3_1.setVisibility(View.VISIBLE);
        fengsu4_1.setVisibility(View.VISIBLE);
        fengsu5_1.setVisibility(View.VISIBLE);

    }
    //自动调风
    private void selectZhidongtiaofeng(){
        // Only the button states change; the fan layouts keep whatever the previous speed left.
        changeSelect(btnAutoWind, true);
        changeSelect(btnHigh, false);
        changeSelect(btnMiddle, false);
        changeSelect(btnLow, false);
    }

    private void changeSelect(Button btn, boolean select) {
        btn.setTextColor(select ? Color.YELLOW : Color.WHITE);
        btn.setSelected(select);
    }

    /**
     * Applies the same yellow/white and selected state to every button given.
     */
    private void changeSelect(boolean select, Button... list) {
        for (Button btn : list) {
            btn.setTextColor(select ? Color.YELLOW : Color.WHITE);
            btn.setSelected(select);
        }
    }

    /**
     * Changes only the enabled state; the selection colours stay as they are.
     */
    private void changeEnable(boolean enabled, Button... list) {
        for (Button btn : list) {
            btn.setEnabled(enabled);
        }
    }

    /**
     * Shows the temperature as a plain number in the central text view.
     */
    private void setWendu(int wendu) {
        textValue.setText(String.valueOf(wendu));
    }

    @Override
    public void onClick(View v) {
        // Power clicks are handled first and then fall through to the switch, which has no case
        // for them, so they end there.
        if (v.getId() == R.id.id_btn_open) {//开机
            cmdName = "电源开";
            savePowerON = true;
            mValue_ir_airConditioning.power = true;
            // Config is written only outside linkage mode, so picking a command for a linkage
            // never alters the appliance's stored state.
            if (!isForLinkage) Config.putBoolean(context, applianceBean.getId()+SHARED_POWER, savePowerON);
            irControl();
            // Turning on repaints the full saved mode, temperature and speed, since selectClose
            // disabled and cleared them.
            showLastStatus();//恢复最近一次状态
        } else if (v.getId() == R.id.id_btn_close) {//关机
            cmdName = "电源关";
            savePowerON = false;
            mValue_ir_airConditioning.power = false;
            if (!isForLinkage) Config.putBoolean(context, applianceBean.getId()+SHARED_POWER, savePowerON);
            irControl();
            selectClose();
            // selectClose disables the set button too, and in linkage mode it must stay usable to
            // confirm "电源关".
            if (isForLinkage){//联动
                btnSet.setEnabled(true);
            }
        }
        // Outside linkage, every other button is ignored while the air conditioner is off. In
        // linkage mode they still build command names so they can be picked.
        if (!isForLinkage && !savePowerON)
            return;

        switch (v.getId()) {
            case R.id.id_btn_up://温度上升
                // Temperature stays within 16 to 30. In 制冷 at 26 a click gives 27 and sends
                // "制冷27". At 30 the value stays 30 and "制冷30" is sent again.
                if (savedWendu >= 30) {
                    savedWendu = 30;
                }else{
                    savedWendu++;
                }
                // Temperature commands are the mode name followed directly by the number.
                cmdName = savedMoshi + savedWendu;
                setWendu(savedWendu);
                if (!isForLinkage) Config.putInt(context, applianceBean.getId()+SHARED_WENDU,  savedWendu);
                mValue_ir_airConditioning.temperature = savedWendu;
                irControl();
                break;
            case R.id.id_btn_down://温度下降
                // At 16 the value stays 16 and the same command is sent again.
                if (savedWendu <= 16){
                    savedWendu = 16;
                }else{
                    savedWendu--;
                }
                cmdName = savedMoshi + savedWendu;
                setWendu(savedWendu);
                if (!isForLinkage) Config.putInt(context, applianceBean.getId()+SHARED_WENDU, savedWendu);
                mValue_ir_airConditioning.temperature = savedWendu;
                irControl();
                break;

            case R.id.id_btn_zhire://制热
                cmdName = "制热";
                // The in-memory mode, the shared value and Config all get the same command name
                // (Config only outside linkage mode). showLastStatus matches on these exact strings.
                savedMoshi = cmdName;
                mValue_ir_airConditioning.mode = cmdName;
                irControl();
                selectZhire();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_MOSHI, cmdName);
                break;
            case R.id.id_btn_zhileng://制冷
                cmdName = "制冷";
                savedMoshi = cmdName;
                mValue_ir_airConditioning.mode = cmdName;
                irControl();
                selectZhileng();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_MOSHI, cmdName);
                break;
            case R.id.id_btn_songfeng://送风
                cmdName = "送风";
                savedMoshi = cmdName;
                mValue_ir_airConditioning.mode = cmdName;
                irControl();
                selectSongfeng();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_MOSHI, cmdName);
                break;
            case R.id.id_btn_choushi://抽湿
                cmdName = "抽湿";
                savedMoshi = cmdName;
                mValue_ir_airConditioning.mode = cmdName;
                irControl();
                selectChoushi();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_MOSHI, cmdName);
                break;
            case R.id.id_btn_zidong_moshi://自动模式
                cmdName = "自动模式";
                savedMoshi = cmdName;
                mValue_ir_airConditioning.mode = cmdName;
                irControl();
                selectZhidong();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_MOSHI, cmdName);
                break;

            case R.id.id_btn_gaosu://高速
                // Fan-only commands leave out the temperature: "送风高速". In other modes it is
                // included, as in "制冷26高速".
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi + SHARED_GAOSU;
                }else{
                    cmdName = savedMoshi + savedWendu + SHARED_GAOSU;
                }
                savedWindSpeed = SHARED_GAOSU;
                mValue_ir_airConditioning.windSpeed = SHARED_GAOSU;
                irControl();
                selectGaosu();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_WINSPEED, savedWindSpeed);
                break;
            case R.id.id_btn_zhongsu://中速
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi + SHARED_ZHONGSU;
                }else{
                    cmdName = savedMoshi + savedWendu + SHARED_ZHONGSU;
                }
                savedWindSpeed = SHARED_ZHONGSU;
                mValue_ir_airConditioning.windSpeed = SHARED_ZHONGSU;
                irControl();
                selectZhongsu();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_WINSPEED, savedWindSpeed);
                break;
            case R.id.id_btn_disu://低速
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi + SHARED_DISU;
                }else{
                    cmdName = savedMoshi + savedWendu + SHARED_DISU;
                }
                savedWindSpeed = SHARED_DISU;
                mValue_ir_airConditioning.windSpeed = SHARED_DISU;
                irControl();
                selectDisu();
                if (!isForLinkage) Config.putString(context, applianceBean.getId()+SHARED_WINSPEED, savedWindSpeed);
                break;
            case R.id.id_btn_zidong_tiaofeng://自动调风
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi +"自动调风";
                }else{
                    cmdName = savedMoshi + savedWendu +"自动调风";
                }
                // Only memory and the shared value get "自动调风"; Config keeps the previous wind
                // speed.
                savedWindSpeed = "自动调风";
                mValue_ir_airConditioning.windSpeed = "自动调风";
                irControl();
                selectZhidongtiaofeng();
                break;

            case R.id.id_btn_yaobai_open://摇摆打开
                // Swing state is not kept in any saved field, so showLastStatus does not restore
                // these two buttons.
                cmdName = "摇摆开";
                irControl();
                changeSelect( btnYaobaiKai, true);
                changeSelect( btnYaobaiGuan, false);
                break;
            case R.id.id_btn_yaobai_close://摇摆关闭
                cmdName = "摇摆关";
                irControl();
                changeSelect(btnYaobaiKai, false);
                changeSelect(btnYaobaiGuan, true);
                break;

            case R.id.id_btn_sleep://睡眠
                cmdName = "睡眠";
                irControl();
                // Sleep re-enables the temperature and wind buttons whatever the mode, including
                // those locked by fan-only, dehumidify or auto mode.
                changeEnable(true,btnUp, btnDown, btnHigh, btnMiddle, btnLow);
                break;
            case R.id.id_btn_set://设置
                if(isForLinkage){
                    // In linkage mode the last cmdName built by a click is the one looked up.
                    selectedForLinkage();
                }else{
                    cmdName = "设定";
                    irControl();
                    changeSelect(btnSet, true);
                }
                break;
        }
    }

    /**
     * Finds the learned command whose name matches the last cmdName exactly, and passes on the
     * first match. If no button was pressed, or the appliance has no IR partner (no command list),
     * the activity only closes. If no name matches, a toast asks the user to learn that command
     * first.
     */
    private void selectedForLinkage() {
        if(cmdName != null && appliancesCmdlist != null) {
            IRCmd bean;
            // Names are compared with equals, so "制冷26高速" only matches a command learned under
            // exactly that name.
            for (Iterator<IRCmd> it = appliancesCmdlist.iterator(); it.hasNext(); ) {
                bean = it.next();
                if(bean.getName().equals(cmdName)){
                    if(onIRCmdClickListener!=null){
                        onIRCmdClickListener.onIRCmdClick(bean);
                    }else {
                        // The hosting activity's own intent is reused as the result, carrying the
                        // matched command under "IRCmd".
                        Intent intent = getActivity().getIntent();
                        intent.putExtra("IRCmd", bean);
                        getActivity().setResult(Activity.RESULT_CANCELED, intent);
                        getActivity().finish();
                    }
                    return;
                }
            }
            //如果没找到
            Toast.makeText(context, "指令 “" + cmdName+ "” 没有学习，请先学习", Toast.LENGTH_SHORT).show();
        }else{
            getActivity().finish();
        }
    }

    //红外遥控（发射命令）
    @Override
    protected boolean irControl() {
        // In linkage mode nothing is transmitted or synced. Outside it, the value is pushed to the
        // IR control only when the base class reports a successful send.
        if(!isForLinkage){
            if(super.irControl()) {
                clientCore.mIRApplianceControl.syncValue(mValue_ir_airConditioning);
            }
        }
        // Returns true in every case, whatever the base send returned; the callers here ignore it.
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_up:
                // Up and down learn the name for the current temperature, not the next one: in 制冷
                // at 26 both study "制冷26", which onClick later sends when up is pressed from 25 or
                // down from 27.
                cmdName = savedMoshi + savedWendu;
                irStudy();
                break;
            case R.id.id_btn_down:
                cmdName = savedMoshi + savedWendu;
                irStudy();
                break;
            case R.id.id_btn_open:
                // Each study name matches the name onClick builds for the same button and state,
                // so selectedForLinkage and sending can find the learned code.
                cmdName = "电源开";
                irStudy();
                break;
            case R.id.id_btn_close:
                cmdName = "电源关";
                irStudy();
                break;
            case R.id.id_btn_zhire:
                cmdName = "制热";
                irStudy();
                break;
            case R.id.id_btn_zhileng:
                cmdName = "制冷";
                irStudy();
                break;
            case R.id.id_btn_songfeng:
                cmdName = "送风";
                irStudy();
                break;
            case R.id.id_btn_choushi:
                cmdName = "抽湿";
                irStudy();
                break;
            case R.id.id_btn_zidong_moshi:
                cmdName = "自动模式";
                irStudy();
                break;
            case R.id.id_btn_gaosu:
                // Same rule as onClick: the temperature is left out of the name in 送风 mode.
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi + SHARED_GAOSU;
                }else{
                    cmdName = savedMoshi + savedWendu + SHARED_GAOSU;
                }
                irStudy();
                break;
            case R.id.id_btn_yaobai_open:
                cmdName = "摇摆开";
                irStudy();
                break;
            case R.id.id_btn_zhongsu:
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi + SHARED_ZHONGSU;
                }else{
                    cmdName = savedMoshi + savedWendu + SHARED_ZHONGSU;
                }
                irStudy();
                break;
            case R.id.id_btn_yaobai_close:
                cmdName = "摇摆关";
                irStudy();
                break;
            case R.id.id_btn_disu:
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi + SHARED_DISU;
                }else{
                    cmdName = savedMoshi + savedWendu + SHARED_DISU;
                }
                irStudy();
                break;
            case R.id.id_btn_sleep:
                cmdName = "睡眠";
                irStudy();
                break;
            case R.id.id_btn_set:
                cmdName = "设定";
                irStudy();
                break;
            case R.id.id_btn_zidong_tiaofeng:
                if(savedMoshi.equals("送风")){
                    cmdName = savedMoshi +"自动调风";
                }else{
                    cmdName = savedMoshi + savedWendu + "自动调风";
                }
                irStudy();
                break;
            // Every one of the seventeen registered ids has its own case, so only other views
            // reach this. A button studies under its own label text, and any other view clears
            // cmdName.
            default:
                if (v instanceof Button) {
                    Button btn = (Button) v;
                    cmdName = btn.getText().toString();
                    irStudy();
                }else{
                    cmdName = "";
                }
                break;
        }
        // Returning true consumes the long press, so Android does not also deliver a click and
        // send the command just being learned.
        return true;
    }

    //实时变化
    @Override
    public void onIRApplianceValueChanged(Value_IR_Base base) {
        // The cast assumes the reported value belongs to an air conditioner; the fields are copied
        // on the calling thread.
        Value_IR_AirConditioning value = (Value_IR_AirConditioning) base;
        savePowerON = value.power;
        savedMoshi = value.mode;
        savedWendu = value.temperature;
        savedWindSpeed = value.windSpeed;
        // The buttons may only be changed on the UI thread, so the repaint is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLastStatus();
            }
        });
    }
}
