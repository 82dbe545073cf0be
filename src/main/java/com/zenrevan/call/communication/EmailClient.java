package com.zenrevan.call.communication;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import util.strings.codec.StringDecoder;

/**
 * Sends mail through the SMTP server of the SMTP settings, to the sender address of those settings.
 */
public class EmailClient {
    private static final String TAG = "EmailClient";

    // Sends the file at path as an attachment, or a test mail when path is null; true once the server took it
    public boolean send(String path) {
        // the SMTP setup saves the explicit (STARTTLS) choice under this value, as it reads it back
        boolean explicitSsl = PrefsStore.getSmtpSecurity().equals(StringDecoder.decode(""));
        String protocol = explicitSsl ? "smtp" : "smtps";
        Properties props = new Properties();
        props.put("mail." + protocol + ".auth", "true");
        props.put("mail." + protocol + ".starttls.enable", String.valueOf(explicitSsl));
        props.put("mail." + protocol + ".connectiontimeout", "20000");
        props.put("mail." + protocol + ".timeout", "20000");
        Session session = Session.getInstance(props);
        Transport transport = null;
        try {
            MimeMessage message = new MimeMessage(session);
            InternetAddress from = new InternetAddress(PrefsStore.getSmtpFrom());
            message.setFrom(from);
            message.setRecipient(Message.RecipientType.TO, from);
            message.setSentDate(new Date());
            if (path == null) {
                message.setSubject("SMTP test");
                message.setText("The SMTP settings work: recordings will be sent to this address.");
            } else {
                File file = new File(path);
                message.setSubject(file.getName());
                MimeBodyPart text = new MimeBodyPart();
                text.setText(file.getName());
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
                attachment.setFileName(file.getName());
                MimeMultipart multipart = new MimeMultipart();
                multipart.addBodyPart(text);
                multipart.addBodyPart(attachment);
                message.setContent(multipart);
            }
            transport = session.getTransport(protocol);
            transport.connect(PrefsStore.getSmtpHost(), Integer.parseInt(PrefsStore.getSmtpPort()),
                    PrefsStore.getSmtpUser(), PrefsStore.getSmtpPassword());
            transport.sendMessage(message, message.getAllRecipients());
            return true;
        } catch (Exception e) {
            App.log(TAG, String.valueOf(e.getMessage()));
            return false;
        } finally {
            try {
                if (transport != null)
                    transport.close();
            } catch (Exception e) {
            }
        }
    }
}
