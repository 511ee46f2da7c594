package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresOptionClassBean;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.bean.SubAssembly;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.ConfigCompiler;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.selnolia.apps.configurator.util.CustomClassLoaderContext;
import com.selnolia.apps.configurator.util.RuleClassLoader;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ModelMaker extends DefaultHandler {

    private static ThreadLocal<DateFormat> tlocal = new ThreadLocal<DateFormat>();
    
    private static final YFCLogCategory log = YFCLogCategory.instance(ModelMaker.class);
    private static final String standardText = "//Generated code - DO NOT EDIT";
    private static final String standardPackage = "package com.selnolia.apps.configurator.rules;";
    private static final String importRulesPkg = "import com.selnolia.api.appservices.rulesEngine.*; ";
    private static final String importModelPkg = "import com.selnolia.apps.configurator.model.*; ";
    private static final String importMainPkg = "import com.selnolia.apps.configurator.main.*; ";
    private static final String importBeanPkg = "import com.selnolia.apps.configurator.bean.*; ";
    private static final String importdcmCorePkg = "import com.selnolia.dcm.core.*; ";

    protected ArrayList m_rulesList = new ArrayList();

    public static final String DELIMITER_CHAR = ".";
    protected Stack modelStack = new Stack();
    protected IItemBean currentItem = null;
    protected IItemBean rootModel = null;
    protected boolean mappingStarted = false;
    protected Map lists = new HashMap(10);
    protected int indentSeq = 0;
    private long startTime;
    private long endTime;
    protected HashMap propertyMap = new HashMap();
    
    protected XMLReader modelParser = null;
    protected List subAssThreadList = new ArrayList(); 
    protected IListType tempType = null;
    private StringWriter contentSelnoliaNodeWriter = new StringWriter();
    protected long m_lastModified = 0; 
    
    protected PrintWriter m_ruleWriter = null;
    protected String m_ruleClassName = null;
    protected String m_ruleFileName = null;
    protected String m_ruleClassFileName = null;
    protected File m_ruleFile = null;
    protected ArrayList m_subassemblyItems = null;
    protected boolean m_loadOnErrors = false;
    protected CustomClassLoaderContext customClassLoaderContext;
    
    ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();
    
    private String catalogOrganizationCode = null;

    public ModelMaker(String sCatOrgCode, XMLReader modelParser) {
        
    	setXMLParser(modelParser);
    	m_loadOnErrors = new Boolean (ConfigUtils.getProperty("loadModelOnErrors", "false")).booleanValue(); 
    	this.catalogOrganizationCode = sCatOrgCode;
        
    }
    
    public void setLastModified(long time) {
        m_lastModified = time;
    }

    public long getLastModified() {
        return m_lastModified;
    }    
    
    public void setXMLParser(XMLReader modelParser) {
        this.modelParser = modelParser;
    }
    
    public XMLReader getXMLParser ( ) {
        return this.modelParser;
    }

    @Override
    public void startDocument() {}
    
    private static DateFormat getDateFormat() {
    	DateFormat ret = tlocal.get();
    	if (ret == null) {
    		ret = new SimpleDateFormat("yyyy-MM-dd");
    		tlocal.set(ret);
    	}
    	return ret;
    }
    
    protected ArrayList handleSubassembly (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
        ArrayList ret = new ArrayList(); 
        SubAssembly subAssembly = new SubAssembly(catalogOrganizationCode, attr);
        subAssembly.setIsConstrained(false);
        if(log.isVerboseEnabled())log.verbose("Adding SubAssembly \"" + attr.getValue("name") + "\" to Item "+currentItem.getName());
        if(currentItem.getType()==IPresItemBean.OPTION_CLASS) {
            OptionClassBean parent  = (OptionClassBean)currentItem;
            if(subAssembly.getSubassemblyType()==IPresItemBean.MODEL) {
                try {
                    currentItem.getFullName();
                    OptionClassBean child = new OptionClassBean(catalogOrganizationCode);
                    ModelBean modelBean = (ModelBean) subAssembly.getModel();
                    child.setIsConstrained(false);
                    child.setChildren(modelBean);
                    child.addRules(modelBean.getRulesList());
                    child.setName(subAssembly.getName());
                    if (subAssembly.getSubassemblyType() == IPresItemBean.MODEL) {
                        child.setControlType(IPresOptionClassBean.ALLPICKED);
                    }
                    child.setDescription(subAssembly.getDescription());
                    child.setTabLevel(1);
                    child.setStartDate(modelBean.getStartDate());
                    child.setEndDate(modelBean.getEndDate());
                    child.setItemKey(subAssembly.getItemKey());
                    child.set(modelBean.getProperties());
                    parent.addChild(child);
                    ret.add(child);
                } catch (Exception e) {
                    throw new SAXException(e);
                }
            } else {
                //copy the sub model's children into this option class
                try {
                    ModelBean subModel = (ModelBean)subAssembly.getModel();
                    if(subModel!=null) {
    					ArrayList subItems = subModel.getChildren();
    					for(int i=0;i<subItems.size();i++) {
    					    IItemBean anItem = (IItemBean) subItems.get(i);
    					    IItemBean clonedBean = (IItemBean)anItem.clone();
    					    String name = clonedBean.getName();
    					    if(log.isVerboseEnabled())log.verbose("MODELMAKER OC got OC:  " + currentItem.getFullName() + "  "+ subAssembly.getName()+ "  " +clonedBean.getName());
    					    clonedBean.getProperties().remove("_name"); 
    					    clonedBean.setName(subAssembly.getName()+"."+name);
    					    parent.addChild(clonedBean);
    					    ret.add(clonedBean);
                       	}				
                    }
                }
                catch (Exception e) {
                    throw new SAXException (e);
                }
            }
        } else if (currentItem.getType()==IPresItemBean.MODEL) {
            //get a hold of the model.
            ModelBean parent = (ModelBean)currentItem;
            try {
                ArrayList children = null;
                ModelBean modelBean = (ModelBean)subAssembly.getModel(); 
                children = modelBean.getChildren();
                for (int i=0; children != null && i < children.size(); i++) {
                    IItemBean item = (IItemBean) children.get(i);
                    IItemBean clonedBean = (IItemBean)item.clone();
                    String name = clonedBean.getName();
                    if(log.isVerboseEnabled())log.verbose("MODELMAKER MO got OC:  " + currentItem.getFullName() + "  "+ subAssembly.getName()+ "  " +clonedBean.getName());
                    clonedBean.getProperties().remove("_name");
                    clonedBean.setName(subAssembly.getName()+"."+name);
                    parent.addChild(clonedBean);
                    ret.add(clonedBean);
                }                   
            } catch (Exception e) {
                throw new SAXException (e); 
            }            
        }
        if(ret.size() > 0)
            return ret;
        else
            return null;        
    }
    
    private String getRulePath() {
        String path = null;
        if ((path = getPostDefianceRulePath()) == null)
          path = getPreDefianceRulePath();
        if(log.isVerboseEnabled())log.verbose("getRulePath() path="+path);
        return path;
    }
        
    private String getPostDefianceRulePath () {
        if (context == null) {
            log.warn(" Found Selnolia Context NULL... Using default path directory");
            return null;
        }

        final File extraClassPath = (File)context.
            getContextAttribute ("com.selnolia.file.extraClassPath");
        if (extraClassPath == null)
            return null;

        final File path = new File (extraClassPath, "com/selnolia/apps/configurator/rules/");
        path.mkdirs();
        if (path.exists()) {
            if(log.isVerboseEnabled())log.verbose("getPostDefianceRulePath(), path="+path);
            return path.getAbsolutePath();
        }
        return null;
    }
    
    private String getPreDefianceRulePath() {
        if (context != null)
            return context.adjustFileName("WEB-INF/classes/com/selnolia/apps/configurator/rules/");
        else
            if(log.isVerboseEnabled())log.verbose(" Found Selnolia Context NULL... Using default path directory");
        return "WEB-INF/classes/com/selnolia/apps/configurator/rules";
    }
    
    private String sanitizeName(String name) {
      String ret = "";
      for (int i = 0; i < name.length() && ret.length() < 32; i++) {
        char ch = name.charAt(i);
        if (Character.isLetterOrDigit(ch))
          ret += ch;
      }
      if (ret.length() == 0)
        ret = "model";
      return ret;
    }

    private String getRuleName() {
        String localeString = Locale.getDefault().toString();
        if (localeString == null || localeString.length() == 0)
          localeString = "en_US";
        return (sanitizeName("r_" + localeString + "_" + currentItem.getName()) 
                + "_" + currentItem.getItemKey() + "_" + m_lastModified);
    }
    
    private String getRuleFileName() {
        File dir = new File(getRulePath());    
        String ruleFileName = getRulePath() + "/" + getRuleName() + ".java";
        dir.mkdirs();
        return ruleFileName;
    }

    private String getRuleClassName() {
        return getRulePath() + "/" + getRuleName() + ".class";
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
        contentSelnoliaNodeWriter.flush();
        if (qName.equals("model")) {
            
            if(currentItem!=null) {
                modelStack.push(currentItem);
                ModelBean mBean = new ModelBean(catalogOrganizationCode);
                mBean.setPropertyMap(propertyMap);
                currentItem = mBean;
                currentItem.setName(attr.getValue("name"));
                currentItem.setIsConstrained(false);
                applyRatio(currentItem, attr);
                String nodeName = ((IItemBean)modelStack.peek()).getFullName();
                currentItem.setFullName(nodeName+"."+currentItem.getFullName());
                incTabLevel();
            }

            if(!mappingStarted) {
                startTime = System.currentTimeMillis();
                mappingStarted=true;
                ModelBean mBean = new ModelBean(catalogOrganizationCode);
                mBean.setPropertyMap(propertyMap);
                currentItem = mBean;
                currentItem.setIsConstrained(false);
                rootModel = currentItem;
                currentItem.setFullName(attr.getValue("name"));
            }
            addModelAttributes(attr);

            // One rule file per model file: a nested model's rules go into the root model's file.
            if (currentItem == rootModel) try {
                m_ruleClassName = getRuleName();
                m_ruleFileName = getRuleFileName();
                m_ruleClassFileName = getRuleClassName();
                m_ruleFile = new File(m_ruleFileName);
                if (!m_ruleFile.exists()) {
                    m_ruleWriter = new PrintWriter(new BufferedWriter(new FileWriter(getRuleFileName())),true);
                    m_ruleWriter.println(standardText); 
                    m_ruleWriter.println();
                    m_ruleWriter.println(standardPackage);
                    m_ruleWriter.println(importRulesPkg);
                    m_ruleWriter.println(importModelPkg);
                    m_ruleWriter.println(importMainPkg);
                    m_ruleWriter.println(importBeanPkg);
                    m_ruleWriter.println("import java.util.*;");
                    m_ruleWriter.println("import com.selnolia.api.apps.configurator.*;");
                    m_ruleWriter.println("import com.selnolia.apps.configurator.rules.*;");
                    m_ruleWriter.println("import com.selnolia.apps.configurator.util.*;");
                    m_ruleWriter.println("import com.selnolia.apps.configurator.modelloader.IRuleContainer;"); 
                    m_ruleWriter.println("import java.lang.Double;"); 
                    m_ruleWriter.println("import java.lang.Integer;");
                    m_ruleWriter.println();
                    m_ruleWriter.println("@SuppressWarnings(\"unchecked\")");
                    m_ruleWriter.println("public class " + m_ruleClassName + " implements IRuleContainer {");
                    m_ruleWriter.println("    public static final int CONDITION_NORMAL=0;"); 
                    m_ruleWriter.println("    public static final int CONDITION_TRUE=1;"); 
                    m_ruleWriter.println("    public static final int CONDITION_FALSE=2;"); 
                    m_ruleWriter.println();
                }
            } catch (IOException ioe) {
                log.error("could not open rule file:" + getRuleFileName(), ioe);
            }
        }// end model

        if(qName.equals("class")) {
            modelStack.push(currentItem);
            currentItem = new OptionClassBean(catalogOrganizationCode);
            currentItem.setIsConstrained(false);
            ((IItemContainerBean)modelStack.peek()).addChild(currentItem);
            addOptionClassAttributes(attr);
            String nodeName = ((IItemBean)modelStack.peek()).getFullName();
            currentItem.setFullName(nodeName+"."+currentItem.getName());
            applyRatio(currentItem, attr);
            incTabLevel();
        }
        
        
        
        if(qName.equals("subassembly")) {
            m_subassemblyItems = handleSubassembly(namespaceURI, localName, qName, attr);
            //Adjust the state so that the items end up below the option class.
            modelStack.push(currentItem);
            currentItem = new OptionClassBean(catalogOrganizationCode);
            currentItem.setIsConstrained(false);
        }
        
        
        if(qName.equals("item")) {
            if(currentItem.getType()!= IPresItemBean.OPTION_ITEM) {
                modelStack.push(currentItem);
                currentItem = new OptionItemBean();
                currentItem.setIsConstrained(false);
                ((IItemContainerBean)modelStack.peek()).addChild(currentItem);
            } else if(currentItem.getType()==IPresItemBean.OPTION_ITEM) {
                //current item is already an option item: replace it without pushing
                currentItem = new OptionItemBean();
                currentItem.setIsConstrained(false);
            }
            addOptionItemAttributes(attr);
            String nodeName = ((IItemBean)modelStack.peek()).getFullName();
            currentItem.setFullName(nodeName+"."+currentItem.getName());
            applyRatio(currentItem, attr);
            incTabLevel();
        }

        if (qName.equals ("property"))
            addProperty(attr);
        
        if (qName.equals("rule")) {
            RuleMaker ruleMaker = new RuleMaker(catalogOrganizationCode, m_ruleWriter, currentItem, m_rulesList,
                    m_ruleClassName, attr, m_lastModified, propertyMap);
            ruleMaker.setupRuleMaker(modelParser, this);
        }
        
        if (qName.equals("formula")) {
          FormulaTranslator translator = new FormulaTranslator(catalogOrganizationCode, m_ruleWriter, currentItem, m_rulesList,
                  m_ruleClassName, attr, propertyMap);
          translator.emitFormula(attr.getValue("name"), attr.getValue("value"));
        }
        
        if(qName.equals("rules")) {
        }
        if(qName.equals("listval") && tempType instanceof IListType) {
            if(attr.getValue("value")!=null) {
                IListType lt = tempType;
                lt.addListValue(attr.getValue("value"));
            }
        }
        if(qName.equals("propval")) {
            try {
                appendProperty(attr);
            } catch (ConfiguratorException confE) {
                log.warn(confE.toString());
                throw new SAXException(confE);
            } catch(Exception ex) {
            	log.error(ex.getMessage(), ex);
            }
        }
        if(qName.equals("list")) {
            try {
                appendList(attr);
            } catch(ConfiguratorException confE) {
                log.warn(confE.toString());
                throw new SAXException(confE);
            }
        }                
    }

    private String compileRules() {
        if(log.isVerboseEnabled())log.verbose("> compileRules()");
        String ret = null;
        
        try {
            
            ConfigCompiler ruleCompiler = (ConfigCompiler) OMWrapper.getObject(ConfigCompiler.class);
            String[] params = new String[6];
            params[0]="javac";
            params[1]="-d";
            params[2]=ruleCompiler.getClassDir();
            if(log.isVerboseEnabled())log.verbose("destDir="+params[2]);
            params[3]="-classpath";
            // params[4]: classpath
            
            if(customClassLoaderContext == null) {
                params[4] = ruleCompiler.getClassDir();
                addWebAppClassesDir(params);
            } else {
                params[4] = null;
                addWebAppClassesDir(params);
            }
            
            if(log.isVerboseEnabled())log.verbose("classpath="+params[4]);
            params[5]=getRulePath()+ "/" + m_ruleClassName.trim()+".java";
            if(log.isVerboseEnabled())log.verbose("java="+params[5]);
            ruleCompiler.setArgs(params);
            ret = ruleCompiler.compile();
                   
            
            if(customClassLoaderContext != null) {
                String classDir = ruleCompiler.getClassDir(); 
                String javaFileName = params[5];
                customClassLoaderContext.updateMap(classDir, javaFileName);
            }
            
        } catch (Exception ex) {
        	log.error("Error compiling rules "+ m_ruleClassName);
        }

        if(log.isVerboseEnabled())log.verbose("< compileRules()");
        
        return ret;
    }
    
    private void addWebAppClassesDir(String[] params) {
    	String classDir = null; 

        String compilationJarLoc = "WEB-INF/classes";
        String ruleEngineJarloc = compilationJarLoc;
        String configItemJarloc = compilationJarLoc;
        String configJarloc = compilationJarLoc;

        if (context != null) {
            classDir = context.adjustFileName("WEB-INF/classes");
        }
        if (context == null) {
            classDir = "WEB-INF/classes";
        }
        ruleEngineJarloc = ruleEngineJarloc + "/cmgt-rulesEngine.jar";
        configItemJarloc = configItemJarloc + "/cmgt-configuredItem.jar";
        configJarloc = configJarloc + "/cmgt-configurator.jar";
        if (context != null) {
            ruleEngineJarloc = context.adjustFileName(ruleEngineJarloc);
            configItemJarloc = context.adjustFileName(configItemJarloc);
            configJarloc = context.adjustFileName(configJarloc);
        }

        if (params[4] != null && params[4].length() > 0)
            params[4] = classDir + File.pathSeparator + params[4] + File.pathSeparator + ruleEngineJarloc + File.pathSeparator + configItemJarloc + File.pathSeparator + configJarloc;
        else
            params[4] = classDir + File.pathSeparator + ruleEngineJarloc + File.pathSeparator + configItemJarloc + File.pathSeparator + configJarloc;
    }
    
    private void loadRules(String error) {

        if(error!=null) {
            //build a rule map.
            StringBuffer ruleMap = new StringBuffer();
            ruleMap.append("Rule Map\n");
            int i;
            for(i=0;i<m_rulesList.size();i++) {
                RuleProxy rp = (RuleProxy)m_rulesList.get(i);
                ruleMap.append(" Rule r"+i+"="+rp.getRuleName()+"\n");
            }
            error = ruleMap.toString()+error;
            for(i=0;i<m_rulesList.size();i++) {
                RuleProxy rp = (RuleProxy)m_rulesList.get(i);
                rp.setErrorString(error);
            }
        }
        
        try {
            Class ruleClass = null; 
            if(this.customClassLoaderContext == null) {
                ruleClass = Class.forName("com.selnolia.apps.configurator.rules." + m_ruleClassName);
            } else {
                File classFile = new File(m_ruleClassFileName);
                Long modelKey = CustomClassLoaderContext.toModelKey(classFile.getName());
                String className = "com.selnolia.apps.configurator.rules." + m_ruleClassName; 
               ruleClass = this.customClassLoaderContext.loadClass(className, modelKey);
               if(ruleClass == null) {
                   log.warn("Cannot load class=" + className);
               }
            }
            Object o = ruleClass.newInstance();
            IRuleContainer rulesOuterClass = (IRuleContainer)o;
            ArrayList rules = rulesOuterClass.getRules();
            for(int i=0;i<m_rulesList.size();i++) {
                RuleProxy rp = (RuleProxy)m_rulesList.get(i);
                if(rp.getRuleIndex() < rules.size()) {
                    rp.setErrorString(error);
                    rp.connect((IRule)rulesOuterClass.getRule(rp.getRuleIndex()).clone());
                } else {
                    log.error("Not all the rules were found in the container!");
                }
            }
        } catch (Exception ex) {
            log.error("Error loading rules "+m_ruleClassName);
        }
    }

    private void addInheritedPropertiesAndRules(IItemBean container, IItemBean newChild) {

        ConfigProperties props = (ConfigProperties)container.getProperties();
        ArrayList rules = container.getRulesList(); 
        HashMap propMap = props.getProperties();
        Iterator keys = propMap.keySet().iterator();
        
        //handle rules first
        if(rules!=null) {
            for(int i=0;i<rules.size();i++) {
                RuleProxy oldRule = (RuleProxy)rules.get(i);
                RuleProxy newRule = (RuleProxy)oldRule.clone();
                newChild.addRule(newRule);
                m_rulesList.add(newRule);
            }
        }
        while (keys.hasNext()) { 
            String key = (String)keys.next();
            if(!key.startsWith("UI:") && !key.startsWith("_")) { 
                IProperty aProp = (IProperty)propMap.get(key);
                newChild.set(aProp);
            }
        }
    }

    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals("model")) {
            if (currentItem == rootModel) {
                endTime = System.currentTimeMillis();
                rootModel.setLastModified(m_lastModified);
            } else {
                currentItem = (IItemBean)modelStack.pop();
                decTabLevel();
                // the root model's end closes, compiles and loads the rule file
                return;
            }
            if (m_ruleWriter != null) {
                m_ruleWriter.println("    public ArrayList getRules()");
                m_ruleWriter.println("    {");
                m_ruleWriter.println("        ArrayList ret = new ArrayList();");
                m_ruleWriter.println("          for(int i=0;i<" + m_rulesList.size() + ";i++) {");
                m_ruleWriter.println("              ret.add(getRule(i));");
                m_ruleWriter.println("          }");
                m_ruleWriter.println("        return ret;");
                m_ruleWriter.println("    }");
                // large rule sets get getRule split into methods of 1000 cases each
                if (m_rulesList.size() < 1000) {
                    m_ruleWriter.println("    public IRule getRule(int i)");
                    m_ruleWriter.println("    {");
                    m_ruleWriter.println("        IRule ret = null;");
                    m_ruleWriter.println("        switch(i) {");
                    for(int i=0;i<m_rulesList.size();i++) {
                        RuleProxy rp = (RuleProxy)m_rulesList.get(i);
                        m_ruleWriter.println("            case " + i + ":");
                        m_ruleWriter.println("                ret = new r" + rp.getRuleIndex() + "();");
                        m_ruleWriter.println("                break;");
                    }
                    m_ruleWriter.println("        }");
                    m_ruleWriter.println("        return ret;");
                    m_ruleWriter.println("    }");
                } else {
                    int chunks = (m_rulesList.size()+999)/1000;
                    for (int j = 0; j < chunks; j++) {
                        m_ruleWriter.println("    public IRule getRule" + j + "(int i)");
                        m_ruleWriter.println("    {");
                        m_ruleWriter.println("        IRule ret = null;");
                        m_ruleWriter.println("        switch(i) {");
                        for (int i = 0; (i+j*1000 < m_rulesList.size()) && (i < 1000); i++) {
                            int ruleNum = i+j*1000;
                            RuleProxy rp = (RuleProxy)m_rulesList.get(ruleNum);
                            m_ruleWriter.println("            case " + ruleNum + ":");
                            m_ruleWriter.println("                ret = new r" + rp.getRuleIndex() + "();");
                            m_ruleWriter.println("                break;");
                        }
                        m_ruleWriter.println("        }");
                        m_ruleWriter.println("        return ret;");
                        m_ruleWriter.println("    }");
                    }
                    m_ruleWriter.println("    public IRule getRule(int i)");
                    m_ruleWriter.println("    {");
                    m_ruleWriter.println("        IRule ret = null;");
                    for (int i = 0; i < chunks; i++) {
                        if (i == 0) {
                            m_ruleWriter.println("        if (i<1000) {");
                            m_ruleWriter.println("            ret = getRule0(i);");
                            m_ruleWriter.println("        }");
                        } else {
                            int bounds = ((i+1)*1000);
                            m_ruleWriter.println("        else if (i<" + bounds + ") {");
                            m_ruleWriter.println("            ret = getRule" + i + "(i);");
                            m_ruleWriter.println("        }");
                        }
                    }
                    m_ruleWriter.println("        return ret;");
                    m_ruleWriter.println("    }");
                }
                m_ruleWriter.println("}");
                m_ruleWriter.close();
                if (m_rulesList.size() <= 0) {
                  m_ruleFile = new File(m_ruleFileName);
                  m_ruleFile.delete();
                }
            }
            if(m_rulesList.size() > 0) {
                File classFile = new File(m_ruleClassFileName);
                String errString = null;
                if (this.customClassLoaderContext == null) {
                    if(!classFile.exists()) {
                        errString = compileRules();
                    }
                } else {
                     Long modelKey = CustomClassLoaderContext.toModelKey(classFile.getName());
                     RuleClassLoader classLoader = this.customClassLoaderContext.getClassLoader(modelKey);
                     if(classLoader == null) {
                         try {
                            ConfigCompiler ruleCompiler = (ConfigCompiler) OMWrapper.getObject(ConfigCompiler.class);
                            String classDir = ruleCompiler.getClassDir();
                            String javaFileName =  ruleCompiler.getSourcePath()
                                    + "/com/selnolia/apps/configurator/rules/"
                                    + m_ruleClassName.trim() + ".java";
                            this.customClassLoaderContext.updateMap(classDir,
                                    javaFileName);
                        } catch (Exception e) {
                            log.error(e, e);
                        }
                      }
                      if(!classFile.exists())
                          errString=compileRules();
                }
                loadRules(errString);
            }
        }
        if (localName.equals("class")) {
            currentItem = (IItemBean)modelStack.pop();
            decTabLevel();
        }
        
        if (localName.equals("subassembly")) {
            if(m_subassemblyItems!=null) {
                for(int i=0;i<m_subassemblyItems.size();i++) {
                    AbstractItemBean item = (AbstractItemBean) m_subassemblyItems.get(i);
                    addInheritedPropertiesAndRules(currentItem, item);
                }
                m_subassemblyItems = null;
            }
            currentItem = (IItemBean)modelStack.pop();
            decTabLevel();
        }

        if (localName.equals("item")) {
            currentItem = (IItemBean)modelStack.pop();
            decTabLevel();
        }
        if(localName.equals("list")) {
            tempType.setListValue(contentSelnoliaNodeWriter.toString().trim());
            lists.put(tempType.getListName(),tempType);
            tempType=null;
            clearContent();
        }
    }
    
    private void clearContent() {
        try {
            contentSelnoliaNodeWriter.close(); 
            contentSelnoliaNodeWriter = new StringWriter(); 
        }
        catch (Exception ccE) {
            ccE.printStackTrace();
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        contentSelnoliaNodeWriter.write(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
    }    
    
    private void addModelAttributes(Attributes attrs) {
       addItemAttributes(attrs);
    }
    
    private void addOptionClassAttributes(Attributes attrs) {
        addItemAttributes(attrs);
    }
   
    private void addOptionItemAttributes(Attributes attrs) {
       addItemAttributes(attrs);
    }
    
    private void applyRatio(IItemBean item, Attributes attrs) {
        String ratio = attrs.getValue("ratio");
        if(ratio==null)
            item.setRawRatio(1.0);
        else
            currentItem.setRawRatio(Double.parseDouble(ratio));
    }

    public static Timestamp parseTS(boolean bIsStart, String aStr)
            throws ParseException {
        if (aStr == null || aStr.length() == 0)
            return null;
       
        Date d = getDateFormat().parse(aStr);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        if (bIsStart) {
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
        } else {
           
            c.set(Calendar.HOUR, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
        }
       
        d = c.getTime();
     
        return new Timestamp(d.getTime());
    }
    
    private void addItemAttributes(Attributes attrs) {
        int totalAttrs = attrs.getLength();
        ConfigProperty next = null;
        currentItem.setEntitlement(true);
        
        for(int i=0;i<totalAttrs;i++) {
            if(attrs.getQName(i).equals("name")) {
                currentItem.setName(attrs.getValue(i));
            }
            else if(attrs.getQName(i).equals("id")) {
                String value = attrs.getValue(i);
                if(value.startsWith("i_")) {
                    value = value.substring(2);
                }
                currentItem.setItemKey(Integer.parseInt(value));
            } else if(attrs.getQName(i).equals("begindate")) {
                try {
                    Timestamp ts = parseTS(true, attrs.getValue(i));
                    if (ts != null)
                        currentItem.setStartDate(ts.getTime());
                }catch(ParseException pe) {
                    warning(pe);
                }
            }else if(attrs.getQName(i).equals("enddate")) {
                try {
                    Timestamp ts = parseTS(false, attrs.getValue(i));
                    if (ts != null)
                        currentItem.setEndDate(ts.getTime());
                }catch(ParseException pe) {
                    warning(pe);
                }
            } else if(attrs.getQName(i).equals("description")) {
                currentItem.setDescription(attrs.getValue(i));
            } else if (attrs.getQName(i).equals("partid")) {
                currentItem.setSku(attrs.getValue(i));
            } else if(attrs.getQName(i).equals("type")) {
            } else {
                next = new ConfigProperty(attrs.getQName(i), attrs.getValue(i), 0);
                currentItem.set(next);
            }
            currentItem.set("_pickmap."+currentItem.getItemKey(), currentItem.getName());
            currentItem.setConstraintMessage("");
        }
   }

    private void addProperty(Attributes attrs) {
        String propName = attrs.getValue("name");
        Object propValue = attrs.getValue("defaultvalue");
        String propertyScope = attrs.getValue("scope"); 
        int type = -1;
        String typeValue = attrs.getValue("type");
        if (typeValue.equalsIgnoreCase("string"))
            type = 0;
        else
            if (typeValue.equalsIgnoreCase("numeric") || typeValue.equalsIgnoreCase("number"))
                type = 1;
            else
                if(typeValue.equalsIgnoreCase("list")) {
                    String v = (String)propValue;
                    type = 2;
                    v = v.replace("\\n", "\n");
                    v = v.replace("\\\\", "\\");
                    propValue = v;                    
                }
                else
                    if (typeValue.equalsIgnoreCase("int"))
                        type = 3;
                    else
                        if (typeValue.equalsIgnoreCase("date"))
                            type = 6;

        String id = attrs.getValue("id");
        ConfigProperty next = new ConfigProperty(propName, propValue, type);
        next.setScope(propertyScope);
        propertyMap.put(id, next);
        if (!id.equals(propName)) {
          ConfigProperty existingElement = (ConfigProperty)propertyMap.get(propName);
          if (existingElement != null) {
            if (existingElement.getType() == next.getType()) {
              log.info("Duplicate property definitions found with compatible types for '" + propName + "'");
            } else {
              log.error("Duplicate property definitions found incompatible types for '" + propName + "'");
            }
          } else {
            propertyMap.put(propName, next);
          }
        }
    }

    private void addRule(Attributes attrs) {
    }
    

    private void appendProperty(Attributes attrs) throws PropertyNotFoundException,ListNotFoundException,Exception {
        String id = attrs.getValue("id");
        ConfigProperty next = (ConfigProperty)propertyMap.get(id);
        boolean test = m_loadOnErrors;
        if(null == next) {
            if(!test){
                log.warn("Missing property \" "+id+" \" on Item "+currentItem.getName());
                throw new PropertyNotFoundException("Property not found for Id = "+id);
            } else 
                log.warn("Missing property \" "+id+" \" on Item "+currentItem.getName());
        } else {
            if(currentItem.exists(next.getName())) {
                String value = currentItem.getProperties().get(next.getName()).getValue().toString();
                if(log.isDebugEnabled())log.debug("Duplicate property values found for "+currentItem.getFullName()+"."+next.getName()+" old="+value+" new="+attrs.getValue("value"));
                currentItem.getProperties().remove(next.getName());
            }
            if(next.getType()==0) {
                currentItem.set(next.getName(), attrs.getValue("value"));
            } else if(next.getType() == 1) {
                String nextVal = attrs.getValue("value");
                double nextD = 0;
                if (nextVal != null && !nextVal.trim().equals("")) {
                        nextD = Double.parseDouble(nextVal);
                }
                currentItem.set(next.getName(), nextD);
            } else if(next.getType()==2) {
                IListType _temp = (IListType) lists.get(attrs.getValue("value"));
                if(null == _temp) {
                    if(!test) {
                        log.warn("Missing List value \" "+attrs.getValue("value")+" \" on Item "+currentItem.getName());
                        throw new ListNotFoundException("List: \""+ attrs.getValue("value") +"\" not found");
                    } else {
                        log.warn("Missing List value \" "+attrs.getValue("value")+" \" on Item "+currentItem.getName());
                        _temp = (IListType)OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
                        currentItem.set(next.getName(), _temp);
                    }
                } else
                    currentItem.set(next.getName(), (IListType)lists.get(attrs.getValue("value")));
            } else if(next.getType()==3) { 
                String nextVal = attrs.getValue("value");
                int nextD = 0;
                if (nextVal != null && !nextVal.trim().equals("")) {
                        nextD = Integer.parseInt(nextVal);
                }
                currentItem.set(next.getName(), nextD);     
            } else if(next.getType()==6) {
                String nextVal = attrs.getValue("value");
                Long nextLong = null;
                if (nextVal != null && !nextVal.trim().equals("")) {
                    nextLong = new Long(nextVal);
                }
				if (nextLong != null) {
					currentItem.setDate(next.getName(), nextLong);
				} else {
					currentItem.setDate(next.getName(), new Long(0));
				}
            }
        }
    }
    
    private void appendList(Attributes attrs) throws ConfiguratorException {
	 IListType lt = (IListType)OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
	 lt.setListName(attrs.getValue("name"));
	 tempType = lt;
    }
    
    public void addSubAssThread(Runnable subAssThread) {
        this.subAssThreadList.add(subAssThread);
    }
    
    public ModelBean getModel() {
        return (ModelBean)rootModel;
    }
    
    private void incTabLevel() {
        indentSeq++;
        currentItem.setTabLevel(indentSeq);
    }
    
    private void decTabLevel() {
        indentSeq--;
    }
    
    @Override
    public void warning(SAXParseException ex) {
        StringBuffer temp = new StringBuffer("[Warning] ");
        temp.append(getLocationString(ex)).append(": ")
        .append(ex.getMessage());
        
        log.warn(temp.toString());
    }
    
public void warning(ParseException ex) {
        
        StringBuffer temp = new StringBuffer("[Warning] ");
        temp.append("OFFSET=")
        .append(ex.getErrorOffset())
        .append(ex.getLocalizedMessage());
        
        log.warn(temp.toString());
    }
    

    /** Logs the error message. */
    @Override
    public void error(SAXParseException ex) {
        
        StringBuffer temp = new StringBuffer("[Error] ");
        temp.append(getLocationString(ex)).append(": ")
        .append(ex.getMessage());
        
        log.warn(temp.toString());
    }
    
    /** Logs and rethrows fatal errors. */
    @Override
    public void fatalError(SAXParseException ex)
    throws SAXException {
        StringBuffer temp = new StringBuffer("[Fatal Error] ");
        temp.append(getLocationString(ex)).append(": ")
        .append(ex.getMessage());
        
        log.warn(temp.toString());
        throw ex;
    }
    
    /** Returns a string of the location. */
    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();
        
        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());
        
        return str.toString();
        
    } // getLocationString(SAXParseException):String    
    
    
    
    public static void main(String[] args) {
        ModelBean loadedModel = null;
        System.setProperty("CONTINUE_ON_ERRORS","false");
        Reader modelReader = null;
        try {
            ContextHolder.set(new ConfiguratorContext());
            modelReader = new FileReader(args[0]);
            XMLReader modelParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            ModelMaker modelMaker = new ModelMaker(null, modelParser);
            modelMaker.setCustomClassLoaderContext(new CustomClassLoaderContext());
            modelParser.setContentHandler(modelMaker);
            modelParser.setErrorHandler(modelMaker);
            InputSource modelSource = new InputSource(modelReader);
            modelSource.getSystemId();
            modelSource.setSystemId("sample");
            modelParser.parse(modelSource);
            loadedModel = modelMaker.getModel();
        }
        catch(SAXParseException saxE) {
            System.out.println("** Parsing error"
                    + ", line "
                    + saxE.getLineNumber()
                    + ", column "
                    + saxE.getColumnNumber()
                    + ", uri "
                    + saxE.getSystemId());
            System.out.println("   " + saxE.getMessage());
        }
        catch(Exception e) {
            System.out.println(" Exception in creating model "+e.getMessage());
            e.printStackTrace();
        }

            System.out.println(loadedModel.toString());
    }
    
    public void setCustomClassLoaderContext(CustomClassLoaderContext customClassLoaderContext) {
        this.customClassLoaderContext = customClassLoaderContext;
    }
    


}
