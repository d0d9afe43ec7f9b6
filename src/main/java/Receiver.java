import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Downloads every message from a POP3 folder into ./inbox/text as <n>.htm and saves attachments as
 * ./inbox/attachment/<n>_<name>. It then rebuilds inbox.cfg.
 */
class Receiver
{  void receiveMsg(String host, int port, String user, String password,String inbox)
   {  Store st = null;
      try
      {  Session session = Session.getDefaultInstance(System.getProperties(),null);

         session.setDebug(false);

         st = session.getStore("pop3");

         st.connect(host, port, user, password);
         Folder folder = st.getDefaultFolder().getFolder(inbox);
         // If the folder cannot be opened writable, it falls back to read-only.
         try { folder.open(Folder.READ_WRITE); }
         catch (MessagingException ex) { folder.open(Folder.READ_ONLY  );}

         if (folder.getMessageCount()==0)
         {  System.out.println("Empty folder");
            // Nothing to fetch: the loops below do nothing, and the store is closed and inbox.cfg
            // rebuilt after them, as after a download.
         }//if 

         Message[] msg = folder.getMessages();

         // find the highest message number already stored in the inbox
         int fileNameCount =0;
         // Numbering continues after the largest number already stored. For example, "7.htm" and
         // "9_x.txt" give 10 for the next mail. Names without a numeric prefix are skipped.
         String[] cInbox = (new File("./inbox/text")).list();
         // list() returns null when ./inbox/text is missing, and the NullPointerException then
         // aborts all downloads.
         for (int k=0; k<cInbox.length; k++)
         {  try
            {  int prefixEnd = cInbox[k].indexOf("_");
               if (prefixEnd==-1) {prefixEnd = cInbox[k].indexOf(".");}
               int checkFileNameCount = Integer.parseInt(cInbox[k].substring(0,prefixEnd));
               if (checkFileNameCount>fileNameCount) {fileNameCount=checkFileNameCount;}
            }//try
            catch (Exception ex) { }
         }//for

         int fileCount = fileNameCount + 1;  //max+1
         for (int i=0; i<msg.length; i++)
         { // Each byte is written as it came, so the stored mail is the message as sent.
           OutputStream fos = new BufferedOutputStream(new FileOutputStream("./inbox/text/"+fileCount +".htm"));
           System.out.println("--------------------------");
           System.out.println("MESSAGE #"+(i+1)+":");
           // The whole message, header lines included, is read, so GenerateCfg finds its
           // Date:, From: and Subject: lines.
           ByteArrayOutputStream whole = new ByteArrayOutputStream();
           msg[i].writeTo(whole);
           InputStream bis = new ByteArrayInputStream(whole.toByteArray());
           int c;
           if (msg[i].isMimeType("multipart/*"))
           {  Multipart mp = (Multipart) msg[i].getContent();
              int count = mp.getCount();

              for (int j=0; j  < count; j++)
              {  Part bptemp = mp.getBodyPart(j);
                 // body parts with an attachment disposition are saved to the attachment folder
                 String[] dispositions =bptemp.getHeader("Content-Disposition");
                 if (dispositions !=null)
                 {  String attachmentName = "";
                    boolean foundAttachmentName = false;
                    for (int k =0; k<dispositions.length; k++)
                    { boolean foundAttachment = dispositions[k].indexOf("attachment")>-1;
                      int indexOfName =0;
                      if (foundAttachment==true)
                      { indexOfName =dispositions[k].indexOf("name=");
                        foundAttachmentName = indexOfName>-1;
                      }//if disposition points to an attachment
                      if (foundAttachmentName == true)
                      { System.out.println(dispositions[k]);
                        // The character after "name=" picks the delimiter: a single quote, a
                        // double quote, or none, which reads up to the next space. For example,
                        // name="a b.txt" gives a b.txt.
                        char qSign = dispositions[k].charAt(indexOfName+5);
                        int fnStart = indexOfName+5;
                        if (qSign == '\'')
                        { int qPosition = dispositions[k].indexOf("'",fnStart+1);
                          attachmentName = dispositions[k].substring(indexOfName+6,qPosition);
                        }//if ' char
                        else if (qSign == '"')
                             { int qPosition = dispositions[k].indexOf("\"",fnStart+1);
                               attachmentName = dispositions[k].substring(indexOfName+6,qPosition);
                             }//if (qSign == '"')
                             else
                             {  int qPosition = dispositions[k].indexOf(" ",fnStart);
                                if (qPosition<0) {qPosition=dispositions[k].length();}
                                attachmentName = dispositions[k].substring(indexOfName+5,qPosition);
                             }//else
                         // Only the last path element is kept, so a name with directories cannot
                         // write outside the attachment folder.
                         attachmentName = new File(attachmentName).getName();
                         OutputStream fw = new BufferedOutputStream(new FileOutputStream("./inbox/attachment/"+fileCount+"_"+attachmentName));
                         InputStream ais = bptemp.getInputStream();
                         while((c = ais.read()) != -1)
                         {  fw.write(c);
                         }//while attachment body part
                         fw.flush();
                         fw.close();
                         ais.close();
                         indexOfName =0;
                         foundAttachmentName = false;
                       }//if foundAttachmentName
                    }//for each disposition
                 }//if dispositions
              } //for each body part
              // The whole raw message, including encoded attachments, is also written to the .htm
              // file.
              while((c = bis.read()) != -1)
              {  fos.write(c);
              }//while is
              fos.flush();
              fos.close();
              fileCount +=1;
           }//if msg is multipart
           else
           {  while ((c = bis.read() ) != -1)
              {  fos.write(c);
              }//while is
              fos.flush();
              fos.close();
              fileCount +=1;
           }//else not multipart
         }//for msg
      }//main try
      catch (Exception ex) {System.out.println(ex);}    
      // Closing the store also ends the folder's POP3 connection, after success or an exception.
      try { if (st != null) { st.close(); } }
      catch (MessagingException ex) {System.out.println(ex);}
      // This runs after success or after any caught exception, so the cfg matches what is on disk.
      new GenerateCfg("inbox");
   }//receiveMsg
}
