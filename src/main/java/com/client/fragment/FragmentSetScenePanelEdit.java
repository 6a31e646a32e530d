/*
 * Edits a scene-panel device's name, room and icon, and lets the user switch it between a hard and
 * a soft scene mode, storing the mode in the device's Remark1 column ("HardScene" or empty). After
 * confirmation, modeSetting flips the checkbox, sends the Remark1 update and immediately sends
 * open, close and scene-number commands to each linked device. onRspUpdate matches the Remark1
 * response by commandID and posts MSG_UPDATEMODE to ModeHandler, which re-reads the mode into the
 * checkbox and rebuilds the child linkage list. A MSG_FAIL message also carries the failure reason
 * to a toast.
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
import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.SmartLinkage2;
import com.torvelin.client.R;
import com.torvelin.managebll.SceneNumberBLL;
import com.torvelin.managebll.SmartLinkage2BLL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置场景面板编辑
 */
public class FragmentSetScenePanelEdit extends FragmentSetName_Room_Icon {
    /**
     * Carries update results to the UI code; it keeps only a weak reference, so a message that
     * arrives after the fragment is collected is dropped.
     */
    private ModeHandler mModeHandler;
    private CheckedTextView mCheckedMode;

    /**
     * Serves both as the value of step, which marks the pending Remark1 request, and as the
     * message code that refreshes the checkbox and linkage list.
     */
    private static final int MSG_UPDATEMODE = 1011;

