/*
 * Edits one appliance and shows its name and type. The appliance is either an existing record
 * loaded through ApplianceBLL by ID, or a new placeholder with id -1 tied to an IR module ID.
 * Tapping a row opens a dialog, and valid input is sent to the client core as an insert or update
 * request tagged with a command ID. The fragment registers itself as the response listener, so a
 * matching response re-reads the appliance and posts a result to a weak-referenced handler, which
 * refreshes a label or shows a failure toast. Changing the type and IR learning stay blocked until
 * the placeholder has been inserted and replaced by a record with a real id.
 */
package com.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectStringItem;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.IRCmdBLL;
import com.torvelin.util.UtilRegular;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 家电编辑
 */
public class FragmentSetAppliancesEdit extends BaseFragment implements View.OnClickListener,ManageResponseListener {
    private static final String tag = "AppliancesEdit";
    /**
     * Message codes sent from the response callbacks to MyHandler; each handler case reads msg.obj
     * as the boxed boolean result.
     */
    private static final int MSG_UPDATENAME = 0;
    private static final int MSG_UPDATETYPE = 1;
    private static final int MSG_ADDNAME = 3;

    private View rootView = null;
    private Context context = null;
    /**
     * ID of the latest request sent; responses with any other ID are ignored. For example, if
     * command is 7, a response carrying id 6 is dropped.
     */
    private long command = -1;
    /**
     * Created along with the fragment, so the handler uses the looper of the thread that
     * constructs the fragment.
     */
    private MyHandler mHandler = new MyHandler(this);
    private ApplianceBLL applianceBLL = null;

    private TextView textViewName = null;
    private TextView textViewType = null;

