/*
 * Lists rooms read from RoomBLL and lets the user add a room, rename one with a tap or delete one
 * with a long press. Each change goes to the client core's Manager as an insert, update or delete
 * request. The request carries a fresh command ID kept in a per-operation field. The
 * ManageResponseListener callbacks compare each response id with that field and pass the boolean
 * result to the handler. The handler hides the progress indicator, then reloads the list on
 * success or shows a failure toast. The fragment registers as a listener in onCreateView and
 * unregisters in onDestroy.
 */
package com.client.fragment.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.fragment.BaseFragment;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.util.UtilRegular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间设置
 */

public class FragmentSettingRoomList extends BaseFragment implements AdapterView.OnItemClickListener, ManageResponseListener, AdapterView.OnItemLongClickListener {

    /**
     * Message codes sent to the handler, one for each response callback: insert, delete and
     * update.
     */
    private static final int MSG_ADD_RESULT = 0;
    private static final int MSG_DELETE_RESULT = 1;
    private static final int MSG_UPDATE_RESULT = 2;

    private ClientBLLCore clientCore = null;
    private ListView listView;
    private List<Room> roomList;

    /**
     * Only the latest ID per operation is kept, so a response to an earlier request of the same
     * kind no longer matches and is ignored; the int fields widen to long when compared in the
     * callbacks.
     */
    private int addSessionID, deleteSessionID, updateSessionID;
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // The progress indicator is hidden for every result, matching the showProgress
                // call made before each request.
                hideProgress();
                switch (msg.what) {
                    case MSG_ADD_RESULT:
                        // msg.obj holds the boxed boolean put there by the response callbacks; it
                        // is unboxed by the cast.
                        if ((boolean) msg.obj) {
                            loadData();
                        }
                        else {
                            Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_DELETE_RESULT:
                        if ((boolean) msg.obj) {
                            loadData();
                        }
                        else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_UPDATE_RESULT:
                        if ((boolean) msg.obj) {
                            loadData();
                        }
                        else {
                            Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
            catch (Exception ex) {
                // Any exception thrown while handling a message is printed and swallowed;
                // returning true marks the message as handled either way.
                ex.printStackTrace();
            }
            return true;
        }
    });

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_listview_add, container, false);

        ((TextView) rootView.findViewById(R.id.txtTitle)).setText("房间");

        View btnBack = rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView btnAdd = (TextView) rootView.findViewById(R.id.btnAdd);
        btnAdd.setText("+ 新建房间");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRoom(true, null);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);

        // loadData reads only local data through RoomBLL, so it can run before clientCore is
        // fetched.
        loadData();

        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        if (clientCore != null) {
            // Registration lets the Manager deliver onRspInsert, onRspUpdate and onRspDelete to
            // this fragment; if the client core is null, no responses ever arrive.
            clientCore.Manager.addManageResponseListener(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (clientCore != null) {
            // Unregistering keeps the Manager from calling back into, and holding, a destroyed
            // fragment.
            clientCore.Manager.removeManageResponseListener(this);
        }
    }

    private void loadData() {
        RoomBLL bll = new RoomBLL(getActivity());
        // The list is kept as a field so that click positions index the same rooms the adapter
        // shows; each reload replaces it.
        roomList = bll.GetRooms();

        List<Map<String, String>> list = new ArrayList<>();
        for (Room room : roomList) {
            Map<String, String> map = new HashMap<>(1);
            map.put("name", room.getName());

            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                list,
                R.layout.item_text_line,
                new String[]{"name"},
                new int[]{R.id.txt}
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Room room = roomList.get(position);
        if (room != null) {
            // Default rooms are refused here, before any dialog opens.
            if (room.isDefault()) {
                Toast.makeText(getActivity(), "默认房间不可编辑", Toast.LENGTH_LONG).show();
            }
            else {//显示编辑房间窗口
                editRoom(false, room);
            }
        }
    }

    /**
     * 显示编辑房间窗口
     * @param isAdd 是否为"新建"
     * @param room 待编辑房间
     */
    private void editRoom(final boolean isAdd, final Room room) {
        // In edit mode the room must be non-null; a null room with isAdd false shows nothing.
        if (isAdd || room != null) {
            DialogEditText dialog = new DialogEditText();
            Bundle bundle = new Bundle(3);
            bundle.putString("Title", "名称");
            if (isAdd) {
                bundle.putString("Hint", "请输入房间名称");
            }
            else {
                // Editing pre-fills the current name, while adding shows only a hint.
                bundle.putString("Text", room.getName());
            }
            bundle.putInt("InputType", InputType.TYPE_CLASS_TEXT);
            dialog.setArguments(bundle);

            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog hands the entered text over through the clicked view's tag.
                    String name = (String) v.getTag();
                    // Checks run in order: empty, then UtilRegular.isRightfulName, then blank
                    // after trim. An all-space name reaches the blank check only if isRightfulName
                    // accepts it.
                    if (name.length() > 0) {
                        if (!UtilRegular.isRightfulName(name)) {
                            Toast.makeText(getActivity(), "房间名称不正确", Toast.LENGTH_LONG).show();
                        }
                        else if (name.trim().length() == 0) {
                            Toast.makeText(getActivity(), "房间名称不可为空", Toast.LENGTH_LONG).show();
                        }
                        else {
                            RoomBLL roomBLL = new RoomBLL(getActivity());
                            // isExist gets only the new name and does not exclude the room being
                            // edited.
                            if (roomBLL.isExist(name)) {
                                Toast.makeText(getActivity(), "该房间名称已存在", Toast.LENGTH_LONG).show();
                            }
                            else {
                                showProgress();

                                String tabName = "Room";
                                if (isAdd) {
                                    addSessionID = clientCore.getCommandID();
                                    String[] cols = new String[]{"Name", "IsDefault"};
                                    // New rooms are always inserted as non-default, with IsDefault
                                    // set to 0.
                                    Object[] vals = new Object[]{name, 0};
                                    clientCore.Manager.ReqInsert(addSessionID, tabName, cols, vals);
                                }
                                else {
                                    updateSessionID = clientCore.getCommandID();
                                    String[] cols = new String[]{"Name"};
                                    Object[] vals = new Object[]{name};
                                    String[] filterCols = new String[]{"ID"};
                                    // The update is limited to the row whose ID equals the edited
                                    // room's ID.
                                    Object[] filterVals = new Object[]{room.getId()};
                                    clientCore.Manager.ReqUpdate(updateSessionID, tabName, cols, vals, filterCols, filterVals);
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "房间名称不可为空", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //长按删除房间
        final Room room = roomList.get(position);
        if (room != null) {
            RoomBLL bll = new RoomBLL(getActivity());

            // A room that isBeUsed reports as in use is refused before the confirmation dialog.
            if (bll.isBeUsed(room.getId())) {
                Toast.makeText(getActivity(), "该房间已被使用，不可删除", Toast.LENGTH_SHORT).show();
            }
            else {
                showDeleteDialog(room);
            }
        }

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * 显示删除确认窗口
     * @param room 待删除房间
     */
    private void showDeleteDialog(final Room room) {
        DialogConfirm dialog = new DialogConfirm();
        Bundle bundle = new Bundle(1);
        bundle.putString("Title", "确定要删除吗？");
        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a client core there is no Manager to send to, so failure is reported at
                // once and no progress indicator is shown.
                if (clientCore == null) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();

                deleteSessionID = clientCore.getCommandID();
                String tabName = "Room";
                String[] cols = new String[]{"ID"};
                // Deletes the Room rows whose ID matches this room.
                Object[] vals = new Object[]{room.getId()};
                clientCore.Manager.ReqDelete(deleteSessionID, tabName, cols, vals);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onRspInsert(Object sender, long id, boolean result, String reason) {
        // Insert responses for other command IDs, such as requests sent by other listeners, are
        // ignored.
        if (id == addSessionID) {
            Message msg = new Message();
            msg.what = MSG_ADD_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspUpdate(Object sender, long id, boolean result, String reason) {
        // Update responses are matched only against the ID of the latest rename request.
        if (id == updateSessionID) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspDelete(Object sender, long id, boolean result, String reason) {
        // Delete responses are matched only against the ID of the latest delete request; a match
        // posts MSG_DELETE_RESULT.
        if (id == deleteSessionID) {
            Message msg = new Message();
            msg.what = MSG_DELETE_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
