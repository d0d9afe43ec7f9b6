import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog that copies or moves the mails listed in _temporary002.cfg from curFolder to a target
 * folder. It also moves their text files and their <number>_<name> attachments.
 */
class ListMover extends JDialog
{  JTextField folderName = new JTextField();
   JLabel fn = new JLabel("Folder Name:");
   JLabel status = new JLabel("");
   JButton copy = new JButton();
   JButton move = new JButton();
   JButton cancel = new JButton();

   public String folderNameText = "";
   String curFolder = "";

   Container f;

   /**
    * cf is the source folder. The files are read from cf/text and cf/attachment.
    */
   public ListMover(String cf)
   {  // The window is modal: the constructor returns once Copy, Move or Cancel has closed it, and
      // folderNameText then names the folder that was chosen.
      super((Frame) null, "Where?", true);
      setSize(250,120);
      copy.setLabel("Copy");
      move.setLabel("Move");
      cancel.setLabel("Cancel");

      fn.setBounds(20,20,100,25);
      folderName.setBounds(120,20,110,25);
      copy.setBounds(5,50,75,25);
      move.setBounds(75,50,75,25);
      cancel.setBounds(150,50,90,25);
      status.setBounds(50,78,180,17);

      copy.addActionListener(new LMButtonHandler());
      move.addActionListener(new LMButtonHandler());
      cancel.addActionListener(new LMButtonHandler());

      f = getContentPane();
      // BorderLayout with no constraints puts every component in CENTER but lays out only the last
      // one, the blank label. The others keep the bounds set above and are shown over it.
      f.setLayout(new BorderLayout());

      f.add(fn);
      f.add(folderName);
      f.add(copy);
      f.add(move);
      f.add(cancel) ;
      f.add(status);
      f.add(new JLabel());
      curFolder = cf;
      show();
   }//constructor

   public String getFolderName()
   {  return folderName.getText();
   }//method

