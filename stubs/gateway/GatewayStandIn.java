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
 * Frames are dispatched by (T, S) to handlers registered in registerHandlers(); part 2 (device control,
 * scenes, security, sensors, AC, IR, Yodar, pairing, a console for physical events) adds its own there.
 */
package gateway;

import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.netprotocol.Command;
import com.torvelin.netprotocol.ResolveCommandListener;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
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

    GatewayStandIn(File stateDir, String gatewayNO, String bindIp, String advertisedIp, boolean discovery) throws Exception {
        this.stateDir = stateDir;
        this.bindIp = bindIp;
        this.advertisedIp = advertisedIp;
        this.discovery = discovery;
        if (!stateDir.isDirectory() && !stateDir.mkdirs()) {
            throw new IllegalArgumentException("cannot create state folder " + stateDir);
        }
        db = new MasterDb(new File(stateDir, MasterDb.FILE_NAME));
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

    /** 16/14/H status query (1 all, 2 lights, 4 outlets, 5 security) -> one 32/2/4 {deviceid, status} per device. */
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

    private void saveState() throws Exception {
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
