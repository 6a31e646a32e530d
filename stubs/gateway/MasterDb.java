/*
 * Stand-in for the home gateway's master database (part of the gateway stand-in, see GatewayStandIn).
 * The real gateway keeps SmartHome.db and ships the whole file to the app on a data sync; this class
 * creates that file on first start with the tables the app's *BLL classes read, applies the table
 * changes the app requests (48/3|4|5/1) with the same cascades the app's GenericManage/DeviceBLL apply
 * to its own copy, and answers the stand-in's queries. SQLite through JDBC (org.xerial:sqlite-jdbc).
 * AlarmLog below stands in for the gateway's alarm log, a second file (SafeLog.db) beside it.
 */
package gateway;

import com.torvelin.bean.DeviceTypeEnum;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MasterDb {

    static final String FILE_NAME = "SmartHome.db";

    /** The schema the app reads (the *BLL classes' SQL and cursor columns). */
    private static final String[] SCHEMA = {
            "CREATE TABLE [User] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Password] TEXT, [Phone1] TEXT, [Phone2] TEXT,"
                    + " [EMail] TEXT, [IsAdmin] INTEGER DEFAULT 0, [IsRemember] INTEGER DEFAULT 0, [IsPwdReset] INTEGER DEFAULT 0, [IsFreeze] INTEGER DEFAULT 0)",
            "CREATE TABLE [Room] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [IsDefault] INTEGER DEFAULT 0)",
            "CREATE TABLE [DeviceType] ([ID] INTEGER PRIMARY KEY, [Name] TEXT, [ParentName] TEXT, [Desc] TEXT)",
            "CREATE TABLE [Device] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Mac] TEXT, [Vir] TEXT, [EndPoint] INTEGER DEFAULT 0,"
                    + " [DeviceTypeID] INTEGER DEFAULT 0, [FloorNO] INTEGER DEFAULT 0, [RoomID] INTEGER DEFAULT 0, [Status] TEXT DEFAULT 'Close',"
                    + " [IconPath] TEXT, [Remark1] TEXT)",
            "CREATE TABLE [Scene] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Status] TEXT DEFAULT 'Close', [RoomID] INTEGER DEFAULT 0,"
                    + " [IconPath] TEXT, [IsScheduleRunning] INTEGER DEFAULT 0, [IsDefault] INTEGER DEFAULT 0)",
            "CREATE TABLE [SceneNumber] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [TriggerMode] INTEGER DEFAULT 0, [SceneID] INTEGER, [SceneNO] INTEGER)",
            "CREATE TABLE [Schedule] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [DeviceID] INTEGER, [OpenTime] TEXT, [OpenTimeIsPen] INTEGER DEFAULT 0,"
                    + " [CloseTime] TEXT, [CloseTimeIsPen] INTEGER DEFAULT 0, [IsMondayOpen] INTEGER DEFAULT 0, [IsTuesdayOpen] INTEGER DEFAULT 0,"
                    + " [IsWednesdayOpen] INTEGER DEFAULT 0, [IsThursdayOpen] INTEGER DEFAULT 0, [IsFridayOpen] INTEGER DEFAULT 0,"
                    + " [IsSaturdayOpen] INTEGER DEFAULT 0, [IsSundayOpen] INTEGER DEFAULT 0, [IsScheduleOpen] INTEGER DEFAULT 0)",
            "CREATE TABLE [SmartScene2] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Enable] INTEGER DEFAULT 0, [Mode] INTEGER DEFAULT 0)",
            "CREATE TABLE [SmartSensor2] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [SmartID] INTEGER, [DeviceID] INTEGER, [DeviceTypeID] INTEGER,"
                    + " [UpLimit] INTEGER, [DownLimit] INTEGER, [Value] INTEGER)",
            "CREATE TABLE [SmartLinkage2] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [SmartID] INTEGER, [SensorID] INTEGER, [DeviceID] INTEGER,"
                    + " [DeviceTypeID] INTEGER, [ActionType] INTEGER DEFAULT 0, [Action] INTEGER DEFAULT 0, [Delay] INTEGER DEFAULT 0, [TriggerMode] INTEGER DEFAULT 0)",
            "CREATE TABLE [Appliances] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Type] TEXT, [IRPartnerID] INTEGER)",
            "CREATE TABLE [IRCmd] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [AppliancesID] INTEGER, [ActionID] INTEGER)",
            "CREATE TABLE [Favorite] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [UserID] INTEGER, [ContentID] INTEGER, [ContentType] TEXT)",
            "CREATE TABLE [Log] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Time] TEXT, [Content] TEXT, [Module] TEXT, [UserName] TEXT, [Client] TEXT, [Room] TEXT)",
            "CREATE TABLE [Setting] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Value] TEXT)",
    };

    /** DeviceType.Desc, the label the app shows for a type (the enum name where none is given). */
    private static final String[] TYPE_LABELS = {
            "Light", "灯光", "LightGeneral", "普通灯", "LightDimmable", "调光灯", "LED", "LED灯", "Curtain", "窗帘", "Switch", "开关",
            "Outlet", "插座", "Scene", "情景面板", "IRPartner", "红外伙伴", "Security", "安防", "SecuritySmoke", "烟感",
            "SecurityGas", "燃气感", "SecurityDoor", "门磁", "SecurityInfrared", "红外", "SecurityOneKeyAlarm", "一键报警",
            "AlarmDevice", "报警器", "Sensor", "传感器", "SensorWSD", "温湿感", "SensorKQZL", "空气质量", "SensorJQ", "煤气警",
            "SensorEYHT", "二氧化碳传感器", "SensorGZ", "光照感", "SensorWD", "温度", "SensorSD", "湿度", "SensorPM25", "PM2.5",
            "KT_DaJin", "空调", "KT_DaJin_2", "空调", "WindRain", "风光控制器", "GSMAlarm", "GSM报警器", "RS232Router", "232路由模块",
            "TempController", "温控器", "SingleDoubleControl", "单双控继电器", "IPCamera", "网络摄像机", "DVR", "硬盘录像机",
            "BGM_Yodar", "背景音乐", "WaterHeaterSeparate", "分体式热水器", "WaterHeaterIntegrate", "一体式热水器",
            "FreshAir", "新风", "FreshAir_HiMin", "新风", "WindowCover", "窗帘", "LinkSwtich", "联动开关", "Other", "其他", "All", "全部",
    };

    /** The three default scenes, as the app's DeviceBLL writes them on a reset. */
    private static final String[] DEFAULT_SCENES = {
            "INSERT INTO [Scene] ([ID], [Name], [Status], [RoomID], [IconPath], [IsScheduleRunning], [IsDefault]) VALUES (1, '居家模式', 'Close', 0, 'scene_home_1.png', 0, 1)",
            "INSERT INTO [Scene] ([ID], [Name], [Status], [RoomID], [IconPath], [IsScheduleRunning], [IsDefault]) VALUES (2, '睡眠模式', 'Close', 0, 'scene_sleep_1.png', 0, 1)",
            "INSERT INTO [Scene] ([ID], [Name], [Status], [RoomID], [IconPath], [IsScheduleRunning], [IsDefault]) VALUES (3, '离家模式', 'Close', 0, 'scene_out_1.png', 0, 1)",
    };

    /**
     * What the app's DeviceBLL.deleteDevice(id) removes for one device, in its order, on the tables of SCHEMA.
     * "?1" is the device id.
     */
    private static final String[] DEVICE_CASCADE = {
            "DELETE FROM [Device] WHERE ID=?1",
            "DELETE FROM [Schedule] WHERE DeviceID=?1",
            "DELETE FROM [Favorite] WHERE ContentType='Device' AND ContentID=?1",
            "UPDATE [SmartScene2] SET Enable=0 WHERE ID IN (SELECT SmartID FROM [SmartSensor2] WHERE DeviceID=?1)",
            "DELETE FROM [SmartSensor2] WHERE DeviceID=?1",
            "DELETE FROM [SmartLinkage2] WHERE ((SensorID=?1 OR DeviceID=?1) AND DeviceTypeID<>8) OR (SmartID=?1 AND TriggerMode=1)",
            "DELETE FROM [SceneNumber] WHERE TriggerMode=1 AND SceneID=?1",
    };

    private final File file;
    private final Connection conn;

    MasterDb(File file) throws SQLException {
        this.file = file;
        boolean fresh = !file.exists();
        conn = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        if (fresh) {
            create();
        }
    }

    private void create() throws SQLException {
        conn.setAutoCommit(false);
        try (Statement st = conn.createStatement()) {
            for (String sql : SCHEMA) {
                st.execute(sql);
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO [DeviceType] (ID, Name, ParentName, [Desc]) VALUES (?, ?, ?, ?)")) {
                for (DeviceTypeEnum type : DeviceTypeEnum.values()) {
                    String label = type.name();
                    for (int i = 0; i < TYPE_LABELS.length; i += 2) {
                        if (TYPE_LABELS[i].equals(type.name())) {
                            label = TYPE_LABELS[i + 1];
                        }
                    }
                    ps.setInt(1, type.value());
                    ps.setString(2, type.name());
                    ps.setString(3, type.getParent().name());
                    ps.setString(4, label);
                    ps.executeUpdate();
                }
            }
            for (String sql : DEFAULT_SCENES) {
                st.execute(sql);
            }
            conn.commit();
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /** The whole file, as the data sync ships it (no transaction is open between calls). */
    synchronized byte[] snapshot() throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    // ---------------------------------------------------------------- queries

    /** The user row by name (latest ID first, as UserBLL.get), or null. */
    synchronized Map<String, String> findUser(String name) throws SQLException {
        List<Map<String, String>> rows = query("SELECT * FROM [User] WHERE Name=? ORDER BY ID DESC LIMIT 1", name);
        return rows.isEmpty() ? null : rows.get(0);
    }

    synchronized int count(String table) throws SQLException {
        return Integer.parseInt(query("SELECT count(*) AS n FROM [" + canonicalTable(table) + "]").get(0).get("n"));
    }

    /** ID, DeviceTypeID and Status of every device. */
    synchronized List<Map<String, String>> devices() throws SQLException {
        return query("SELECT ID, DeviceTypeID, Status FROM [Device] ORDER BY ID");
    }

    /** Rows of any query (the stand-in's own reads: a device, linkages, schedules, IR commands). */
    synchronized List<Map<String, String>> select(String sql, String... args) throws SQLException {
        return query(sql, args);
    }

    /** One statement that writes without a push (the master row of a smart mode's Enable); rows changed. */
    synchronized int execute(String sql, String... args) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    private List<Map<String, String>> query(String sql, String... args) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= n; i++) {
                        row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- table changes

    private List<String> tableNames() throws SQLException {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : query("SELECT name FROM sqlite_master WHERE type='table'")) {
            names.add(row.get("name"));
        }
        return names;
    }

    private String canonicalTable(String table) throws SQLException {
        for (String name : tableNames()) {
            if (name.equalsIgnoreCase(table)) {
                return name;
            }
        }
        throw new SQLException("没有这个表：" + table);
    }

    /** Declared type of each column, by upper-cased column name. */
    private Map<String, String> columns(String table) throws SQLException {
        Map<String, String> cols = new LinkedHashMap<>();
        for (Map<String, String> row : query("PRAGMA table_info([" + table + "])")) {
            cols.put(row.get("name").toUpperCase(Locale.ROOT), row.get("type") == null ? "" : row.get("type").toUpperCase(Locale.ROOT));
        }
        return cols;
    }

    private static String column(Map<String, String> cols, String name) throws SQLException {
        if (!cols.containsKey(name.trim().toUpperCase(Locale.ROOT))) {
            throw new SQLException("没有这个列：" + name);
        }
        return name.trim();
    }

    /**
     * The values as the table stores them: booleans as 1/0 in INTEGER columns (the app sends "true"/"false"),
     * quotes dropped as the app drops them from a push. A comma cannot reach the replicas intact.
     */
    private static String[] normalise(Map<String, String> cols, String[] names, String[] values) throws SQLException {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            String v = values[i].replace("'", "");
            if (v.indexOf(',') >= 0) {
                throw new SQLException("值中不能含有逗号：" + v);
            }
            if (cols.get(names[i].trim().toUpperCase(Locale.ROOT)).contains("INT")) {
                if (v.equalsIgnoreCase("true")) v = "1";
                else if (v.equalsIgnoreCase("false")) v = "0";
            }
            out[i] = v;
        }
        return out;
    }

    /** Result of a change: the columns and values to push (the insert's carry the new ID). */
    static final class Change {
        String table;
        String columns;
        String values;
    }

    /** Insert one row; columns and values are '$'-separated as the app sends them. */
    synchronized Change insert(String table, String columns, String values) throws SQLException {
        table = canonicalTable(table);
        Map<String, String> cols = columns(table);
        String[] names = columns.split("\\$", -1);
        String[] vals = values.split("\\$", -1);
        if (names.length != vals.length) {
            throw new SQLException("列与值的数量不相等！");
        }
        StringBuilder sqlCols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        boolean hasId = false;
        for (String name : names) {
            String c = column(cols, name);
            hasId |= c.equalsIgnoreCase("ID");
            sqlCols.append(sqlCols.length() == 0 ? "" : ", ").append('[').append(c).append(']');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        vals = normalise(cols, names, vals);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO [" + table + "] (" + sqlCols + ") VALUES (" + marks + ")")) {
            for (int i = 0; i < vals.length; i++) {
                ps.setString(i + 1, vals[i]);
            }
            ps.executeUpdate();
        }
        Change change = new Change();
        change.table = table;
        change.columns = columns;
        change.values = String.join("$", vals);
        if (!hasId && cols.containsKey("ID")) {
            String id = query("SELECT last_insert_rowid() AS id").get(0).get("id");
            change.columns = "ID$" + columns;
            change.values = id + "$" + change.values;
        }
        return change;
    }

    /** Update rows; false when no row matched (the app then reports a failure too). */
    synchronized Change update(String table, String columns, String values, String whereColumns, String whereValues) throws SQLException {
        table = canonicalTable(table);
        Map<String, String> cols = columns(table);
        String[] names = columns.split("\\$", -1);
        String[] vals = values.split("\\$", -1);
        String[] wnames = whereColumns.split("\\$", -1);
        String[] wvals = whereValues.split("\\$", -1);
        if (names.length != vals.length || wnames.length != wvals.length) {
            throw new SQLException("列与值的数量不相等！");
        }
        vals = normalise(cols, names, vals);
        wvals = normalise(cols, wnames, wvals);
        StringBuilder sql = new StringBuilder("UPDATE [" + table + "] SET ");
        for (int i = 0; i < names.length; i++) {
            sql.append(i == 0 ? "" : ", ").append('[').append(column(cols, names[i])).append("] = ?");
        }
        sql.append(" WHERE ").append(where(cols, wnames));
        int rows;
        try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            int p = 1;
            for (String v : vals) ps.setString(p++, v);
            for (String v : wvals) ps.setString(p++, v);
            rows = ps.executeUpdate();
        }
        if (rows == 0) {
            throw new SQLException("没有符合条件的记录");
        }
        Change change = new Change();
        change.table = table;
        change.columns = columns;
        change.values = String.join("$", vals);
        return change;
    }

    private static String where(Map<String, String> cols, String[] names) throws SQLException {
        StringBuilder where = new StringBuilder();
        for (String name : names) {
            where.append(where.length() == 0 ? "" : " AND ").append('[').append(column(cols, name)).append("] = ?");
        }
        return where.toString();
    }

    /**
     * Delete as the app's GenericManage.Delete applies the same push to its copy: "1"/"1" on Device is the
     * factory reset, on another table it empties that table; Device, Appliances, Scene and SmartScene2 by ID
     * cascade; anything else deletes the matching rows and fails when none matched.
     */
    synchronized void delete(String table, String whereColumns, String whereValues) throws SQLException {
        whereValues = whereValues.replace("'", "");
        if (whereColumns.equals("1") && whereValues.equals("1")) {
            if (table.equalsIgnoreCase("Device")) {
                factoryReset();
            } else {
                execute("DELETE FROM [" + canonicalTable(table) + "]");
            }
            return;
        }
        String[] wnames = whereColumns.split("\\$", -1);
        String[] wvals = whereValues.split("\\$", -1);
        if (wnames.length != wvals.length) {
            throw new SQLException("where列与where值的数量不相等！");
        }
        boolean byId = wnames[0].equalsIgnoreCase("ID");
        if (table.equalsIgnoreCase("Device") && byId) {
            int id = Integer.parseInt(wvals[0]);
            List<Map<String, String>> rows = query("SELECT Mac, Vir, DeviceTypeID FROM [Device] WHERE ID=?", String.valueOf(id));
            if (rows.isEmpty()) {
                return;
            }
            String mac = rows.get(0).get("Mac");
            String vir = rows.get(0).get("Vir");
            if (mac == null || vir == null || mac.length() != 16 || vir.length() != 4) {
                deleteDevice(id);
                return;
            }
            if (DeviceTypeEnum.valueOf(parseInt(rows.get(0).get("DeviceTypeID"))) == DeviceTypeEnum.IRPartner) {
                for (Map<String, String> a : query("SELECT ID FROM [Appliances] WHERE IRPartnerID=?", String.valueOf(id))) {
                    deleteAppliance(Integer.parseInt(a.get("ID")));
                }
            }
            for (Map<String, String> d : query("SELECT ID FROM [Device] WHERE Mac=?", mac)) {
                deleteDevice(Integer.parseInt(d.get("ID")));
            }
        } else if (table.equalsIgnoreCase("Appliances") && byId) {
            deleteAppliance(Integer.parseInt(wvals[0]));
        } else if (table.equalsIgnoreCase("Scene") && byId) {
            inTransaction(new String[]{
                    "DELETE FROM [Scene] WHERE ID=?1",
                    "DELETE FROM [SmartLinkage2] WHERE SmartID=?1 AND TriggerMode=0",
                    "DELETE FROM [Favorite] WHERE ContentID=?1 AND ContentType='Scene'",
                    "DELETE FROM [SceneNumber] WHERE TriggerMode=0 AND SceneID=?1"}, Integer.parseInt(wvals[0]));
        } else if (table.equalsIgnoreCase("SmartScene2") && byId) {
            inTransaction(new String[]{
                    "DELETE FROM [SmartLinkage2] WHERE SmartID=?1 AND TriggerMode=2",
                    "DELETE FROM [SmartSensor2] WHERE SmartID=?1",
                    "DELETE FROM [SmartScene2] WHERE ID=?1",
                    "DELETE FROM [SceneNumber] WHERE TriggerMode>200 AND SceneID=?1"}, Integer.parseInt(wvals[0]));
        } else {
            table = canonicalTable(table);
            int rows;
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM [" + table + "] WHERE " + where(columns(table), wnames))) {
                for (int i = 0; i < wvals.length; i++) ps.setString(i + 1, wvals[i]);
                rows = ps.executeUpdate();
            }
            if (rows == 0) {
                throw new SQLException("没有符合条件的记录");
            }
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return 0;
        }
    }

    private void deleteDevice(int id) throws SQLException {
        inTransaction(DEVICE_CASCADE, id);
    }

    private void deleteAppliance(int id) throws SQLException {
        inTransaction(new String[]{
                "DELETE FROM [Appliances] WHERE ID=?1",
                "DELETE FROM [IRCmd] WHERE AppliancesID=?1",
                "DELETE FROM [SmartLinkage2] WHERE DeviceID=?1 AND DeviceTypeID=8"}, id);
    }

    private void inTransaction(String[] sqls, int id) throws SQLException {
        conn.setAutoCommit(false);
        try {
            for (String sql : sqls) {
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, String.valueOf(id));
                    ps.executeUpdate();
                }
            }
            conn.commit();
        } catch (SQLException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /** The app's DeviceBLL.deleteDevice(): everything but DeviceType, Setting and User; the default scenes back. */
    private void factoryReset() throws SQLException {
        List<String> tables = tableNames();
        conn.setAutoCommit(false);
        try (Statement st = conn.createStatement()) {
            for (String table : tables) {
                if (table.equals("DeviceType") || table.equals("Setting") || table.equals("User")) {
                    continue;
                }
                if (table.equals("Device")) {
                    st.executeUpdate("DELETE FROM [Device] WHERE Mac<>'FFFFFFFFFFFFFFFF'");
                    st.executeUpdate("UPDATE [Device] SET RoomID=0");
                    st.executeUpdate("UPDATE [Device] SET Name='空气质量' WHERE DeviceTypeID=13");
                    st.executeUpdate("UPDATE [Device] SET Name='温度传感器' WHERE DeviceTypeID=35");
                    st.executeUpdate("UPDATE [Device] SET Name='湿度传感器' WHERE DeviceTypeID=36");
                    st.executeUpdate("UPDATE [Device] SET Name='PM2.5' WHERE DeviceTypeID=47");
                    continue;
                }
                st.executeUpdate("DELETE FROM [" + table + "]");
                if (table.equals("Scene")) {
                    for (String sql : DEFAULT_SCENES) {
                        st.executeUpdate(sql);
                    }
                }
            }
            conn.commit();
        } catch (SQLException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /**
     * The alarm log the app pages through with 48/6/2: its own file SafeLog.db in the state folder, because the
     * app never downloads it with SmartHome.db. AlarmType is the detector's DeviceTypeID (SafeLog.getAlarmTypeName).
     */
    static final class AlarmLog {
        private final Connection conn;

        AlarmLog(File file) throws SQLException {
            conn = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = conn.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS [SafeLog] ([AutoID] INTEGER PRIMARY KEY AUTOINCREMENT, [DeviceID] INTEGER,"
                        + " [Time] TEXT, [AlarmType] INTEGER)");
            }
        }

        /** A new row; its AutoID. */
        synchronized long add(int deviceId, String time, int alarmType) throws SQLException {
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO [SafeLog] (DeviceID, Time, AlarmType) VALUES (?, ?, ?)")) {
                ps.setInt(1, deviceId);
                ps.setString(2, time);
                ps.setInt(3, alarmType);
                ps.executeUpdate();
            }
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
                rs.next();
                return rs.getLong(1);
            }
        }

        /** At most count rows with AutoID > autoId, ascending: {AutoID, DeviceID, Time, AlarmType}. */
        synchronized List<String[]> after(long autoId, int count) throws SQLException {
            List<String[]> rows = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement("SELECT AutoID, DeviceID, Time, AlarmType FROM [SafeLog] WHERE AutoID > ? ORDER BY AutoID LIMIT ?")) {
                ps.setLong(1, autoId);
                ps.setInt(2, count);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        rows.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
                    }
                }
            }
            return rows;
        }
    }
}
