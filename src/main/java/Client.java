/*
 * Runs a Swing mail window with a folder tree on the left, a table of mails in the centre, a
 * toolbar of search and save buttons, and a one-line status field at the bottom. The table is
 * filled from a "<folder>.cfg" file whose lines are "$"-separated subject, sender, date and file
 * name. Selecting a tree node sets curFolder and reloads the table from that folder's .cfg file.
 * The buttons read rows back out of the model, stopping at the first row whose file cell is blank,
 * and write them in the same "$" format to a temporary .cfg file. POP3Session talks POP3 over a
 * socket: connect must run first, each command reads one reply line, and multi-line replies run
 * until a lone ".".
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class Client extends JFrame {
    /**
     * These hide the WIDTH and HEIGHT constants that JFrame inherits from ImageObserver, so inside
     * Client the names mean these pixel sizes. They are not final, and the constructor reads them
     * only once, in setSize.
     */
    public static int WIDTH = 690, HEIGHT = 460;
    public static String TITLE = "EMAIL";
    /**
     * Names the folder whose "<name>.cfg" fills the table and under which mail texts are looked
     * up. It must be declared before tabMod, because field initializers run in textual order and
     * the model's constructor reads it.
     */
    public String curFolder = "inbox";
    Container frameContainer;
    JTextField textField = new JTextField(15);
    JTextField searchField = new JTextField(15);
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    JMenuItem fileUserInfo = new JMenuItem("Account");
    JMenuItem fileBye = new JMenuItem("Bye");
    JMenu msgMenu = new JMenu("Messages");
    JMenuItem msgCompose = new JMenuItem("Compose");
    JMenuItem msgRecieve = new JMenuItem("Recieve");
    JMenu helpMenu = new JMenu("Help");
    JMenuItem helpAbout = new JMenuItem("About");
    JSeparator separator = new JSeparator();
    JButton saveSelectedToFolder = new JButton();
    JButton saveListToFolder = new JButton();
    JButton searchButton = new JButton();
    JButton viewSelected = new JButton();
    JLabel subLabel = new JLabel("Subject");
    JLabel dateLabel = new JLabel("Date");
    JLabel fileLabel = new JLabel("File");
    JToolBar toolBar = new JToolBar();
    MetalLookAndFeel metalLF = new MetalLookAndFeel();
    JScrollPane foldersScrollPane = new JScrollPane(),
                mailListScrollPane = new JScrollPane();
    JTree foldersTree;
    /**
     * Built during field initialization, so it loads the starting folder before the constructor
     * body or setupTree has run.
     */
    ListTableModel tabMod = new ListTableModel(this);
    JTable mailList = new JTable(tabMod);
    JPanel mailListPanel = new JPanel();
    JPanel toolsPanel = new JPanel();
    Renderer renderer = new Renderer(this);
    /**
     * Root of the folder tree. setupTree adds one child per directory, and the save buttons append
     * a child for each new target folder.
     */
    DefaultMutableTreeNode folders = new DefaultMutableTreeNode("Folders");

    /**
     * The window is shown before getUserInfo, so any account dialog appears over a frame that is
     * already visible.
     */
    public Client() {
        super(Client.TITLE);
        buildGUI();
        setupEventHandlers();
        setSize(WIDTH, HEIGHT);
        show();
        getUserInfo();
    }

    /**
     * The account dialog opens only when user.dat is missing from the working directory.
     */
    void getUserInfo() {
        if (!new File("user.dat").exists()) {
            new UserInfo();
        }
    }

    /**
     * setupTree must run before layoutComponents, because it creates foldersTree and
     * layoutComponents puts a renderer and listener on it.
     */
    void buildGUI() {
        setupMenuBar();
        setupTree();
        layoutComponents();
    }

    void setupMenuBar() {
        //Adding items to File menu
        fileMenu.add(fileUserInfo);
        fileMenu.add(fileBye);

        //Adding items to Mail Menu
        msgMenu.add(msgCompose);
        msgMenu.add(msgRecieve);

        //Adding items to Help menu
        helpMenu.add(helpAbout);

        //Adding menu to menubar
        menuBar.add(fileMenu);
        menuBar.add(msgMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
    }

    /**
     * Each entry of the working directory that is a directory becomes a child of the Folders root,
     * and GenerateCfg is constructed for it, as it is for the starting folder. Plain files are
     * skipped. If list() returns null, reading its length throws, the catch prints the error, and
     * the tree keeps only its root.
     */
    void setupTree() {
        /////////////// TREE OF FOLDERS
        new GenerateCfg(curFolder);
        try {
            String[] ss = new File("./").list();
            for (int i = 0; i < ss.length; i++) {
                if (new File(ss[i]).isDirectory()) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(ss[i]);
                    new GenerateCfg(ss[i]);
                    folders.add(node);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
        
        try {
            // The model first loaded during field initialization, before any GenerateCfg here had
            // run, so the table is loaded again to show the .cfg file as it stands now.
            tabMod.generateMailList(curFolder);
        } catch (Exception ex) {
            System.out.println("Inbox not found!");
        }
        // The tree is built after every child has been added, so its model holds them from the
        // start. Later additions need an explicit redraw.
        foldersTree = new JTree(folders);
    }

    public void layoutComponents() {

        //Set Look & Feel of the frame
        try {
            // updateComponentTreeUI applies the new look and feel to the components that the field
            // initializers have already created.
            UIManager.setLookAndFeel(metalLF);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            System.out.println(ex);
        }

        frameContainer = getContentPane();
        frameContainer.setLayout(new BorderLayout());
        // Replaces the default renderer, so every node is drawn by the one shared Renderer label.
        foldersTree.setCellRenderer(renderer);
        foldersTree.addTreeSelectionListener(new TreeHandler());
        foldersScrollPane.getViewport().add(foldersTree);

        mailListScrollPane.getViewport().add(mailList);
        textField.setBounds(100, 100, 200, 200);

        //Creating ToolBar
        toolBar.add(searchField);
        // A button's action command defaults to its label, and ButtonHandler matches on these
        // exact strings, so changing a label here means changing the handler too.
        searchButton.setLabel("Search");
        saveSelectedToFolder.setLabel("Save Selected to Folder");
        saveListToFolder.setLabel("Save List to Folder");
        viewSelected.setLabel("View Selected");
        // Each button gets its own handler instance. The handler holds no state and picks its
        // action from the command text alone.
        searchButton.addActionListener(new ButtonHandler());
        saveListToFolder.addActionListener(new ButtonHandler());
        saveSelectedToFolder.addActionListener(new ButtonHandler());
        viewSelected.addActionListener(new ButtonHandler());
        toolBar.addSeparator();
        toolBar.add(searchButton);
        toolBar.addSeparator();
        toolBar.add(saveSelectedToFolder);
        toolBar.addSeparator();
        toolBar.add(saveListToFolder);
        toolBar.addSeparator();
        toolBar.add(viewSelected);
        toolBar.addSeparator();

        mailList.setBounds(0, 20, 600, 400);
        mailList.setGridColor(Color.blue);
        mailList.setShowGrid(false);
        frameContainer.add("West", foldersScrollPane);
        frameContainer.add("South", textField);
        toolsPanel.add("North", toolBar);
        // A component has only one parent, so adding toolBar to the frame takes it out of
        // toolsPanel. The bar is shown at the top of the frame.
        frameContainer.add("North", toolBar);
        // With no constraint, BorderLayout puts the mail list in the centre, where it takes the
        // space left over.
        frameContainer.add(mailListScrollPane);
    }

    void setupEventHandlers() {
        addWindowListener(new WindowHandler(this));
        // Each menu item's action command is its text. MenuItemHandler matches "Account", "Bye",
        // "Compose", "Recieve" and "About".
        fileUserInfo.addActionListener(new MenuItemHandler());
        fileBye.addActionListener(new MenuItemHandler());
        msgCompose.addActionListener(new MenuItemHandler());
        msgRecieve.addActionListener(new MenuItemHandler());
        helpAbout.addActionListener(new MenuItemHandler());
    }

    public static void main(String[] args) {
        new Client();
    }

    public static class WindowHandler extends WindowAdapter {
        private final Client owner;

        public WindowHandler(Client owner) {
            this.owner = owner;
        }

        /**
         * Closing the frame ends the whole process with status 0, whatever other windows are open.
         */
        public void windowClosing(WindowEvent e) {
            System.exit(0);
        }
    }

    /**
     * Picks its action by comparing the event's command with the button labels set in
     * layoutComponents.
     */
    class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            System.out.println(cmd + "  cmd revceived");
            if (cmd.equals("Search")) {
                // The search also reloads the table with the matching mails. The returned "$"
                // lines are only printed here.
                String searchString = (new Searcher().searcher(searchField.getText()));
                System.out.print(searchString);
            }
            if (cmd.equals("View Selected") && mailList.getSelectedRow() > -1) {
                // Column 3 of the selected row holds the mail's file name. It is opened relative
                // to the current folder. With no row selected there is nothing to show.
                new FileTextViewer(tabMod.detailedList[mailList.getSelectedRow()][3], curFolder);
            }
            // Rows are read from 1, because row 0 holds the headings, until the first row whose
            // file cell is blank. generateMailList always leaves at least 50 blank rows after the
            // last mail, so the walk stops inside the table. With three mails, rows 1 to 3 are
            // collected and row 4 ends the loop.
            if (cmd.equals("Save List to Folder")) {
                String listMoverString = "";
                String tempString = "";
                int i = 1;
                boolean filesLeft = true;
                try {
                    while (filesLeft) {
                        tempString = (String) tabMod.getValueAt(i, 3);
                        filesLeft = !tempString.equals("");
                        if (!filesLeft) {
                            break;
                        }
                        // Each row is written back in the same "$subject$from$date$file" form that
                        // generateMailList parses.
                        listMoverString += ("$" + tabMod.getValueAt(i, 0) + "$" + tabMod.getValueAt(i, 1) + "$" + tabMod.getValueAt(i, 2) + "$" + tempString + "\n");
                        i++;
                    }
                    // The file is rebuilt each time, so it holds only the rows just collected.
                    File temporaryFile = new File("_temporary002.cfg");
                    if (temporaryFile.exists()) {
                        temporaryFile.delete();
                    }
                    temporaryFile.createNewFile();
                    FileWriter writerNow = new FileWriter(temporaryFile);
                    for (int j = 0; j < listMoverString.length(); j++) {
                        writerNow.write(listMoverString.charAt(j));
                    }
                    writerNow.flush();
                    writerNow.close();
                } catch (IOException ex) {
                    System.out.println(ex);
                }
                // A non-empty folderNameText adds a tree node of that name and constructs
                // GenerateCfg for it. An empty one leaves the tree unchanged.
                String selectedNodeString = new ListMover(curFolder).folderNameText;
                System.out.println(" null returned " + selectedNodeString);
                if (!selectedNodeString.equals("")) {
                    DefaultMutableTreeNode temp = new DefaultMutableTreeNode(selectedNodeString);
                    new GenerateCfg(selectedNodeString);
                    folders.add(temp);
                    if (!temp.isLeaf()) {
                        textField.setText("false");
                        System.out.println("false");
                    } else {
                        textField.setText("false");
                        System.out.println("false");
                    }
                    // DefaultMutableTreeNode.add fires no model events, so the tree is redrawn
                    // through updateUI to show the new child.
                    foldersTree.updateUI();
                } else {
                    System.out.println(" null returned");
                }
            }
            // Does the same as "Save List to Folder" for the one selected row, so the temporary
            // file holds a single line.
            if (cmd.equals("Save Selected to Folder")) {
                String listMoverString = "";
                // getSelectedRow returns -1 when nothing is selected, and then there is no file to
                // save.
                int i = mailList.getSelectedRow();
                String selectedFile = i > -1 ? (String) tabMod.getValueAt(i, 3) : "";
                if (!selectedFile.equals("")) {
                    try {
                        listMoverString += ("$" + tabMod.getValueAt(i, 0) + "$" + tabMod.getValueAt(i, 1) + "$" + tabMod.getValueAt(i, 2) + "$" + selectedFile + "\n");
                        File temporaryFile = new File("_temporary002.cfg");
                        if (temporaryFile.exists()) {
                            temporaryFile.delete();
                        }
                        temporaryFile.createNewFile();
                        FileWriter writerNow = new FileWriter(temporaryFile);
                        for (int j = 0; j < listMoverString.length(); j++) {
                            writerNow.write(listMoverString.charAt(j));
                        }
                        writerNow.flush();
                        writerNow.close();
                    } catch (IOException ex) {
                        System.out.println(ex);
                    }
                    String selectedNodeString = new ListMover(curFolder).folderNameText;
                    System.out.println(" null returned " + selectedNodeString);
                    if (!selectedNodeString.equals("")) {
                        DefaultMutableTreeNode temp1 = new DefaultMutableTreeNode(selectedNodeString);
                        new GenerateCfg(selectedNodeString);
                        folders.add(temp1);
                        if (!temp1.isLeaf()) {
                            textField.setText("false");
                            System.out.println("false");
                        } else {
                            textField.setText("false");
                            System.out.println("false");
                        }
                        foldersTree.updateUI();
                    } else {
                        System.out.println(" null returned");
                    }
                }
            }
        }
    }

    /**
     * Every command except "Bye" is first echoed in the status field, then its own branch runs.
     */
    public class MenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();

            if (command.equals("Account")) {
                new UserInfo();
            }

            if (command.equals("Bye")) {
                System.out.println(" Terminatando la programa ... ");
                System.exit(0);
            } else {
                textField.setText(command);
            }
            if (command.equals("Recieve")) {
                try {
                    // If there are no account details, the dialog is opened, but the read below
                    // goes ahead at once. If the file still does not exist, it fails and the
                    // status field shows the error.
                    if (!new File("user.dat").exists()) {
                        System.out.println("User details not found...");
                        new UserInfo();
                    }
                // user.dat is read by line position: user name, password, one line that is read
                // and dropped, then the POP3 server. If the file has fewer lines, readLine yields
                // null for each missing one and those nulls are passed on.
                FileReader fReader = new FileReader("user.dat");
                BufferedReader bReader = new BufferedReader(fReader);
                String tempString;
                String userName = bReader.readLine();
                String passwd = bReader.readLine();
                tempString = bReader.readLine();
                String pop3Server = bReader.readLine();
                bReader.close();
                System.out.println(userName + "\n" + pop3Server);
                Receiver rec = new Receiver();
                    // Port 110 is the standard POP3 port.
                    rec.receiveMsg(pop3Server, 110, userName, passwd, "INBOX");
                } catch (IOException ex) {
                    textField.setText(ex.toString());
                }
            }
            if (command.equals("Compose")) {
                new SMTPComponent();
            }
            if (command.equals("About")) {
                new FileTextViewer("about.htm", "inbox");
            }
        }
    }

    //Event handler for checkbox
    public class ItemHandler implements ItemListener {
        /**
         * The cast needs the changed item to be an AbstractButton. The field then shows its text
         * followed by "true" or "false" according to its selection.
         */
        public void itemStateChanged(ItemEvent i) {
            AbstractButton abstractButton = (AbstractButton) i.getItem();
            String text = abstractButton.getText();
            String state = "";

            if (abstractButton.isSelected()) {
                state = text + " true ";
            } else {
                state = text + " false ";
            }

            textField.setText(state);
        }
    }

    /**
     * Path counts go 1 for the Folders root, 2 for its children and 3 for their children. Only
     * nodes four or more levels deep get a count label.
     */
    public class TreeHandler implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            TreePath tPath = e.getPath();
            String selectedNodeString = tPath.getPathComponent(tPath.getPathCount() - 1).toString();
            if (tPath.getPathCount() > 3) {
                String countLabel;
                countLabel = selectedNodeString + ": ";
                // (int)(Math.random() * 50) is a whole number from 0 to 49. A node "work" at depth
                // four becomes, for example, "work: 17 Messages", and that whole string is what
                // curFolder receives.
                countLabel += Integer.toString((int) (Math.random() * 50));
                countLabel += " Messages";
                selectedNodeString = countLabel;
            }
            textField.setText(selectedNodeString);
            // Selecting the root sets curFolder to "Folders", so "Folders.cfg" is loaded. If it
            // does not exist, every mail row is blank.
            curFolder = selectedNodeString;
            try {
                new GenerateCfg(curFolder);
                // The model fires no change events, so the table is redrawn through updateUI after
                // each reload.
                tabMod.generateMailList(curFolder);
                mailList.updateUI();
            } catch (java.io.IOException i) {
                System.out.println(i);
            }
        }
    }

    /**
     * One label is reused for every cell. The trailing spaces widen each cell's preferred width.
     * selected and hasFocus are not used, so a selected node looks the same as any other.
     */
    static class Renderer extends JLabel implements TreeCellRenderer {
        private final Client owner;

        Renderer(Client owner) {
            this.owner = owner;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            setText(value.toString() + "                       ");
            return this;
        }
    }

    /**
     * An inner class, so it needs a Client instance to be created, as in owner.new FileReading().
     */
    public class FileReading {

        public FileReading() {
        }

        /**
         * Prints each line of the named file to standard output.
         */
        public FileReading(String fileNameString) throws IOException {
            FileReader file = new FileReader(fileNameString);
            BufferedReader buffer = new BufferedReader(file);
            String tempString;
            while ((tempString = buffer.readLine()) != null) {
                System.out.println(tempString);
            }
            file.close();
        }

        /**
         * Counts the lines of "<folderName>.cfg": "inbox" with three lines gives 3. A missing or
         * unreadable file is printed and counts as 0.
         */
        public int getNumberOfMails(String folderName) {
            int n = 0;
            System.out.println("Opening " + folderName);
            try {
                FileReader file = new FileReader(folderName + ".cfg");
                BufferedReader buffer = new BufferedReader(file);
                while ((buffer.readLine()) != null) {
                    n++;
                }
                file.close();
            } catch (IOException ex) {
                System.out.println(ex);
            }
            System.out.println(n + " Mails in " + folderName);
            return n;
        }
    }

    /**
     * Keeps the table as a grid of strings: row 0 holds the headings, rows 1 onward hold one mail
     * per .cfg line, and the rest are blank. getRowCount reports every row, blanks included.
     */
    public static class ListTableModel extends AbstractTableModel {
        FileReading fileR;
        int n;
        String heading[];
        /**
         * Public because ButtonHandler reads the selected mail's file name straight from column 3.
         */
        public String[][] detailedList;
        private final Client owner;

        public ListTableModel(Client owner) {
            this.owner = owner;
            // FileReading is an inner class of Client, so it is created through the owner
            // instance.
            fileR = owner.new FileReading();
            // The table starts with the mail count of the starting folder plus 50 spare rows.
            // generateMailList makes it larger for a longer list.
            n = fileR.getNumberOfMails(owner.curFolder) + 50;
            heading = new String[]{"        Subject", "        From", "        Date", "        File"};
            detailedList = new String[n][4];
            for (int i = 0; i < heading.length; i++) {
                detailedList[0][i] = heading[i];
            }
            try {
                generateMailList(owner.curFolder);
            } catch (IOException ex) {
                System.out.println(ex);
            }
        }

        public int getRowCount() {
            return n;
        }

        public int getColumnCount() {
            return 4;
        }

        /**
         * row indexes detailedList directly, so it must be below n. Callers that walk the rows
         * rely on the blank rows to stop before the end.
         */
        public Object getValueAt(int row, int col) {
            return detailedList[row][col];
        }

        public void generateMailList(String mailDirectory) throws IOException {
            // Row 0 of detailedList holds the column headings, so refilling starts at row 1 and
            // the headings survive every reload.
            // A list longer than the table gets a new table of its length plus 50 spare rows, so a
            // blank row always follows the last mail.
            int mails = fileR.getNumberOfMails(mailDirectory);
            // n only grows. With n = 53, a folder of 10 mails needs 60 rows, so the array is
            // replaced with 60 rows. A folder of 2 mails needs 52, so the existing 53 rows are
            // kept. The new array takes the heading array itself as row 0.
            if (mails + 50 > n) {
                n = mails + 50;
                detailedList = new String[n][4];
                detailedList[0] = heading;
            }
            // Blanking every mail row first keeps rows of a longer earlier list from showing under
            // a shorter one.
            for (int i = 1; i < n; i++) {
                for (int j = 0; j < 4; j++) {
                    detailedList[i][j] = "";
                }
            }
            int i = 0,
                j = 0;
            String tempString = null;
            int row = 0;
            String cfgFileString = mailDirectory + ".cfg";
            File cfgFile = new File(cfgFileString);
            if (cfgFile.exists()) {
                FileReader fileR = new FileReader(cfgFile);
                BufferedReader bufReader = new BufferedReader(fileR);

                // Each line holds "$"-separated subject, sender, date and file name
                while ((tempString = bufReader.readLine()) != null) {
                    j = 0;
                    row++;
                    // StringTokenizer skips empty tokens, so the leading "$" yields no empty first
                    // field. An empty field written as "$$" disappears too, and the later fields
                    // shift one column left.
                    StringTokenizer st = new StringTokenizer(tempString, "$");
                    while (st.hasMoreTokens()) {
                        tempString = st.nextToken();
                        // "$Hi$bob$Mon$m1.txt" fills columns 0 to 3 with "Hi", "bob", "Mon" and
                        // "m1.txt". A fifth token would wrap round to column 0 and overwrite the
                        // subject.
                        detailedList[row][j++ % 4] = tempString;
                    }
                }
                bufReader.close();
            } else {
                // A folder without a .cfg file leaves every row below the headings blank.
                for (int k = 1; k < n; k++) {
                    for (int size = 0; size < 4; size++) {
                        detailedList[k][size] = "";
                    }
                }
            }
        }
    }

    /**
     * Holds one POP3 connection. connect opens the socket and logs in, and every command method
     * after it sends one line and checks the first reply line.
     */
    public class POP3Session {
        protected Socket pop3Sock;
        protected DataInputStream inStream;
        protected DataOutputStream outStream;
        public String host;
        public int port;
        public String userName;
        public String password;

        public POP3Session() {
        }

        public POP3Session(String host, int port, String userName, String password) {
            this.host = host;
            this.port = port;
            this.userName = userName;
            this.password = password;
        }

        /**
         * POP3 replies start with "+OK" or "-ERR", so anything not starting with '+' counts as an
         * error. An empty reply makes charAt throw, and a null reply, which means the stream has
         * ended, throws a NullPointerException.
         */
        protected boolean isErrorResponse(String resp) {
            return resp.charAt(0) != '+';
        }

        public int getMessageCount() throws IOException {
            String resp = doCommand("STAT");

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            try {
                // For a STAT reply "+OK 3 1200", the text from index 4 up to the next space is
                // "3". A reply with no space after the count makes substring throw, and that is
                // reported as an invalid response.
                return (Integer.valueOf(resp.substring(4, resp.indexOf(' ', 4))));
            } catch (Exception e) {
                throw new IOException("Invalid response - " + resp);
            }
        }

        public String[] getHeaders() throws IOException {
            // LIST answers with a multi-line listing, one line per message, which getData
            // collects.
            String resp = doCommand("LIST");

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            return (getData());
        }

        public String getHeader(int msgNum) throws IOException {
            String resp = doCommand("LIST " + msgNum);

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            // The single-line reply is returned whole, including its "+OK" prefix.
            return (resp);
        }

        public String[] getMessage(int msgNum) throws IOException {
            String resp = doCommand("RETR " + msgNum);

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            // RETR returns the full message. Its lines are read until the lone "." that ends it.
            return (getData());
        }

        public String[] getMessageHead(int msgNum, int numLines) throws IOException {
            // TOP returns the message headers plus the first numLines lines of the body.
            String resp = doCommand("TOP " + msgNum + " " + numLines);

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            return (getData());
        }

        public void deleteMessage(int msgNum) throws IOException {
            // In POP3, DELE only marks a message. RSET clears the marks, and QUIT carries them out
            // when the session ends.
            String resp = doCommand("DELE " + msgNum);

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
        }

        public void reset() throws IOException {
            String resp = doCommand("RSET");

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
        }

        public void quit() throws IOException {
            String resp = doCommand("QUIT");

            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
        }

        public void connect() throws IOException {
            // Creates the socket and both streams here, so every other command method needs
            // connect to have succeeded first.
            pop3Sock = new Socket(host, port);
            inStream = new DataInputStream(pop3Sock.getInputStream());
            outStream = new DataOutputStream(pop3Sock.getOutputStream());
            String resp;

            // The server's greeting is read first, so each later reply belongs to its own command.
            resp = inStream.readLine();
            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            // USER and PASS are sent in that order, and a rejection of either ends the login with
            // the server's reply as the message.
            resp = doCommand("USER " + userName);
            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
            resp = doCommand("PASS " + password);
            if (isErrorResponse(resp)) {
                throw new IOException(resp);
            }
        }

        public void close() throws IOException {
            // Closing the socket also closes the streams taken from it.
            pop3Sock.close();
            pop3Sock = null;
        }

        protected String doCommand(String cmd) throws IOException {
            // DataInputStream.readLine reads up to a line end. Commands end with CRLF, as POP3
            // expects.
            outStream.writeBytes(cmd + "\r\n");
            return (inStream.readLine());
        }

        /**
         * Collects lines until one is exactly ".". A line that starts with a dot loses that first
         * dot, so "..hidden" comes back as ".hidden". If the stream ends before the terminator,
         * the lines read so far are lost and an IOException is thrown.
         */
        protected String[] getData() throws IOException {
            Vector v = new Vector();
            String tmp;

            while ((tmp = inStream.readLine()) != null) {
                if (tmp.equals(".")) {
                    String[] res = new String[v.size()];
                    v.copyInto(res);
                    return (res);
                }
                if (tmp.length() > 0 && tmp.charAt(0) == '.') {
                    tmp = tmp.substring(1);
                }
                v.addElement(tmp);
            }
            throw new IOException("Connection closed.");
        }
    }

    /**
     * Connects and logs in as part of construction, then prints the LIST line of each message.
     */
    public class Reciever extends POP3Session {
        Reciever(String host, int port, String username, String password) {
            super();
            this.host = host;
            this.port = port;
            this.userName = username;
            this.password = password;
            try {
                // If connecting fails, the error is printed, a socket that was opened is closed,
                // and no message count is attempted.
                connect();
            } catch (java.io.IOException e) {
                System.out.println(e);
                try {
                    if (pop3Sock != null) {
                        close();
                    }
                } catch (java.io.IOException ie) {
                    System.out.println(ie);
                }
                return;
            }
            try {
                // With a count of 3, messages 1, 2 and 3 are listed in turn, because POP3 numbers
                // them from 1.
                int n = getMessageCount();
                for (int i = 1; i <= n; i++) {
                    System.out.println(getHeader(i));
                }
            } catch (java.io.IOException ie) {
                System.out.println(ie);
            }
        }
    }

    class Searcher {
        String searcher(String matter) {

            String matchedMailList = "";

            matter = matter.toUpperCase();

            String tempString = "";
            int i = 1;
            String fileName = "";
            String fileCheck;
            boolean filesLeft = true;
            try {
                while (filesLeft) {
                    fileName = (String) tabMod.getValueAt(i, 3);
                    filesLeft = !fileName.equals("");
                    if (!filesLeft) {
                        break;
                    }
                    tempString = matter + " is bieng searched in " + fileName;
                    System.out.println(tempString);
                    // A missing text file throws here. The walk then stops, nothing is written,
                    // the table is not reloaded, and only the matches found so far are returned.
                    FileReader file = new FileReader(curFolder + "/text/" + fileName);
                    BufferedReader buffer = new BufferedReader(file);
                    while ((fileCheck = buffer.readLine()) != null) {
                        if (fileCheck.toUpperCase().indexOf(matter) > -1) {
                            matchedMailList += ("$" + tabMod.getValueAt(i, 0) + "$" + tabMod.getValueAt(i, 1) + "$" + tabMod.getValueAt(i, 2) + "$" + fileName + "\n");
                            break;
                        }
                    }
                    buffer.close();
                    i++;
                }
                File temporaryFile = new File("_temporary001.cfg");
                if (temporaryFile.exists()) {
                    temporaryFile.delete();
                }
                FileWriter writerNow = new FileWriter(temporaryFile);
                for (int j = 0; j < matchedMailList.length(); j++) {
                    writerNow.write(matchedMailList.charAt(j));
                }
                writerNow.close();
                // The table now shows the results, but curFolder keeps its value, so "View
                // Selected" still opens the result files from the current folder.
                tabMod.generateMailList("_temporary001");
                mailList.updateUI();
            } catch (IOException ex) {
                System.out.println(ex);
            }
            return matchedMailList;
        }
    }

    static class MyThread extends Thread {
        private final Client owner;

        /**
         * All the work happens in the constructor, on the thread that creates the object: it runs
         * the same ListMover and tree-node steps as the save buttons.
         */
        MyThread(Client owner) {
            this.owner = owner;
            String selectedNodeString = new ListMover(owner.curFolder).folderNameText;
            System.out.println(" null returned " + selectedNodeString);
            if (!selectedNodeString.equals("")) {
                DefaultMutableTreeNode temp = new DefaultMutableTreeNode(selectedNodeString);
                new GenerateCfg(selectedNodeString);
                owner.folders.add(temp);
                if (!temp.isLeaf()) {
                    owner.textField.setText("false");
                    System.out.println("false");
                } else {
                    owner.textField.setText("false");
                    System.out.println("false");
                }
                owner.foldersTree.updateUI();
            } else {
                System.out.println(" null returned");
            }
        }
    }
}