   class LMButtonHandler implements ActionListener
   {  public void actionPerformed(ActionEvent ev)
      {  String command = ev.getActionCommand();
         // The action command defaults to the button label, so these strings must match the labels
         // set in the constructor.
         if (command.equals("Copy"))
         { folderNameText = folderName.getText();
           // The mails' own folder is no target: a file copied onto itself is emptied.
           if (folderNameText.equals(curFolder)) {folderNameText = "";}
           if (folderNameText.equals(""))
           {  System.out.println("Null folder!");
              status.setText("Specify folder name ");
           }//if
           else
           {  try
              {  File temporaryCfg = new File("_temporary002.cfg");
                 File newCfg = new File(folderNameText+".cfg");
                 File fd = new File(folderNameText);
                 File ft = new File(folderNameText+"/text");
                 File fa = new File(folderNameText+"/attachment");
                 String fileLastAdded = "";
                 boolean success=false;

                 //delete previous cfg file of the target folder if it existed
                 newCfg.delete();

                 // The prepared list becomes the target's cfg. If the rename fails nothing is
                 // copied, and the target's old cfg has already been deleted.
                 success = temporaryCfg.renameTo(newCfg);

                 if (!success)
                 { status.setText("can't configure "+folderNameText);
                 }//if
                 else
                 { // create target folder and its subdirectories if they don't exist
                   // success stays true from the rename when the folder already exists, so
                   // existing directories pass this check.
                   if (!fd.isDirectory()) {success = fd.mkdir();}
                   if (!success) { status.setText("Can't create folder "+folderNameText);}
                   else
                   {  if (!ft.isDirectory()) {success = ft.mkdir();}
                      if (!success) {status.setText("Can't create text directory");}
                      else
                      { //text subdirectory is created
                        if (!fa.isDirectory()) {success = fa.mkdir();}
                        if (success)
                        { //attachment subdirectory is created
                          FileReader fr = new FileReader(newCfg);
                          BufferedReader br = new BufferedReader(fr);
                          String line;
                          while ((line = br.readLine())!=null )
                          { StringTokenizer st = new StringTokenizer(line,"$");
                            while (st.hasMoreTokens())
                            { fileLastAdded = st.nextToken();
                            }//inner while
                            System.out.println(fileLastAdded);
                            status.setText("copying "+fileLastAdded);

                            File copyFrom = new File(curFolder+"/text/"+fileLastAdded);
                            File copyTo   = new File(folderNameText+"/text/"+fileLastAdded);

                            //copy attachments of the mail: <number>_<name> belongs to <number>.htm
                            File directoryToSearch = new File(curFolder+"/attachment");
                            String[] attachments = directoryToSearch.list();
                            if (attachments == null) {attachments = new String[0];}
                            // An attachment belongs to this mail when its part before '_' equals
                            // the mail's name before the first '.'. For example, "12_a.txt"
                            // matches "12.htm". A name without '.' or '_' never matches.
                            int textPrefix = fileLastAdded.indexOf('.');
                            for (int i=0; i< attachments.length;i++)
                            {  int attachPrefix = attachments[i].indexOf('_');
                               if (attachPrefix>-1 && textPrefix>-1
                                   && attachments[i].substring(0,attachPrefix).equals(fileLastAdded.substring(0,textPrefix)))
                               {  File fromAttach = new File(curFolder+"/attachment/"+attachments[i]);
                                  File   toAttach = new File(folderNameText+"/attachment/"+attachments[i]);
                                  FileInputStream fileStream = new FileInputStream(fromAttach);
                                  // The copy is made byte for byte, so a binary attachment stays
                                  // as it was.
                                  FileOutputStream outStream = new FileOutputStream(toAttach);
                                  fileStream.transferTo(outStream);
                                  outStream.flush();
                                  outStream.close();
                                  fileStream.close();
                               }//if
                            }//for 

                            FileReader fstream = new FileReader(copyFrom);
                            // An IOException on any file stops the rest of the list. The dialog
                            // then stays open and shows the error.
                            BufferedReader in = new BufferedReader(fstream);
                            OutputStreamWriter outStream = new FileWriter(copyTo);
                            String textLine="";
                            while ((textLine = in.readLine())!=null )
                            {  textLine +="\n";
                               for (int i=0; i<textLine.length(); i++)
                               { outStream.write(textLine.charAt(i));
                               }//for
                            }//while
                            outStream.flush();
                            outStream.close();
                            in.close();
                          }//while files of cfg
                          br.close();
                          
                        }//if attachment subdirectory
                        else {status.setText("Can't create attachment directory");}
                      }//else attachment subdirectory
                   }//else text subdirectory

                 }//else configuration file renamed

              }//try
              // An I/O error keeps the window open with the error in status, as the list was not all
              // copied.
              catch (IOException ioex) { System.out.println(ioex); status.setText(ioex.getMessage()); return;}
              System.out.println("Files copied");
              hide();
              dispose();
           }//else
         }//if copy
         if (command.equals("Move"))
         {  System.out.println("Move cmd received from user");
            folderNameText = folderName.getText();
            if (folderNameText.equals(curFolder)) {folderNameText = "";}
            if (folderNameText.equals(""))
            {  System.out.println("Null folder!");
               status.setText("Specify folder name ");
            }//if
           else
           {  try
              {  File temporaryCfg = new File("_temporary002.cfg");
                 // This uses the same steps as Copy, except that sources are deleted after each
                 // copy.
                 File newCfg = new File(folderNameText+".cfg");
                 File fd = new File(folderNameText);
                 File ft = new File(folderNameText+"/text");
                 File fa = new File(folderNameText+"/attachment");
                 String fileLastAdded = "";
                 boolean success=false;

                 //delete previous cfg file of the target folder if it existed
                 newCfg.delete();
                 success = temporaryCfg.renameTo(newCfg);

                 if (!success)
                 { status.setText("can't configure "+folderNameText);}
                 else
                 { // create target folder and its subdirectories if they don't exist
                   if (!fd.isDirectory()) {success = fd.mkdir();}
                   if (!success) { status.setText("Can't create folder "+folderNameText);}
                   else
                   {  if (!ft.isDirectory()) {success = ft.mkdir();}
                      if (!success) {status.setText("Can't create text directory");}
                      else
                      { //text subdirectory is created
                        if (!fa.isDirectory()) {success = fa.mkdir();}
                        if (success)
                        { //attachment subdirectory is created
                          FileReader fr = new FileReader(newCfg);
                          BufferedReader br = new BufferedReader(fr);
                          String line;
                          while ((line = br.readLine())!=null )
                          { StringTokenizer st = new StringTokenizer(line,"$");
                            while (st.hasMoreTokens())
                            { fileLastAdded = st.nextToken();
                            }//inner while
                            status.setText("copying "+fileLastAdded);

                            File copyFrom = new File(curFolder+"/text/"+fileLastAdded);
                            File copyTo   = new File(folderNameText+"/text/"+fileLastAdded);

                            //move attachments of the mail: <number>_<name> belongs to <number>.htm
                            File directoryToSearch = new File(curFolder+"/attachment");
                            String[] attachments = directoryToSearch.list();
                            if (attachments == null) {attachments = new String[0];}
                            int textPrefix = fileLastAdded.indexOf('.');
                            for (int i=0; i< attachments.length;i++)
                            {  int attachPrefix = attachments[i].indexOf('_');
                               if (attachPrefix>-1 && textPrefix>-1
                                   && attachments[i].substring(0,attachPrefix).equals(fileLastAdded.substring(0,textPrefix)))
                               {  File fromAttach = new File(curFolder+"/attachment/"+attachments[i]);
                                  File   toAttach = new File(folderNameText+"/attachment/"+attachments[i]);
                                  FileInputStream fileStream = new FileInputStream(fromAttach);
                                  FileOutputStream outStream = new FileOutputStream(toAttach);
                                  fileStream.transferTo(outStream);
                                  outStream.flush();
                                  outStream.close();
                                  fileStream.close();
                                  // The source attachment is deleted only after both files have
                                  // been closed.
                                  fromAttach.delete();
                               }//if
                            }//for 

                            FileReader fstream = new FileReader(copyFrom);
                            BufferedReader in = new BufferedReader(fstream);
                            OutputStreamWriter outStream = new FileWriter(copyTo);
                            String textLine="";
                            while ((textLine = in.readLine())!=null )
                            {  textLine +="\n";
                               for (int i=0; i<textLine.length(); i++)
                               { outStream.write(textLine.charAt(i));
                               }//for
                               System.out.println(textLine);
                            }//while
                            outStream.flush();
                            outStream.close();
                            in.close();
                            // The mail text is removed from the source folder, but the source
                            // folder's cfg is not rebuilt here.
                            copyFrom.delete();
                          }//while files of cfg
                          br.close();
                        }//if attachment subdirectory
                        else {status.setText("Can't create attachment directory");}
                      }//else attachment subdirectory
                   }//else text subdirectory
                 }//else configuration file renamed
              }//try
              catch (IOException ioex) { System.out.println(ioex); status.setText(ioex.getMessage()); return;}
              System.out.println("Files copied");
              hide();
              dispose();
           }//else
         }//if move
         if (command.equals("Cancel"))
         { System.out.println("Cancel cmd received from user");
           hide();
           dispose();
         }
      }//actionPerformed
   }//LMButtonHandler
}//class
