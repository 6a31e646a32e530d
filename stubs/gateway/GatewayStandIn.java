/*
 * Stand-in for the home gateway device and for the vendor's platform login server, which cannot be had here.
 *
 * A plain Java program (its own process) that answers the app over loopback with the app's own framing
 * (com.torvelin.netprotocol.Command), computing every answer from the request and its stored state:
 *   UDP 10007  discovery      48/1/4 -> 64/1/4 {gateway, type, IP}
 *   TCP 10001  the gateway (also the work server after a platform sign-in): login, register, find password,
 *              heartbeats, data sync of its SmartHome.db, table changes pushed to every app, status queries
 *   TCP 10085  the platform login server: 0x50/1/1 -> 0x60/1/1 {id, ip, port, gateway, result, code, reason}
 * State lives in the folder given with --state: SmartHome.db (the master copy the app syncs, see MasterDb)
 * and gateway.json (gateway number, data version, device runtime status).
 *
 * Start: java -cp <app classes>:<org.json jar>:<sqlite-jdbc jar> gateway.GatewayStandIn --state DIR
 *        [--gateway-no NO] [--ip ADVERTISED_IP] [--bind LISTEN_IP]     (both IPs default to 127.0.0.1)
 *        [--discovery off]   (the gateway is not on the app's LAN: discovery goes unanswered, the app signs in
 *                             through the platform login server)
 *
 * Frames are dispatched by (T, S) to handlers registered in registerHandlers(). The gateway also answers
 * the app's device control, each answer a push to every connected app computed from the request and the
 * runtime state in gateway.json: lights, dimmers, LED colour and colour temperature, outlets, curtains, switches,
 * arming of detectors, scenes (the scene's SmartLinkage2 rows with their delays) and scene panels, smart-mode
 * enable, the IR partner, pairing (the join window), the alarm log (SafeLog.db, see MasterDb.AlarmLog) and the
 * device schedules (a 1 s tick); the RS-485 units (AC, DaJin, fresh air, Yodar music) are in BusUnits.
 *
 * Standard input stands in for the physical world (what only a device does), one event a line:
 *   join <typeId> <name...> [mac=<16 hex>]   a device joins (only while the join window is open): Device row
 *                                            pushed (64/3/1), then 32/1/1; mac= adds an endpoint to a module
 *   alarm <deviceId>                         an armed detector (door/infrared armed, gas/smoke/one-key always)
 *                                            goes off: 32/6/3 and a SafeLog row
 *   sensor <deviceId> <value>                a sensor reading: 32/9/1
 *   env <mac> <t> <h> <voc> <pm25>           an environment reading ("-" = not measured): 32/9/2
 *   fault <deviceId>                         32/2/1
 *   battery <deviceId> <percent> <level>     32/2/2 (level > 1 = low)
 *   panel <deviceId>                         a key of a scene panel pressed: 32/5/4 and the panel's linkages
 */
package gateway;

