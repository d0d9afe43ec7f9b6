/*
 * Tests saving mails to another folder through the ListMover window that the tool bar opens. Each
 * test starts with 1.htm and 12.htm in the inbox, each with an attachment file named after its
 * mail number, and then builds a Client. press clicks a button through invokeLater because its
 * handler stays inside the modal ListMover, and window returns that dialog once it shows. choose
 * types the folder name and clicks an action on the EDT, then queues an empty EDT task to wait for
 * the handler to go on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Jobs 8 and 9: Save Selected / Save List to Folder, then Copy, Move or Cancel in ListMover. */
public class SaveToFolderTest extends MailDirTest {
    /**
     * Fixed bytes used as attachment content and compared byte for byte after a copy or move;
     * MailServerTest also sends them as an attachment.
     */
    static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', (byte) 0xff, 0};
    Client client;

    @Before
    public void startWithTwoMails() throws Exception {
        write("user.dat", ClientTest.USER);
        mail("inbox", "1.htm", "Lunch plans", "bob@localhost", "Meet at noon.");
        mail("inbox", "12.htm", "Budget report", "carol@localhost", "Figures attached.");
        // The prefixes 1 and 12 share a leading digit, so a later check shows that 12_chart.png is
        // not treated as an attachment of 1.htm.
        Files.write(Paths.get("inbox/attachment/1_menu.png"), PICTURE);
        Files.write(Paths.get("inbox/attachment/12_chart.png"), PICTURE);
        client = new Client();
    }

    /** Presses a tool bar button; its handler waits in the modal ListMover that it opens. */
    ListMover press(JButton button) throws Exception {
        // invokeAndWait would not return while the modal dialog is open, so the click is only
        // queued.
        SwingUtilities.invokeLater(() -> button.doClick());
        return window(ListMover.class);
    }

    void choose(ListMover mover, String folder, JButton action) throws Exception {
        onEdt(() -> {
            mover.folderName.setText(folder);
            action.doClick();
        });
        onEdt(() -> { });  // the tool bar handler has gone on after the window closed
    }

    @Test
    public void copySelectedCopiesTheMailAndItsAttachmentsAndAddsTheFolder() throws Exception {
        onEdt(() -> client.saveSelectedToFolder.doClick());  // no row selected: nothing to save
        int r = row(client, "1.htm");
        onEdt(() -> client.mailList.setRowSelectionInterval(r, r));
        ListMover mover = press(client.saveSelectedToFolder);
        // An empty name keeps the window open and sets the status message.
        choose(mover, "", mover.copy);
        assertEquals("Specify folder name ", mover.status.getText());
        assertTrue(mover.isShowing());
        String lunch = read("inbox/text/1.htm");
        // Naming the mail's own folder is refused with the same message and leaves the file
        // unchanged.
        choose(mover, "inbox", mover.copy);  // the mail's own folder
        assertEquals("Specify folder name ", mover.status.getText());
        assertEquals(lunch, read("inbox/text/1.htm"));
        choose(mover, "saved", mover.copy);
        assertFalse(mover.isShowing());
        assertEquals(read("inbox/text/1.htm"), read("saved/text/1.htm"));
        assertArrayEquals(PICTURE, Files.readAllBytes(Paths.get("saved/attachment/1_menu.png")));
        assertFalse(new File("saved/attachment/12_chart.png").exists());
        assertFalse(new File("saved/text/12.htm").exists());
        // The new index holds only the copied mail, in the $subject$from$date$file form, with the
        // date cut to four fields.
        assertEquals("$Lunch plans$bob@localhost$Fri, 18 Dec 2026$1.htm\n", read("saved.cfg"));
        assertTrue(new File("inbox/text/1.htm").exists());
        // The new folder is added to the tree, while the source mail stays in the inbox.
        assertEquals("[inbox, saved]", ClientTest.folders(client).toString());
        ClientTest.open(client, "saved");
        assertEquals("Lunch plans", client.tabMod.getValueAt(1, 0));
    }

    @Test
    public void moveListMovesEveryMail() throws Exception {
        String budget = read("inbox/text/12.htm");
        // Save List acts on every mail listed in the table, here both inbox mails and their
        // attachments.
        ListMover mover = press(client.saveListToFolder);
        choose(mover, "archive", mover.move);
        assertFalse(new File("inbox/text/1.htm").exists());
        assertFalse(new File("inbox/text/12.htm").exists());
        assertFalse(new File("inbox/attachment/12_chart.png").exists());
        assertEquals(budget, read("archive/text/12.htm"));
        assertArrayEquals(PICTURE, Files.readAllBytes(Paths.get("archive/attachment/12_chart.png")));
        assertTrue(new File("archive/text/1.htm").exists());
        // The moved mails' files are gone from the inbox, but the folder itself stays in the tree.
        assertEquals("[archive, inbox]", ClientTest.folders(client).toString());

        // The list still names the moved mails: moving it again fails, and the window says so.
        mover = press(client.saveListToFolder);
        choose(mover, "again", mover.move);
        assertTrue(mover.isShowing());
        // The status starts with the inbox path of a mail that is no longer there.
        assertTrue(mover.status.getText(), mover.status.getText().startsWith("inbox/text/"));
        choose(mover, "again", mover.cancel);
    }

    @Test
    public void cancelAddsNothing() throws Exception {
        ListMover mover = press(client.saveListToFolder);
        // Cancel with a name typed in must create no folder and add nothing to the tree.
        choose(mover, "saved", mover.cancel);
        assertFalse(mover.isShowing());
        assertFalse(new File("saved").exists());
        assertEquals("[inbox]", ClientTest.folders(client).toString());
    }
}
