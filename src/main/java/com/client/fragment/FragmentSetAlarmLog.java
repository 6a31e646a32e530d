/*
 * Shows alarm history in a paged list that grows by pages of reqCount records each time the user
 * taps "more". Each request sends the autoid cursor from the last response. OnRspSafeLog stores
 * the new cursor and row count, appends the records, and posts message 1 to a handler. The handler
 * fills in device names and refreshes the adapter. The adapter wraps safeLogAll directly, so
 * records appended to that list appear after notifyDataSetChanged.
 */
package com.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.adapter.SafeLogAdapter;
import com.torvelin.bean.Device;
import com.torvelin.bean.SafeLog;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.SafeLogResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 报警历史
 */
public class FragmentSetAlarmLog extends BaseFragment implements
        View.OnClickListener, SafeLogResponseListener {

    /**
     * Page size sent with each request. getRows is compared with it to decide whether more pages
     * exist.
     */
    private static final int reqCount = 10;
    private static final String tag = "FragmentSetAlarmLog";
    private View rootView;
    private List<SafeLog> safeLogAll;
    private SafeLogAdapter adapter;
    private ClientBLLCore clientCore = null;
    private Button btnMore;
    /**
     * Paging cursor. It starts at 0 and is replaced by the autoid that each response carries.
     */
    private int autoid = 0;
    /**
     * -1 means no response has arrived yet, so the first request is always allowed.
     */
    private int getRows = -1;

    /**
     * UI updates that follow a response run here as message 1. Message 2 only shows a failure
     * toast.
     */
    private WeakHandler handlerRefreshNext = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 1:
                        // A page shorter than reqCount hides the more button. For example, a count
                        // of 4 is less than 10, so the button disappears and a toast is shown.
                        if (getRows == 0 || getRows < reqCount) {
                            btnMore.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "无更多记录", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        // Names are looked up again for every record, old and new. A record whose
                        // device is not found in the client core gets a fixed placeholder name.
                        for (int i = 0; i < safeLogAll.size(); i++) {
                            SafeLog sl = safeLogAll.get(i);
                            Device dev = clientCore.findDevice(sl.getDeviceId());
                            if (dev != null) {
                                sl.setDeviceName(dev.getName());
                            } else {
                                sl.setDeviceName("安防设备");
                            }

                        }

                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Toast.makeText(getActivity(), "请求失败,请重试！", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            } catch (Exception ex) {
                // Any exception during the refresh is printed and swallowed, and the message still
                // counts as handled.
                ex.printStackTrace();
            }

            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_set_alarm_log,
                container, false);

        // init must run before initView because the adapter needs safeLogAll. initView must run
        // before the first request because the response handler uses btnMore and the adapter.
        init();

        initView();

        getNextSafeLog();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clientCore != null) {
            // Clearing the listener stops responses that arrive after destruction from reaching
            // this fragment.
            clientCore.Manager.setSafeLogResponseListener(null);
        }
    }

    private void init() {
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        if (clientCore != null) {
            clientCore.Manager.setSafeLogResponseListener(this);
        }

        safeLogAll = new ArrayList<SafeLog>();
    }

    private void initView() {

        btnMore = (Button) rootView.findViewById(R.id.btnMore);

        btnMore.setOnClickListener(this);

        ListView mListView = (ListView) rootView.findViewById(R.id.list);

        adapter = new SafeLogAdapter(getActivity(), safeLogAll);

        mListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnMore:

                getNextSafeLog();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the next page of alarm records; a short previous page means there are no more.
     */
    private void getNextSafeLog() {
        // A full page of 10 allows another request. A page of, say, 7 means the last page was
        // reached and shows a toast instead.
        if (getRows != -1 && getRows != reqCount) {
            Toast.makeText(getActivity(), "无更多记录！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a client core no request can be sent.
        if (clientCore == null) {
            Toast.makeText(getActivity(), "请求失败,请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        // A new command ID is taken for each request. The reply arrives asynchronously in
        // OnRspSafeLog, which hides the progress indicator.
        clientCore.Manager.ReqSafeLog(clientCore.getCommandID(), autoid, reqCount);
    }


    @Override
    public void OnRspSafeLog(Object sender, long id, int autoid, int count,
                             List<SafeLog> list) {
        hideProgress();
        this.autoid = autoid;
        getRows = count;
        // Records are appended, not replaced, so the list accumulates across pages.
        safeLogAll.addAll(list);

        Message msg = new Message();
        msg.what = 1;
        handlerRefreshNext.sendMessage(msg);

    }


}