    /**
     * Holds the appliance being edited. An id of -1 means the row has not been inserted yet;
     * load() skips the display while this is null.
     */
    private Appliance applianceBean = null;
    private ClientBLLCore clientCore = null;
    private String sNewAppliancesName;
    private String sOldAppliancesName;
    /**
     * Set just before an insert, and used after a successful response to find the new row by
     * partner ID and name.
     */
    private String addAppliancesName;    //用于被添加的名称，当添加成功后获取SQLite中的id
    /**
     * Set only by the update paths; onRspInsert does not read it.
     */
    private int step;       //用于区分修改名称（0）和修改类型（1）的返回
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_set_appliances_edit, container, false);
        context = getActivity();

        // Responses only reach this fragment when the client core exists. The listener added here
        // is removed in onDestroy.
        App app = (App)getActivity().getApplication();
        clientCore = app.getClientCore();
        if (clientCore != null) {
            clientCore.Manager.addManageResponseListener(this);
        }

        applianceBLL = new ApplianceBLL(context);

        // Argument contract: "isAdd" true needs "deviceID" (the IR module); otherwise
        // "applianceID" names an existing row.
        if (getArguments().getBoolean("isAdd", false)) {
            int deviceID = getArguments().getInt("deviceID");
            applianceBean = new Appliance();
            // An id of -1 is the not-yet-created marker tested by onClick, changeAppliancesType
            // and irRemoteCtrl.
            applianceBean.setId(-1);
            applianceBean.setName("新建家电");
            // The placeholder type is TV, matching the fixed "TV" value that createAppliance
            // inserts.
            applianceBean.setAppliancesType(ApplianceTypeEnum.TV);
            applianceBean.setIrPartnerID(deviceID);
        } else {
            int applianceID = getArguments().getInt("applianceID");
            applianceBean = applianceBLL.getApplianceByID(applianceID);
        }

        // initView must run before load, because load writes into the TextViews that initView
        // looks up.
        initView();
        load();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
        }
        super.onDestroy();
    }

    private void initView()
    {
        textViewName = (TextView)rootView.findViewById(R.id.id_text_name);
        RelativeLayout layName = (RelativeLayout)rootView.findViewById(R.id.layout_name);
        layName.setOnClickListener(this);

        textViewType = (TextView)rootView.findViewById(R.id.id_text_type);
        RelativeLayout layType = (RelativeLayout)rootView.findViewById(R.id.id_layout_type);
        layType.setOnClickListener(this);

        RelativeLayout layStudy = (RelativeLayout)rootView.findViewById(R.id.id_layout_study);
        layStudy.setOnClickListener(this);
    }

    /**
     * Copies the current applianceBean into the name and type labels. The insert path calls it
     * again so the labels show the newly created row.
     */
    private void load() {

        if(applianceBean != null) {
            // 显示家电名
            textViewName.setText(applianceBean.getName());

            //显示家电类型
            String sType = getAppliancesType(applianceBean.getAppliancesType());
            textViewType.setText(sType);
        }
    }

    /**
     * Maps the two known types to their display labels. Any other enum value keeps the TV label as
     * its default.
     */
    private String getAppliancesType(ApplianceTypeEnum typeEnum) {
        String sType = "电视";
        switch (typeEnum) {
            case TV:
                sType = "电视";
                break;
            case AirConditioning:
                sType = "空调";
                break;
        }
        return sType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_name:
                //id 仍为 -1 时表示家电尚未创建
                if (applianceBean.getId() == -1) {
                    // For a placeholder, the name row creates the appliance instead of renaming
                    // it, because an update needs a real ID.
                    createAppliance();
                } else {
                    nameSetting();
                }
                break;
            case R.id.id_layout_type:
                changeAppliancesType();
                break;
            case R.id.id_layout_study:
                irRemoteCtrl();
                break;
        }
    }

    /** 创建家电并写入数据库 */
    private void createAppliance() {
        // Asks for a name and sends an insert. The progress indicator shown here is hidden in
        // onRspInsert.
        final DialogEditText dialog = new DialogEditText();
        Bundle bundle = new Bundle(3);
        bundle.putString("Title", "名称");
        bundle.putString("Hint", "请输入一个家电名称");
        bundle.putInt("InputType", InputType.TYPE_CLASS_TEXT);
        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sNewAppliancesName = (String) v.getTag();
                // Checks run in this order: empty text, then isRightfulName, then whitespace-only
                // text, then a duplicate name under the same IR partner. Only input that passes
                // all four is inserted.
                if (sNewAppliancesName.length() > 0) {
                    if (!UtilRegular.isRightfulName(sNewAppliancesName)) {
                        Toast.makeText(context, "家电名称不正确", Toast.LENGTH_LONG).show();
                    } else if (sNewAppliancesName.trim().length() == 0) {
                        Toast.makeText(context, "家电名称不可为空", Toast.LENGTH_LONG).show();
                    } else if (applianceBLL.IsExitName(applianceBean.getIrPartnerID(), sNewAppliancesName)) {
                        Toast.makeText(context, "该家电名称已存在", Toast.LENGTH_LONG).show();
                    }
                    else {
                        /**
                         * 1、向服务器发送Insert请求
                         * 2、菊花转圈；
                         * 3、远程服务器返回参数成功；
                         * 4、菊花停止；
                         * 参数：
                         * 表名（"Appliances"）
                         * 列数组（"Name", "Type", "IRPartnerID"）
                         * 参数数组(sNewAppliancesName, "TV", 红外模块Id)
                         */
                        addAppliancesName = sNewAppliancesName;
                        // addAppliancesName is stored before the request so the response handler
                        // can look the row up by name.
                        showProgress();
                        // A fresh command ID replaces the previous one, so any response to an
                        // older request is ignored from now on.
                        command = clientCore.getCommandID();
                        String table = "Appliances";
                        String[] colums = {"Name", "Type", "IRPartnerID"};
                        // The type is always inserted as "TV". A different type can only be set
                        // afterwards through changeAppliancesType.
                        Object[] values = {sNewAppliancesName, "TV", applianceBean.getIrPartnerID()};
                        clientCore.Manager.ReqInsert(command, table, colums, values);
                    }
                } else {
                    Toast.makeText(context, "家电名称不可为空", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Renames an existing appliance. The dialog opens with the current name, and the row is
     * matched by its ID.
     */
    private void nameSetting() {
        final DialogEditText dialog = new DialogEditText();
        Bundle bundle = new Bundle(3);
        bundle.putString("Title", "名称");
        bundle.putString("Text", applianceBean.getName());
        bundle.putInt("InputType", InputType.TYPE_CLASS_TEXT);
        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old name is captured when OK is pressed, before any update, so it reflects
                // the name shown in the dialog.
                sOldAppliancesName = applianceBean.getName();
                sNewAppliancesName = (String) v.getTag();
                if (sNewAppliancesName.length() > 0) {
                    if (!UtilRegular.isRightfulName(sNewAppliancesName)) {
                        Toast.makeText(context, "家电名称不正确", Toast.LENGTH_LONG).show();
                    } else if (sNewAppliancesName.trim().length() == 0) {
                        Toast.makeText(context, "家电名称不可为空", Toast.LENGTH_LONG).show();
                    } else if (applianceBLL.IsExitName(applianceBean.getIrPartnerID(), sNewAppliancesName)) {
                        Toast.makeText(context, "该家电名称已存在", Toast.LENGTH_LONG).show();
                    } else {
                        /**
                         * 1、向服务器发送Update请求
                         * 2、菊花转圈；
                         * 3、远程服务器返回参数成功；
                         * 4、菊花停止；
                         * 参数：
                         * 表名（"Appliances"）
                         * 列数组（"Name"）
                         * 参数数组(Value: sNewAppliancesName)
                         * 查询列（"ID"）
                         * 查询数组(Value: ID)
                         */
                        showProgress();
                        // step must be set before the request so onRspUpdate treats the response
                        // as a name change (0).
                        step = 0;
                        command = clientCore.getCommandID();
                        String table = "Appliances";
                        String[] colums = {"Name"};
                        Object[] values = {sNewAppliancesName};
                        String[] columsQuery = {"ID"};
                        Object[] valuesQuery = {applianceBean.getId()};
                        clientCore.Manager.ReqUpdate(command, table, colums, values, columsQuery, valuesQuery);
                    }
                } else {
                    Toast.makeText(context, "家电名称不可为空", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Changing the type is refused for an unsaved placeholder, and also when any IR command is
     * already stored for this appliance ID.
     */
    private void changeAppliancesType() {
        if (applianceBean.getId() == -1) {
            Toast.makeText(context, "请先输入家电名称", Toast.LENGTH_LONG).show();
        } else {
            IRCmdBLL irCmdBLL = new IRCmdBLL(context);
            if (irCmdBLL.IsExitCmd(applianceBean.getId())) {
                Toast.makeText(context, "遥控器已学习过指令，不可更换类型", Toast.LENGTH_LONG).show();
            } else {
                DialogSelectStringItem dialog = new DialogSelectStringItem();
                Bundle bundle = new Bundle(3);
                bundle.putString("Title", "家电类型");
                ArrayList<String> displayList = new ArrayList(2);
                displayList.add("电视");
                displayList.add("空调");
                bundle.putStringArrayList("Display", displayList);
                // The dialog returns one of these ordinals as its id, which onItemSelected turns
                // back into an enum. The Display and ID lists must stay in the same order.
                ArrayList<Integer> idList = new ArrayList(2);
                idList.add(ApplianceTypeEnum.TV.ordinal());
                idList.add(ApplianceTypeEnum.AirConditioning.ordinal());
                bundle.putIntegerArrayList("ID", idList);
                // Passes the current type's ordinal, presumably so the dialog can mark the current
                // selection.
                bundle.putInt("Current", applianceBean.getAppliancesType().ordinal());
                dialog.setArguments(bundle);
                dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int id, String display, int position) {
                        ApplianceTypeEnum typeEnum = ApplianceTypeEnum.values()[id];
                        // Choosing the type that is already set sends nothing and shows no
                        // progress.
                        if (applianceBean.getAppliancesType() != typeEnum) {
                            /**
                             * 1、向服务器发送Update请求
                             * 2、菊花转圈；
                             * 3、远程服务器返回参数成功；
                             * 4、菊花停止；
                             * 参数：
                             * 表名（"Appliances"）
                             * 列数组（"Type"）
                             * 参数数组（type.name）
                             * 查询列（"ID"）
                             * 参数数组（Value：ID）
                             */
                            showProgress();
                            // step 1 routes the update response to the MSG_UPDATETYPE branch.
                            step = 1;
                            command = clientCore.getCommandID();
                            String table = "Appliances";
                            String[] colums = {"Type"};
                            // The type is stored as the enum constant name, for example
                            // "AirConditioning".
                            Object[] values = {typeEnum.name()};
                            String[] columsQuery = {"ID"};
                            Object[] valuesQuery = {applianceBean.getId()};
                            clientCore.Manager.ReqUpdate(command, table, colums, values, columsQuery, valuesQuery);
                        }
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        }
    }

    /**
     * Opens the IR learning screen that matches the appliance type. The appliance must already
     * have a real ID.
     */
    private void irRemoteCtrl() {
        if (applianceBean.getId() == -1) {
            Toast.makeText(context, "请先输入家电名称", Toast.LENGTH_LONG).show();
        } else {
            Class<?> activityClass = null;
            switch (applianceBean.getAppliancesType()) {
                case TV:
                    activityClass = FragmentApplianceTV_IR.class;
                    break;
                case AirConditioning:
                    activityClass = FragmentApplianceAirCondition_IR.class;
                    break;
                // For an unhandled type, nothing is launched; the error is only logged.
                default:
                    Log.e(tag, String.format("无法识别 %s 的家电类型", applianceBean.getName()));
                    return;
            }

            //启动新的Activity
            Bundle mBundle = new Bundle();
            // The whole appliance is passed as a serializable "Bean" extra to the fragment class
            // that ActivityFrame hosts.
            mBundle.putSerializable("Bean", applianceBean);
            ActivityFrame.startActivityFromFragment(getActivity(), this, activityClass, mBundle);
        }
    }

    /**
     * Handles the insert response. The command ID check filters out responses that belong to other
     * requests.
     */
    @Override
    public void onRspInsert(Object sender, long id, boolean result, String reason) {
        if (id == command) {
            Log.i(tag, String.format("添加家电： id = %d, result = %s, reason = %s", id, result, reason));
            hideProgress();
            if (result) {
                // The insert response carries no row ID, so the row is looked up by partner ID
                // plus the name that was submitted. This replaces the -1 placeholder, so later
                // name taps go to nameSetting.
                applianceBean = applianceBLL.GetAppliancesByIDAndName(applianceBean.getIrPartnerID(), addAppliancesName);
                addAppliancesName = null;
            }
            // UI updates are posted to the handler rather than done here. result is autoboxed into
            // msg.obj.
            mHandler.obtainMessage(MSG_ADDNAME, result).sendToTarget();
        }
    }

    @Override
    public void onRspUpdate(Object sender, long id, boolean result, String reason) {
        // One command field serves both update kinds, and step tells them apart. Any step other
        // than 0 or 1 posts no message.
        if (id == command) {
            Log.i(tag, String.format("修改家电： id = %d, result = %s, reason = %s", id, result, reason));
            hideProgress();
            if (step == 0) {    //修改名称的返回
                if (result) {
                    // Re-reads the stored row so the bean matches what was saved, instead of
                    // copying the dialog input.
                    applianceBean = applianceBLL.getApplianceByID(applianceBean.getId());
                }
                mHandler.obtainMessage(MSG_UPDATENAME, result).sendToTarget();
            } else if (step == 1) {     //修改类型的返回
                if (result) {
                    applianceBean = applianceBLL.getApplianceByID(applianceBean.getId());
                }
                mHandler.obtainMessage(MSG_UPDATETYPE, result).sendToTarget();
            }
        }
    }

    /**
     * No delete is sent from this fragment, so the callback does nothing.
     */
    @Override
    public void onRspDelete(Object sender, long id, boolean result, String reason) {

    }

    /**
     * 主线程Handler类
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the fragment. Messages that arrive
         * after it is collected are dropped.
         */
        WeakReference<FragmentSetAppliancesEdit> weakReference;

        MyHandler(FragmentSetAppliancesEdit fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSetAppliancesEdit theFragment = weakReference.get();
            if (theFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADDNAME: {
                    // Unboxes the Boolean that the callback posted; every message code here is
                    // sent with a Boolean obj.
                    boolean result = (boolean) msg.obj;
                    // On success, load() redraws both labels from the re-read bean.
                    if (result)
                        theFragment.load();
                    else
                        Toast.makeText(theFragment.context, "创建失败！", Toast.LENGTH_LONG).show();
                }
                break;
                case MSG_UPDATENAME: {
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        // applianceBean has already been refreshed in onRspUpdate, so this shows
                        // the saved name.
                        theFragment.textViewName.setText(theFragment.applianceBean.getName());
                    } else {
                        Toast.makeText(theFragment.context, "修改失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case MSG_UPDATETYPE: {
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        // Reuses the same label mapping as load(), so the type text matches the
                        // initial display.
                        String sType = theFragment.getAppliancesType(theFragment.applianceBean.getAppliancesType());
                        theFragment.textViewType.setText(sType);
                    } else {
                        Toast.makeText(theFragment.context, "修改失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
}
