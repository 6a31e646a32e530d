/*
 * Builds outgoing packets and dispatches incoming ones for the client-to-platform link.
 * ResolveCommand routes each received command by its three command bytes: under cmd0 0x60 with
 * cmd1 0x01, the register/login handler either raises a heartbeat callback or decodes a
 * work-server reply into a WorkServer bean for the registered listener, while cmd0 0x80 only
 * signals a response. The builder methods wrap UtilJson bodies in Command.Create packets and read
 * the command id and the gateway and client numbers from the shared ClientBLLCore. Every listener
 * is optional, and a null listener drops its event.
 */
package com.torvelin.netprotocol;

import com.torvelin.bean.User;
import com.torvelin.bean.WorkServer;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.HeartbeatListener;
import com.torvelin.interfaces.RegisterLoginListener;
import com.torvelin.interfaces.ResponseListener;
import com.torvelin.util.Constants;
import com.torvelin.util.UtilJson;
import com.torvelin.util.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class C2PProtocol implements INetworkProtocol{

    /**
     * Log tag for exceptions caught in ResolveCommand.
     */
    private final static String tag="C2PProtocol";

    /**
     * Supplies the command id and the gatewayNO and clientNO values placed in every outgoing body.
     */
    private ClientBLLCore clientCore=null;
    private HeartbeatListener heartbeatListener;
    private RegisterLoginListener registerLoginListener;
    private ResponseListener responseListener;

    public C2PProtocol(ClientBLLCore core){
        this.clientCore=core;
    }

    @Override
    public void ResolveCommand(Object sender, byte cmd0, byte cmd1, byte cmd2, byte[] json) {
    	// An Exception from either branch is held and logged once after the switch, so a malformed
    	// body does not propagate to the caller.
    	Exception ex=null;
        switch(cmd0){
            case 0x60:
            	try{
            		ResolveControl(sender, cmd1, cmd2, json);
            	}catch(Exception e){
            		ex=e;
            	}
                break;
            // The cast is needed because 0x80 is outside the byte range; this case matches the
            // byte value -128.
            case (byte)0x80:
            	try{
            		ResolveManage(cmd1,cmd2,json);
            	}catch(Exception e){
            		ex=e;
            	}
                break;
            // Any other cmd0 value is ignored without logging.
            default:
                break;
        }
        
        if(ex!=null)
        	UtilLog.printException(tag, ex);
    }

    private void ResolveControl(Object sender, byte cmd1, byte cmd2, byte[] json) {
        // responseListener fires for every 0x60 command before cmd1 is checked, including commands
        // that no case handles.
        if(responseListener!=null)
            responseListener.onResponse();

        switch(cmd1) {
            case 0x01: //注册登陆类命令
                ResolveRegisterLogin(sender, cmd1, cmd2, json);
                break;
        }
    }

    private void ResolveRegisterLogin(Object sender, byte cmd1, byte cmd2, byte[] json) {
        switch(cmd2){
            case 0x00: //心跳维护
                ResolveHeartbeat(sender,cmd1,cmd2,json);
                break;

            case 0x01: //查询工作服务器返回
            {
                // A new WorkServer is filled for each reply, carrying the address fields together
                // with the result, code and reason of the query.
                UtilJson utilJson=new UtilJson(json);

                WorkServer jobserver=new WorkServer();
                jobserver.setId(utilJson.getIntValue("id"));
                jobserver.setHost(utilJson.getStrValue("ip"));
                jobserver.setPort(utilJson.getIntValue("port"));
                jobserver.setGateway(utilJson.getStrValue("gateway"));

                jobserver.setResult(utilJson.getBooleanValue("result"));
                jobserver.setCode(utilJson.getIntValue("code"));
                jobserver.setReason(utilJson.getStrValue("reason"));

                if (registerLoginListener != null) {
                    registerLoginListener.onQueryWorkServerBack(jobserver);
                }
            }
            break;
        }
    }

    private List<String> resolveGatewayList(byte[] json, String key) {
        List<String> retList = new ArrayList<String>();

        String jsonStr = UtilJson.getJsonString(json);
        List<Object> list = UtilJson.getJsonArrayToList(jsonStr, key);
        for (Object obj : list) {
            retList.add(obj.toString());
        }

        return retList;
    }

    /**
     * Only the sender is forwarded; cmd1, cmd2 and json are not read.
     */
    private void ResolveHeartbeat(Object sender, byte cmd1, byte cmd2, byte[] json) {
        if(heartbeatListener!=null)
            heartbeatListener.onHeartbeat(sender);
    }


    /**
     * Management commands only signal a response here; cmd1, cmd2 and json are not decoded.
     */
    private void ResolveManage(byte cmd1,byte cmd2,byte[] json){
        if(responseListener!=null)
            responseListener.onResponse();
    }

    /**
     * 心跳
     *
     * @return 数据包
     */
    public byte[] Hearbeat() {
        // The body pairs keys with values by position: the id comes from
        // clientCore.getCommandID(), followed by the gateway and client numbers.
        return Command.Create((byte)0x50,(byte)0x01,(byte)0x00,
                UtilJson.getJsonFromArray(
                        new String[] { "id", "gateway", "client"},
                        new Object[] { clientCore.getCommandID(), clientCore.gatewayNO, clientCore.clientNO}));
    }

    /**
     * 网关绑定
     */
    public byte[] GatewayBind(){
        // Uses the same body as Hearbeat but is sent under command bytes 0x50, 0x02, 0x01.
        return Command.Create((byte)0x50,(byte)0x02,(byte)0x01,
                UtilJson.getJsonFromArray(
                        new String[] { "id", "gateway", "client"},
                        new Object[] { clientCore.getCommandID(), clientCore.gatewayNO, clientCore.clientNO}));
    }

    /***
     * 应答
     *
     * @param cmdID
     *            需要回应的命令ID
     * @return 数据包
     */
    public byte[] Response(byte cmd0,byte cmd1,byte cmd2,int cmdID){
        // Uses the caller's command bytes and the given cmdID rather than calling getCommandID, so
        // the body names the command being answered.
        return Command.Create(cmd0,cmd1,cmd2,
                UtilJson.getJsonFromArray(
                        new String[]{"id","gateway","client"},
                        new Object[]{cmdID,clientCore.gatewayNO, clientCore.clientNO}));
    }


    /**
     * 登陆平台
     *
     * @return 数据包
     */
    public byte[] LoginPlatform(User user) {
        // The key and value arrays are matched by index, so a new field must take the same
        // position in both. The password sent is whatever getPasswordMD5 returns, and os is fixed
        // to "android".
        return Command.Create((byte)0x50,(byte)0x01,(byte)0x01,
                UtilJson.getJsonFromArray(
                        new String[] { "user", "password", "id", "gateway", "client", "telephone", "pushid", "appid", "os" },
                        new Object[] { user.getName(), user.getPasswordMD5(), clientCore.getCommandID(), clientCore.gatewayNO, clientCore.clientNO,
                                user.getPhone1(), user.getPushId(), Constants.PUSH_APPID, "android"}));
    }

    /**
     * Replaces any earlier listener; passing null turns off heartbeat callbacks.
     */
    public void setHeartbeatListener(HeartbeatListener listener){
        this.heartbeatListener=listener;
    }

    /**
     * Replaces any earlier listener; with null, work-server replies are decoded but not delivered.
     */
    public void setRegisterLoginListener(RegisterLoginListener listener){
        this.registerLoginListener=listener;
    }

}
