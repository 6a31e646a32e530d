/*
 * Base for infrared remote screens of an appliance. It inflates the layout a subclass chose and
 * reads the appliance and linkage flag from the arguments. It then loads the appliance's learned
 * commands and the ActionIDs still free on its IR partner. Subclasses set cmdName from the pressed
 * key, then call irControl to send or pick that command, or irStudy to learn it. Learning a new
 * name first inserts an IRCmd row; onRspInsert matches the reply by commandID and hands the
 * reloaded row to MyHandler, which updates the lists and starts learning.
 */
package com.client.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.App;
import com.client.dialog.DialogIRStudy;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.IRCmd;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.IRCmdBLL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class FragmentApplianceBase_IR extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, ManageResponseListener {

    /**
     * Argument keys read in onCreateView; arg_Bean carries a serializable Appliance and
     * arg_IsForLinkage switches irControl from sending to picking a command.
     */
    public static final String arg_Bean = "Bean";
    public static final String arg_IsForLinkage = "IsForLinkage";

    protected Context context;
    protected View rootView;
    protected ClientBLLCore clientCore;
    protected Appliance applianceBean;

    private String irPartnerName;
    protected OnIRCmdClickListener onIRCmdClickListener;
    private MyHandler myHandler = new MyHandler(this);
    // 红外伴侣上还未被占用的ActionID
    private ArrayList<Integer> availableKeyList = null;
    // 红外伴侣对应的所有红外指令
    private List<IRCmd> irCmdlist = null;
    // 该电器对应的所有红外指令
    protected List<IRCmd> appliancesCmdlist = null;

    protected boolean isForLinkage;

    /**
     * Subclasses assign their layout here before calling super.onCreateView, which inflates
     * whatever this holds at that moment.
     */
    protected int layoutResource = 0;
    /**
     * onRspInsert reads this again to find the inserted row, so it is expected to still hold the
     * learned name when the insert reply arrives.
     */
    protected String cmdName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(layoutResource, container, false);
        if(getArguments() != null) {
            applianceBean = (Appliance) getArguments().getSerializable(arg_Bean);
            isForLinkage = getArguments().getBoolean(arg_IsForLinkage);
        }
        context = getActivity();
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        // Registered for the fragment's lifetime and removed in onDestroy, so insert replies from
        // the shared manager reach onRspInsert.
        clientCore.Manager.addManageResponseListener(this);

        // initView runs before loadData; subclass overrides wire their buttons here and rely on
        // rootView and applianceBean being set above.
        initView();
        loadData();

        return rootView;
    }

    protected void initView(){
        TextView txtViewTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        if(txtViewTitle != null && applianceBean != null) {
            txtViewTitle.setText(applianceBean.getName());
        }
        View btnBack = rootView.findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    protected void loadData(){
        // Without an appliance, or when its IR partner is missing, the three lists stay null;
        // irControl and irStudy test appliancesCmdlist for that case.
        if(applianceBean != null) {
            DeviceBLL deviceBLL = new DeviceBLL(context);
            Device irPartner = deviceBLL.GetDeviceByID(applianceBean.getIrPartnerID());
            if(irPartner == null){
                Toast.makeText(context,String.format("没找到 %s 对应的红外伴侣",applianceBean.getName()),Toast.LENGTH_LONG).show();
            }else{
                irPartnerName = irPartner.getName();
                IRCmdBLL irCmdBLL = new IRCmdBLL(context);
                appliancesCmdlist = irCmdBLL.getIRCmdByAppliancesID(applianceBean.getId());
                irCmdlist = irCmdBLL.getIRCmdByIrPartnerID(irPartner.getId());
                // The pool starts as 1 to 511 in ascending order, and removals keep that order, so
                // index 0 is always the lowest free ActionID.
                availableKeyList = new ArrayList<>(512);
                for(int i = 1; i < 512; i++){//可分配的ActionID为1到511
                    availableKeyList.add(i);
                }
                // Each ActionID already taken on the partner is removed once; for example,
                // commands on 1 and 3 leave a pool of 2, 4, 5 and so on up to 511.
                for(IRCmd bean : irCmdlist){
                    for(int i = availableKeyList.size() - 1; i >= 0; i--){
                        if(availableKeyList.get(i) == bean.getActionID()){
                            availableKeyList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the manager no longer calls back into a
        // destroyed fragment.
        clientCore.Manager.removeManageResponseListener(this);
        super.onDestroy();
    }

    /**
     * Finds the learned command whose name equals cmdName and uses the first match. Outside
     * linkage mode it sends the command. In linkage mode it hands the command to the listener, or
     * returns it to the calling activity as the "IRCmd" extra. Returns whether a match was found.
     * Without the appliance's IR partner (no command lists) it finds nothing.
     */
    protected boolean irControl(){
        if(applianceBean != null && appliancesCmdlist != null) {
            boolean isFind = false;
            for (IRCmd bean : appliancesCmdlist) {
                if (bean.getName().equals(cmdName)) {
                    isFind = true;
                    if (!isForLinkage) {
                        clientCore.mIRApplianceControl.control(applianceBean, bean.getId());
                    } else {
                        if (onIRCmdClickListener != null) {
                            onIRCmdClickListener.onIRCmdClick(bean);
                        } else {
                            Intent i = getActivity().getIntent();
                            i.putExtra("IRCmd", bean);
                            getActivity().setResult(Activity.RESULT_CANCELED, i);
                            getActivity().finish();
                        }
                    }
                    break;
                }
            }
            if (!isFind)
                Toast.makeText(context, "指令 “" + cmdName + "” 没有学习，请先学习", Toast.LENGTH_SHORT).show();
            return isFind;
        }
        return false;
    }

    public void setOnIRCmdClickListener(OnIRCmdClickListener onIRCmdClickListener){
        this.onIRCmdClickListener = onIRCmdClickListener;
    }

    /**
     * Opens the learning dialog. An existing name is relearned in place. A new name needs a free
     * ActionID, so learning stops when the pool is empty. Without the appliance's IR partner
     * nothing can be learned.
     */
    protected void irStudy(){
        if(applianceBean != null && appliancesCmdlist != null) {
            Boolean isExist = false;
            for (IRCmd bean : appliancesCmdlist) {
                if (bean.getName().equals(cmdName)) {
                    isExist = true;
                    break;
                }
            }
            // A name that already exists reuses its ActionID, so only a new name needs the pool to
            // be non-empty.
            if (!isExist && availableKeyList.size() <= 0) {
                Toast.makeText(context, "该遥控器对应的红外伴侣指令已加满，不可学习", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle b = new Bundle();
            b.putBoolean("isReStudy", isExist);//isExist为true，重学习
            b.putString("irCmdName", cmdName);
            b.putString("irDevName", irPartnerName);
            b.putString("appliancesName",applianceBean.getName());
            DialogIRStudy f = new DialogIRStudy();
            f.setArguments(b);
            f.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IRCmdBLL irCmdBLL = new IRCmdBLL(context);
                    // Checks the database again when OK is pressed, instead of using the isExist
                    // taken when the dialog opened.
                    boolean isExist = irCmdBLL.IsExistName(applianceBean.getId(), cmdName);
                    if (isExist) {
                        // Relearning looks up the row id in the cached list; if no entry with that
                        // name is cached, nothing is sent.
                        for (IRCmd bean : appliancesCmdlist) {
                            if (TextUtils.equals(bean.getName(), cmdName)) {
                                clientCore.mIRApplianceControl.study(applianceBean, bean.getId());
                                break;
                            }
                        }
                    } else {
                        // A new name is inserted with the lowest free ActionID; the ID stays in
                        // the pool until MyHandler removes it after a successful insert.
                        if (availableKeyList.size() > 0) {
                            showProgress();
                            // Stored so that onRspInsert can ignore replies to other requests on
                            // the shared manager.
                            commandID = clientCore.getCommandID();
                            String table = "IRCmd";
                            String[] columns = {"Name", "AppliancesID", "ActionID"};
                            Object[] values = {cmdName, applianceBean.getId(), availableKeyList.get(0)};
                            clientCore.Manager.ReqInsert(commandID, table, columns, values);
                        }
                    }
                }
            });
            f.show(getFragmentManager(), null);
        }
    }

    /**
     * Only the latest pending insert is tracked; a second insert before the reply replaces this
     * id.
     */
    private int commandID;
    @Override
    public void onRspInsert(Object sender, long requestId, boolean isSuccess, String guid) {
        if(requestId == commandID){
            hideProgress();
            if(isSuccess){
                IRCmdBLL irCmdBLL = new IRCmdBLL(context);
                // Reloads the row by appliance and name to get its database id and ActionID, then
                // passes it to MyHandler.
                IRCmd irCmd = irCmdBLL.getIRCmdByAppliancesID(applianceBean.getId(), cmdName);
                myHandler.obtainMessage(0,irCmd).sendToTarget();
            }else{
                // An empty message (obj null) tells MyHandler the insert failed.
                myHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onRspUpdate(Object sender, long requestId, boolean isSuccess, String guid) {
    }

    @Override
    public void onRspDelete(Object sender, long requestId, boolean isSuccess, String guid) {
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public abstract boolean onLongClick(View v);

    /**
     * Used in linkage mode to receive the chosen command instead of returning it through the
     * activity result.
     */
    public interface OnIRCmdClickListener{
        void onIRCmdClick(IRCmd cmd);
    }

    /**
     * Holds the fragment weakly, so a queued reply does not keep it alive, and a message arriving
     * after it is collected is dropped.
     */
    static class MyHandler extends Handler{
        WeakReference<FragmentApplianceBase_IR> weakReference;
        MyHandler(FragmentApplianceBase_IR fragment){
            weakReference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            FragmentApplianceBase_IR theFragment = weakReference.get();
            if (theFragment == null) {
                return;
            }
            // A non-null obj means the insert succeeded and the row was found; if the reload finds
            // no row, obj is null and the failure toast shows too.
            if(msg.obj != null){
                IRCmd irCmd = (IRCmd) msg.obj;
                theFragment.appliancesCmdlist.add(irCmd);
                theFragment.irCmdlist.add(irCmd);
                // Removes the new command's ActionID so the next new name takes the next one, e.g.
                // a pool of 2, 4, 5 becomes 4, 5 after a command on 2.
                for(int i = theFragment.availableKeyList.size() - 1; i >= 0; i--){
                    if(theFragment.availableKeyList.get(i) == irCmd.getActionID()){
                        theFragment.availableKeyList.remove(i);
                        break;
                    }
                }
                // Learning starts only after the row exists, because study needs the row's
                // database id.
                theFragment.clientCore.mIRApplianceControl.study(theFragment.applianceBean, irCmd.getId());
            }else{
                Toast.makeText(theFragment.context,"操作失败，请重试！",Toast.LENGTH_LONG).show();
            }
        }
    }
}
