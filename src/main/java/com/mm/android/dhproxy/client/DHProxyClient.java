/*
 * Wraps a native proxy library behind a single handle held by the instance. init or initWithName
 * asks the native side for a handle and stores it, and every other public method passes that
 * handle to its matching native method. Each wrapper first checks the handle, treating 0 and -1 as
 * "not initialised", and in that case returns -1 without calling native code. An init call must
 * therefore succeed before ports are added, queried or removed, and the same instance must be used
 * for all later calls.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {
    static {
        // Runs once, when the class is first initialised; the native methods declared below cannot
        // link unless this library has been loaded.
        System.loadLibrary("ToUProxy");
    }

    /**
     * Native handle shared by all wrappers; the starting value of -1 makes every wrapper return -1
     * until an init call stores a handle other than 0 or -1.
     */
    private int mHandle = -1; 
	private native int Init(String svraddr, int svrport, String svrkey);
	private native int InitWithName(String svraddr, int svrport, String svrkey, String username);
	private native int AddPort(String uuid, int handle, int remote_port, int local_port);
	private native int DelPort(int localport, int handle);
	private native int PortStatus(int localport, int handle);
	private native int Status(int handle);
	private native int Query(String uuid, int handle);
	private native int QueryRate(int localport, DHProxyRateParam param, int handle);
	private native int QueryRemoteInfo(int remote_port_type, DHProxyRemotePortInfo info, int handle);
	private native int P2PSetOption(int value, int option, int handle);
	private native int P2PGetOption(int option, int handle);
	private native int Exit(int handle);

	public boolean init(String svraddr, int svrport, String svrkey) {
	    boolean res = false;
		// Overwrites any earlier handle even when the native call returns 0 or -1, so a failed
		// re-init puts every wrapper back into the not-initialised state.
		mHandle = Init(svraddr,svrport,svrkey);
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("init proxy", mHandle+"");
		    res = true;
		}
		return res;
	}
	
	public boolean initWithName(String svraddr, int svrport, String svrkey,
			String username) {
		boolean res = false;
		mHandle = InitWithName(svraddr, svrport, svrkey, username);
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("proxy", mHandle+"");
		    res = true;
		}
		return res;
	}
	
	/**
	 * Maps remote_port of the device named by uuid onto local_port through the native side;
	 * returns the native result, or -1 with no native call when no handle is held.
	 */
	public int addPort(String uuid, int remote_port, int local_port) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("addPort proxy", mHandle+"");
		    res = AddPort(uuid,mHandle,remote_port,local_port);
		}
		return res;
	}
	
	/**
	 * The mapping is identified by its local port only, the same key that portStatus and queryRate
	 * use.
	 */
	public int delPort(int local_port) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("delPort proxy", mHandle+"");
		    res = DelPort(local_port,mHandle);
		}
		return res;
	}
	
	public int portStatus(int local_port) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("portStatus proxy", mHandle+"");
		    res = PortStatus(local_port, mHandle);
		}
		return res;
	}
	
	public int status() {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("status proxy", mHandle+"");
		    res = Status(mHandle);
		}
		return res;
	}
	
	public int query(String uuid) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("query proxy", mHandle+"");
		    res = Query(uuid, mHandle);
		}
		return res;
	}
	
	/**
	 * param is handed to the native call together with the port and the handle; the int result is
	 * returned unchanged.
	 */
	public int queryRate(int local_porte, DHProxyRateParam param) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("queryRate proxy", mHandle+"");
		    res = QueryRate(local_porte,param,mHandle);
		}
		return res;
	}
	
	/**
	 * The first argument is passed to native code as remote_port_type, even though it is named
	 * local_port here.
	 */
	public int queryRemoteInfo(int local_port, DHProxyRemotePortInfo info) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("queryRemoteInfo proxy", mHandle+"");
		    res = QueryRemoteInfo(local_port,info,mHandle);
		}
		return res;
	}
	
	/**
	 * The native call takes value before option, the reverse of p2pGetOption, which takes only
	 * option.
	 */
	public int p2pSetOption(int value, int option) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("p2pSetOption proxy", mHandle+"");
		    res = P2PSetOption(value,option,mHandle);
		}
		return res;
	}
	
	public int p2pGetOption(int option) {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("proxy", mHandle+"");
		    res = P2PGetOption(option,mHandle);
		}
		return res;
	}

	/**
	 * mHandle is left unchanged after the native exit call; only a later init or initWithName
	 * replaces it.
	 */
	public int exit() {
	    int res = -1;
		if (mHandle != 0 && mHandle != -1)
		{
		    Log.d("exit proxy", mHandle+"");
		    res = Exit(mHandle);
		}
		return res;
	}

}
