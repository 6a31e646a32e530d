/*
 * Sends one plain-text UTF-8 message over authenticated SMTP with JavaMail. The setters only store
 * fields; send() builds the session properties, the message and the transport call from them. to,
 * sport, body and the other fields must be set before send(), because sport, to and body are
 * dereferenced directly.
 */
package javax.mail;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

/**
 * 发送邮件：经 SMTP 认证发一封 UTF-8 纯文本邮件
 * sport 不同于 port 时，用 SSL 连 sport；否则明文连 port
 */
public class Mail {
    private String user;
    private String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;
    private String host;
    private String port;
    private String sport;

    public Mail(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    /**
     * 发送，失败时抛出异常
     */
    public void send() throws MessagingException {
        // Equal ports mean a plain connection on port; different ones mean SSL on sport. For
        // example, port 25 with sport 465 connects with SSL to 465.
        boolean ssl = !sport.equals(port);
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        if (ssl) {
            props.put("mail.smtp.port", sport);
            props.put("mail.smtp.ssl.enable", "true");
        } else {
            props.put("mail.smtp.port", port);
        }
        // Authentication uses the user and password given to the constructor, passed to
        // Transport.send below.
        props.put("mail.smtp.auth", "true");
        // 类路径上另有 jakarta.mail 时，仍用本 JavaMail 的 SMTP 实现
        props.put("mail.smtp.class", "com.sun.mail.smtp.SMTPTransport");
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        // Each recipient is parsed separately; a malformed one throws AddressException before
        // anything is sent.
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addresses[i] = new InternetAddress(to[i]);
        }
        message.setRecipients(Message.RecipientType.TO, addresses);
        message.setSubject(subject, "UTF-8");
        // 正文以字节给出，发送时不必按 mailcap 找内容处理类
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8")));
        message.setSentDate(new Date());
        // Connects with the stored credentials, sends and closes. Any failure surfaces as a
        // MessagingException to the caller.
        Transport.send(message, user, password);
    }
}
