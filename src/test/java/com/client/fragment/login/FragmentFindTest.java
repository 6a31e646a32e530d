/*
 * Tests password recovery through FragmentFind against the StandIn gateway and a GreenMail SMTP
 * server on a free local port. setUp starts both, points the app's SMTP settings at GreenMail and
 * installs a new ClientBLLCore that is not signed in. find opens the screen, types the name
 * through the first list row's DialogEditText, presses btnAdd and returns the first toast. One
 * test writes a user straight into the master database and checks the mail and the stored hash of
 * the temporary password. The other checks that an unknown name gets the gateway's reason and that
 * no mail is sent.
 */
package com.client.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.util.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 找回密码：经网关模拟程序（stubs/gateway，子进程，只监听 127.0.0.1）和本机 SMTP 服务（GreenMail）。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class FragmentFindTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final StandIn gateway = new StandIn(app);
    private GreenMail smtp;
    private ClientBLLCore core;

    @Before
    public void setUp() throws Exception {
        gateway.start();
        // Port 0 with dynamicPort lets GreenMail pick a free port, read back at 324.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        // Registers the sending account with GreenMail, so the app's authenticated SMTP login is
        // accepted.
        smtp.setUser("service@mail.example", "YOUR_MAIL_PASSWORD");
        smtp.start();
        String port = String.valueOf(smtp.getSmtp().getPort());
        Config.putString(app, "smtp_host", "127.0.0.1");
        Config.putString(app, "smtp_port", port);
        Config.putString(app, "smtp_sport", port);// 与 port 相同：明文 SMTP
        // Not signed in: recovery runs from the login screens, before any session.
        core = new ClientBLLCore(app);
        app.setClientCore(core);
    }

    @After
    public void tearDown() throws Exception {
        // Null checks keep tearDown from throwing when setUp failed before these were assigned.
        if (core != null) {
            core.stop();
        }
        if (smtp != null) {
            smtp.stop();
        }
        gateway.stop();
    }

    @Test
    public void registeredUserGetsATemporaryPasswordByMail() throws Exception {
        // The password is stored as lowercase MD5 hex, the form md5() produces.
        execute("INSERT INTO [User] (Name, Password, Phone1, EMail, IsAdmin, IsRemember, IsPwdReset, IsFreeze) VALUES ('alice', '"
                + md5("old123") + "', '13800000000', 'alice@example.org', 1, 0, 0, 0)");
        // 记住的是旧密码：登录失败后仍去找回
        Config.putString(app, "userName", "alice");
        Config.putString(app, "userPassword", "wrong1");
        Config.putString(app, "userPhone", "13800000000");

        String toast = find("alice");

        // The message and the mail address are separated by \r\n.
        assertEquals("新密码已发送到邮箱\r\nalice@example.org", toast);
        jakarta.mail.internet.MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("alice@example.org", mails[0].getAllRecipients()[0].toString());
        String body = (String) mails[0].getContent();
        assertTrue(body, body.contains("用户名：alice"));
        Matcher matcher = Pattern.compile("临时密码：(\\d+)").matcher(body);
        assertTrue(body, matcher.find());
        String temporary = matcher.group(1);
        // The temporary password is six digits.
        assertEquals(6, temporary.length());

        // master joins the columns with ','; the stored hash must be the MD5 of the mailed
        // password, with IsPwdReset set to 1.
        assertEquals(md5(temporary) + ",1", gateway.master("SELECT lower(Password), IsPwdReset FROM [User] WHERE Name=?", "alice"));
    }

    @Test
    public void unknownUserGetsTheGatewaysReason() throws Exception {
        // The toast carries the gateway's reason text.
        assertEquals("用户不存在", find("nobody"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    /** 打开找回密码界面，填账号，点“找回”，返回之后的第一条提示 */
    private String find(String name) throws Exception {
        Intent intent = new Intent(app, ActivityFrame.class).putExtra("Fragment", FragmentFind.class.getName());
        ActivityFrame host = Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
        ListView listView = (ListView) host.findViewById(R.id.listView);
        // Row 0 of the list opens the name dialog.
        listView.performItemClick(null, 0, 0);
        // Runs the main looper so the dialog is created before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        DialogEditText dialog = null;
        for (Fragment fragment : host.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogEditText) {
                dialog = (DialogEditText) fragment;
            }
        }
        ((EditText) dialog.getView().findViewById(R.id.txtText)).setText(name);
        dialog.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared so the wait below sees only a toast produced by this click.
        ShadowToast.reset();
        host.findViewById(R.id.btnAdd).performClick();
        // The reply arrives asynchronously, so this polls.
        gateway.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive and %032x pads it to 32 hex digits, so a
        // digest starting 0x0a gives "0a…" and not "a…".
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A row written straight into the stand-in's master SmartHome.db. */
    private void execute(String sql) throws Exception {
        // Opens the master SQLite file directly over JDBC; try-with-resources closes the statement
        // and the connection.
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + gateway.masterDb().getAbsolutePath());
             PreparedStatement statement = conn.prepareStatement(sql)) {
            statement.executeUpdate();
        }
    }
}
