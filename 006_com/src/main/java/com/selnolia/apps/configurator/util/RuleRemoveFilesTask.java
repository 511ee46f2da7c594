/*
 * Deletes a fixed list of rule files when a Timer runs it; RuleClassLoader schedules it for a
 * positive removal policy, after that many minutes. The java file is used only in log messages.
 */
package com.selnolia.apps.configurator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * TimerTask implementation that removes class and java files
 * associated with a rule.
 */
public class RuleRemoveFilesTask extends TimerTask {

  private static final YFCLogCategory log = YFCLogCategory.instance(RuleRemoveFilesTask.class);

  
  private File javaFile;
  private List files;

  
  public RuleRemoveFilesTask(File javaFile, List files) {
    this.javaFile = javaFile;
    this.files = files;
  }

    @Override
    public void run() {
      rmFiles(files);
    }

    private void rmFiles(List files) {
      if (log.isInfoEnabled())
        log.info("> rmFiles() javaFile=" + javaFile);

      // Remove files.
      File file = null;
      for(Iterator iter = files.iterator(); iter.hasNext(); ) {
        file = (File) iter.next();
        if (log.isDebugEnabled())
          log.debug("  D file=" + file);
        // The boolean result of delete is not checked, so a file that cannot be removed is passed
        // over and the loop goes on.
        file.delete();
      }

      // The logged size counts the files listed, not the files actually deleted.
      if (log.isInfoEnabled())
        log.info("< rmFiles() size=" + files.size());
    }    
    
}