import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.netprotocol.Command;
import com.torvelin.netprotocol.ResolveCommandListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GatewayStandIn implements ResolveCommandListener {

    static final int UDP_PORT = 10007;
    static final int GATEWAY_PORT = 10001;
    static final int PLATFORM_PORT = 10085;
    /** Sync chunks: the LAN chunk number is a signed byte, so at most 127 chunks. */
    static final int MAX_CHUNKS = 127;
    static final int MIN_CHUNK = 16 * 1024;
    static final long RESEND_AFTER = 2000L;

    /** A handler for one (T, S); it switches on H itself. */
    interface Handler {
        void handle(Session session, byte h, JSONObject body) throws Exception;
    }

    private final File stateDir;
    private final String bindIp;
    private final String advertisedIp;
    private final boolean discovery;
    private final MasterDb db;
    private final File stateFile;
    private JSONObject state;
    /** One parser for all sessions (a buffer per session); its lock also serialises the handlers. */
    private final Command command = new Command();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final MasterDb.AlarmLog alarmLog;
    private final BusUnits bus = new BusUnits(this);
    /** Delayed scene actions and the schedule tick; each task takes the handlers' lock. */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "timer");
        t.setDaemon(true);
        return t;
    });
    /** End of the join window (31/0/1), ms. */
    private long joinUntil;
    /** Second of the day of the last schedule tick, -1 before the first. */
    private int lastTick = -1;

    GatewayStandIn(File stateDir, String gatewayNO, String bindIp, String advertisedIp, boolean discovery) throws Exception {
        this.stateDir = stateDir;
        this.bindIp = bindIp;
        this.advertisedIp = advertisedIp;
        this.discovery = discovery;
        if (!stateDir.isDirectory() && !stateDir.mkdirs()) {
            throw new IllegalArgumentException("cannot create state folder " + stateDir);
        }
        db = new MasterDb(new File(stateDir, MasterDb.FILE_NAME));
        alarmLog = new MasterDb.AlarmLog(new File(stateDir, "SafeLog.db"));
        stateFile = new File(stateDir, "gateway.json");
        state = stateFile.exists() ? new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        if (gatewayNO != null) {
            state.put("gatewayNO", gatewayNO);
        } else if (!state.has("gatewayNO")) {
            state.put("gatewayNO", "GW000001");
        }
        if (!state.has("dataVersion")) {
            state.put("dataVersion", 1);
        }
        if (!state.has("status")) {
            state.put("status", new JSONObject());
        }
        if (!state.has("zigbeeVersion")) {
            state.put("zigbeeVersion", "ZB-GW 3.0.2");
        }
        saveState();
        command.setResolveCommandListener(this);
        registerHandlers();
    }

    public static void main(String[] args) throws Exception {
        String stateDir = null;
        String gatewayNO = null;
        String ip = "127.0.0.1";
        String bind = "127.0.0.1";
        boolean discovery = true;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--state": stateDir = args[i + 1]; break;
                case "--gateway-no": gatewayNO = args[i + 1]; break;
                case "--ip": ip = args[i + 1]; break;
                case "--bind": bind = args[i + 1]; break;
                case "--discovery": discovery = !args[i + 1].equals("off"); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (stateDir == null) {
            System.err.println("usage: gateway.GatewayStandIn --state DIR [--gateway-no NO] [--ip ADVERTISED_IP] [--bind LISTEN_IP] [--discovery off]");
            System.exit(2);
        }
        GatewayStandIn gateway = new GatewayStandIn(new File(stateDir), gatewayNO, bind, ip, discovery);
        gateway.start();
        log("ready: gateway " + gateway.gatewayNO() + ", data version " + gateway.dataVersion() + ", state " + stateDir);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private static int key(int t, int s) {
        return (t & 0xFF) << 8 | (s & 0xFF);
    }

    private void on(int t, int s, Handler handler) {
        handlers.put(key(t, s), handler);
    }

    private void registerHandlers() {
        on(0x10, 0, this::heartbeat);
        on(0x50, 1, this::platform);
        on(0x30, 1, this::user);
        on(0x30, 2, this::dataSync);
        on(0x30, 3, (session, h, body) -> tableChange(session, 3, h, body));
        on(0x30, 4, (session, h, body) -> tableChange(session, 4, h, body));
        on(0x30, 5, (session, h, body) -> tableChange(session, 5, h, body));
        on(0x10, 14, this::queryStatus);
        on(0x10, 3, this::light);
        on(0x10, 4, this::onOff);
        on(0x10, 7, this::onOff);
        on(0x10, 8, this::onOff);
        on(0x10, 6, this::security);
        on(0x10, 5, this::scene);
        on(0x10, 18, this::smart);
        on(0x10, 9, this::environment);
        on(0x10, 10, this::ir);
        on(0x10, 17, bus::freshAir);
        on(0x10, 19, bus::daJin);
        on(0x10, 20, bus::yodar);
        on(0x10, 24, bus::airConditioner);
        on(0x1F, 0, this::zigbee);
        on(0x30, 6, this::safeLog);
        on(0x30, 8, (session, h, body) -> setting(session, 8, h, body));
        on(0x30, 9, (session, h, body) -> setting(session, 9, h, body));
    }

    @Override
    public void ResolveCommandHandle(Object sender, byte t, byte s, byte h, byte[] payload) {
        Session session = (Session) sender;
        if (session.platform && t != 0x50) {
            return;// the login server only speaks the platform protocol (the app's C2G heartbeats reach it too)
        }
        Handler handler = handlers.get(key(t, s));
        if (handler == null) {
            log(String.format("%s: unhandled %d/%d/%d %s", session, t & 0xFF, s & 0xFF, h & 0xFF, text(payload)));
            return;
        }
        try {
            JSONObject body = payload.length == 0 ? new JSONObject() : new JSONObject(new String(payload, StandardCharsets.UTF_8));
            handler.handle(session, h, body);
        } catch (Exception ex) {
            log(String.format("%s: %d/%d/%d failed: %s", session, t & 0xFF, s & 0xFF, h & 0xFF, ex));
        }
    }

    // ---------------------------------------------------------------- handlers

    /** 16/0/0 -> 32/0/0 */
    private void heartbeat(Session session, byte h, JSONObject body) throws Exception {
        session.send(0x20, 0, h, reply(body));
    }

    /** 0x50/1/0 heartbeat -> 0x60/1/0; 0x50/1/1 platform sign-in -> 0x60/1/1 naming the work server (this gateway). */
    private void platform(Session session, byte h, JSONObject body) throws Exception {
        if (h == 0) {
            session.send(0x60, 1, 0, reply(body));
        } else if (h == 1) {
            JSONObject answer = reply(body);
            String reason = checkUser(body.optString("user"), body.optString("password"));
            answer.put("result", reason == null);
            answer.put("code", reason == null ? 0 : db.findUser(body.optString("user")) == null ? 2 : 4);
            answer.put("reason", reason == null ? "" : reason);
            answer.put("ip", advertisedIp);
            answer.put("port", GATEWAY_PORT);
            session.send(0x60, 1, 1, answer);
        }
    }

    /** null when the name and MD5 password match an unfrozen user, else the reason. */
    private String checkUser(String name, String passwordMd5) throws Exception {
        Map<String, String> user = db.findUser(name);
        if (user == null) {
            return "用户不存在";
        }
        if (user.get("Password") == null || !user.get("Password").equalsIgnoreCase(passwordMd5)) {
            return "密码错误";
        }
        if ("1".equals(user.get("IsFreeze"))) {
            return "账户已冻结";
        }
        return null;
    }

    /** 48/1/H: 0 login, 1 find password, 2 logout, 4 gateway type, 6 register. */
    private void user(Session session, byte h, JSONObject body) throws Exception {
        switch (h) {
            case 0: {
                String name = body.optString("name");
                Map<String, String> user = db.findUser(name);
                String reason = checkUser(name, body.optString("password"));
                JSONObject answer = reply(body);
                answer.put("result", reason == null);
                answer.put("dataVersion", dataVersion());
                if (reason == null) {
                    answer.put("IsPwdReset", "1".equals(user.get("IsPwdReset")));
                    session.user = name;
                } else {
                    answer.put("reason", reason);
                    answer.put("IsFreeze", user != null && "1".equals(user.get("IsFreeze")));
                }
                log(session + ": login " + name + (reason == null ? " ok" : " failed: " + reason));
                session.send(0x40, 1, 0, answer);
                break;
            }
            case 1: {
                Map<String, String> user = db.findUser(body.optString("name"));
                JSONObject answer = reply(body);
                String email = user == null ? null : user.get("EMail");
                answer.put("result", email != null && !email.isEmpty());
                if (email != null && !email.isEmpty()) {
                    answer.put("email", email);
                } else {
                    answer.put("reason", user == null ? "用户不存在" : "用户没有登记邮箱");
                }
                session.send(0x40, 1, 1, answer);
                break;
            }
            case 2:
                session.user = null;
                break;
            case 4: {
                JSONObject answer = reply(body);
                answer.put("type", "Gateway");
                answer.put("IP", advertisedIp);
                session.send(0x40, 1, 4, answer);
                break;
            }
            case 6: {
                String name = body.optString("name");
                JSONObject answer = reply(body);
                if (name.isEmpty() || body.optString("password").isEmpty()) {
                    answer.put("result", false);
                    answer.put("reason", "用户名和密码不能为空");
                } else if (db.findUser(name) != null) {
                    answer.put("result", false);
                    answer.put("reason", "用户名已存在");
                } else {
                    String admin = db.count("User") == 0 ? "1" : "0";
                    MasterDb.Change change = db.insert("User", "Name$Password$Phone1$EMail$IsAdmin$IsRemember$IsPwdReset$IsFreeze",
                            String.join("$", name, body.optString("password"), body.optString("phone"), body.optString("email"), admin, "0", "0", "0"));
                    changed(0x40, 3, body.optLong("id"), change, null, null);
                    answer.put("result", true);
                    answer.put("reason", "");
                    log(session + ": registered " + name);
                }
                session.send(0x40, 1, 6, answer);
                break;
            }
            default:
                break;
        }
    }

    /** 48/2/0 LAN sync (binary 64/2/2), 48/2/5 platform sync (hex 64/2/5), 48/2/2 the app's ack of chunk NO. */
    private void dataSync(Session session, byte h, JSONObject body) throws Exception {
        if (h == 0 || h == 5) {
            byte[] file = db.snapshot();
            session.syncData = file;
            session.syncHex = h == 5;
            session.syncChunk = Math.max(MIN_CHUNK, (file.length + MAX_CHUNKS - 1) / MAX_CHUNKS);
            session.syncCount = (file.length + session.syncChunk - 1) / session.syncChunk;
            session.syncTries = 0;
            JSONObject header = new JSONObject();
            header.put("name", MasterDb.FILE_NAME);
            header.put("length", file.length);
            header.put("gateway", gatewayNO());
            log(session + ": sync " + file.length + " bytes in " + session.syncCount + " chunks" + (session.syncHex ? " (hex)" : ""));
            session.send(0x40, 2, 1, header);
            sendChunk(session, 1);
        } else if (h == 2) {
            int no = body.optInt("NO", -1);
            if (session.syncData != null && no == session.syncSent) {
                if (no >= session.syncCount) {
                    log(session + ": sync done");
                    session.syncData = null;
                } else {
                    sendChunk(session, no + 1);
                }
            }
        }
    }

    private void sendChunk(Session session, int no) throws Exception {
        int from = (no - 1) * session.syncChunk;
        byte[] part = Arrays.copyOfRange(session.syncData, from, Math.min(session.syncData.length, from + session.syncChunk));
        session.syncSent = no;
        session.syncAt = System.currentTimeMillis();
        if (session.syncHex) {
            StringBuilder hex = new StringBuilder(part.length * 2);
            for (byte b : part) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            JSONObject chunk = new JSONObject();
            chunk.put("NO", no);
            chunk.put("data", hex.toString());
            chunk.put("gateway", gatewayNO());
            session.send(0x40, 2, 5, chunk);
        } else {
            byte[] payload = new byte[part.length + 1];
            payload[0] = (byte) no;
            System.arraycopy(part, 0, payload, 1, part.length);
            session.send(Command.Create((byte) 0x40, (byte) 2, (byte) 2, payload));
        }
    }

    /** Chunks not acknowledged within RESEND_AFTER are sent again (five times at most). */
    private void resendChunks() {
        synchronized (command) {
            long now = System.currentTimeMillis();
            for (Session session : sessions) {
                if (session.syncData != null && now - session.syncAt > RESEND_AFTER) {
                    if (++session.syncTries > 5) {
                        log(session + ": sync abandoned at chunk " + session.syncSent);
                        session.syncData = null;
                    } else {
                        try {
                            sendChunk(session, session.syncSent);
                        } catch (Exception ex) {
                            log(session + ": " + ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * 48/3|4|5/1 insert, update, delete: applied to the master SmartHome.db, then pushed as 64/S/1 to every
     * connected app (the requester too), then answered 64/S/2 {id, result, reason} to the requester.
     */
    private void tableChange(Session session, int s, byte h, JSONObject body) throws Exception {
        if (h != 1) {
            return;
        }
        String table = body.optString("table");
        String whereColumns = body.optString("wherecolumns", null);
        String whereValues = body.optString("wherevalues", null);
        JSONObject answer = reply(body);
        try {
            MasterDb.Change change;
            if (s == 3) {
                change = db.insert(table, body.getString("columns"), body.getString("values"));
            } else if (s == 4) {
                change = db.update(table, body.getString("columns"), body.getString("values"), body.getString("wherecolumns"), body.getString("wherevalues"));
            } else {
                if (whereColumns == null || whereValues == null) {
                    throw new IllegalArgumentException("缺少删除条件");
                }
                db.delete(table, whereColumns, whereValues);
                change = new MasterDb.Change();
                change.table = table;
            }
            changed(0x40, s, body.optLong("id"), change, whereColumns, whereValues == null ? null : whereValues.replace("'", ""));
            if (s == 3) {
                scenePanelNumber(change);
            }
            answer.put("result", true);
            answer.put("reason", "");
        } catch (Exception ex) {
            answer.put("result", false);
            answer.put("reason", ex.getMessage() == null ? ex.toString() : ex.getMessage());
        }
        log(session + ": " + (s == 3 ? "insert " : s == 4 ? "update " : "delete ") + table + " -> " + answer);
        session.send(0x40, s, 2, answer);
    }

    /** A change of the master DB: data version +1 and the push 64/S/1 to every connected app. */
    private void changed(int t, int s, long id, MasterDb.Change change, String whereColumns, String whereValues) throws Exception {
        state.put("dataVersion", dataVersion() + 1);
        saveState();
        JSONObject push = new JSONObject();
        push.put("id", id);
        push.put("table", change.table);
        if (change.columns != null) {
            push.put("columns", change.columns);
            push.put("values", change.values);
        }
        if (whereColumns != null) {
            push.put("wherecolumns", whereColumns);
            push.put("wherevalues", whereValues);
        }
        push.put("gateway", gatewayNO());
        for (Session other : sessions) {
            if (!other.platform) {
                other.send(t, s, 1, push);
            }
        }
    }

    /**
     * 16/14/H status query (1 all, 2 lights, 4 outlets, 5 security) -> one 32/2/4 {deviceid, status} per device,
     * then 32/3/3 {level} for a dimmer and 32/9/1 {value1} for a sensor that has one.
     */
    private void queryStatus(Session session, byte h, JSONObject body) throws Exception {
        JSONObject status = state.getJSONObject("status");
        for (Map<String, String> device : db.devices()) {
            DeviceTypeEnum type = DeviceTypeEnum.valueOf(Integer.parseInt(device.get("DeviceTypeID") == null ? "0" : device.get("DeviceTypeID")));
            boolean wanted;
            switch (h) {
                case 1: wanted = true; break;
                case 2: wanted = type.getParent() == DeviceTypeEnum.Light; break;
                case 4: wanted = type == DeviceTypeEnum.Outlet; break;
                case 5: wanted = type.getParent() == DeviceTypeEnum.Security; break;
                default: wanted = false; break;
            }
            if (!wanted) {
                continue;
            }
            String id = device.get("ID");
            String value = status.optString(id, device.get("Status"));
            try {
                DeviceStatus.valueOf(value);
            } catch (Exception ex) {
                value = DeviceStatus.Close.name();
            }
            JSONObject answer = new JSONObject();
            answer.put("deviceid", Integer.parseInt(id));
            answer.put("status", value);
            answer.put("gateway", gatewayNO());
            session.send(0x20, 2, 4, answer);
            if (map("level").has(id)) {
                session.send(0x20, 3, 3, push(Integer.parseInt(id)).put("level", map("level").getInt(id)));
            }
            if (map("sensor").has(id)) {
                session.send(0x20, 9, 1, push(Integer.parseInt(id)).put("value1", map("sensor").getDouble(id)));
            }
        }
    }

    // ---------------------------------------------------------------- device control

    /** A device that the master DB has, or null (logged). */
    private Map<String, String> device(int id) throws Exception {
        List<Map<String, String>> rows = db.select("SELECT * FROM [Device] WHERE ID=?", String.valueOf(id));
        if (rows.isEmpty()) {
            log("no device " + id);
            return null;
        }
        return rows.get(0);
    }

    boolean exists(int id) throws Exception {
        return device(id) != null;
    }

    private static DeviceTypeEnum type(Map<String, String> device) {
        return DeviceTypeEnum.valueOf(parseInt(device.get("DeviceTypeID")));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /** The runtime status of a device (the master row's until the first change). */
    private String status(int id) throws Exception {
        Map<String, String> device = device(id);
        return map("status").optString(String.valueOf(id), device == null ? "" : device.get("Status"));
    }

    /** Records a runtime status without a push (the RS-485 units push their own full state). */
    void runtime(int id, DeviceStatus status) throws Exception {
        map("status").put(String.valueOf(id), status.name());
    }

    /** {deviceid, gateway}, the start of every device push. */
    private JSONObject push(int id) throws Exception {
        return new JSONObject().put("deviceid", id).put("gateway", gatewayNO());
    }

    /**
     * A device changes state: the runtime status, then the push its type's decoder reads, to every app:
     * lights 32/3/1|2, curtains 32/4/1|2|3, outlets 32/8/1|2, detectors 32/6/1|2 and 32/6/3 on alarm, the RS-485
     * units their full state, anything else (switches, panels) 32/2/4 {status}.
     */
    void setStatus(int id, DeviceStatus status) throws Exception {
        Map<String, String> device = device(id);
        if (device == null) {
            return;
        }
        DeviceTypeEnum type = type(device);
        if (type == DeviceTypeEnum.KT_DaJin || type == DeviceTypeEnum.KT_DaJin_2 || type == DeviceTypeEnum.FreshAir || type == DeviceTypeEnum.BGM_Yodar) {
            bus.power(id, type, status == DeviceStatus.Open);
            return;
        }
        runtime(id, status);
        saveState();
        int h = status == DeviceStatus.Open ? 1 : status == DeviceStatus.Close ? 2 : 3;
        boolean onOff = status == DeviceStatus.Open || status == DeviceStatus.Close;
        if (type.getParent() == DeviceTypeEnum.Light && onOff) {
            broadcast(0x20, 3, h, push(id));
        } else if ((type == DeviceTypeEnum.Curtain || type == DeviceTypeEnum.WindowCover) && (onOff || status == DeviceStatus.Pause)) {
            broadcast(0x20, 4, h, push(id));
        } else if (type == DeviceTypeEnum.Outlet && onOff) {
            broadcast(0x20, 8, h, push(id));
        } else if (type.getParent() == DeviceTypeEnum.Security && (onOff || status == DeviceStatus.Alarm)) {
            broadcast(0x20, 6, onOff ? h : 3, push(id));
        } else {
            broadcast(0x20, 2, 4, push(id).put("status", status.name()));
        }
    }

    /** 16/3/H lights: 1 on, 2 off, 5 dimmer level 0..100, 6 LED colour, 8 on/off after "duration" s, 11 colour temperature. */
    private void light(Session session, byte h, JSONObject body) throws Exception {
        final int id = body.optInt("deviceid");
        String key = String.valueOf(id);
        if (!exists(id)) {
            return;
        }
        switch (h) {
            case 1: case 2:
                setStatus(id, h == 1 ? DeviceStatus.Open : DeviceStatus.Close);
                break;
            case 5: {// a dimmer at level 0 is off, above 0 on
                int level = Math.max(0, Math.min(100, body.optInt("level")));
                map("level").put(key, level);
                saveState();
                broadcast(0x20, 3, 3, push(id).put("level", level));
                DeviceStatus now = level > 0 ? DeviceStatus.Open : DeviceStatus.Close;
                if (!now.name().equals(status(id))) {
                    setStatus(id, now);
                }
                break;
            }
            case 6: {// the app sends each component as a signed byte
                JSONObject rgb = new JSONObject().put("red", body.optInt("red") & 0xFF).put("green", body.optInt("green") & 0xFF).put("blue", body.optInt("blue") & 0xFF);
                map("color").put(key, rgb);
                saveState();
                broadcast(0x20, 3, 6, new JSONObject(rgb.toString()).put("deviceid", id));
                break;
            }
            case 8: {
                final DeviceStatus then = body.optBoolean("ison") ? DeviceStatus.Open : DeviceStatus.Close;
                later(body.optInt("duration") * 1000L, () -> setStatus(id, then));
                break;
            }
            case 11: {
                JSONObject warm = new JSONObject().put("white", body.optInt("white")).put("warm", body.optInt("warm"));
                map("warm").put(key, warm);
                saveState();
                broadcast(0x20, 3, 11, new JSONObject(warm.toString()).put("deviceid", id));
                break;
            }
            default:
                break;
        }
    }

    /** 16/4|7|8/H curtains, switches, outlets: 1 open, 2 close, 3 pause (curtains). */
    private void onOff(Session session, byte h, JSONObject body) throws Exception {
        if (h >= 1 && h <= 3) {
            setStatus(body.optInt("deviceid"), h == 1 ? DeviceStatus.Open : h == 2 ? DeviceStatus.Close : DeviceStatus.Pause);
        }
    }

    /** 16/6/H detectors: 1 arm, 2 disarm, 4 silence an alarm (armed again). */
    private void security(Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("deviceid");
        if (h == 1 || h == 2) {
            setStatus(id, h == 1 ? DeviceStatus.Open : DeviceStatus.Close);
        } else if (h == 4 && DeviceStatus.Alarm.name().equals(status(id))) {
            setStatus(id, DeviceStatus.Open);
        }
    }

    /** A detector goes off: only when armed (door and infrared armed by the app, gas, smoke and one-key always). */
    private void alarm(int id) throws Exception {
        Map<String, String> device = device(id);
        if (device == null) {
            return;
        }
        DeviceTypeEnum type = type(device);
        if (type.getParent() != DeviceTypeEnum.Security) {
            log("alarm: device " + id + " is a " + type + ", not a detector");
            return;
        }
        boolean always = type == DeviceTypeEnum.SecuritySmoke || type == DeviceTypeEnum.SecurityGas || type == DeviceTypeEnum.SecurityOneKeyAlarm;
        String now = status(id);
        if (!always && !now.equals(DeviceStatus.Open.name()) && !now.equals(DeviceStatus.Alarm.name())) {
            log("alarm: detector " + id + " is not armed (" + now + "): nothing happens");
            return;
        }
        long autoId = alarmLog.add(id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), type.value());
        log("alarm: detector " + id + " (" + type + "), SafeLog " + autoId);
        setStatus(id, DeviceStatus.Alarm);
    }

    /** 48/6/2 alarm log page: rows with AutoID > autoid ascending, at most count -> 64/6/2 {id, autoid (largest returned), count, rowN}. */
    private void safeLog(Session session, byte h, JSONObject body) throws Exception {
        if (h != 2) {
            log(session + ": 48/6/" + h + " not kept by this gateway: " + body);
            return;
        }
        long autoId = body.optLong("autoid");
        List<String[]> rows = alarmLog.after(autoId, Math.max(0, body.optInt("count", 10)));
        JSONObject answer = reply(body);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            answer.put("row" + i, row[1] + "$" + row[2] + "$" + row[3]);
            autoId = Long.parseLong(row[0]);
        }
        answer.put("autoid", autoId);
        answer.put("count", rows.size());
        session.send(0x40, 6, 2, answer);
    }

    /** 16/5/H: 1 run a scene, 3/4/5 set/execute/clear a scene panel, 6 set the panel's devices or setSceneNO, 7 removeSceneNO. */
    private void scene(Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("sceneid");
        switch (h) {
            case 1:
                if (db.select("SELECT ID FROM [Scene] WHERE ID=?", String.valueOf(id)).isEmpty()) {
                    log(session + ": no scene " + id);
                    return;
                }
                broadcast(0x20, 5, 1, new JSONObject().put("sceneid", id));
                runLinkages(id, 0);
                break;
            case 3: case 4: case 5:
                panel(id, h);
                break;
            case 6:
                if (body.has("deviceID")) {
                    sceneNO(id, body.optInt("deviceID"), true);
                } else {
                    panel(id, h);
                }
                break;
            case 7:
                sceneNO(id, body.optInt("deviceID"), false);
                break;
            default:
                break;
        }
    }

    /** A scene panel (a Device): 3/6 set, 4 execute (its TriggerMode 1 linkages run), 5 clear -> 32/5/H. */
    private void panel(int id, int h) throws Exception {
        if (!exists(id)) {
            return;
        }
        runtime(id, h == 4 ? DeviceStatus.Execute : h == 5 ? DeviceStatus.Clear : DeviceStatus.Set);
        saveState();
        broadcast(0x20, 5, h, new JSONObject().put("sceneid", id));
        if (h == 4) {
            runLinkages(id, 1);
        }
    }

    /** setSceneNO / removeSceneNO: the device stores (or forgets) its present state under the scene number; no answer. */
    private void sceneNO(int no, int deviceId, boolean add) throws Exception {
        JSONObject members = map("sceneNO").optJSONObject(String.valueOf(no));
        if (members == null) {
            members = new JSONObject();
            map("sceneNO").put(String.valueOf(no), members);
        }
        if (add) {
            members.put(String.valueOf(deviceId), status(deviceId));
        } else {
            members.remove(String.valueOf(deviceId));
        }
        saveState();
        log("scene number " + no + (add ? " stores device " : " drops device ") + deviceId + ": " + members);
    }

    /** The SmartLinkage2 rows of a scene (TriggerMode 0) or panel (1): Action 1 on / 0 off, IR partner rows send the learned code, after Delay s. */
    private void runLinkages(int smartId, int triggerMode) throws Exception {
        for (Map<String, String> row : db.select("SELECT * FROM [SmartLinkage2] WHERE SmartID=? AND TriggerMode=? ORDER BY ID",
                String.valueOf(smartId), String.valueOf(triggerMode))) {
            final int deviceId = parseInt(row.get("DeviceID"));
            final int action = parseInt(row.get("Action"));
            if (parseInt(row.get("DeviceTypeID")) == DeviceTypeEnum.IRPartner.value()) {
                later(parseInt(row.get("Delay")) * 1000L, () -> irSend(deviceId, action));
            } else {
                later(parseInt(row.get("Delay")) * 1000L, () -> setStatus(deviceId, action == 1 ? DeviceStatus.Open : DeviceStatus.Close));
            }
        }
    }

    /** 16/18/1|2 smart mode enable/disable: the master row's Enable (no data version change: each app writes its own) -> 32/18/H. */
    private void smart(Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("SmartID");
        if (h != 1 && h != 2) {
            return;
        }
        if (db.execute("UPDATE [SmartScene2] SET Enable=? WHERE ID=?", h == 1 ? "1" : "0", String.valueOf(id)) == 0) {
            log(session + ": no smart mode " + id);
            return;
        }
        broadcast(0x20, 18, h, new JSONObject().put("SmartID", id));
    }

    /** 16/10/H IR partner: 1 learn, 2 send a command (IRCmd.ID; logged), 4 the app's AC values, kept and broadcast as 32/10/4. */
    private void ir(Session session, byte h, JSONObject body) throws Exception {
        int appliance = body.optInt("appliancesid");
        if (h == 1 || h == 2) {
            List<Map<String, String>> cmd = db.select("SELECT Name FROM [IRCmd] WHERE ID=? AND AppliancesID=?",
                    String.valueOf(body.optInt("ircmdid")), String.valueOf(appliance));
            String name = cmd.isEmpty() ? "?" : cmd.get(0).get("Name");
            if (h == 1) {
                map("irLearned").put(String.valueOf(body.optInt("ircmdid")), true);
                saveState();
            }
            log("IR: appliance " + appliance + (h == 1 ? " learns " : map("irLearned").has(String.valueOf(body.optInt("ircmdid"))) ? " sends " : " sends (never learned) ")
                    + body.optInt("ircmdid") + " " + name);
        } else if (h == 4) {
            JSONObject value = new JSONObject();
            for (String key : new String[]{"appliancesid", "type", "power", "mode", "temperature", "windSpeed"}) {
                if (body.has(key)) value.put(key, body.get(key));
            }
            map("ir").put(String.valueOf(appliance), value);
            saveState();
            broadcast(0x20, 10, 4, new JSONObject(value.toString()));
        }
    }

    /**
     * 48/8/H gateway settings (2 clock, 4 voice and LED, 8 PPPoE, 9 Wi-Fi; 3, 5, 13 queries) and 48/9/3 (make a
     * v-air module flicker): the app decodes no answer, so they are accepted, the writes kept, and logged.
     */
    private void setting(Session session, int s, byte h, JSONObject body) throws Exception {
        if (s == 8 && (h == 2 || h == 4 || h == 8 || h == 9)) {
            JSONObject kept = new JSONObject(body.toString());
            for (String key : new String[]{"id", "gateway", "client"}) {
                kept.remove(key);
            }
            map("settings").put("48/8/" + h, kept);
            saveState();
        }
        log(session + ": gateway setting 48/" + s + "/" + h + " " + body);
    }

    /** A scene's IR row: the appliance's learned code with that ActionID. */
    private void irSend(int appliance, int actionId) throws Exception {
        List<Map<String, String>> cmd = db.select("SELECT ID, Name FROM [IRCmd] WHERE AppliancesID=? AND ActionID=?", String.valueOf(appliance), String.valueOf(actionId));
        log("IR: appliance " + appliance + " sends action " + actionId + (cmd.isEmpty() ? " (no such command)" : " " + cmd.get(0).get("Name")));
    }

    /** 31/0/H: 1 open (time s) or close (0) the join window -> 47/0/1; 6 version -> 47/0/6; 4 net clear: devices wiped and pushed. */
    private void zigbee(Session session, byte h, JSONObject body) throws Exception {
        JSONObject answer = reply(body);
        if (h == 1) {
            int time = body.optInt("time");
            joinUntil = time > 0 ? System.currentTimeMillis() + time * 1000L : 0;
            log(session + ": join window " + (time > 0 ? "open for " + time + " s" : "closed"));
            answer.put("result", true).put("reason", "");
            session.send(0x2F, 0, 1, answer);
        } else if (h == 6) {
            session.send(0x2F, 0, 6, answer.put("SoftVersion", state.optString("zigbeeVersion")));
        } else if (h == 4) {
            // the app's GenericManage reads Delete "1"/"1" as DeviceBLL.deleteDevice(): the factory reset
            db.delete("Device", "1", "1");
            MasterDb.Change change = new MasterDb.Change();
            change.table = "Device";
            prune();
            changed(0x40, 5, body.optLong("id"), change, "1", "1");
            log(session + ": zigbee net cleared");
        }
    }

    /** Runtime records of devices (and appliances, scene numbers) that no longer exist are dropped. */
    private void prune() throws Exception {
        Set<String> ids = new HashSet<>();
        Set<String> macs = new HashSet<>();
        for (Map<String, String> row : db.select("SELECT ID, Mac FROM [Device]")) {
            ids.add(row.get("ID"));
            macs.add(row.get("Mac"));
        }
        for (String kind : new String[]{"status", "level", "color", "warm", "sensor", "ac", "dajin", "freshAir", "yodar"}) {
            for (String key : map(kind).keySet().toArray(new String[0])) {
                if (!ids.contains(key.split("/")[0])) map(kind).remove(key);
            }
        }
        for (String mac : map("env").keySet().toArray(new String[0])) {
            if (!macs.contains(mac)) map("env").remove(mac);
        }
        state.put("sceneNO", new JSONObject());
        state.put("ir", new JSONObject());
        state.put("irLearned", new JSONObject());
        saveState();
    }

    /** A device joins while the window is open: its Device row (new module, or another endpoint of mac) pushed, then 32/1/1. */
    private void join(int typeId, String name, String mac) throws Exception {
        if (System.currentTimeMillis() > joinUntil) {
            log("join: the join window is closed, " + name + " is not admitted");
            return;
        }
        String vir;
        int endPoint = 1;
        if (mac == null) {
            int n = state.optInt("nextModule", 1);
            state.put("nextModule", n + 1);
            mac = String.format("00124B%010X", n);
            vir = String.format("%04X", n & 0xFFFF);
        } else {
            List<Map<String, String>> rows = db.select("SELECT Vir, EndPoint FROM [Device] WHERE Mac=? ORDER BY EndPoint DESC", mac);
            vir = rows.isEmpty() ? String.format("%04X", mac.hashCode() & 0xFFFF) : rows.get(0).get("Vir");
            endPoint = rows.isEmpty() ? 1 : parseInt(rows.get(0).get("EndPoint")) + 1;
        }
        MasterDb.Change change = db.insert("Device", "Name$Mac$Vir$EndPoint$DeviceTypeID$FloorNO$RoomID$IconPath$Status",
                String.join("$", name, mac, vir, String.valueOf(endPoint), String.valueOf(typeId), "0", "0", "", DeviceStatus.Close.name()));
        changed(0x40, 3, 0, change, null, null);
        scenePanelNumber(change);
        int id = parseInt(change.values.split("\\$")[0]);
        runtime(id, DeviceStatus.Close);
        saveState();
        log("join: device " + id + " " + name + " type " + typeId + " mac " + mac + " endpoint " + endPoint);
        broadcast(0x20, 1, 1, push(id));
    }

    /**
     * A scene panel (Device type 10) entering the master gets its SceneNumber row {TriggerMode 1, SceneID its ID,
     * the first free SceneNO, picked as the app's SceneNumberBLL.getNext does}, pushed like any other change.
     */
    private void scenePanelNumber(MasterDb.Change change) throws Exception {
        if (!"Device".equals(change.table)) {
            return;
        }
        String id = change.values.split("\\$", -1)[Arrays.asList(change.columns.toUpperCase().split("\\$")).indexOf("ID")];
        if (type(device(parseInt(id))) != DeviceTypeEnum.Scene) {
            return;
        }
        int last = 0;
        for (Map<String, String> row : db.select("SELECT SceneNO FROM [SceneNumber] ORDER BY SceneNO")) {
            int n = parseInt(row.get("SceneNO"));
            if (n - last > 1) {
                break;
            }
            last = n;
        }
        changed(0x40, 3, 0, db.insert("SceneNumber", "TriggerMode$SceneID$SceneNO", "1$" + id + "$" + (last + 1)), null, null);
        log("scene panel " + id + ": scene number " + (last + 1));
    }

    /** 16/9/H: 2 the present readings (one 32/9/2 per MAC); 3 temperature, 4 humidity, 6 VOC, 8 PM2.5 daily extremes -> 32/9/H {record}. */
    private void environment(Session session, byte h, JSONObject body) throws Exception {
        if (h == 2) {
            for (String mac : map("env").keySet()) {
                session.send(0x20, 9, 2, map("env").getJSONObject(mac));
            }
            return;
        }
        String quantity = h == 3 ? "temperature" : h == 4 ? "humidity" : h == 6 ? "VOC" : h == 8 ? "PM25" : null;
        if (quantity == null) {
            return;
        }
        JSONObject days = map("envHistory").optJSONObject(quantity);
        JSONArray record = new JSONArray();
        if (days != null) {
            for (String day : new TreeSet<>(days.keySet())) {
                record.put(days.getJSONObject(day));
            }
        }
        session.send(0x20, 9, h, reply(body).put("record", record));
    }

    /** An environment reading of one module; VOC and PM2.5 levels 0 good, 1 fair, 2 poor (the app's sensor tiles' bands). */
    private void env(String mac, String t, String hum, String voc, String pm25) throws Exception {
        JSONObject reading = new JSONObject().put("mac", mac).put("gateway", gatewayNO());
        String[][] values = {{"temperature", t}, {"humidity", hum}, {"VOC", voc}, {"PM25", pm25}};
        for (String[] v : values) {
            if (!v[1].equals("-")) {
                int value = (int) Math.round(Double.parseDouble(v[1]));
                reading.put(v[0], value);
                history(v[0], value);
            }
        }
        if (reading.has("VOC")) reading.put("VOCLevel", reading.getInt("VOC") < 20 ? 0 : reading.getInt("VOC") <= 40 ? 1 : 2);
        if (reading.has("PM25")) reading.put("PM25Level", reading.getInt("PM25") < 50 ? 0 : reading.getInt("PM25") <= 100 ? 1 : 2);
        map("env").put(mac, reading);
        saveState();
        broadcast(0x20, 9, 2, new JSONObject(reading.toString()));
    }

    private void history(String quantity, int value) throws Exception {
        JSONObject days = map("envHistory").optJSONObject(quantity);
        if (days == null) {
            days = new JSONObject();
            map("envHistory").put(quantity, days);
        }
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        String time = new SimpleDateFormat("HH:mm:ss").format(now);
        JSONObject day = days.optJSONObject(date);
        if (day == null) {
            days.put(date, new JSONObject().put("date", date).put("timeMax", time).put("valueMax", value).put("timeMin", time).put("valueMin", value));
        } else if (value > day.getInt("valueMax")) {
            day.put("timeMax", time).put("valueMax", value);
        } else if (value < day.getInt("valueMin")) {
            day.put("timeMin", time).put("valueMin", value);
        }
    }

    /** The device schedules, once a second: OpenTime / CloseTime (seconds of the day) on the enabled weekdays of enabled rows. */
    private void tick() {
        synchronized (command) {
            try {
                Calendar now = Calendar.getInstance();
                int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
                int last = lastTick;
                lastTick = second;
                if (last < 0 || last == second) {
                    return;
                }
                String day = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}[now.get(Calendar.DAY_OF_WEEK) - 1];
                for (Map<String, String> row : db.select("SELECT * FROM [Schedule] WHERE IsScheduleOpen=1 AND [Is" + day + "Open]=1")) {
                    int id = parseInt(row.get("DeviceID"));
                    if ("1".equals(row.get("OpenTimeIsPen")) && due(row.get("OpenTime"), last, second)) {
                        log("schedule " + row.get("ID") + ": device " + id + " on");
                        setStatus(id, DeviceStatus.Open);
                    }
                    if ("1".equals(row.get("CloseTimeIsPen")) && due(row.get("CloseTime"), last, second)) {
                        log("schedule " + row.get("ID") + ": device " + id + " off");
                        setStatus(id, DeviceStatus.Close);
                    }
                }
            } catch (Exception ex) {
                log("schedule: " + ex);
            }
        }
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" (or "HH:mm[:ss]") time of day falls in (last, now], across midnight too. */
    private static boolean due(String time, int last, int now) {
        String t = time == null ? "" : time.trim();
        String[] p = t.substring(t.lastIndexOf(' ') + 1).split(":");
        if (p.length < 2) {
            return false;
        }
        int at = parseInt(p[0]) * 3600 + parseInt(p[1]) * 60 + (p.length > 2 ? parseInt(p[2]) : 0);
        return last < now ? at > last && at <= now : at > last || at <= now;
    }

    interface Task {
        void run() throws Exception;
    }

    /** Runs now (the caller holds the lock), or after ms on the timer under the lock. */
    private void later(long ms, Task task) throws Exception {
        if (ms <= 0) {
            task.run();
            return;
        }
        timer.schedule(() -> {
            synchronized (command) {
                try {
                    task.run();
                } catch (Exception ex) {
                    log("delayed action: " + ex);
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    /** A push to every connected app (not the platform sign-ins). */
    void broadcast(int t, int s, int h, JSONObject json) throws Exception {
        if (!json.has("gateway")) {
            json.put("gateway", gatewayNO());
        }
        broadcast(Command.Create((byte) t, (byte) s, (byte) h, json.toString()), String.format("%d/%d/%d %s", t, s, h, json));
    }

    void broadcast(byte[] frame, String what) {
        log("-> apps " + what);
        for (Session other : sessions) {
            if (!other.platform) {
                other.send(frame);
            }
        }
    }

    // ---------------------------------------------------------------- the physical world (standard input)

    private void console() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                synchronized (command) {
                    try {
                        event(line.trim().split("\\s+"));
                    } catch (Exception ex) {
                        log("event '" + line.trim() + "' failed: " + ex);
                    }
                }
            }
            log("standard input closed: no more physical events");
        } catch (Exception ex) {
            log("console: " + ex);
        }
    }

    private void event(String[] w) throws Exception {
        log("event: " + String.join(" ", w));
        switch (w[0]) {
            case "join": {
                String mac = null;
                List<String> name = new ArrayList<>();
                for (int i = 2; i < w.length; i++) {
                    if (w[i].startsWith("mac=")) mac = w[i].substring(4);
                    else name.add(w[i]);
                }
                join(Integer.parseInt(w[1]), name.isEmpty() ? DeviceTypeEnum.valueOf(Integer.parseInt(w[1])).name() : String.join(" ", name), mac);
                break;
            }
            case "alarm": alarm(Integer.parseInt(w[1])); break;
            case "sensor": {
                int id = Integer.parseInt(w[1]);
                if (exists(id)) {
                    double value = Double.parseDouble(w[2]);
                    map("sensor").put(w[1], value);
                    saveState();
                    broadcast(0x20, 9, 1, push(id).put("value1", value));
                }
                break;
            }
            case "env": env(w[1], w[2], w[3], w[4], w[5]); break;
            case "fault": {
                int id = Integer.parseInt(w[1]);
                if (exists(id)) {
                    runtime(id, DeviceStatus.Fault);
                    saveState();
                    broadcast(0x20, 2, 1, push(id));
                }
                break;
            }
            case "battery":
                if (exists(Integer.parseInt(w[1]))) {
                    broadcast(0x20, 2, 2, push(Integer.parseInt(w[1])).put("battery", Integer.parseInt(w[2])).put("level", Integer.parseInt(w[3])));
                }
                break;
            case "panel": panel(Integer.parseInt(w[1]), 4); break;
            default:
                log("unknown event; events: join <typeId> <name> [mac=M], alarm <id>, sensor <id> <v>, env <mac> <t> <h> <voc> <pm25>,"
                        + " fault <id>, battery <id> <percent> <level>, panel <id>");
                break;
        }
    }

    /** The reply skeleton: the request's id echoed, and the gateway number. */
    private JSONObject reply(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        if (request.has("id")) {
            answer.put("id", request.opt("id"));
        }
        answer.put("gateway", gatewayNO());
        return answer;
    }

    // ---------------------------------------------------------------- state

    String gatewayNO() {
        return state.optString("gatewayNO");
    }

    int dataVersion() {
        return state.optInt("dataVersion");
    }

    /** state[kind], a JSON object made on first use. */
    JSONObject map(String kind) throws Exception {
        JSONObject m = state.optJSONObject(kind);
        if (m == null) {
            m = new JSONObject();
            state.put(kind, m);
        }
        return m;
    }

    void saveState() throws Exception {
        File tmp = new File(stateDir, "gateway.json.tmp");
        Files.write(tmp.toPath(), state.toString(2).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), stateFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- network

    void start() throws Exception {
        if (discovery) {
            final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(bindIp), UDP_PORT));
            thread("udp", () -> discovery(udp));
        }
        final ServerSocket gatewayServer = new ServerSocket(GATEWAY_PORT, 50, InetAddress.getByName(bindIp));
        final ServerSocket platformServer = new ServerSocket(PLATFORM_PORT, 50, InetAddress.getByName(bindIp));
        thread("accept-" + GATEWAY_PORT, () -> accept(gatewayServer, false));
        thread("accept-" + PLATFORM_PORT, () -> accept(platformServer, true));
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        thread("console", this::console);
        thread("resend", () -> {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    return;
                }
                resendChunks();
            }
        });
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    /** UDP 10007: 48/1/4 {ExpectType, IP} -> 64/1/4 {gateway, type, IP} to the sender. */
    private void discovery(DatagramSocket udp) {
        byte[] buf = new byte[65536];
        while (true) {
            final DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (Exception ex) {
                log("udp: " + ex);
                return;
            }
            Command datagram = new Command();
            datagram.setResolveCommandListener((sender, t, s, h, payload) -> {
                if (t != 0x30 || s != 1 || h != 4) {
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("gateway", gatewayNO());
                    answer.put("type", "Gateway");
                    answer.put("IP", advertisedIp);
                    byte[] frame = Command.Create((byte) 0x40, (byte) 1, (byte) 4, answer.toString());
                    udp.send(new DatagramPacket(frame, frame.length, packet.getSocketAddress()));
                    log("udp: discovery from " + packet.getSocketAddress() + " " + text(payload));
                } catch (Exception ex) {
                    log("udp: " + ex);
                }
            });
            datagram.Resolve(packet.getSocketAddress(), Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }

    private void accept(ServerSocket server, boolean platform) {
        while (true) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(socket, platform);
                sessions.add(session);
                log(session + ": connected");
                thread("session-" + session, () -> read(session));
                thread("writer-" + session, session::writeLoop);
            } catch (Exception ex) {
                log("accept " + server.getLocalPort() + ": " + ex);
                return;
            }
        }
    }

    private void read(Session session) {
        try {
            InputStream in = session.socket.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                command.Resolve(session, Arrays.copyOf(buf, n));
            }
        } catch (Exception ex) {
            // closed
        } finally {
            session.close();
            sessions.remove(session);
            log(session + ": closed");
        }
    }

    /** One connected app (on the gateway port) or a platform sign-in (on the login-server port). */
    static final class Session {
        private static int counter = 0;
        final Socket socket;
        final boolean platform;
        final int number;
        private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        private volatile boolean open = true;
        String user;
        // data sync in progress
        byte[] syncData;
        boolean syncHex;
        int syncChunk;
        int syncCount;
        int syncSent;
        int syncTries;
        long syncAt;

        Session(Socket socket, boolean platform) {
            this.socket = socket;
            this.platform = platform;
            synchronized (Session.class) {
                this.number = ++counter;
            }
        }

        void send(int t, int s, int h, JSONObject json) {
            send(Command.Create((byte) t, (byte) s, (byte) h, json.toString()));
        }

        void send(byte[] frame) {
            if (open) {
                out.offer(frame);
            }
        }

        void writeLoop() {
            try {
                OutputStream os = socket.getOutputStream();
                while (open) {
                    byte[] frame = out.poll(500, TimeUnit.MILLISECONDS);
                    if (frame != null) {
                        os.write(frame);
                        os.flush();
                    }
                }
            } catch (Exception ex) {
                close();
            }
        }

        void close() {
            open = false;
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }

        @Override
        public String toString() {
            return (platform ? "platform#" : "app#") + number;
        }
    }

    // ---------------------------------------------------------------- log

    private static String text(byte[] payload) {
        return new String(payload, StandardCharsets.UTF_8);
    }

    static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
        System.out.flush();
    }
}
