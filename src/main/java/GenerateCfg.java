import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Builds <folder>.cfg with one line per readable file in <folder>/text, in the form
 * $subject$from$date$file_name. The file name is the last field, so readers take the last '$'
 * token.
 */
class GenerateCfg
{
  // delete previous configuration file and generate cfg file for
  // email messages in folder
  // result is <folder>.cfg file where each line is like: $email_subject$email_from$date$file_name

public GenerateCfg(String folder)
{  System.out.println("Generating "+folder+".cfg");
   String fn = folder+"/text/";
   try {
         File f = new File(fn);
         if (f.isDirectory()==true)
         {  File mailCfg = new File(folder+".cfg");
            if (mailCfg.exists()==true)
            {  mailCfg.delete();
               System.out.println("deleted previous cfg");
               mailCfg.createNewFile();
            }//if

            String mailDate = "?";
            String mailFrom = "?";
            String mailSubject = "?";
            int gotDate =0, gotFrom=0, gotSubject =0;

            System.out.println("getting file list "+fn);
            String[] fileNames = f.list();
            for (int i=0; i<fileNames.length; i++)
            { System.out.println("Found "+fileNames[i]);
            }//for

            // FileWriter truncates or creates the file, so this open replaces any old content
            // whether or not it was deleted above.
            OutputStreamWriter fos = new FileWriter(mailCfg);

            for (int i=0; i<fileNames.length; i++)
            {  mailDate = "?";
               mailFrom = "?";
               mailSubject = "?";
               gotDate =0; gotFrom=0; gotSubject =0;

              // A file that can't be opened, such as a subdirectory, is left out of the list.
              InputStreamReader isr;
              try { isr = new FileReader(fn+fileNames[i]); }
              catch (IOException ex) { System.out.println(ex); continue; }
              BufferedReader bof = new BufferedReader(isr);
              String line;
              while ((line = bof.readLine())!=null )
              {  int dateIndex = line.indexOf("Date:");
                 // The date is read from the 18 characters after "Date:", or from fewer if the line
                 // ends before them.
                 if (dateIndex>-1)
                 { mailDate = (line.substring(dateIndex+5, Math.min(dateIndex+23, line.length()))).trim();
                   gotDate = 1;
                 }//if
                 int fromIndex = line.indexOf("From:");
                 if (fromIndex>-1)
                 {  mailFrom =  (line.substring(fromIndex+5,line.length())).trim();
                    gotFrom = 1;
                 }//if
                 // A later match on any line overwrites the earlier one, so the last occurrence in
                 // the file wins. "Subject:" is 8 characters, and +9 also skips one following
                 // space. A subject with nothing after that keeps "?", so the line keeps its four
                 // fields.
                 int subjectIndex = line.indexOf("Subject:");
                 if (subjectIndex>-1 && line.length()>subjectIndex+9)
                 {  mailSubject =  (line.substring(subjectIndex+9,line.length())).trim();
                    gotSubject = 1;
                 }//if

              }//while line
              // A '$' inside a subject or sender shifts the fields, but the file name stays the
              // last token.
              String curLine = "$"+mailSubject+"$"+mailFrom+"$"+mailDate+"$"+fileNames[i]+"\n";
              for (int k=0; k<curLine.length(); k++) {fos.write(curLine.charAt(k));}
               isr.close();
               bof.close();
              System.out.println(fileNames[i]+ " is configured! ");

            }//for files
             fos.flush();
             fos.close();
         }//if directory
          else
          { System.out.println(folder+" is not a directory");
          }//else
        }//try
      catch (IOException ex) { System.out.println(ex);}
    }
}
