/*
 * Stand-in for the units the gateway drives over its RS-485 port (part of the gateway stand-in, see GatewayStandIn):
 *   16/24 air conditioner  -> 32/24/H its full state, the request's address echoed (records by "deviceid/address")
 *   16/19 older DaJin unit -> 32/19/1 its full state, 32/19/2 its bus address
 *   16/17 fresh-air unit   -> 32/17/H its full state (timings in the app's units / 30)
 *   16/20 Yodar music      -> the 32/20/H replies, GBK except the full status 0x21 (UTF-8); a library generated
 *                             from indices: FOLDERS folders "专辑NN", folder f holding 4+f songs "歌曲FF-SS", 4 rows a page
 * Each unit's record lives in gateway.json under "ac", "dajin", "freshAir" and "yodar"; status changes broadcast
 * to every connected app, list pages and the full status go to the asking app.
 */
package gateway;

import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.netprotocol.Command;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class BusUnits {

    static final int FOLDERS = 6;
    static final int PAGE = 4;
    private static final Charset GBK = Charset.forName("GBK");

    private final GatewayStandIn gateway;

    BusUnits(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    /** The record of one unit, missing fields set to the unit's power-on values. */
    private JSONObject record(String kind, String key, Object... defaults) throws Exception {
        JSONObject all = gateway.map(kind);
        JSONObject r = all.optJSONObject(key);
        if (r == null) {
            r = new JSONObject();
            all.put(key, r);
        }
        for (int i = 0; i < defaults.length; i += 2) {
            if (!r.has((String) defaults[i])) {
                r.put((String) defaults[i], defaults[i + 1]);
            }
        }
        return r;
    }

    /** A scene, schedule or linkage switches a unit on or off: as the app's own on/off command would. */
    void power(int id, DeviceTypeEnum type, boolean on) throws Exception {
        JSONObject body = new JSONObject().put("deviceid", id);
        byte h = (byte) (on ? 1 : 2);
        switch (type) {
            case KT_DaJin_2:
                boolean any = false;
                for (String key : gateway.map("ac").keySet().toArray(new String[0])) {
                    if (key.startsWith(id + "/")) {
                        airConditioner(null, h, new JSONObject(body.toString()).put("address", Integer.parseInt(key.substring(key.indexOf('/') + 1))));
                        any = true;
                    }
                }
                if (!any) {
                    airConditioner(null, h, body.put("address", 0));
                }
                break;
            case KT_DaJin: daJin(null, h, body); break;
            case FreshAir: freshAir(null, h, body); break;
            case BGM_Yodar: yodar(null, h, body); break;
            default: break;
        }
    }

    /** 16/24/H: 1 on, 2 off, 3 mode, 4 temperature (tenths of °C, 160..300), 5 wind speed, 6 swing, 7 query. */
    void airConditioner(GatewayStandIn.Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("deviceid");
        int address = body.optInt("address");
        if (!gateway.exists(id)) {
            return;
        }
        JSONObject ac = record("ac", id + "/" + address, "onOff", 0, "mode", 2, "windSpeed", 5, "windSweep", 6, "temperature", 260);
        switch (h) {
            case 1: case 2:
                ac.put("onOff", h == 1 ? 1 : 0);
                gateway.runtime(id, h == 1 ? DeviceStatus.Open : DeviceStatus.Close);
                break;
            case 3: ac.put("mode", body.optInt("mode")); break;
            case 4: ac.put("temperature", Math.max(160, Math.min(300, body.optInt("temperature")))); break;
            case 5: ac.put("windSpeed", body.optInt("windSpeed")); break;
            case 6: ac.put("windSweep", body.optInt("windSweep")); break;
            default: break;
        }
        gateway.saveState();
        gateway.broadcast(0x20, 24, h, new JSONObject(ac.toString()).put("deviceid", id).put("address", address));
    }

    /**
     * 16/19/H: 1 on, 2 off, 3 mode, 4 set temperature (key "tempurature", refused outside the unit's limits:
     * result 0), 5 wind value, 6 swing level, 7 query -> 32/19/1; 8 set, 9 query the bus address -> 32/19/2.
     * While on, the intake temperature moves a degree toward the set one at each command.
     */
    void daJin(GatewayStandIn.Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("deviceid");
        if (!gateway.exists(id)) {
            return;
        }
        JSONObject d = record("dajin", String.valueOf(id), "onOff", 0, "mode", 0, "windValue", 1, "windLevel", 0, "setTemp", 26,
                "getTemp", 28, "toColdUp", 32, "toColdDown", 18, "toHeatUp", 30, "toHeatDown", 16, "addr", 1);
        int result = 1;
        switch (h) {
            case 1: case 2:
                d.put("onOff", h == 1 ? 1 : 0);
                gateway.runtime(id, h == 1 ? DeviceStatus.Open : DeviceStatus.Close);
                break;
            case 3: d.put("mode", body.optInt("mode")); break;
            case 4: {
                int t = body.optInt("tempurature");
                if (t < d.getInt("toHeatDown") || t > d.getInt("toColdUp")) {
                    result = 0;
                } else {
                    d.put("setTemp", t);
                }
                break;
            }
            case 5:
                if (body.has("windValue")) d.put("windValue", body.optInt("windValue"));
                break;
            case 6:
                if (body.has("windLevel")) d.put("windLevel", body.optInt("windLevel"));
                break;
            case 8: d.put("addr", body.optInt("addr")); break;
            default: break;
        }
        if (d.getInt("onOff") == 1) {
            d.put("getTemp", d.getInt("getTemp") + Integer.signum(d.getInt("setTemp") - d.getInt("getTemp")));
        }
        gateway.saveState();
        if (h == 8 || h == 9) {
            gateway.broadcast(0x20, 19, 2, new JSONObject().put("deviceid", id).put("addr", d.getInt("addr")));
        } else {
            JSONObject push = new JSONObject(d.toString()).put("deviceid", id).put("result", result);
            push.remove("addr");
            gateway.broadcast(0x20, 19, 1, push);
        }
    }

    /** 16/17/H: 1 on, 2 off, 3 query, 4 set {OnOff, Mode, Anion, WindSpeed, OpenTiming, CloseTiming}. */
    void freshAir(GatewayStandIn.Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("deviceid");
        if (!gateway.exists(id)) {
            return;
        }
        JSONObject f = record("freshAir", String.valueOf(id), "OnOff", 0, "Mode", 0, "Anion", 0, "WindSpeed", 1, "OpenTiming", 0, "CloseTiming", 0);
        if (h == 1 || h == 2) {
            f.put("OnOff", h == 1 ? 1 : 0);
        } else if (h == 4) {
            for (String key : new String[]{"OnOff", "Mode", "Anion", "WindSpeed", "OpenTiming", "CloseTiming"}) {
                if (body.has(key)) f.put(key, body.optInt(key));
            }
        }
        gateway.runtime(id, f.getInt("OnOff") == 1 ? DeviceStatus.Open : DeviceStatus.Close);
        gateway.saveState();
        gateway.broadcast(0x20, 17, h, new JSONObject(f.toString()).put("deviceid", id));
    }

    // ---------------------------------------------------------------- Yodar

    private static String folderName(int folder) {
        return String.format("专辑%02d", folder + 1);
    }

    private static int songCount(int folder) {
        return 4 + folder;
    }

    private static String songName(int folder, int song) {
        return String.format("歌曲%02d-%02d", folder + 1, song + 1);
    }

    /**
     * 16/20/H {deviceid, channel, [param]}: 0x01/0x02 on/off, 0x03 source, 0x04 volume 0..31, 0x05 FM, 0x06/0x07 song,
     * 0x08/0x09 album, 0x10 play/pause, 0x11 mute, 0x12 folders, 0x13/0x14 page of the list being browsed, 0x15 leave
     * the list, 0x16 open folder {index}, 0x17/0x18 song page, 0x19 back to folders, 0x20 play song {index}, 0x21 full
     * status, 0x25 back to the songs.
     */
    void yodar(GatewayStandIn.Session session, byte h, JSONObject body) throws Exception {
        int id = body.optInt("deviceid");
        int channel = body.optInt("channel");
        if (!gateway.exists(id)) {
            return;
        }
        JSONObject y = record("yodar", String.valueOf(id), "onoff", 0, "playStatus", 0, "voiceStatus", 0, "loopType", 0, "playOrder", 0,
                "voice", 12, "lowVoice", 7, "highVoice", 7, "soundSource", 2, "openTiming", "00:00", "closeTiming", "00:00",
                "frequency", 875, "album", 0, "song", 0, "browse", 0, "folderPage", 0, "folder", 0, "songPage", 0);
        int album = y.getInt("album");
        switch (h & 0xFF) {
            case 0x01: case 0x02:
                y.put("onoff", h == 1 ? 1 : 0);
                if (h == 2) y.put("playStatus", 0);
                gateway.runtime(id, h == 1 ? DeviceStatus.Open : DeviceStatus.Close);
                send(null, id, channel, h, new JSONObject());
                break;
            case 0x03:
                y.put("soundSource", body.optInt("soundSource"));
                send(null, id, channel, h, new JSONObject().put("soundSource", y.getInt("soundSource")));
                if (y.getInt("soundSource") == 2) nowPlaying(null, id, channel, y);
                break;
            case 0x04:
                y.put("voice", Math.max(0, Math.min(31, body.optInt("voice"))));
                send(null, id, channel, h, new JSONObject().put("voice", y.getInt("voice")));
                break;
            case 0x05:
                y.put("frequency", body.optInt("frequency"));
                send(null, id, channel, h, new JSONObject().put("frequency", y.getInt("frequency")));
                break;
            case 0x06: case 0x07: {
                int n = songCount(album);
                y.put("song", (y.getInt("song") + (h == 6 ? n - 1 : 1)) % n).put("playStatus", 1);
                send(null, id, channel, 0x23, new JSONObject().put("song", songName(album, y.getInt("song"))));
                break;
            }
            case 0x08: case 0x09:
                y.put("album", (album + (h == 8 ? FOLDERS - 1 : 1)) % FOLDERS).put("song", 0).put("playStatus", 1);
                nowPlaying(null, id, channel, y);
                break;
            case 0x10:
                y.put("playStatus", 1 - y.getInt("playStatus"));
                send(null, id, channel, h, new JSONObject().put("playStatus", y.getInt("playStatus")));
                break;
            case 0x11:
                y.put("voiceStatus", 1 - y.getInt("voiceStatus"));
                send(null, id, channel, h, new JSONObject().put("voiceStatus", y.getInt("voiceStatus")));
                break;
            case 0x12: y.put("folderPage", 0); page(session, id, channel, y, false, 0); break;
            case 0x13: case 0x14: page(session, id, channel, y, y.getInt("browse") == 1, h == 0x13 ? -1 : 1); break;
            case 0x15: send(session, id, channel, 0x26, new JSONObject().put("song", songName(album, y.getInt("song")))); break;
            case 0x16: {
                int folder = y.getInt("folderPage") * PAGE + body.optInt("index");
                if (folder >= 0 && folder < FOLDERS) {
                    y.put("folder", folder).put("songPage", 0);
                    page(session, id, channel, y, true, 0);
                }
                break;
            }
            case 0x17: case 0x18: page(session, id, channel, y, true, h == 0x17 ? -1 : 1); break;
            case 0x19: page(session, id, channel, y, false, 0); break;
            case 0x20: {
                int folder = y.getInt("folder");
                int song = y.getInt("songPage") * PAGE + body.optInt("index");
                if (song >= 0 && song < songCount(folder)) {
                    y.put("album", folder).put("song", song).put("playStatus", 1).put("soundSource", 2);
                    nowPlaying(null, id, channel, y);
                    send(null, id, channel, 0x10, new JSONObject().put("playStatus", 1));
                }
                break;
            }
            case 0x21: {
                JSONObject all = new JSONObject();
                for (String key : new String[]{"onoff", "playStatus", "voiceStatus", "loopType", "playOrder", "voice", "lowVoice", "highVoice",
                        "soundSource", "openTiming", "closeTiming"}) {
                    all.put(key, y.get(key));
                }
                send(session, id, channel, h, all);
                if (y.getInt("onoff") == 1 && y.getInt("soundSource") == 2) nowPlaying(session, id, channel, y);
                break;
            }
            case 0x25: page(session, id, channel, y, true, 0); break;
            default: break;
        }
        gateway.saveState();
    }

    /** 0x22 album, then 0x23 song now playing. */
    private void nowPlaying(GatewayStandIn.Session session, int id, int channel, JSONObject y) throws Exception {
        send(session, id, channel, 0x22, new JSONObject().put("album", folderName(y.getInt("album"))));
        send(session, id, channel, 0x23, new JSONObject().put("song", songName(y.getInt("album"), y.getInt("song"))));
    }

    /**
     * One page of folders (0x12 frames) or of the open folder's songs (0x16 frames), a frame a row, each numbered with
     * the page (0 first: the app hides "previous"). The app adds no row for a negative number: after the last page's
     * rows a frame numbered -1 hides "next"; with a single page, or asked past the end, an isNULL frame says "no more".
     */
    private void page(GatewayStandIn.Session session, int id, int channel, JSONObject y, boolean songs, int delta) throws Exception {
        int folder = y.getInt("folder");
        int total = songs ? songCount(folder) : FOLDERS;
        int pages = (total + PAGE - 1) / PAGE;
        String pageKey = songs ? "songPage" : "folderPage";
        int want = y.getInt(pageKey) + delta;
        int page = Math.max(0, Math.min(pages - 1, want));
        y.put(pageKey, page).put("browse", songs ? 1 : 0);
        for (int i = page * PAGE; i < Math.min(total, (page + 1) * PAGE); i++) {
            send(session, id, channel, songs ? 0x16 : 0x12, entry(songs, page, songs ? songName(folder, i) : folderName(i), 0));
        }
        if (pages > 1 && page == pages - 1) {
            send(session, id, channel, songs ? 0x16 : 0x12, entry(songs, -1, "", 0));
        }
        if (want > page || pages == 1) {
            send(session, id, channel, songs ? 0x16 : 0x12, entry(songs, page, "", 1));
        }
    }

    /** A list frame; the app reads the name of every frame, so it is never left out. */
    private static JSONObject entry(boolean song, int no, String name, int isNull) throws Exception {
        return song ? new JSONObject().put("songNO", no).put("song", name).put("isNULL", isNull)
                : new JSONObject().put("directoryNO", no).put("directory", name).put("isNULL", isNull);
    }

    /** A 32/20/H reply: to the asking app, or (session null) to every app; GBK except the full status 0x21. */
    private void send(GatewayStandIn.Session session, int id, int channel, int h, JSONObject json) throws Exception {
        json.put("deviceid", id).put("channel", channel).put("gateway", gateway.gatewayNO());
        byte[] frame = Command.Create((byte) 0x20, (byte) 20, (byte) h, json.toString().getBytes(h == 0x21 ? StandardCharsets.UTF_8 : GBK));
        if (session == null) {
            gateway.broadcast(frame, String.format("32/20/%d %s", h, json));
        } else {
            GatewayStandIn.log(String.format("-> %s 32/20/%d %s", session, h, json));
            session.send(frame);
        }
    }
}