    public FragmentSetScenePanelEdit() {
        // A Handler made without a Looper binds to the thread that runs this constructor, so
        // messages are handled there.
        mModeHandler = new ModeHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set only when it is still 0, so a subclass or caller that presets
        // layoutResource keeps its own layout.
        if (layoutResource == 0)
            layoutResource = R.layout.fragment_set_scenepanel_edit;
        super.onCreateView(inflater, container, savedInstanceState);

        // 确定ScrollView的高度
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View vAuto = getActivity().findViewById(R.id.autofitScrollViewUsed);
                if (vAuto != null) {
                    // The cast requires the inflated layout's root to be a ScrollView.
                    ScrollView scrollView = (ScrollView) rootView;
                    ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                    // Caps the height only downward. For example, an 800 px height with a 600 px
                    // measured view becomes 600. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                    // negative, so they are never capped, and the check runs again on every layout
                    // pass.
                    if (lp.height > vAuto.getMeasuredHeight()) {
                        lp.height = vAuto.getMeasuredHeight();
                        scrollView.setLayoutParams(lp);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mCheckedMode = (CheckedTextView) rootView.findViewById(R.id.chkMode);

        View vLayMode = rootView.findViewById(R.id.layout_mode);
        vLayMode.setOnClickListener(this);
    }

    @Override
    protected void load() {
        super.load();
        // An id below 1 means no device is being edited, so the device, the mode and the linkage
        // list are all left unloaded.
        if (nDevid >= 1) {
            mDevice = clientCore.findDevice(nDevid);
            mCheckedMode.setChecked(isHardScene());
            showLinkages();
        }
    }

    private void showLinkages() {
        // A new FragmentSetSceneLinkage replaces whatever fills lay_content, so each call (on load
        // and after every mode response) rebuilds the list for this panel id.
        FragmentSetSceneLinkage fragment = new FragmentSetSceneLinkage();
        Bundle bundle = new Bundle(2);
        bundle.putInt("ScenePanelID", nDevid);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.lay_content, fragment).commit();
    }

    private boolean isHardScene() {
        // Only the exact string "HardScene" counts as hard mode; null, empty or any other remark
        // means soft. It reads mDevice, so mDevice must be set first.
        return !TextUtils.isEmpty(mDevice.getRemark1()) && mDevice.getRemark1().equals("HardScene");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_mode:
                if (mDevice != null) {
                    modeSetting();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void prepareIcons() {
        iconList = new ArrayList<>();
        nameList = new ArrayList<>();
        // iconList and nameList are parallel lists: the name at index i labels the icon at index
        // i.
        iconList.add(R.mipmap.scene_default_1); nameList.add("默认");
        iconList.add(R.mipmap.scene_home_1); nameList.add("在家");
        iconList.add(R.mipmap.scene_out_1); nameList.add("离家");
        iconList.add(R.mipmap.scene_sleep_1); nameList.add("睡眠");
        iconList.add(R.mipmap.scene_music_1); nameList.add("音乐");
        // When AppType is 3, five icons are offered; any other type gets all nine.
        if (App.AppType != 3) {
            iconList.add(R.mipmap.scene_read_1); nameList.add("阅读");
            iconList.add(R.mipmap.scene_study_1); nameList.add("学习");
            iconList.add(R.mipmap.scene_moive_1); nameList.add("电影");
            iconList.add(R.mipmap.scene_dinner_1); nameList.add("就餐");
        }
    }

    private void modeSetting() {
        // The switch runs only after the user taps OK. Cancel leaves both the checkbox and the
        // server untouched.
        final DialogConfirm dialog = new DialogConfirm();
        Bundle args = new Bundle(2);
        args.putString("Title", "确认切换？");
        args.putBoolean("HideCancel", false);
        dialog.setArguments(args);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The checkbox flips before the server answers. The handler then resets it from
                // Remark1: the reloaded one on success, the unchanged one on failure.
                mCheckedMode.setChecked(!mCheckedMode.isChecked());

                // The new target mode is read from the checkbox after the flip. For example,
                // unchecked (soft) becomes true, which means switching to hard.
                boolean toHard = mCheckedMode.isChecked();

                // The update requests go out before the commands below and are not awaited, so
                // those commands are sent even if the update later fails.
                updateMode(toHard);
                SmartLinkage2BLL linkage2BLL = new SmartLinkage2BLL(context);
                List<SmartLinkage2> linkage2List = linkage2BLL.getLinkagesList(mDevice.getId(),
                        1, 0);// 场景面板按键

                if (linkage2List != null && linkage2List.size() != 0) {
                    SceneNumberBLL bll = new SceneNumberBLL(context);
                    // One scene number, looked up for this panel, is shared by every linked device
                    // in the loop.
                    int sceneNO = bll.get(1, mDevice.getId());

                    for (SmartLinkage2 linkage2 : linkage2List) {
                        // IRPartner devices are skipped in both directions.
                        if (linkage2.getDeviceTypeID() != DeviceTypeEnum.IRPartner.value()) {
                            if (toHard) {
                                // 按键灯的开或关
                                Device cache = clientCore.findDevice(linkage2.getDeviceID());
                                // A device that is no longer in the cache is skipped.
                                if (cache == null) {
                                    continue;
                                }
                                // Action 1 opens the device and action 0 closes it, each only if
                                // its cached status differs. Any other action sends neither
                                // command, but the scene number is still set.
                                if (linkage2.getAction() == 1 && cache.getStatus() != DeviceStatus.Open) {
                                    clientCore.mController.uncertainOpen(cache);
                                } else if (linkage2.getAction() == 0 && cache.getStatus() != DeviceStatus.Close) {
                                    clientCore.mController.uncertainClose(cache);
                                }
                                // 添加场景
                                clientCore.mController.setSceneNO(cache.getId(), sceneNO);
                            } else {
                                // When switching to soft, the scene number is removed by device id
                                // alone, without checking the device cache.
                                clientCore.mController.removeSceneNO(linkage2.getDeviceID(), sceneNO);
                            }
                        }
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void updateMode(boolean toHard) {
        showProgress();

        // 关闭场景面板延时
        if (!toHard) {
            // Switching to soft first resets Delay to 0 on every SmartLinkage2 row with this
            // SmartID and TriggerMode 1.
            String table = "SmartLinkage2";
            String[] names = new String[]{"Delay"};
            Object[] values = new Object[]{0};

            String[] whereNames = new String[]{"SmartID", "TriggerMode"};
            Object[] whereValues = new Object[]{mDevice.getId(), 1};

            clientCore.Manager.ReqUpdate(commandID++, table, names, values, whereNames, whereValues);
        }

        String remark1 = toHard ? "HardScene" : "";
        // commandID is replaced by a fresh id after the delay request, so only the Remark1
        // response passes the match in onRspUpdate. The delay reset's response is ignored here.
        step = MSG_UPDATEMODE;
        commandID = clientCore.getCommandID();
        String table = "Device";
        String[] names = new String[]{"Remark1"};
        Object[] values = new Object[]{remark1};

        String[] whereNames = new String[]{"ID"};
        Object[] whereValues = new Object[]{mDevice.getId()};

        clientCore.Manager.ReqUpdate(commandID, table, names, values, whereNames, whereValues);
    }

    @Override
    public void onRspUpdate(Object sender, long commandId, boolean isSuccess, String reason) {
        // Responses whose command id is not the latest one are dropped, and only a matched
        // response hides the progress shown in updateMode.
        if (commandID == commandId) {
            hideProgress();
            if (step == MSG_UPDATEMODE) {
                if (isSuccess) {
                    // The device is re-fetched so that isHardScene reads the Remark1 value the
                    // server just accepted.
                    mDevice = clientCore.findDevice(nDevid);
                    mModeHandler.sendEmptyMessage(MSG_UPDATEMODE);
                } else {
                    // The checkbox goes back to the stored mode, which mDevice still holds.
                    mModeHandler.sendEmptyMessage(MSG_UPDATEMODE);
                    // The reason may be null, and then a generic message is shown.
                    mModeHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            } else {
                // A matched response for any other step goes to the base class's handling.
                super.onRspUpdate(sender, commandId, isSuccess, reason);
            }
        }
    }

    static class ModeHandler extends Handler {
        WeakReference<FragmentSetScenePanelEdit> weakReference;

        ModeHandler(FragmentSetScenePanelEdit fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSetScenePanelEdit theFragment = weakReference.get();
            if (theFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FAIL:
                    if (msg.obj == null) {
                        Toast.makeText(theFragment.context, "修改失败！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFragment.context, "修改失败:\r\n"
                                + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_UPDATEMODE:
                    // The checkbox is reset from the stored mode rather than trusted as flipped,
                    // then the linkage list is rebuilt.
                    boolean hard = theFragment.isHardScene();

                    theFragment.mCheckedMode.setChecked(hard);
                    theFragment.showLinkages();
                    break;
            }
        }
    }
}
