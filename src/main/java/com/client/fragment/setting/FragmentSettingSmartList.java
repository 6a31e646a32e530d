/*
 * Lists the stored smart scenes, and a tap opens the edit fragment chosen by the scene's mode: 0
 * for sensor, 1 for security, 2 for induction. The add button opens a type-selection dialog whose
 * IDs use the same mode codes and starts an empty editor of that type. A long press confirms, then
 * sends a delete for the SmartScene2 row and stores its command id. onRspDelete matches that id
 * and posts the result to the handler, which reloads or shows a failure toast. The manager
 * listener lives from onCreateView to onDestroy, and loadData runs on each onResume.
 */
package com.client.fragment.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogSelectStringItem;
import com.client.fragment.BaseFragment;
import com.client.fragment.FragmentSetSmartInductionEdit;
import com.client.fragment.FragmentSetSmartSecurityEdit;
import com.client.fragment.FragmentSetSmartSensorEdit;
import com.torvelin.bean.SmartScene2;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.SmartScene2BLL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSettingSmartList extends BaseFragment implements AdapterView.OnItemClickListener, ManageResponseListener, AdapterView.OnItemLongClickListener {
    private static final String tag = "SettingSmartList";
    /**
     * Message code for a delete result; msg.obj carries the Boolean success flag.
     */
    private static final int MSG_DELETE_RESULT = 0;

    private ListView listView;
    private List<SmartScene2> sceneList;
    private ClientBLLCore clientCore = null;

    /**
     * Id of the most recent delete request; a newer request replaces it.
     */
    private int deleteSessionID;

    /**
     * Receives delete results from onRspDelete so that hiding progress, reloading and toasts run
     * through the handler.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Ends the progress started by the OK click, whatever the outcome.
                hideProgress();

                switch (msg.what) {
                    case MSG_DELETE_RESULT:
                        if ((boolean) msg.obj) {
                            // Reloads the list from storage so the deleted row is removed.
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            } catch (Exception ex) {
                // Exceptions are printed and swallowed, and the message is still reported as
                // handled.
                ex.printStackTrace();
            }

            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_listview_add, container, false);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText("智能模式");

        //返回按钮
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //增加按钮
        TextView btnAdd = (TextView) view.findViewById(R.id.btnAdd);
        btnAdd.setText("+ 新建智能模式");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSmart();
            }
        });

        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        // With a null clientCore no listener is added, and the delete path shows a failure toast
        // instead.
        if (clientCore != null) {
            clientCore.Manager.addManageResponseListener(this);
        }

        listView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on resume picks up scenes created or edited in the started activities.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
        }
    }

    private void loadData() {
        SmartScene2BLL bll = new SmartScene2BLL(getActivity());
        // The list order here is the row order, so positions index this list directly.
        sceneList = bll.GetScenes();

        List<Map<String, String>> listMap = new ArrayList<>();
        for (SmartScene2 scene : sceneList) {
            Map<String, String> map = new HashMap<>(1);
            map.put("name", scene.getName());
            listMap.add(map);
        }

        // Each row shows only the scene name, mapped to R.id.txt.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), listMap, R.layout.item_text_line,
                new String[]{"name"}, new int[]{R.id.txt});

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击查看或修改
        SmartScene2 scene = sceneList.get(position);
        // The mode picks the editor; any mode other than 0, 1 or 2 makes the tap do nothing.
        Class<?> cls;
        switch (scene.getMode()) {
            case 0:
                cls = FragmentSetSmartSensorEdit.class;
                break;
            case 1:
                cls = FragmentSetSmartSecurityEdit.class;
                break;
            case 2:
                cls = FragmentSetSmartInductionEdit.class;
                break;
            default:
                return;
        }
        Bundle bundle = new Bundle(1);
        // The existing scene is passed as "Bean" so the editor opens on it.
        bundle.putSerializable("Bean", scene);
        ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, scene.getName(),
                cls, bundle);
    }

    //创建智能模式
    private void createSmart() {
        // The dialog receives parallel "Display" and "ID" lists: entry i shows Display[i] and
        // reports ID[i].
        DialogSelectStringItem dialog = new DialogSelectStringItem();
        Bundle bundle = new Bundle(3);
        bundle.putString("Title", "请选择智能模式类型：");
        ArrayList<String> arrDisplay = new ArrayList<>(3);
        arrDisplay.add("安防联动");
        arrDisplay.add("感应联动");
        arrDisplay.add("传感器联动");
        bundle.putStringArrayList("Display", arrDisplay);
        ArrayList<Integer> arrID = new ArrayList<>(3);
        // IDs 1, 2, 0 line up with the display order (security, induction, sensor) and with the
        // mode codes in onItemClick; for example, picking the second entry reports id 2 and opens
        // the induction editor.
        arrID.add(1);
        arrID.add(2);
        arrID.add(0);
        bundle.putIntegerArrayList("ID", arrID);
        dialog.setArguments(bundle);
        dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int id, String display, int index) {
                String title;
                Class<?> cls;
                // Switches on the reported id, not the list index, so reordering the entries keeps
                // the mapping as long as both lists are changed together.
                switch (id) {
                    case 0:
                        title = "传感器联动";
                        cls = FragmentSetSmartSensorEdit.class;
                        break;
                    case 1:
                        title = "安防联动";
                        cls = FragmentSetSmartSecurityEdit.class;
                        break;
                    case 2:
                        title = "感应联动";
                        cls = FragmentSetSmartInductionEdit.class;
                        break;
                    default:
                        return;
                }
                // An empty Bundle with no "Bean" is passed, unlike the edit path, which passes the
                // existing scene.
                ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, title,
                        cls, new Bundle());
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //删除
        SmartScene2 scene = sceneList.get(position);
        // Null list entries are skipped and no dialog is shown.
        if (scene != null) {
            showDeleteDialog(scene);
        }

        // Consumes the long press so the tap handler does not also open the editor.
        return true;
    }

    private void showDeleteDialog(final SmartScene2 scene) {
        DialogConfirm dialog = new DialogConfirm();
        Bundle bundle = new Bundle(1);
        bundle.putString("Title", "确定要删除吗？");
        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a client core nothing can be sent.
                if (clientCore == null) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                    return;
                }
                showProgress();
                // The id is stored before the request so that onRspDelete can match the reply.
                deleteSessionID = clientCore.getCommandID();
                String table = "SmartScene2";
                String[] whereCols = {"ID"};
                Object[] whereVals = {scene.getId()};
                // Deletes the SmartScene2 row whose ID equals the scene's id.
                clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols, whereVals);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * This screen ignores insert and update responses.
     */
    @Override
    public void onRspInsert(Object sender, long sessionID, boolean success, String reason) {

    }

    @Override
    public void onRspUpdate(Object sender, long sessionID, boolean success, String reason) {

    }

    @Override
    public void onRspDelete(Object sender, long sessionID, boolean success, String reason) {
        // Only the reply to the latest delete is forwarded; others are dropped.
        if (sessionID == deleteSessionID) {
            Message msg = new Message();
            msg.what = MSG_DELETE_RESULT;
            msg.obj = success;
            handler.sendMessage(msg);
        }
    }
}
