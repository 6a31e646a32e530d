/*
 * TV remote screen: each button listed in initView sends its command on click and opens learning
 * for it on long press. Seven keys map to fixed command names, and any other Button uses its
 * displayed text, so that key's label is the name its command is stored and found under.
 */
package com.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvelin.client.R;

public class FragmentApplianceTV_IR extends FragmentApplianceBase_IR {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which inflates layoutResource.
        layoutResource = R.layout.fragment_appliance_tv;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Views missing from the layout are skipped below, so the layout may leave some of these
        // out.
        int[] ids = {R.id.id_btn_0, R.id.id_btn_1, R.id.id_btn_2, R.id.id_btn_3, R.id.id_btn_4, R.id.id_btn_5, R.id.id_btn_6, R.id.id_btn_7,
                R.id.id_btn_8, R.id.id_btn_9, R.id.id_btn_xie, R.id.id_btn_back, R.id.id_btn_open_tv, R.id.id_btn_open_av, R.id.id_btn_channel_down,
                R.id.id_btn_channel_up, R.id.id_btn_channel_list, R.id.id_btn_voice_up, R.id.id_btn_voice_down, R.id.id_btn_voice,
                R.id.id_btn_voice_channel, R.id.id_btn_menu, R.id.id_btn_model, R.id.id_btn_tvav, R.id.id_btn_up, R.id.id_btn_down,
                R.id.id_btn_left, R.id.id_btn_right, R.id.id_btn_ok, R.id.id_btn_fanhui};
        View v;
        for (int id : ids) {
            v = rootView.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_up:
                cmdName = "上";
                break;
            case R.id.id_btn_down:
                cmdName = "下";
                break;
            case R.id.id_btn_left:
                cmdName = "左";
                break;
            case R.id.id_btn_right:
                cmdName = "右";
                break;
            case R.id.id_btn_ok:
                cmdName = "确认";
                break;
            case R.id.id_btn_open_tv:
                cmdName = "电视机电源";
                break;
            case R.id.id_btn_open_av:
                cmdName = "机顶盒电源";
                break;
            // Keys without a fixed name use their label, e.g. a button showing 5 sends the command
            // named 5; a view that is not a Button gets an empty name.
            default:
                if(v instanceof Button){
                    Button btn =(Button) v;
                    cmdName = btn.getText().toString();
                }else{
                    cmdName = "";
                }
                break;
        }
        // irControl sends the command or, in linkage mode, hands it back; if no command of that
        // name was learned, it only shows a toast.
        irControl();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_up:
                cmdName = "上";
                break;
            case R.id.id_btn_down:
                cmdName = "下";
                break;
            case R.id.id_btn_left:
                cmdName = "左";
                break;
            case R.id.id_btn_right:
                cmdName = "右";
                break;
            case R.id.id_btn_ok:
                cmdName = "确认";
                break;
            case R.id.id_btn_open_tv:
                cmdName = "电视机电源";
                break;
            case R.id.id_btn_open_av:
                cmdName = "机顶盒电源";
                break;
            default:
                if (v instanceof Button) {
                    Button btn = (Button) v;
                    cmdName = btn.getText().toString();
                } else {
                    cmdName = "";
                }
                break;
        }
        // Returning true consumes the long press, so the key does not also fire onClick and send
        // the command.
        irStudy();
        return true;
    }
}
