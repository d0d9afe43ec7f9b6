/*
 * Gives a desktop window for writing and sending a single plain-text email over SMTP. Pressing the
 * send button runs sendMessage, which reads the SMTP host from the third line of user.dat. If that
 * file is missing, it first opens a UserInfo window, which writes the file. It then builds a
 * JavaMail session and message from the form fields and sends the message through a transport
 * whose listeners write progress into the status area. The window, its menu and the close handler
 * all end the program by hiding and disposing the frame.
 */
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionAdapter;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.TransportAdapter;
import javax.mail.event.TransportEvent;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SMTPComponent extends Frame {
      /**
       * Stays empty until sendMessage fills it with the third line of user.dat, the SMTP host
       * written by UserInfo.writeInfo.
       */
      String mailHost = "";
      Label   toLabel       = new Label("To:");
      Label   fromLabel       = new Label("From:");
      Label   subjectLabel       = new Label("Subject:");
      Label   contentLabel       = new Label("Content:");
      Label   statusLabel       = new Label("Status:");
      TextField destination = new TextField();
      TextField source = new TextField();
      TextField subject = new TextField();
      TextArea content = new TextArea();
      Button send = new Button("Send Message");
      /**
       * Each send error and each connection or transport event replaces the whole text here, so
       * only the latest message is visible.
       */
      TextArea status = new TextArea();
    public static void main(String args[])
    {
        new SMTPComponent();
    }
    /**
     * The components are built and wired before the size is set and the frame is shown, so the
     * window appears complete.
     */
    public SMTPComponent()
    {
        super("SMTP component");
        setup();
        this.addWindowListener(new WindowEventHandler(this));
        setSize(550, 480);
        show();
    }
    void setup()
    {
        setupMenuBar();
        layoutComponents();
        send.addActionListener(new ButtonHandler());
    }
    void setupMenuBar()
    {
        MenuBar bar = new MenuBar();
        Menu file = new Menu("File");
        MenuItem item = new MenuItem("Exit");
        item.addActionListener(new MenuItemHandler());
        file.add(item);
        bar.add(file);
        setMenuBar(bar);
    }
    /**
     * Places each widget at fixed pixel bounds. Form rows start at y=50 and are 40 pixels apart,
     * with labels at x=10 and fields at x=80.
     */
    void layoutComponents()
    {
        
        // First set form looks
        int x = 10, y = 50;
        toLabel.setBounds(x, y, 50, 25);
        destination.setBounds(x + 70, y, 300, 25);
        
        fromLabel.setBounds(x, y + 40, 50, 25);
        source.setBounds(x + 70, y + 40, 300, 25);
        
        subjectLabel.setBounds(x, y + 80, 50, 25);
        subject.setBounds(x + 70, y + 80, 300, 25);
        
        contentLabel.setBounds(x, y +120, 50, 25);
        // The content area starts at y=170 and is 200 high, so it ends at y=370, just above the
        // status row at y=400.
        content.setBounds(x + 70, y + 120, 400, 200);
        
        statusLabel.setBounds(x, y +350, 50, 25);
        // The status area ends at y=480, which matches the frame height set in the constructor.
        status.setBounds(x + 70, y + 350, 400, 80);
        
        // The button sits at x=400, to the right of the To field, which spans x=80 to 380.
        send.setBounds(400, y, 100, 30);
        
        
        add(toLabel);
        add(destination);
        add(send);
        add(fromLabel);
        add(source);
        add(subjectLabel);
        add(subject);
        add(contentLabel);
        add(content);
        add(statusLabel);
        add(status);
        
        add(new Label(""));
    }
    /**
     * Sending has two phases: load the SMTP host from disk, then build and send the message. A
     * failure in either phase goes to the status area instead of being thrown.
     */
    void sendMessage()
    {
        try{
            
            // The file is looked up relative to the working directory, the same relative path
            // UserInfo writes to.
            boolean userExists      = (new File("user.dat")).exists();
            
            if (userExists == false)
            {
                System.out.println("User details not found...");
                new UserInfo();
                
            }
            
            FileReader fr   = new FileReader("user.dat");
            BufferedReader bf = new BufferedReader(fr);
                        // user.dat holds user, password, SMTP host and POP3 host on separate
                        // lines, so the first two reads skip ahead and the third read yields the
                        // host.
                        String userinfo=bf.readLine();
                        userinfo=bf.readLine();
                        mailHost=bf.readLine();
                        bf.close();
        }
        catch(IOException e)
        {
            // Without the account's SMTP host there is nowhere to send to: the error is shown and
            // the message is not sent.
            status.setText(e.toString());
            return;
        }
        // mail.smtp.host selects the server that connect() uses. The session is created without an
        // authenticator, so no login is attempted.
        Properties props = new Properties();
        props.put("mail.smtp.host", mailHost);
        props.put("mail.from", source.getText());
        Session session = Session.getInstance(props, null );
        try{
            Message msg = new MimeMessage(session);
            // Make a list of destinations
            InternetAddress[] dests = new InternetAddress[1];
            dests[0] = new InternetAddress(destination.getText());
            msg.setRecipients(Message.RecipientType.TO, dests);
            msg.setFrom(new InternetAddress(source.getText()));
            msg.setSubject(subject.getText());
            msg.setContent(content.getText(), "text/plain");
            // Asking for a transport by an internet address gives the transport mapped to that
            // address type, which is normally SMTP.
            Transport tran = session.getTransport(dests[0]);
            // Listeners are added before connect() so that the opened event and the delivery
            // result can both be reported.
            tran.addConnectionListener(new ConnectionHandler(this));
            tran.addTransportListener(new TransportHandler(this));
            tran.connect();
            tran.sendMessage(msg, dests);
        } catch(Exception e)
        {
            status.setText(e.toString());
        }
    }
    /**
     * Nested static, so it holds the frame explicitly. Each event overwrites the status text with
     * a fixed message.
     */
    static class ConnectionHandler extends ConnectionAdapter
    {
        private final SMTPComponent component;
        ConnectionHandler(SMTPComponent component)
        {
            this.component = component;
        }
        public void opened(ConnectionEvent e)
        {
            component.status.setText("Connection opened.");
        }
        public void disconnected(ConnectionEvent e)
        {
            component.status.setText("Connection disconnected.");
        }
        public void closed(ConnectionEvent e)
        {
            component.status.setText("Connection closed.");
        }
        
    }
    /**
     * Reports the delivery outcome of sendMessage. Because it replaces the status text, a later
     * connection-closed event can hide it.
     */
    static class TransportHandler extends TransportAdapter
    {
        private final SMTPComponent component;
        TransportHandler(SMTPComponent component)
        {
            this.component = component;
        }
        public void messageDelivered(TransportEvent e)
        {
            component.status.setText("Message delivered.");
        }
        public void messageNotDelivered(TransportEvent e)
        {
            component.status.setText("Message NOT delivered.");
        }
        public void messagePartiallyDelivered(TransportEvent e)
        {
            component.status.setText("Message partially delivered.");
        }
    }
    class ButtonHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // An AWT button's action command defaults to its label, which here is "Send Message".
            if(e.getActionCommand().equals("Send Message"))
            {
                sendMessage();
            }
        }
    }
    class MenuItemHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The menu item's action command defaults to its label, "Exit".
            if(e.getActionCommand() == "Exit")
            {
                // dispose releases the frame's native resources after it is hidden.
                hide();
                dispose();
            }
        }
    }
    static class WindowEventHandler extends WindowAdapter
    {
        private final SMTPComponent component;
        WindowEventHandler(SMTPComponent m)
        {
            component = m;
        }
        /**
         * Closing the window through its title bar ends the frame the same way the Exit menu item
         * does.
         */
        public void windowClosing(WindowEvent e)
        {
            component.hide();
            component.dispose();
        }
    }
    
}
