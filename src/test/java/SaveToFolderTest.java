import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Jobs 8 and 9: Save Selected / Save List to Folder, then Copy, Move or Cancel in ListMover. */
public class SaveToFolderTest extends MailDirTest {
    Client client;

    @Before
    public void startWithTwoMails() throws Exception {
        write("user.dat", ClientTest.USER);
        mail("inbox", "1.htm", "Lunch plans", "bob@localhost", "Meet at noon.");
        mail("inbox", "12.htm", "Budget report", "carol@localhost", "Figures attached.");
        write("inbox/attachment/1_menu.txt", "soup\n");
        write("inbox/attachment/12_notes.txt", "q1 100\n");
        client = new Client();
    }

    /** Presses a tool bar button; its handler waits in the modal ListMover that it opens. */
    ListMover press(JButton button) throws Exception {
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
        int r = row(client, "1.htm");
        onEdt(() -> client.mailList.setRowSelectionInterval(r, r));
        ListMover mover = press(client.saveSelectedToFolder);
        choose(mover, "", mover.copy);
        assertEquals("Specify folder name ", mover.status.getText());
        assertTrue(mover.isShowing());
        choose(mover, "saved", mover.copy);
        assertFalse(mover.isShowing());
        assertEquals(read("inbox/text/1.htm"), read("saved/text/1.htm"));
        assertEquals("soup\n", read("saved/attachment/1_menu.txt"));
        assertFalse(new File("saved/attachment/12_notes.txt").exists());
        assertFalse(new File("saved/text/12.htm").exists());
        assertEquals("$Lunch plans$bob@localhost$Fri, 18 Dec 2026$1.htm\n", read("saved.cfg"));
        assertTrue(new File("inbox/text/1.htm").exists());
        assertEquals("[inbox, saved]", ClientTest.folders(client).toString());
        ClientTest.open(client, "saved");
        assertEquals("Lunch plans", client.tabMod.getValueAt(1, 0));
    }

    @Test
    public void moveListMovesEveryMail() throws Exception {
        String budget = read("inbox/text/12.htm");
        ListMover mover = press(client.saveListToFolder);
        choose(mover, "archive", mover.move);
        assertFalse(new File("inbox/text/1.htm").exists());
        assertFalse(new File("inbox/text/12.htm").exists());
        assertFalse(new File("inbox/attachment/12_notes.txt").exists());
        assertEquals(budget, read("archive/text/12.htm"));
        assertEquals("q1 100\n", read("archive/attachment/12_notes.txt"));
        assertTrue(new File("archive/text/1.htm").exists());
        assertEquals("[archive, inbox]", ClientTest.folders(client).toString());
    }

    @Test
    public void cancelAddsNothing() throws Exception {
        ListMover mover = press(client.saveListToFolder);
        choose(mover, "saved", mover.cancel);
        assertFalse(mover.isShowing());
        assertFalse(new File("saved").exists());
        assertEquals("[inbox]", ClientTest.folders(client).toString());
    }
}
