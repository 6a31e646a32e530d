/*
 * Guides the user through infrared learning. Three step-by-step instructions are built from the
 * appliance, IR device and command names passed in the arguments. The OK label is set for a first
 * or a repeat attempt. OK and Cancel are forwarded to the caller's listeners, and the dialog is
 * then dismissed.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvelin.client.R;

public class DialogIRStudy extends DialogFragment implements View.OnClickListener {
    private android.view.View.OnClickListener okClickListener;
    private android.view.View.OnClickListener cancelClickListener;
    /**
     * Chooses the OK label; stays false when there are no arguments or the key is absent.
     */
    private Boolean isReStudy = false;
    private String irCmdName;
    private String appliancesName;
    private String irDevName;
    public DialogIRStudy(){
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.dialog_ir_study, container, false);
        Bundle args=getArguments();
        // Without arguments the names stay null, and the step texts show "null" where the names
        // would be.
        if(args!=null){
            isReStudy=args.getBoolean("isReStudy");
            irCmdName=args.getString("irCmdName");
            appliancesName=args.getString("appliancesName");
            irDevName=args.getString("irDevName");
        }

        // Must run after the arguments are read, because the step texts are built from them.
        initView(rootView);
        Button btnOK = (Button)rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        return rootView;
    }

    private void initView(View rootView){
        TextView textTip1=(TextView) rootView.findViewById(R.id.id_text_first);
        TextView textTip2=(TextView)rootView.findViewById(R.id.id_text_second);
        TextView textTip3=(TextView)rootView.findViewById(R.id.id_text_third);
        Button btnok=(Button)rootView.findViewById(R.id.btnOK);
        // The label depends on whether this is a repeat attempt.
        btnok.setText(isReStudy?"重新学习":"学习");
        String info1="第一步:请您准备好遥控器("+appliancesName+")和红外转发器("+irDevName+"),"+"把遥控器("+appliancesName+")对着红外转发器("+irDevName+")";
        textTip1.setText(info1);
        String info2="第二步：在遥控器("+appliancesName+")上找到要学习的指令按键“"+irCmdName+"”";
        textTip2.setText(info2);
        // Step three quotes the label read back from the button, so it always matches the one
        // chosen from isReStudy.
        String btnName=btnok.getText().toString();
        String info3="第三步：点击“"+btnName+"”按钮,此时红外转发器会发出两声长“滴”响";
        // The 10-second window is display text only; nothing here times it.
        info3=info3+"(没有响声则确认红外转发器设备是否正常),"+"在10秒内按下电视遥控器相应的按键,";
        info3=info3+"此时红外转发器会发出一声短“滴”响(没有响声则确认遥控器设备是否正常,三声短“滴”是学习不成功),红外学习成功";
        textTip3.setText(info3);
    }

    public void setOkClickListener(android.view.View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(android.view.View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnOK) {
            if(okClickListener != null) {
                okClickListener.onClick(v);
            }

        } else {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }

        }
        // Dismisses after either button, once its listener, if any, has run.
        dismiss();
    }
}
