/*
 * Relays requests and replies between the app and the gateway connection held by ClientBLLCore,
 * and rebuilds the local SQLite database from a file the gateway sends in chunks. Outgoing Req*
 * methods build a packet with clientPro (or platformPro) and write it to core.client. Incoming
 * protocol callbacks arrive here because the constructor registers this object with clientPro, and
 * are passed on to the listeners the app has set. Data sync runs in order: OnRspDataSyncFileHandle
 * sets up the transfer state, then OnRspDataSyncDataHandle collects chunks until the announced
 * length is reached and writes the file. A background thread shares lastTime with those two
 * methods to report a stall.
 */
package com.torvelin.clientbll;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.torvelin.bean.LoginResult;
import com.torvelin.bean.SafeLog;
import com.torvelin.bean.User;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.interfaces.DataSyncListener;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.RegisteListener;
import com.torvelin.interfaces.SafeLogResponseListener;
import com.torvelin.interfaces.UserLoginListener;
import com.torvelin.interfaces.ZigbeeConfigurationListener;
import com.torvelin.managebll.GenericManage;
import com.torvelin.util.Config;
import com.torvelin.util.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Manage implements UserLoginListener, DataSyncListener,
		ManageRequestListener, ManageResponseListener,
		ZigbeeConfigurationListener, SafeLogResponseListener,
		RegisteListener {
	private final String tag = "Manage";
	private Context context = null;
	private ClientBLLCore clientCore = null;
	private UserLoginListener loginListener = null;
	private RegisteListener mRegisteListener = null;
	private DataSyncListener SyncProgressListener = null;
	private List<ManageRequestListener> requestListener = new ArrayList<ManageRequestListener>(3);
	private List<ManageResponseListener> responseListener = new ArrayList<ManageResponseListener>(3);
	private ZigbeeConfigurationListener zigbeeConfigurationListener = null;
	private SafeLogResponseListener safeLogResponseListener = null;
	private int dataVersion = 0;

	/**
	 * core and core.clientPro must be non-null. Registering this object for all seven callback
	 * roles means each protocol reply is routed through this class before reaching any app
	 * listener.
	 */
	public Manage(Context context, ClientBLLCore core) {
		this.clientCore = core;
		this.context = context;
		this.clientCore.clientPro.setUserLoginListener(this);
		this.clientCore.clientPro.setDataSyncListener(this);
		this.clientCore.clientPro.setManageRequestListener(this);
		this.clientCore.clientPro.setManageResponseListener(this);
		this.clientCore.clientPro.setZigbeeConfigurationListener(this);
		this.clientCore.clientPro.setSafeLogResponseListener(this);
		this.clientCore.clientPro.setRegisteListener(this);
	}

	/*
	 * 设置注册回复事件
	 */
	
	public void setRegisteListener(RegisteListener registeListener) {
		this.mRegisteListener = registeListener;
	}
	
	public void setSafeLogResponseListener(SafeLogResponseListener listener) {
		this.safeLogResponseListener = listener;
	}

	/*
	 * 设置用户登录处理
	 */
	public void setUserLoginListener(UserLoginListener listener) {
		this.loginListener = listener;
	}

	/*
	 * 设置数据同步处理
	 * 
	 */
	public void setDataSyncListener(DataSyncListener listener) {
		this.SyncProgressListener = listener;
	}

	/*
	 * 增加管理指令请求事件
	 */
	public void addManageRequestListener(ManageRequestListener listener) {
		// Null and already-registered listeners are ignored, so each listener is told at most once
		// per event.
		if (listener != null && !requestListener.contains(listener)) {
			requestListener.add(listener);
		}
	}

	public void removeManageRequestListener(ManageRequestListener listener) {
		if (requestListener != null && listener != null) {
			requestListener.remove(listener);
		}
	}

	/*
	 * 增加管理指令事件处理
	 */
	public void addManageResponseListener(ManageResponseListener listener) {
		if (listener != null && !responseListener.contains(listener)) {
			responseListener.add(listener);
		}
	}

	public void removeManageResponseListener(ManageResponseListener listener) {
		if (responseListener != null && listener != null) {
			responseListener.remove(listener);
		}
	}

	public void setZigbeeConfigurationListener(ZigbeeConfigurationListener listener) {
		this.zigbeeConfigurationListener = listener;
	}

	/**
	 * Single-slot listeners like this one are replaced by each set call; with none set, the reply
	 * is dropped.
	 */
	@Override
	public void OnRspLoginHandle(LoginResult result) {
		if (loginListener != null)
			loginListener.OnRspLoginHandle(result);

	}

	@Override
	public void OnRspFindPassword(boolean success, String reason, String email) {
		if (loginListener != null)
			loginListener.OnRspFindPassword(success, reason, email);

	}
	
	@Override
	public void onRspRegiste(boolean result, String reason){
		if(mRegisteListener!=null){
			mRegisteListener.onRspRegiste(result, reason);
		}
	}

	/**
	 * Transfer state for one data sync: bytes collected so far, chunks keyed by their index, the
	 * target path, and the total length announced by the gateway.
	 */
	private int receiveLength;
	private Hashtable<Integer, byte[]> syncDb;
	private String dbFile;
	private int dbLength;
	/**
	 * Shared with the watchdog thread, hence volatile. It holds the time of the last activity, or
	 * -1 once every byte has arrived, which silences the watchdog.
	 */
	private volatile long lastTime;

	@Override
	public void OnRspDataSyncFileHandle(String msg, int fileLen, String gateway) {

		// A zero length means the gateway sent no file; its msg is passed on with progress -1.
		if (fileLen == 0) {
			if (SyncProgressListener != null) {
				SyncProgressListener.OnRspDataSyncProgressHandle(-1, msg, gateway);
			}
		} else {
			// Each announcement starts a new transfer, discarding any chunks kept from an earlier
			// one.
			receiveLength = 0;

			String dbName = "SmartHome.db";
			// The file goes to the app's own database path for SmartHome.db, which replaces the
			// database the app reads.
			dbFile = this.context.getDatabasePath(dbName).getAbsolutePath();
			Log.e(tag, "dbFile==" + dbFile);
			dbLength = fileLen;
			syncDb = new Hashtable<Integer, byte[]>();

			msg = String.format("数据同步，数据库文件：%s， 大小为：%d", dbFile, dbLength);
			Log.i(tag, msg);
			
			this.lastTime = System.currentTimeMillis();
			
			// Reports a timeout once no data has arrived for more than 5 seconds, unless the sync has finished (lastTime == -1)
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Sleeps at least once, then keeps waking every 2 s while the last activity is
					// within 5 s. Once lastTime is -1, the gap is huge, so the loop ends at the
					// next wake and the lastTime >= 0 check skips the report.
					do {
						SystemClock.sleep(2000);
					}
					
					while((System.currentTimeMillis()-lastTime)<=5000);
					if (SyncProgressListener != null && lastTime>=0) {
						SyncProgressListener.OnRspDataSyncProgressHandle(-1, "等待超时，请重试", gateway);
					}
				}
			}).start();
		}
	}

	/**
	 * Does nothing: progress reaches the app only through the SyncProgressListener calls made
	 * elsewhere in this class.
	 */
	@Override
	public void OnRspDataSyncProgressHandle(final int syncProgress, final String msg, final String gateway) {

	}
	
	/**
	 * Index of the previous stored chunk, used only to log gaps in the sequence.
	 */
	int lastIndex = 0;
	
	@Override
	public void OnRspDataSyncDataHandle(int index, byte[] data, final String gateway) {
		// After completion, late chunks are ignored and not even acknowledged.
		if(lastTime==-1)return;
		
		// Refreshing lastTime keeps the watchdog quiet, and the acknowledgement is sent before the
		// duplicate check. A chunk the gateway resends is therefore acknowledged again, but stored
		// only once.
		this.lastTime = System.currentTimeMillis();
		byte[] yCmd = this.clientCore.clientPro.RspDataSync(index);
		this.clientCore.client.Write(yCmd);
		Log.e(tag, "回复下载响应：" + String.valueOf(index));

		// syncDb is null before any file announcement and after a finished write, so chunks at
		// those times are acknowledged but not kept.
		if (syncDb == null || syncDb.containsKey(index))
			return;

		syncDb.put(index, data);
		
		// For example, lastIndex 3 followed by index 6 logs the missing range 4 to 5.
		if((index - lastIndex)>1){
			Log.e("OnRspDataSyncDataHandle", String.format("下载漏了%d条数据: %d---%d", index - lastIndex, lastIndex+1, index-1) );
		}
		
		lastIndex = index;
		
		
		
		receiveLength += data.length;
		// Completion is detected only when the summed chunk sizes equal the announced length
		// exactly.
		if (receiveLength == dbLength) {
			// All data received: marks the sync as finished so the timeout thread stays silent
			lastTime = -1;
			File file = new File(dbFile);
			
			try {
				String error = null;
				// An existing file is deleted first because createNewFile fails on an existing
				// file. Otherwise the parent directory, cut at the last '/', is created if absent.
				if(file.exists()){
					if(!file.delete()){
						error = "删除就数据库文件失败";							
					}
				}
				else{
					String parent = dbFile.substring(0, dbFile.lastIndexOf("/"));
					File dir = new File(parent);
					if(!dir.exists()){
						if(!dir.mkdir()){
							error = "创建数据库目录失败";
						}
					}
					
				}
				if(error==null){
					if(!file.createNewFile()){
						error = "创建数据库文件失败";
					}
				}
				// Any preparation failure reports -1 with the reason and stops before writing.
				// lastTime is already -1, so no timeout report follows.
				if(error!=null)
				{
					if (SyncProgressListener != null) {
						SyncProgressListener.OnRspDataSyncProgressHandle(-1, error, gateway);
					}	
					return;
				}
			} catch (Exception e1) {
				UtilLog.printException(tag,e1);
				if (SyncProgressListener != null) {
					SyncProgressListener.OnRspDataSyncProgressHandle(-1, e1.getMessage(), gateway);
				}
				return;
			}

			FileOutputStream writer = null;
			
			try {
				writer = new FileOutputStream(file);
				// Chunks are written in ascending index order starting at 0, whatever order they
				// arrived in, and missing keys are skipped. For example, with keys 0 to 9 the size
				// is 10 and the loop visits 0 to 10.
				for (int i = 0; i <= syncDb.size(); i++) {
					byte[] b = syncDb.get(i);
					if (b != null) {
						writer.write(b, 0, b.length);
					}
				}
				
				writer.flush();
				writer.close();
			} catch (Exception e) {
				UtilLog.printException(tag,e);
				try {
					if (writer != null) writer.close();
				} catch (Exception e2) {
					// 写入失败已在上面记录
				}
				if (SyncProgressListener != null) {
					SyncProgressListener.OnRspDataSyncProgressHandle(-1, "同步失败，请重试！", gateway);
				}
				return;
			}
			

			// Dropping syncDb makes any further chunks for this transfer be ignored by the null
			// check above.
			syncDb.clear();
			syncDb = null;

			// Called only after the new file has been completely written and closed.
			DbHelperSQLite.destroy();
			String msg = String.format("数据同步完成，创建数据库文件：%s， 大小为：%d", file.getAbsolutePath(), dbLength);
			Log.e(this.tag, msg );
		}

		// For example, 512 of 2048 bytes gives 25. A completed transfer falls through to here and
		// reports 100, while the failure paths have already returned.
		int process = (int) (1.0 * receiveLength / dbLength * 100);
		Log.e(this.tag, String.format("%d:%d/%d=%d%%", index, receiveLength, dbLength, process));
		if (SyncProgressListener != null) {
			SyncProgressListener.OnRspDataSyncProgressHandle(process, "", gateway);
		}
	}

	/**
	 * Every registered response listener gets the reply, in the order added.
	 */
	public void onRspInsert(final Object sender, final long id, final boolean isSuccess, final String msg) {
		if (responseListener != null) {
			for (ManageResponseListener p : responseListener) {
				p.onRspInsert(sender, id, isSuccess, msg);
			}
		}
	}

	@Override
	public void onRspUpdate(final Object sender, final long id, final boolean isSuccess, final String msg) {
		if (responseListener != null) {
			for (ManageResponseListener p : responseListener) {
				p.onRspUpdate(sender, id, isSuccess, msg);
			}
		}
	}

	@Override
	public void onRspDelete(final Object sender, final long id, final boolean isSuccess, final String msg) {
		if (responseListener != null) {
			for (ManageResponseListener p : responseListener) {
				p.onRspDelete(sender, id, isSuccess, msg);
			}
		}
	}

	/**
	 * The insert is applied to the local database first. Only on success is the data version
	 * bumped, the device list refreshed for the Device table (matched ignoring case), and the
	 * request listeners told. On failure the error text that GenericManage put in buff is logged
	 * and no listener is notified.
	 */
	@Override
	public void OnReqInsert(final Object sender, final long id, final String tableName, final String columns, final String values) {
		GenericManage generic = new GenericManage(context);
		StringBuffer buff = new StringBuffer();
		boolean isSuccess = generic.Insert(tableName, columns, values, buff);

		if (isSuccess){
			Log.e(tag, "当前指令ID：" + String.valueOf(id));
			UpdateDataVersion();
			if(tableName.equalsIgnoreCase("Device")){
				this.clientCore.refreshDeviceList();
			}
			if (requestListener != null) {
				for (ManageRequestListener r : requestListener) {
					r.OnReqInsert(sender, id, tableName, columns, values);
				}
			}
			}
		else {
			Log.e(tag, buff.toString());
		}
	}

	/**
	 * Same sequence as OnReqInsert, applied to an update.
	 */
	@Override
	public void OnReqUpdate(final Object sender, final long id, final String tableName, final String columns, final String values, final String whereColumns,
			final String whereValues) {
		GenericManage generic = new GenericManage(context);
		StringBuffer buff = new StringBuffer();
		boolean isSuccess = generic.Update(tableName, columns, values, whereColumns, whereValues, buff);
		if (isSuccess){
			Log.e(tag, "当前指令ID：" + String.valueOf(id));
			UpdateDataVersion();
			if(tableName.equalsIgnoreCase("Device")){
				this.clientCore.refreshDeviceList();
			}

			if (requestListener != null) {
				for (ManageRequestListener p : requestListener) {
					p.OnReqUpdate(sender, id, tableName, columns, values, whereColumns, whereValues);
				}
			}
			}
		else
			Log.e(tag, buff.toString());
	}

	/**
	 * Same sequence as OnReqInsert, applied to a delete.
	 */
	@Override
	public void OnReqDelete(final Object sender, final long id, final String tableName, final String whereColumns, final String whereValues) {
		GenericManage generic = new GenericManage(context);
		StringBuffer buff = new StringBuffer();
		boolean isSuccess = generic.Delete(tableName, whereColumns, whereValues, buff);
		if (isSuccess){			
			Log.e(tag, "当前指令ID：" + String.valueOf(id));
			UpdateDataVersion();
			if(tableName.equalsIgnoreCase("Device")){
				this.clientCore.refreshDeviceList();
			}
			if (requestListener != null) {
				for (ManageRequestListener p : requestListener) {
					p.OnReqDelete(sender, id, tableName, whereColumns, whereValues);
				}
			}
			}
		else
			Log.e(tag, buff.toString());
	}

	/**
	 * The stored value wins over the field, which is used only as the default when nothing is
	 * stored. For example, a stored 7 becomes 8 and is saved back; with nothing stored and the
	 * field at 0, the result is 1.
	 */
	public void UpdateDataVersion() {
		this.dataVersion = Config.getInt(this.context, "DataVersion", this.dataVersion);
		this.dataVersion++;
		Config.putInt(this.context, "DataVersion", this.dataVersion);

		Log.e(tag, "新数据版本：" + String.valueOf(dataVersion));
	}

	/**
	 * Each Req* method below sends only when core.client exists. Otherwise the request is dropped
	 * without any callback.
	 */
	public void ReqFindPWD(final User user) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.FindPWD(user);
			this.clientCore.client.Write(data);
		}
	}

	public void ReqLogin(final User user) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.Login(user);
			this.clientCore.client.Write(data);
		}
	}
	
	/**
	 * Built with platformPro rather than clientPro, but sent over the same connection.
	 */
	public void ReqLoginPlatfrom(final User user) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.platformPro.LoginPlatform(user);
			this.clientCore.client.Write(data);
		}
	}

	public void ReqLogout(final User user) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.Logout(user);
			this.clientCore.client.Write(data);
		}
	}

	public void ReqFindPassword(final String account) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.FindPassword(account);
			this.clientCore.client.Write(data);
		}
	}
	public void reqRegister(final User user){
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.reqRegister(user);
			this.clientCore.client.Write(data);
		}
	}
	
	/**
	 * The reply is expected through OnRspDataSyncFileHandle, followed by OnRspDataSyncDataHandle
	 * for each chunk.
	 */
	public void ReqDataSync() {
		System.out.println("------------------------发送了数据下载请求");
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.DataSync(0);
			this.clientCore.client.Write(data);
		}
	}

	public void ReqInsert(final long id, final String tableName, final String[] columns, final Object[] values) {
		// Inserts into the table named exactly "Log" (case-sensitive) are never sent.
		if (!tableName.equals("Log") && this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.ReqInsert(id, tableName, columns, values);
			this.clientCore.client.Write(data);
		}
	}

	public void ReqUpdate(final long id, final String tableName, final String[] columns, final Object[] values, final String[] whereColumns,
			final Object[] whereValues) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.ReqUpdate(id, tableName, columns, values, whereColumns, whereValues);
			this.clientCore.client.Write(data);
		}
	}

	public void ReqDelete(final long id, final String tableName, final String[] whereColumns, final Object[] whereValues) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.ReqDelete(id, tableName, whereColumns, whereValues);
			this.clientCore.client.Write(data);
		}
	}

	/**
	 * The outcome comes back through RspOpenGatewayTimeWindHandle.
	 */
	public void OpenGatewayTimeWindowControl(final long gateway_id, final int second) {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.OpenGatewayTimeWindowControl(gateway_id, second);
			this.clientCore.client.Write(data);
		}
	}

	public void QueryZigbeeGatewayVersion() {
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.QueryZigbeeGatewayVersion();
			this.clientCore.client.Write(data);
		}
	}

	@Override
	public void RspOpenGatewayTimeWindHandle(final long gateway_id, final Boolean isSuccess, final String error) {
		// Passed on only to the single Zigbee listener, if one is set.
		if (this.zigbeeConfigurationListener != null) {
			this.zigbeeConfigurationListener.RspOpenGatewayTimeWindHandle(gateway_id, isSuccess, error);
		}
	}

	@Override
	public void RspZigbeeGatewayVersionHandle(final long gateway_id, final String version) {
		if (this.zigbeeConfigurationListener != null) {
			this.zigbeeConfigurationListener.RspZigbeeGatewayVersionHandle(gateway_id, version);
		}
	}

	/**
	 * 请求安防日志
	 * 
	 * @param requester_id
	 *            请求者ID
	 * @param auto_id
	 *            日志起始ID
	 * @param number
	 *            请求条数
	 */
	public void ReqSafeLog(final long requester_id, final int auto_id, final int number) {
		// Results arrive through OnRspSafeLog.
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.ReqSafeLog(requester_id, auto_id, number);
			this.clientCore.client.Write(data);
		}
	}

	/**
	 * 安防日志回复处理
	 * 
	 * @param responser
	 *            回复者标识
	 * @param requester_id
	 *            请求者ID
	 * @param max_auto_id
	 *            最大自增ID
	 * @param log_count
	 *            本次请求数据日志数量
	 * @param logs
	 *            本次请求数据日志
	 */
	public void OnRspSafeLog(final Object responser, final long requester_id, final int max_auto_id, final int log_count, final List<SafeLog> logs) {
		// With no listener set, the logs are discarded.
		if (null != this.safeLogResponseListener) {
			this.safeLogResponseListener.OnRspSafeLog(responser, requester_id, max_auto_id, log_count, logs);
		}
	}
	
	//新下载协议/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void ReqDataSync4Platform() {
		// Builds the request with DataSync4Platform instead of DataSync, using the same
		// null-client guard.
		System.out.println("------------------------发送了数据下载请求, 新下载协议");
		if (this.clientCore.client != null) {
			byte[] data = this.clientCore.clientPro.DataSync4Platform();
			this.clientCore.client.Write(data);
		}
	}
	
	
}
