/*
 * Tests the main mail window by building a Client in the mail directory that MailDirTest empties
 * before each test, then checking its folder tree, its mail table, the files it writes and the
 * windows it opens. Each test writes its mails and user.dat first and only then constructs the
 * Client, except where mails are added later to show that opening a folder reads the directory
 * again. The helpers folders and open read and select the direct children of client.folders. Bye
 * is checked in a separate JVM through main, so that ending the program cannot end the test run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Jobs 1, 2, 5, 6, 7, 10 and 11 of the main window. */
public class ClientTest extends MailDirTest {
    /**
     * Four newline-ended lines in the order the account dialog writes them: user name, password,
     * SMTP host, POP3 host. Both hosts are the local machine, where MailServerTest runs its mail
     * servers.
     */
    static final String USER = "alice\nsecret\n127.0.0.1\n127.0.0.1\n";

    /**
     * Gathers the label of each direct child of the folder tree's root into a sorted set, so the
     * result does not depend on tree order and "[inbox, saved]" can be compared as a string.
     */
    static TreeSet<String> folders(Client client) {
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < client.folders.getChildCount(); i++) {
            names.add(client.folders.getChildAt(i).toString());
        }
        return names;
    }

    /**
     * Selecting a node's path on the EDT is how the tests open a folder. A name with no matching
     * child selects nothing and fails silently; if several children match, each is selected in
     * turn and the last one wins.
     */
    static void open(Client client, String folder) throws Exception {
        for (int i = 0; i < client.folders.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) client.folders.getChildAt(i);
            if (node.toString().equals(folder)) {
                onEdt(() -> client.foldersTree.setSelectionPath(new TreePath(node.getPath())));
            }
        }
    }

    @Test
    public void startShowsEveryFolderAndTheInboxAndAsksForTheAccount() throws Exception {
        mail("inbox", "1.htm", "Lunch plans", "bob@localhost", "Meet at noon.");
        mail("saved", "3.htm", "Old news", "carol@localhost", "Nothing new.");
        // The Subject header is empty here; the expected index line shows "?" as the subject and
        // the date kept exactly as written.
        write("saved/text/4.htm", "Date: 1 Jan 2026\nFrom: dave@localhost\nSubject:\n\nNo subject.\n");
        Client client = new Client();
        assertEquals("EMAIL", client.getTitle());
        assertEquals("[inbox, saved]", folders(client).toString());
        // Index lines take the form $subject$from$date$file. The date is cut from "Fri, 18 Dec
        // 2026 10:00:00 +0000" to "Fri, 18 Dec 2026", and saved.cfg is expected at start even
        // though the folder was never opened.
        assertTrue(read("saved.cfg").contains("$Old news$carol@localhost$Fri, 18 Dec 2026$3.htm\n"));
        assertTrue(read("saved.cfg").contains("$?$dave@localhost$1 Jan 2026$4.htm\n"));
        int r = row(client, "1.htm");
        assertEquals("Lunch plans", client.tabMod.getValueAt(r, 0));
        assertEquals("bob@localhost", client.tabMod.getValueAt(r, 1));
        // No user.dat exists in this test, so the account dialog is expected to open on its own;
        // window polls for up to 100 × 50 ms.
        window(UserInfo.class);
    }

    @Test
    public void accountOkWritesTheFourLines() throws Exception {
        write("user.dat", USER);
        Client client = new Client();
        onEdt(() -> client.fileUserInfo.doClick());
        UserInfo info = window(UserInfo.class);
        info.userName.setText("carol");
        info.password.setText("pw");
        info.smtpHost.setText("smtp.example");
        info.pop3Host.setText("pop.example");
        onEdt(() -> info.okButton.doClick());
        assertEquals("carol\npw\nsmtp.example\npop.example\n", read("user.dat"));
        assertFalse(info.isShowing());
    }

    @Test
    public void openingAFolderRebuildsItsListAndShowsIt() throws Exception {
        write("user.dat", USER);
        mail("saved", "3.htm", "Old news", "carol@localhost", "Nothing new.");
        Client client = new Client();
        // These mails are written after the Client has started, so they can only appear in the
        // table if opening the folder reads the directory again.
        mail("saved", "4.htm", "Later news", "dave@localhost", "Something new.");
        for (int i = 10; i < 60; i++) {  // more mails than the table had rows at the start
            mail("saved", i + ".htm", "Note " + i, "dave@localhost", "Note.");
        }
        open(client, "saved");
        assertEquals("saved", client.curFolder);
        assertEquals("Later news", client.tabMod.getValueAt(row(client, "4.htm"), 0));
        assertTrue(row(client, "3.htm") > 0);
        assertTrue(row(client, "59.htm") > 0);
        // saved holds 52 mails (3, 4 and 10 to 59). With mail rows starting at 1, they fill rows 1
        // to 52, and row 53 is expected to be blank.
        assertEquals("", client.tabMod.getValueAt(53, 3));
    }

    @Test
    public void viewShowsTheSelectedMailOfAFolderWithCapitals() throws Exception {
        write("user.dat", USER);
        // The folder name starts with a capital letter, so the path that is built must keep the
        // case as it is.
        mail("Archive", "5.htm", "Old news", "carol@localhost", "Nothing new.");
        Client client = new Client();
        open(client, "Archive");
        onEdt(() -> client.viewSelected.doClick());  // no row selected: nothing to show
        int r = row(client, "5.htm");
        onEdt(() -> client.mailList.setRowSelectionInterval(r, r));
        onEdt(() -> client.viewSelected.doClick());
        FileTextViewer viewer = window(FileTextViewer.class);
        assertEquals("5.htm", viewer.getTitle());
        assertEquals(read("Archive/text/5.htm"), viewer.content.getText());
    }

    @Test
    public void searchListsTheMailsThatHoldTheTextInAnyCase() throws Exception {
        write("user.dat", USER);
        mail("inbox", "1.htm", "Lunch plans", "bob@localhost", "Meet at noon by the fountain.");
        mail("inbox", "2.htm", "Budget report", "carol@localhost", "Figures attached.");
        Client client = new Client();
        client.searchField.setText("NOON");
        onEdt(() -> client.searchButton.doClick());
        // Results start at row 1. "NOON" matches "noon" in the body of 1.htm only, so row 2 is
        // blank.
        assertEquals("1.htm", client.tabMod.getValueAt(1, 3));
        assertEquals("Lunch plans", client.tabMod.getValueAt(1, 0));
        assertEquals("", client.tabMod.getValueAt(2, 3));
    }

    @Test
    public void aboutShowsTheShippedAboutFile() throws Exception {
        write("user.dat", USER);
        // Copies the about file kept in the project's maildir, found through the basedir system
        // property, into the fresh inbox before the Client starts.
        Files.copy(Paths.get(System.getProperty("basedir"), "maildir/inbox/text/about.htm"), Paths.get("inbox/text/about.htm"));
        Client client = new Client();
        onEdt(() -> client.helpAbout.doClick());
        FileTextViewer viewer = window(FileTextViewer.class);
        assertTrue(viewer.content.getText().length() > 0);
        assertEquals(read("inbox/text/about.htm"), viewer.content.getText());
    }

    /** Started by byeEndsTheProgram in a JVM of its own: File > Bye, or exit code 2 when Bye returns. */
    public static void main(String[] args) {
        // Runs on the main thread of the child JVM. If the Bye handler ends the process with code
        // 0, the exit with 2 below is never reached.
        new Client().fileBye.doClick();
        System.exit(2);
    }

    @Test
    public void byeEndsTheProgram() throws Exception {
        write("user.dat", USER);
        // Starts the same java executable with the same class path on ClientTest.main. The child
        // inherits the working directory, so it reads the user.dat written just above. Its output
        // is discarded so that the child cannot block on a full pipe.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "ClientTest")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor returns false if the child is still running after 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}
