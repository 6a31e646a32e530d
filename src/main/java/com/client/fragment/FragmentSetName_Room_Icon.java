/*
 * Extends the name and room settings screen with an icon row, where the user picks one of four
 * light icons and the choice is stored as the device's IconPath. It sets its own layout before the
 * base onCreateView runs, and that base flow then calls this class's initViews and load overrides.
 * Icon updates share the base commandID and step fields but use their own step code, and
 * onRspUpdate handles that step and passes every other step to the base. A global layout listener
 * caps the page's height at the measured height of a scroll view in the host activity.
 */
package com.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.client.dialog.DialogSelectViewItem;
import com.torvelin.client.R;
import com.torvelin.util.UtilResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 设备设置--设备名称房间图标修改
 * */
public class FragmentSetName_Room_Icon extends FragmentSetName_Room{

    /**
     * Parallel lists, where each icon is labelled by the name at the same index, and both are
     * rebuilt each time the picker opens.
     */
    protected ArrayList<Integer> iconList;
    protected ArrayList<String> nameList;
    /**
     * Resource ID of the icon last requested, shown once the update succeeds.
     */
    private int newIcon;
    private ImageView imgIcon;
    protected static final int MSG_UPDATEICON = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Set before calling super so the base keeps this layout instead of its default.
        if(layoutResource == 0){
            layoutResource = R.layout.fragment_set_name_room_icon;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs on every global layout pass and only shrinks the root ScrollView when its set
        // height exceeds the measured height of autofitScrollViewUsed, so 1200 against 900 becomes
        // 900. A MATCH_PARENT or WRAP_CONTENT height is negative and is therefore never replaced.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View scrollViewUsed = getActivity().findViewById(R.id.autofitScrollViewUsed);  //获取baseline中scrollview（占满可用屏幕）
                if (scrollViewUsed != null) {
                    ScrollView layoutSetting = (ScrollView) rootView;  //获取当前页面scrollview（按配置自适应）
                    ViewGroup.LayoutParams settingLayout = layoutSetting.getLayoutParams();
                    if (settingLayout.height > scrollViewUsed.getMeasuredHeight()) {
                        settingLayout.height = scrollViewUsed.getMeasuredHeight();
                        layoutSetting.setLayoutParams(settingLayout);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * 预初始化视图。
     * 获取所有的控件实例。
     */
    @Override
    protected void initViews(){
        super.initViews();
        // The icon views are found here because the base onCreateView calls initViews before load,
        // and load sets the image.
        imgIcon = (ImageView) rootView.findViewById(R.id.id_img_icon);
        RelativeLayout layIcon = (RelativeLayout) rootView.findViewById(R.id.layout_icon);
        layIcon.setOnClickListener(this);
    }

    /**
     * 根据设备ID初始化设备对象，然后初始化视图。
     */
    @Override
    protected void load(){
        // Checked here as well because super.load sets mDevice only for a positive ID, and the
        // image is resolved from IconPath through UtilResources.
        if (nDevid >= 1) {
            super.load();
            imgIcon.setImageResource(UtilResources.getIconResource(context, mDevice.getIconPath()));
        }
    }

    /**
     * OnClick侦听接口
     */
    @Override
    public void onClick(View v) {
        // The icon row is handled here, and every other click goes to the base.
        if(v.getId() == R.id.layout_icon){
            iconSetting();
        }else{
            super.onClick(v);
        }
    }

    /**
     * 准备图标列表
     */
    protected void prepareIcons(){
        iconList = new ArrayList<Integer>();
        nameList = new ArrayList<String>();
        // Index 0 is the default icon, and each name is shown in the picker beside its icon.
        iconList.add(R.mipmap.light_1);nameList.add("默认");
        iconList.add(R.mipmap.light_belt_1);nameList.add("灯带");
        iconList.add(R.mipmap.light_main_1);nameList.add("主灯");
        iconList.add(R.mipmap.light_tube_1);nameList.add("筒灯");
    }

    /**
     * 设备图标
     * 自定义图标列表中修改设备图标
     */
    private void iconSetting(){
        if(nDevid >= 1){
            prepareIcons();
            DialogSelectViewItem dsh= new DialogSelectViewItem();
            Bundle bundle = new Bundle(3);
            bundle.putString("Title", "请选择图标");
            bundle.putStringArrayList("Name", nameList);
            bundle.putIntegerArrayList("Icon", iconList);
            dsh.setArguments(bundle);
            dsh.setOnItemSelectedListener(new DialogSelectViewItem.OnItemSelectedListener(){

                @Override
                public void onItemSelected(int itemId, String itemName,	int position) {//图标资源名加.png后缀作为图标路径
                    // The stored path is the resource entry name plus .png, so the belt light
                    // becomes light_belt_1.png. Picking the icon that is already stored sends no
                    // request.
                    String s = FragmentSetName_Room_Icon.this.getResources().getResourceEntryName(itemId)+".png";
                    if(!TextUtils.equals(s, mDevice.getIconPath())){
                        newIcon = itemId;
                        showProgress();
                        // MSG_UPDATEICON stays distinct from the base class's name and room steps.
                        // Replies for those steps pass on to super.onRspUpdate.
                        step = MSG_UPDATEICON;
                        commandID = clientCore.getCommandID();
                        String table = "Device";
                        String[] cols = new String[] { "IconPath" };
                        Object[] vals = new Object[] { s };
                        // Only the IconPath column of the row whose ID is nDevid is updated.
                        String[] wCols = new String[] { "ID" };
                        Object[] wVals = new Object[] { nDevid };
                        clientCore.Manager.ReqUpdate(commandID, table, cols, vals,wCols, wVals);
                    }
                }
            });
            dsh.show(getFragmentManager(), null);
        }
    }

    /**
     * 更新应答
     */
    @Override
    public void onRspUpdate(Object sender, long commandid, boolean result, String reason) {
        if (commandid == commandID) {
            hideProgress();

            if (step == MSG_UPDATEICON) {
                if (result) {
                    // The device is reloaded so its IconPath matches the stored value the next
                    // time the picker compares against it.
                    mDevice = clientCore.findDevice(nDevid);
                    iconHandler.sendEmptyMessage(MSG_UPDATEICON);
                } else {
                    // Failures are reported through iconHandler, whose toasts are shorter than the
                    // base handler's.
                    iconHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }else{
                // The base method checks commandID again and calls hideProgress again before
                // handling the name and room steps.
                super.onRspUpdate(sender, commandid, result, reason);
            }
        }
    }

    /**
     * 使用静态类加弱引用
     * */
    static class IconHandler extends Handler{
        /**
         * Held weakly so queued messages do not keep the fragment alive. The handler is created
         * with the fragment, so it runs on the constructing thread's looper, and only icon steps
         * are sent to it.
         */
        WeakReference<FragmentSetName_Room_Icon>weakReference;
        IconHandler(FragmentSetName_Room_Icon fragment){
            weakReference = new WeakReference<FragmentSetName_Room_Icon>(fragment);
        }

        public void handleMessage(Message msg){
            FragmentSetName_Room_Icon theFragment = weakReference.get();
            if (theFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATEICON:
                    // Shows the icon chosen in the picker, kept in newIcon, rather than reading it
                    // back from IconPath.
                    theFragment.imgIcon.setImageResource(theFragment.newIcon);
                    break;
                case MSG_FAIL:
                    if (msg.obj == null) {
                        Toast.makeText(theFragment.context, "修改失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(theFragment.context, "修改失败:\r\n"+msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化handler对象。使用户可以调用获取UI进程对象从外部线程发送数据。
     */
    private IconHandler iconHandler = new IconHandler(this);
}
