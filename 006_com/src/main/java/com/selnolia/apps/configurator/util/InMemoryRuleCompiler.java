/*
 * Compiles one generated rule source file in-process through the javac Main entry point and
 * returns the compiler's text output. The argument array has six slots: a program name, -d with
 * the class directory, -classpath with its value, and the source file. When any slot is null,
 * compile() first fills all of them from configuration properties and the context. compile() then
 * drops the program name, adds the location this class was loaded from to the classpath, and turns
 * a non-zero exit status into a status line that follows the output. The writers and the command
 * are static fields, so setting them on one instance changes them for every instance.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.sun.tools.javac.Main;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class InMemoryRuleCompiler extends BaseCompiler implements ConfigCompiler {
  private static final YFCLogCategory log = YFCLogCategory.instance(
      InMemoryRuleCompiler.class);

  private String ruleName = "";
  private String outDir = ".";
  /**
   * buildParams writes slots 0 to 5, so any array passed to the constructor or setArgs needs at
   * least six slots if it holds a null.
   */
  private String[] params = new String[6];

  private static Writer defaultOut = new StringWriter();
  private static Writer defaultErr = new StringWriter();

  private static String command="javac";

  public InMemoryRuleCompiler() {
  }

  public InMemoryRuleCompiler(String ruleName) {
    this.ruleName = ruleName;
  }

  public InMemoryRuleCompiler(String ruleName, String[] params) {
    this.ruleName = ruleName;
    this.params = params;
 }

  public void setRuleName(String name){
    this.ruleName = name;
  }

  public void setCommand(String commandName) {
    this.command = commandName;
  }

  public void setOut(Writer suppOut){
    this.defaultOut = suppOut;
  }

  public void setErr(Writer suppErr){
    this.defaultErr = suppErr;
  }

  public void setArgs(String[] params){
    this.params = params;
  }

  /**
   * Each jar location is a configured directory (default WEB-INF/lib) plus a fixed jar name. It
   * goes through adjustFileName only when ContextHolder returns a context.
   */
  public void buildParams(){
    ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();
    params[0] = "javac";
    params[1] = "-d";
    params[2] = this.getClassDir();

    params[3] = "-classpath";

    String ruleEngineJarloc = ConfigUtils.getProperty("ruleEngineJarLocation", "WEB-INF/lib");
    ruleEngineJarloc = ruleEngineJarloc + "/cmgt-rulesEngine.jar";
    if(context!=null)
    ruleEngineJarloc = context.adjustFileName(ruleEngineJarloc);

    String configItemJarloc = ConfigUtils.getProperty("configuredItemJarLocation", "WEB-INF/lib");
    configItemJarloc = configItemJarloc + "/cmgt-configuredItem.jar";
    if(context!=null)
    configItemJarloc = context.adjustFileName(configItemJarloc);

    String configJarloc = ConfigUtils.getProperty("configuratorJarLocation", "WEB-INF/lib");
    configJarloc = configJarloc + "/cmgt-configurator.jar";
    if(context!=null)
    configJarloc = context.adjustFileName(configJarloc);

    // The classpath lists the class directory first, then the rules engine, configured item and
    // configurator jars, joined by the platform path separator.
    params[4] = this.getSourcePath() + File.pathSeparator +
                ruleEngineJarloc +  File.pathSeparator +
                configItemJarloc +  File.pathSeparator +
                configJarloc;
    // The source file is looked up under the rules package folder of the source path and named by
    // the trimmed rule name.
    params[5] = this.getSourcePath()  +
                "/com/selnolia/apps/configurator/rules/" +
                ruleName.trim() +
                ".java";
  }

  public String getSourcePath(){
    return this.getClassDir();
  }

  /**
   * Returns null when javac succeeds without output; otherwise it returns the captured compiler
   * output followed by any status line. Exceptions become RuleCompilationException, but the
   * finally block still collects the output first.
   */
  public String compile() throws RuleCompilationException {
    if (log.isVerboseEnabled())
      log.verbose("Compiling Rule = " + ruleName);

    String ret = null;
    int compileResult = 0;

    boolean isParamNull = false;
    // One null slot is enough to rebuild every slot, so the loop stops at the first null.
    for (int i = 0; i < (params.length); i++){
      if (log.isVerboseEnabled())
        log.verbose(" Param =" + params[i]);
      if(params[i] == null){
        isParamNull = true;
        break;
      }
    }
    if(isParamNull)
      this.buildParams();

    StringWriter swriter = new StringWriter();
    try{
      // Dropping slot 0 shifts every index down by one, so newParams holds -d, the class dir,
      // -classpath, the classpath and the source file, and newParams[3] is the classpath.
      String[] newParams = new String[params.length-1];
      for( int i=0; i < newParams.length; i++)
        newParams[i] = params[i+1];
      // The configurator's own classes (the rules engine, configured item and configurator) are
      // where this class was loaded from.
      newParams[3] += File.pathSeparator + new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());

      Main main = new Main();
      PrintWriter out = new PrintWriter(swriter);
      // The static compile call writes its diagnostics through out into swriter and returns
      // javac's exit status, where 0 means success.
      compileResult = Main.compile(newParams, out);

      if (log.isVerboseEnabled())
        log.verbose("COMPILE RETURN = " + compileResult);
    }
    catch (Exception e){
      if (log.isVerboseEnabled())
        log.verbose(" FAILED Compiling rule " + ruleName + " Reason: " + e.toString());
      throw new RuleCompilationException(e.toString());
    }
    finally{
      // check and get any output captured when running the compiler
      String resultStr = swriter.toString();
      if(resultStr.length() > 0){
        if(ret == null){
            ret = resultStr;
        }
        else{
            ret += resultStr;
        }
        if (log.isVerboseEnabled())
          log.verbose("Rule Compilation details : " +
                   resultStr);
      }

      // Exit codes 1 to 4 map to named statuses. When an exception was thrown, compileResult is
      // still 0, so no status is added.
      switch( compileResult){
        case 0: break; // success - no compilation errors
        case 1: resultStr = "Compile status: ERROR";
                break;
        case 2: resultStr = "Compile status: CMDERR";
                break;
        case 3: resultStr = "Compile status: SYSERR";
                break;
        case 4: resultStr = "Compile status: ABNORMAL";
                break;
        default: resultStr = "Compile status: Unknown exit status";
      }

      if(compileResult != 0){
        if (log.isVerboseEnabled())
          log.verbose("Rule Compilation details : " +
                   resultStr);
        if(ret == null){
                ret = resultStr;
        }
        else{
                ret += resultStr;
        }
      }
    }
    return ret;
  }

  /**
   * Runnable entry point: it ignores the returned output and prints the stack trace of any
   * failure.
   */
  public void run() {
    try {
        compile();
    } catch (Exception ex) {
        ex.printStackTrace();
    }
  }

  /**
   * Inner class that copies the lines of a reader to a writer.
   */
  class ConfigCompilerOutputWriter implements Runnable {
    BufferedReader _processReader;
    Writer _processWriter;

    public ConfigCompilerOutputWriter() {}

    public ConfigCompilerOutputWriter(BufferedReader processReader,
                                      Writer processWriter){
      this._processReader = processReader;
      this._processWriter = processWriter;
    }

    public void setReader(BufferedReader processReader){
      this._processReader = processReader;
    }

    public void setOutWriter(Writer processWriter){
      this._processWriter = processWriter;
    }

    /**
     * Copies each line and ends it with a newline until the reader runs out. On a read error it
     * writes the error text instead, and the writer is closed in every case.
     */
    public void run() {
      try {
        String nextLine;
        while ((nextLine = _processReader.readLine()) != null) {
          _processWriter.write(nextLine + "\n");
        }
      }
      catch (IOException e) {
        try{
          _processWriter.write(e.toString());
        }
        catch(Exception ee){
          if (log.isVerboseEnabled())
            log.verbose("System Unstable " + ee.toString());

        }
      }
      finally{
        try{
          _processWriter.close();
        }
        catch(Exception e){
          if (log.isVerboseEnabled())
            log.verbose(" System Unstable" + e.toString());

        }
      }
    }
  }
}
