/*
 * Runs the first step of adding a device: Start shows progress and asks the gateway, through the
 * manager, to open a time window under a fresh command id. The manager's response callback,
 * registered in onResume and cleared in onDestroy, is matched against that id. It hides the
 * progress and posts the Boolean result to a handler. On success the handler replaces this
 * fragment with step two and keeps it on the back stack; on failure it shows a toast. Cancel pops
 * the back stack.
 */
package com.client.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ZigbeeConfigurationListener;

/**
 * 开启时间窗口界面
 */
public class FragmentDeviceRegisterStep1 extends BaseFragment implements View.OnClickListener,ZigbeeConfigurationListener
{
    private final static String tag = "DeviceRegisterStep1";
    /**
     * The only message code the handler acts on.
     */
    private final static int MSG_OPEN_TIME_WINDOW_RESULT = 0; // 打开时间窗口

    /**
     * Stays -1 until start() runs; responses carrying another id are ignored.
     */
    private long sessionID = -1; // 会话id

    /**
     * Taken from the App in onCreate. onResume and onDestroy skip the listener calls if it is
     * null.
     */
    private ClientBLLCore clientCore = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(tag, "onCreate()");

        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_device_register_step_1, container, false);

        Button btnStart = (Button) rootView.findViewById(R.id.id_btn_start);
        Button btnCancel = (Button) rootView.findViewById(R.id.id_btn_cancel);
        btnStart.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        Log.i(tag, "onCreateView()");
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(tag, "onResume()");

        if (clientCore != null)
        {
            // Registered on every resume. Responses reach this fragment only while it is
            // registered.
            clientCore.Manager.setZigbeeConfigurationListener(this);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(tag, "onDestroy()");

        if (clientCore != null)
        {
            clientCore.Manager.setZigbeeConfigurationListener(null);
        }
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_btn_start: // 开始
                start();
                break;

            case R.id.id_btn_cancel: // 取消
                // Pops the back stack, so the screen shown before this step comes back.
                getActivity().getFragmentManager().popBackStack();
                break;
        }
    }


    /*****************************************************/
    /*************************网关通信**************************/
    /*****************************************************/

    /**
     * 开始：开启时间窗口
     */
    private void start()
    {
        showProgress();

        // 开启时间窗口
        sessionID = clientCore.getCommandID();
        // Each press takes a new id, so a late reply to an earlier press no longer matches
        // sessionID.
        clientCore.Manager.OpenGatewayTimeWindowControl(sessionID, 60);
    }

    // 消息回调
    private WeakHandler handler = new WeakHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    // 打开时间窗口
                    case MSG_OPEN_TIME_WINDOW_RESULT:
                        // Unboxes the Boolean. A null result throws here and is only printed by
                        // the catch below.
                        if ((boolean) msg.obj) // 返回成功
                        {
                            invokeSecondStep();
                        }
                       else
                        {
                            Toast.makeText(getActivity(),"打开时间窗口失败", Toast.LENGTH_LONG).show();
                        }

                        break;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return true;
        }
    });

    /**
     * 注册下一步
     */
    private void invokeSecondStep()
    {
        Fragment newFragment = new FragmentDeviceRegisterStep2();
        FragmentManager mFragmentManager = getActivity().getFragmentManager();
        FragmentTransaction  mFragmentTransaction = mFragmentManager.beginTransaction();

        // 将fragment加入到中间的容器中
        mFragmentTransaction.replace(R.id.fragment_container, newFragment);
        // Pressing back from step two returns to this fragment.
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }


    /*****************************************************/
    /******************** 网关配置回调 ************************/
    /*****************************************************/
    @Override
    public void RspOpenGatewayTimeWindHandle(long id, Boolean result, String reason)
    {
        // The id check drops responses to requests this fragment did not send.
        if (id == sessionID)
        {
            Log.i(tag, String.format("网关时间窗口响应返回： id = %d, result = %s, reason = %s", id, result, reason));
            // The progress is hidden for any matching response, success or failure.
            hideProgress();
            Message msg = new Message();
            msg.what = MSG_OPEN_TIME_WINDOW_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void RspZigbeeGatewayVersionHandle(long id, String version)
    {

    }

}
