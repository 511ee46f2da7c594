package com.selnolia.apps.configurator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleClassLoader extends URLClassLoader {

    private static final YFCLogCategory log = YFCLogCategory.instance(RuleClassLoader.class);
 
    private File javaFile;

    /**
     * File removal policy. It can have the following values:
     * - negative number = don't remove files
     * 0=remove files immediately, positive number= remove files after
     * the specified number of minutes. 
     */
    private int removeFilePolicy = -1;
  
    /**
     * This is null after construction and is created when a positive policy first schedules
     * a removal.
     */
    private Timer removeFileTimer;

    /**
     * The rule files are loaded from the single given URL.
     */
    public RuleClassLoader(URL url, File javaFile) {
        // The current thread context loader is the parent of the rule class loader.
        super(new URL[] {url}, Thread.currentThread().getContextClassLoader());
        this.javaFile = javaFile;
        this.removeFileTimer = null;
    }

    /**
     * Removes class and java files associated with the given java file.
     */ 
    public void removeFiles() {
      // Any negative policy returns here, so the -1 case below is never reached.
      if (removeFilePolicy < 0) return; // never remove files
      switch(removeFilePolicy) {
      case -1: return; // never remove files
      default:
      }
      
      // Create list of associated java/class files.
      List files = toJavaFileList(javaFile);
      
      // A positive policy needs removeFileTimer; it is created here when missing.
      if (removeFilePolicy == 0) {
        // Remove files immediately
        rmFiles(files);
      } else {
        if (removeFileTimer == null) removeFileTimer = new Timer(true);
        // Remove files after a delay (converted to milliseconds).
        long delay = ((long)removeFilePolicy)*60*1000;
        // The file list is built now, so files created after this call are not deleted by the
        // task.
        TimerTask task = new RuleRemoveFilesTask(javaFile, files);
        if (log.isDebugEnabled()) {
          log.debug("Will remove files associated with javaFile=" +
              javaFile);
          log.debug("  after " + removeFilePolicy + " minutes delay.");
        }
        // For example a policy of 5 gives a delay of 300000 ms.
        removeFileTimer.schedule(task, delay);
      }
    }

    /** 
     * Returns a list of java and class files associated with a 
     * java rule file.
     */
    private List toJavaFileList(File javaFile) {
      List list = new ArrayList();
      // A missing or non-.java file gives an empty list, so nothing is removed.
      if (!javaFile.exists()) {
        log.warn("File does not exist, javaFile=" + javaFile);
        return list;
      }
      
      String shortName = javaFile.getName();
      if (!shortName.endsWith(".java")) {
        log.warn("File does not end with suffix '.java', javaFile=" + 
            javaFile);
        return list;
      }
      final String rootName = shortName.substring(0
          ,shortName.length() - ".java".length());
      
      // rootName is placed in the regex without quoting, so regex characters in a file name change
      // the match.
      final Pattern innerClassPattern = 
          Pattern.compile(rootName + "\\$r\\p{Digit}+" + ".class");
       
      File parentDir = javaFile.getAbsoluteFile().getParentFile();
      FileFilter filter = new FileFilter() {
          @Override
          public boolean accept(File pathname) {
              if (pathname.isDirectory()) return false;
            
              String name = pathname.getName();
              // Only rootName.class, rootName.java and rootName$rN.class in the same directory are
              // matched.
              if (name.equals(rootName + ".class")) return true;
              if (name.equals(rootName + ".java")) return true;
              
              // Check for inner classes of the form:
              // rootName$rN.class
              Matcher matcher = innerClassPattern.matcher(name);
              if (matcher.matches()) {    
                return true;
              }
              return false;
            }
      };

      // listFiles returns null if the directory cannot be read, and the list then stays empty.
      File[] files = parentDir.listFiles(filter);
      for(int i=0; files != null && i < files.length; i++) 
        list.add(files[i]);
      
      return list;
    }
    
    private void rmFiles(List files) {
      if (log.isDebugEnabled())
        log.debug("> rmFiles() javaFile=" + javaFile);

      // Remove files.
      File file = null;
      for(Iterator iter = files.iterator(); iter.hasNext(); ) {
        file = (File) iter.next();
        if (log.isDebugEnabled())
          log.debug("  D file=" + file);
        // The result of delete is ignored, so a file that cannot be deleted stays without any
        // error.
        file.delete();
      }

      if (log.isDebugEnabled())
        log.debug("< rmFiles() size=" + files.size());
    }

    public int getRemoveFilePolicy() { return removeFilePolicy; }

    /**
     * Set file removal policy.
     * @param removeFilePolicy 0 remove file immediately,
     * negative number = never remove file,
     * positive number = remove files after specified number of minutes.  
     */
    public void setRemoveFilePolicy(int removeFilePolicy) {
      // The value is read only when removeFiles runs, not when it is set.
      this.removeFilePolicy = removeFilePolicy;
    }
 
}
