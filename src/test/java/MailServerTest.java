import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Jobs 3, 4 and 12 against GreenMail on the ports the code uses: SMTP 25, POP3 110. */
public class MailServerTest extends MailDirTest {
    /**
     * Kept as a field because it serves both as a rule server and as the target for GreenMailUtil
     * when test mail is sent or a session is built.
     */
    static final ServerSetup SMTP = new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup[] {
            SMTP, new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});

    Client client;

    @Before
    public void startAsAlice() throws Exception {
        // The login and password match the first two lines of ClientTest.USER, so the Client and
        // POP3Session can log in.
        greenMail.setUser("alice@localhost", "alice", "secret");
        write("user.dat", ClientTest.USER);
        client = new Client();
    }

    /**
     * Sends ACTION_PERFORMED on the EDT straight to the send component, with its label as the
     * command string, instead of clicking it.
     */
    static void send(SMTPComponent compose) throws Exception {
        onEdt(() -> compose.send.dispatchEvent(
                new ActionEvent(compose.send, ActionEvent.ACTION_PERFORMED, compose.send.getLabel())));
    }

    @Test
    public void composeSendsTheMessageOrShowsTheError() throws Exception {
        onEdt(() -> client.msgCompose.doClick());
        SMTPComponent compose = window(SMTPComponent.class);
        compose.source.setText("bob@localhost");
        send(compose);
        // Only the sender is filled in; with no destination, the status is expected to show an
        // AddressException.
        assertTrue(compose.status.getText(), compose.status.getText().startsWith("javax.mail.internet.AddressException"));

        compose.destination.setText("alice@localhost");
        compose.subject.setText("Lunch plans");
        compose.content.setText("Meet at noon.");
        // user.dat is removed before sending. The expected FileNotFoundException and the empty
        // server mailbox show that the account file is read at send time and that nothing is sent
        // when it is missing.
        new File("user.dat").delete();
        send(compose);
        assertTrue(compose.status.getText(), compose.status.getText().startsWith("java.io.FileNotFoundException"));
        assertEquals(0, greenMail.getReceivedMessages().length);
        write("user.dat", ClientTest.USER);
        send(compose);
        // Delivery can finish after the event handler returns, so the status is polled up to 100
        // times at 50 ms intervals.
        for (int i = 0; i < 100 && !compose.status.getText().equals("Message delivered."); i++) {
            Thread.sleep(50);
        }
        assertEquals("Message delivered.", compose.status.getText());
        MimeMessage got = greenMail.getReceivedMessages()[0];
        assertEquals("Lunch plans", got.getSubject());
        assertEquals("bob@localhost", got.getFrom()[0].toString());
        assertEquals("alice@localhost", got.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("Meet at noon.", GreenMailUtil.getBody(got));
    }

    @Test
    public void receiveStoresWholeMailsAndAttachmentsAndListsThem() throws Exception {
        // An existing 7.htm makes the received mail 8.htm, so stored mails are expected to be
        // numbered one past the highest file already present.
        mail("inbox", "7.htm", "Lunch plans", "bob@localhost", "Meet at noon.");
        MimeMessage m = new MimeMessage(GreenMailUtil.getSession(SMTP));
        m.setFrom(new InternetAddress("carol@localhost"));
        m.setRecipients(Message.RecipientType.TO, "alice@localhost");
        m.setSubject("Budget report");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Figures attached.");
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(SaveToFolderTest.PICTURE, "image/png")));
        attachment.setFileName("chart.png");
        attachment.setDisposition(Part.ATTACHMENT);
        m.setContent(new MimeMultipart(text, attachment));
        GreenMailUtil.sendMimeMessage(m);

        onEdt(() -> client.msgRecieve.doClick());
        String whole = read("inbox/text/8.htm");
        assertTrue(whole, whole.contains("Subject: Budget report") && whole.contains("Figures attached."));
        assertArrayEquals(SaveToFolderTest.PICTURE, Files.readAllBytes(Paths.get("inbox/attachment/8_chart.png")));
        List<String> cfg = Arrays.asList(read("inbox.cfg").split("\n"));
        // Two index lines: one for 7.htm and one for 8.htm. The regex allows any send date, as
        // weekday, day, month and year.
        assertEquals(2, cfg.size());
        assertTrue(cfg.toString(), cfg.stream().anyMatch(
                l -> l.matches("\\$Budget report\\$carol@localhost\\$\\w{3}, \\d{1,2} \\w{3} \\d{4}\\$8\\.htm")));
    }

    @Test
    public void receiveFromAnEmptyMailboxLeavesTheProgramRunning() throws Exception {
        mail("inbox", "1.htm", "Lunch plans", "bob@localhost", "Meet at noon.");
        onEdt(() -> client.msgRecieve.doClick());
        assertTrue(client.isShowing());
        // An empty mailbox must add no file and keep the existing index entry.
        assertEquals(1, new File("inbox/text").list().length);
        assertTrue(read("inbox.cfg").endsWith("$1.htm\n"));
    }

    @Test
    public void pop3SessionGetsItsOwnReplyForEveryCall() throws Exception {
        GreenMailUtil.sendTextEmail("alice@localhost", "bob@localhost", "Lunch plans", "Meet at noon.", SMTP);
        GreenMailUtil.sendTextEmail("alice@localhost", "carol@localhost", "Budget report", "Figures attached.", SMTP);
        // POP3Session is an inner class, so it is created through a Client instance; its arguments
        // are host, port, user and password.
        Client.POP3Session pop = client.new POP3Session("127.0.0.1", 110, "alice", "secret");
        pop.connect();
        assertEquals(2, pop.getMessageCount());
        String[] list = pop.getHeaders();
        assertEquals(2, list.length);
        assertTrue(list[1].startsWith("2 "));
        // The header list entries are reply lines without the "+OK " prefix, since a
        // single-message call returns the same line with it.
        assertEquals("+OK " + list[0], pop.getHeader(1));
        List<String> message = Arrays.asList(pop.getMessage(1));
        assertTrue(message.toString(), message.contains("Subject: Lunch plans"));
        // The body follows the header lines, so the last line returned is the one-line body.
        assertEquals("Meet at noon.", message.get(message.size() - 1));
        // With 0 as the second argument, the lines returned hold the header but none of the body.
        List<String> head = Arrays.asList(pop.getMessageHead(2, 0));
        assertTrue(head.contains("Subject: Budget report"));
        assertFalse(head.contains("Figures attached."));
        pop.deleteMessage(1);
        // Within the session, a deleted message no longer counts, so 2 becomes 1.
        assertEquals(1, pop.getMessageCount());
        // GreenMail 1.6.15 answers RSET with two lines, so the next call here is the last one,
        // QUIT, which would remove the deleted mail had RSET not undone the deletion.
        pop.reset();
        pop.quit();
        pop.close();
        assertEquals(2, greenMail.getReceivedMessages().length);
    }

    @Test
    public void pop3SessionWithAWrongPasswordFailsToConnect() throws Exception {
        Client.POP3Session pop = client.new POP3Session("127.0.0.1", 110, "alice", "wrong");
        try {
            pop.connect();
            fail("connected with a wrong password");
        } catch (IOException e) {
            // The exception message is expected to start with the server's -ERR reply.
            assertTrue(e.getMessage(), e.getMessage().startsWith("-ERR"));
        }
    }
}
