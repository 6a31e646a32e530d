/*
 * Reuses or creates the client core stored on the App, starts a security alarm, and takes the
 * login through to completion for subclasses. After a login succeeds, the stored data version and
 * the gateway flag decide whether to finish at once or to request a data sync. Sync progress comes
 * back as messages on a weak handler, which opens, updates and closes a progress dialog. When the
 * sync completes, the handler saves the new version, refreshes the devices, calls loadData and
 * then loginOver.
 */
package com.client.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.logic.SecurityAlarm;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.LoginResult;
import com.torvelin.bean.User;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.Login;
import com.torvelin.clientbll.LoginListener;
import com.torvelin.interfaces.DataSyncListener;
import com.torvelin.managebll.UserBLL;
import com.torvelin.util.Config;

/**
 * 1、登录与客户端初始化
 * 
 */
public abstract class FragmentConnect extends BaseFragment implements LoginListener, DataSyncListener
{
	private static final String tag = "FragmentConnect";

	private App app;
	private int dataVersion;

	protected ClientBLLCore clientCore;
	protected Login login;
	private SecurityAlarm securityAlarm;

	private ProgressDialog progressBar = null; // 数据下载进度
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		app = ((App) getActivity().getApplication());
		clientCore = app.getClientCore();
		// The core is kept on the App, so later fragments reuse it and only the first creator
		// builds it and loads its device list.
		if (clientCore == null)
		{
			clientCore = new ClientBLLCore(getActivity());
			clientCore.refreshDeviceList();
			app.setClientCore(clientCore);
		}
		
		// Started once per fragment: a view created again (back stack) keeps the running alarm.
		if (securityAlarm == null)
		{
			securityAlarm = new SecurityAlarm(getActivity().getApplicationContext(), clientCore);
			securityAlarm.start();
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}
	
	@Override
	public void onDestroy()
	{
		// The alarm is stopped whenever onCreateView started it, with or without a login.
		if (securityAlarm != null)
			securityAlarm.stop();
		if (login != null)
		{
			login.loginOver();
			Log.e(tag, "客户端退出");
		}

		super.onDestroy();
	}

	@Override
	public void onLoginSuccess(LoginResult result)
	{
		// -100 is the value returned when no version has been saved yet.
		final int oldVer = Config.getInt(app, "DataVersion", -100);
		// Example: stored 5 and result 5 with the gateway unchanged go straight to loginOver;
		// result 6, or a changed gateway, starts a sync.
		if (result.getDataVersion() == oldVer && !result.isGatewayChanged()) // no need to update
			loginOver();
		else
		{
			// Held here and written to Config only in handler case 1, so a failed sync keeps the
			// old version and the next login syncs again.
			dataVersion = result.getDataVersion();
			onReqDatabase();
		}
	}

	protected void loginOver()
	{
		Log.i(getClass().getName(), "登录完成");
		UserBLL userBll = new UserBLL(getActivity());
		// If no user is saved under "userName", app.userID and the stored "userID" are left as
		// they were.
		User user = userBll.get(Config.getString(getActivity(), "userName", ""));
		if (user != null)
		{
			Log.e(tag, "设置 userID");
			app.userID = user.getId();
			Config.putInt(getActivity(), "userID", app.userID);
		}

		Log.i(getClass().getName(), "查询全部设备状态");
		clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
	}

	@Override
	public void onLoginFailure(final int flag, final String message, boolean getewayChanged)
	{
		// Sent as what 1000 so the toast is shown by the handler, which drops it once the activity
		// is gone.
		Message msg = baseHandler.obtainMessage();
		msg.what = 1000;
		msg.obj = message;
		baseHandler.sendMessage(msg);
	}

	@Override
	public void onReqDatabase()
	{
		// what 0 opens the dialog before the request, so the progress messages that follow find it
		// showing.
		Message message = baseHandler.obtainMessage();
		message.what = 0;
		baseHandler.sendMessage(message);

		clientCore.Manager.setDataSyncListener(this);
		// isRemote chooses the platform sync request over the local one.
		if (!clientCore.isRemote)
			clientCore.Manager.ReqDataSync();
		else
			clientCore.Manager.ReqDataSync4Platform();
	}

	@Override
	public void OnRspDataSyncFileHandle(String code, int fileLen, String serial)
	{
	}

	@Override
	public void OnRspDataSyncDataHandle(int dataLen, byte[] data, String serial)
	{
	}

	@Override
	public void OnRspDataSyncProgressHandle(int progress, String msg, String gateWayId)
	{
		Message message = new Message();
		message.obj = gateWayId;
		// Example: 42 gives what 3 with obj 42, 100 gives what 1, and -1 gives what 2; obj stays
		// gateWayId except in the 0–99 case.
		if (progress >= 0 && progress < 100)
		{
			message.what = 3;
			message.obj = progress;
		}
		else if (progress == 100)
			message.what = 1;
		else if (progress == -1)
			message.what = 2;

		baseHandler.sendMessage(message);
	}

	private void showProgressDialogData()
	{
		// Dismisses any earlier dialog so a repeated sync does not leave one stranded on screen.
		if (progressBar != null)
			progressBar.dismiss();
		progressBar = ProgressDialog.show(getActivity(), "同步数据", "正在同步数据，请稍候...", true);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.show();
	}

	private WeakHandler baseHandler = new WeakHandler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Dialogs and toasts need a live activity, so messages are dropped once the activity
			// is gone or finishing.
			if (getActivity() == null || getActivity().isFinishing())
				return true;

			switch (msg.what)
			{
				case 1000:
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					showProgressDialogData();
					break;
				case 1:
					// Completion runs only while the dialog is showing; nulling progressBar turns
					// a second 100 message into a no-op.
					if (progressBar != null && progressBar.isShowing())
					{
						progressBar.dismiss();
						progressBar = null;
						Config.putInt(app, "DataVersion", dataVersion);
						clientCore.refreshDeviceList();
						loadData();
						Toast.makeText(getActivity(), "数据更新完成!", Toast.LENGTH_SHORT).show();
						loginOver();
					}
					break;
				case 2:
					if (progressBar != null && progressBar.isShowing())
					{
						progressBar.dismiss();
						progressBar = null;
					}
					Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (progressBar != null && progressBar.isShowing())
					{
						int i = (Integer) msg.obj;
						progressBar.setMessage("已完成：" + i + "%");
					}
					break;

			}
			return true;
		}
	});

	/**
	 * Called after a successful sync, once the device list has been refreshed.
	 */
	protected abstract void loadData();
}
