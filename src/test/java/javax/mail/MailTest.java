package javax.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Mail against a local SMTP server on 127.0.0.1
 */
public class MailTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        server.setUser("service@mail.example", "YOUR_MAIL_PASSWORD");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Mail mail(int port) {
        Mail mail = new Mail("service@mail.example", "YOUR_MAIL_PASSWORD");
        mail.setTo(new String[]{"user@mail.example"});
        mail.setFrom("service@mail.example");
        mail.setSubject("智能家居密码重置");
        mail.setBody("用户名：张三\r\n临时密码：123456\r\n");
        mail.setHost("127.0.0.1");
        mail.setPort(String.valueOf(port));
        mail.setSport(String.valueOf(port));
        return mail;
    }

    @Test
    public void sendDeliversOneUtf8Mail() throws Exception {
        mail(server.getSmtp().getPort()).send();

        assertTrue(server.waitForIncomingEmail(5000, 1));
        jakarta.mail.internet.MimeMessage[] messages = server.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("user@mail.example", messages[0].getAllRecipients()[0].toString());
        assertEquals("service@mail.example", messages[0].getFrom()[0].toString());
        assertEquals("智能家居密码重置", messages[0].getSubject());
        assertTrue(messages[0].getContentType().toLowerCase().contains("utf-8"));
        String body = (String) messages[0].getContent();
        assertTrue(body, body.contains("用户名：张三") && body.contains("临时密码：123456"));
    }

    @Test
    public void sendThrowsWhenNoServerListens() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            mail(port).send();
            fail("sent without a server");
        } catch (MessagingException expected) {
        }
        assertEquals(0, server.getReceivedMessages().length);
    }
}
