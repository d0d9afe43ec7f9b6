/*
 * Asks the user for a user name, password, SMTP host and POP3 host in a Swing window. When the
 * icon button is pressed, it saves them to user.dat in the working directory. Values are written
 * trimmed, one per line, in that order, which is the layout SMTPComponent.sendMessage relies on
 * when it takes the third line as the mail host. The constructor lays out the fields, registers
 * the button handler and shows the window. The window closes after the write is attempted.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserInfo extends JFrame
{

	/**
	 * Reused as a scratch buffer for each field written by writeInfo.
	 */
	String str="";
    Container contentPane;
	JLabel	userLabel          = new JLabel("User");
	JLabel  ok                 = new JLabel("OK");
	JLabel	passLabel          = new JLabel("Pass");
	JLabel	smtpLabel          = new JLabel("SMTP");
	JLabel	popLabel           = new JLabel("POP3");

	JTextField  	userName   	   = new JTextField();
	JPasswordField  	password       = new JPasswordField();
	JTextField		smtpHost       = new JTextField();
	JTextField		pop3Host       = new JTextField();
	/**
	 * The button is built from an icon alone, so its text, and therefore its action command, is
	 * empty.
	 */
	JButton         okButton       = new JButton(new ImageIcon("replyall.gif"));
	
	public UserInfo()
	{
		super("Required Information");
		layoutComponents();
		okButton.addActionListener(new ButtonHandler());
		setSize(400, 250);
		show();
	}
	void setup()
	{
		okButton.addActionListener(new ButtonHandler());
	}
	/**
	 * Fields are placed at fixed bounds: rows 40 pixels apart starting at y=20, with labels at
	 * x=10 and inputs at x=80.
	 */
	void layoutComponents()
	{

		// First set form looks
		int x = 10, y = 20;
		userLabel.setBounds(x, y, 50, 25);
		userName.setBounds(x + 70, y, 300, 25);
		
		passLabel.setBounds(x, y + 40, 50, 25);
		password.setBounds(x + 70, y + 40, 300, 25);
		
		smtpLabel.setBounds(x, y + 80, 50, 25);
		smtpHost.setBounds(x + 70, y + 80, 300, 25);
		
		popLabel.setBounds(x, y + 120, 50, 25);
		pop3Host.setBounds(x + 70, y + 120, 300, 25);
		
		ok.setBounds(x, y +160, 50, 30);
		okButton.setBounds(x + 70, y + 160, 300,30);
		okButton.setToolTipText("OK");
		
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(userLabel);
		contentPane.add(userName);
		
		contentPane.add(passLabel);
		contentPane.add(password);
		
		contentPane.add(popLabel);
		contentPane.add(pop3Host);
		
		contentPane.add(smtpLabel);
		contentPane.add(smtpHost);
		
		contentPane.add(okButton);
		contentPane.add(ok);
		
		contentPane.add(new JLabel(""));
	}
	public static void main(String args[])
	{
		new UserInfo();
	}
	
	class ButtonHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String str = e.getActionCommand();
			System.out.println(str);
			// Matches the empty action command of the icon-only button, so only that button
			// triggers the save.
			if(str.equals(""))
			{
				try{
				// A write failure is printed only, and the window still closes afterwards.
				writeInfo();
				}catch(IOException f){System.out.println(f);}
				hide();
				dispose();
			}
		}
	}
	void writeInfo()throws IOException
	{
		System.out.println("Obtaining required information about user");
		
		File f = new File("user.dat");
  
		// The file is recreated instead of reused so that the permission changes below apply to a
		// fresh, empty file.
		if( f.exists() )
			f.delete();
  
		f.createNewFile();
		// Each pair first removes the permission for everyone and then grants it to the owner
		// only, leaving the file readable and writable by its owner.
		f.setReadable( false, false );
		f.setReadable( true, true );
		f.setWritable( false, false );
		f.setWritable( true, true );
		f.setExecutable( false, false );
  
		// FileWriter encodes the characters with the platform default charset.
		OutputStreamWriter osw = new FileWriter( f );
		
		str=userName.getText();
		str=str.trim();
		// Each value is newline-terminated even when empty. For example, a blank user name still
		// writes an empty first line, so the SMTP host stays on line three.
		str+="\n";
		for( int i = 0; i < str.length(); i++ )
			osw.write( str.charAt(i) );
			
		str=password.getText();
		str=str.trim();
		str+="\n";
		for( int i = 0; i < str.length(); i++ )
			osw.write( str.charAt(i) );
			
		str=smtpHost.getText();
		str=str.trim();
		str+="\n";
		for( int i = 0; i < str.length(); i++ )
			osw.write( str.charAt(i) );
			
		str=pop3Host.getText();
		str=str.trim();
		str+="\n";
		for( int i = 0; i < str.length(); i++ )
			osw.write( str.charAt(i) );

		osw.close();
		System.out.println("Information Complete");	
	}
	static class WindowEventHandler extends WindowAdapter
	{
		private final UserInfo userInfo;
		WindowEventHandler(UserInfo u)
		{
			userInfo = u;
		}
		/**
		 * Hides and disposes the UserInfo window it was given when that window is closed.
		 */
		public void windowClosing(WindowEvent e)
		{
			userInfo.hide();
			userInfo.dispose();
		}
	}
}
