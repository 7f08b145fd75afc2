/*
 * A standalone program, started with an update folder, that installs it over the application tree.
 * After a one-second pause it logs its arguments to OdsUpgradeLog.log in the current directory and
 * finds the directory holding its own jar; that directory's parent is the root. If an argument was
 * given, it xcopies that folder over the root, deletes the folder, and starts bin\ods.exe. Any
 * exception is written to OdsUpgradeError.txt.
 */
package oms.ods.odsupdate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UpgradeApp {
  private static final String cFileSeparator = "/";

  public static void main(String[] args) {
    try (PrintStream log = new PrintStream("OdsUpgradeLog.log")) {
      Thread.sleep(1000);
      log.append("params:").append('\n');
      for(String p : args)
        log.append(p).append('\n');

      UpgradeApp.class.getResource("").getPath();
        
      
      String workDir = ""; 
      try {
        // The code-source location is URL-encoded (a space appears as %20), so it is decoded
        // before use as a file path.
        workDir = URLDecoder.decode(UpgradeApp.class.getProtectionDomain().getCodeSource()
    		  .getLocation().getFile(),"UTF-8");
        File file = new File(workDir);
        // The location names the jar itself; its parent is the folder the jar sits in.
        workDir = file.getParentFile().getPath();
      } catch (UnsupportedEncodingException e) {
        // fall back to the current directory
      }
      if (!workDir.endsWith(cFileSeparator))
        workDir += cFileSeparator;
      
      // For a jar in "C:/ods/libs/" the root is "C:/ods/libs/../", the application folder.
      String rootDir = String.format("%s..%s", workDir, cFileSeparator);
      
      if(args.length > 0) {
        // Both paths are converted to backslashes for the cmd commands.
        String source = args[0].replace('/', '\\');
        String dest =  rootDir.replace('/', '\\');
        // A trailing backslash is trimmed so the quoted argument does not end in backslash-quote.
        if (source.endsWith("\\"))
          source = source.substring(0,source.length()-1);
        // /E copies all subfolders, including empty ones, and /Y overwrites existing files without
        // prompting.
        String copy = String.format("cmd /c xcopy /E /Y \"%s\" \"%s\"",
            source, dest);
        Process cp = Runtime.getRuntime().exec(copy);
        log.append("copyfiles:" + copy).append('\n');
        // Waiting lets the copy finish before the source folder is removed.
        cp.waitFor();
        // rd /s /q removes the update folder and everything in it without asking.
        source = String.format("cmd /c rd /s/q \"%s\"", source);
        cp = Runtime.getRuntime().exec(source);
        log.append("delete dir:" + source).append('\n');
        cp.waitFor();
        source = String.format("%sbin%sods.exe", rootDir, cFileSeparator);
        // The restarted application is not waited for; this program ends once the log is closed.
        cp = Runtime.getRuntime().exec(source);
        log.append("load ods:" + source).append('\n');
      }
      log.flush();
      log.close();
    } catch(Exception e) {
      PrintStream error;
      try {
        error = new PrintStream("OdsUpgradeError.txt");
        error.append(e.toString()).append('\n');
        e.printStackTrace(error);
        error.flush();
        error.close();
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      }
    }
  }
}
