/*
 * Displays a stored mail as plain text in a 640x480 window, whose title is also the name of the
 * file read from folderName/text/.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;

class FileTextViewer extends JFrame
{ Container f;
  TextArea content = new TextArea();

  FileTextViewer(String text,String folderName)
  { super(text);
    setSize(640,480);
    f = getContentPane();
    f.setLayout(new BorderLayout());
    f.add(content);

    // A title without ".htm" skips the read, so the window stays empty and is never shown.
    if (text.indexOf(".htm")>-1)
    {  try
       {  String fileName = folderName+"/text/"+text;
          FileReader fr = new FileReader(fileName);
          BufferedReader br = new BufferedReader(fr);
          String line;
          String arrLine = "";
          while ((line = br.readLine())!=null ) 
          {  arrLine +=line+"\n";
             System.out.println(line);
          }//while
          fr.close();
          content.setText(arrLine);
          // Reached only after the whole file has been read; an IOException is printed and leaves
          // the window hidden.
          show();
        }//try
       catch (IOException ex) {System.out.println(ex);}
      
    }    
  }
}
