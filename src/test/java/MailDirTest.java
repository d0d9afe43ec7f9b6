import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * The program works in the directory it starts in. Surefire starts the tests in target/testmail,
 * which each test empties and fills with an inbox of its own.
 */
public abstract class MailDirTest {

    @Before
    public void emptyMailDirectory() {
        assertEquals("testmail", new File("").getAbsoluteFile().getName());
        for (File f : new File(".").listFiles()) {
            delete(f);
        }
        new File("inbox/text").mkdirs();
        new File("inbox/attachment").mkdirs();
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) {
            for (File g : inside) {
                delete(g);
            }
        }
        f.delete();
    }

    static void write(String path, String text) throws Exception {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        Files.write(Paths.get(path), text.getBytes());
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    /** A stored mail as Receiver writes it: header lines, a blank line, then the body. */
    static void mail(String folder, String file, String subject, String from, String body) throws Exception {
        write(folder + "/text/" + file, "Date: Fri, 18 Dec 2026 10:00:00 +0000\nFrom: " + from
                + "\nSubject: " + subject + "\n\n" + body + "\n");
    }

    /** The table row that lists the given file, or -1. */
    static int row(Client client, String file) {
        for (int i = 1; i < client.tabMod.getRowCount(); i++) {
            if (file.equals(client.tabMod.getValueAt(i, 3))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a window of the given class to show, as one the program opens for the user. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        fail("no " + type.getName() + " window opened");
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
