/*
 * Collects a directory and every directory beneath it, depth first, into a Vector of File objects;
 * plain files are visited but never added. The result vector is an instance field, so each
 * listDirs call adds to what earlier calls on the same object collected.
 */
package com.selnolia.apps.configurator.util;

import java.io.File;
import java.util.Vector;

public class DirLister {
  private File dirPath = null;
  private Vector dirList = new Vector();

  public DirLister(){
  }

  public DirLister(String dirPath){
    this.dirPath = new File(dirPath);
  }

  public DirLister(File dirPath){
    this.dirPath = dirPath;
  }

  public void setDirPath(String dirPath){
    this.dirPath = new File(dirPath);
  }

  public void setDirPath(File dirPath){
    this.dirPath = dirPath;
  }

  public Vector listDirs(){
    return listDirs(dirPath);
  }

  public Vector listDirs(File toList){
    if (toList.isFile()) {}

    if (toList.isDirectory()){
      dirList.add(toList);

      String[] filesList = toList.list();
      // File.list returns null when a directory cannot be read, and that case is treated as empty.
      for (int i = 0, n = (filesList == null) ? 0 : filesList.length; i < n; i++){
        File next = new File(toList.getPath(), filesList[i]);

        listDirs(next);
      }
    }

    return dirList;
  }

  /**
   * Prints each directory found under the path given as args[0], one per line.
   */
  public static class TestDirList {
    public static void main(String[] args) {
      DirLister mdL = new DirLister();
      mdL.setDirPath(args[0]);

      Vector dirs = mdL.listDirs();
      for (int i=0; i < dirs.size(); ++i){
        File file = (File)dirs.elementAt(i);
        System.out.println(file);
      }
    }
  }

}
