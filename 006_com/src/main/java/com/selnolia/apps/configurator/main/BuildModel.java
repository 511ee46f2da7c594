/*
 * Turns a configurator response XML document into a ModelBean tree along with rule state
 * properties, picks, messages, trace log entries, summary line items and tabs. parseResponse calls
 * constructModel, which walks the document recursively through processNode, processPropertyNodes
 * and processModelNodes. That walk builds option class and option item beans and collects picks,
 * messages and trace entries into shared lists, but it only stores the property pool, summary and
 * tab elements. Once the tree and its object maps exist, those stored elements are processed and
 * each message is attached to its item. All results are held in instance fields and read back
 * through the getters.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.ITab;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.configuredItem.LineItem;
import com.selnolia.appservices.configuredItem.Message;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class BuildModel implements com.selnolia.api.apps.configurator.IModelBuilder
  {
    private static final YFCLogCategory log = YFCLogCategory.instance(BuildModel.class);
    /**
     * Picks from every picks element at any depth, in document order.
     */
    private ArrayList<Pick> m_picks;
    /**
     * Null until constructModel creates it, and processProperties writes into it, so it must exist
     * before the property pool is read.
     */
    private IState m_state;
    private ArrayList<IMessage> m_messages;
    private ArrayList<ConfigLog> m_traceLog;
    private ModelBean m_model;
    private ArrayList<ITab> m_tabs;
    private ArrayList<String> m_summarySections;
    /**
     * Section contents keyed by section name, while m_summarySections keeps the order in which the
     * sections appeared.
     */
    private TreeMap<String,ArrayList<ILineItem>> m_summaryMap;
    /**
     * Stored during the tree walk and processed only after the whole tree is built; if the
     * document holds several, the last one seen replaces the earlier ones.
     */
    private YFCElement m_propPoolNode;
    /**
     * Unlike the pool and summary nodes, every tab element found is kept.
     */
    private ArrayList<YFCElement> m_tabNodes;
    private YFCElement m_summaryNode;
    /**
     * Passed to the ModelBean and to every OptionClassBean created during the walk.
     */
    private String catalogOrganizationCode=null;

    public BuildModel(String catalogOrgCode)
      {
        this.m_picks=new ArrayList<Pick>();
        this.m_state=null;
        this.m_messages=new ArrayList<IMessage>();
        this.m_traceLog=new ArrayList<ConfigLog>();
        this.m_model=null;
        this.m_tabs=new ArrayList<ITab>();
        this.m_summarySections=new ArrayList<String>();
        this.m_summaryMap=new TreeMap<String,ArrayList<ILineItem>>();
        this.m_propPoolNode=null;
        this.m_tabNodes=new ArrayList<YFCElement>();
        this.m_summaryNode=null;
        catalogOrganizationCode=catalogOrgCode;
      }

    /**
     * Converts the text value to the Java type named by type and stores it on the bean under name.
     * Numeric text that does not parse makes the standard parse methods throw
     * NumberFormatException, which ends the whole build. A type outside the six handled names is
     * reported to standard error and to the log, and the property is skipped.
     */
    protected void setProp(AbstractItemBean bean, String name, String type, String val, String path)
      {
        if(type.equals("String"))
          {
            bean.set(name,val);
          } 
        else if(type.equals("Double"))
          {
            bean.set(name,Double.parseDouble(val));
          } 
        else if(type.equals("Integer"))
          {
            bean.set(name,Integer.parseInt(val));
          } 
        else if(type.equals("Long"))
          {
            bean.set(name,Long.parseLong(val));
          } 
        else if(type.equals("Date"))
          {
            // Date values arrive as long text and go through setDate rather than set.
            bean.setDate(name,Long.parseLong(val));
          } 
        else if(type.equals("List"))
          {
            String v=val;
            // Undoes two escapes in the list text: a backslash followed by n becomes a newline,
            // then a doubled backslash becomes a single one. The newline step runs first, so the
            // text a\nb becomes a, newline, b.
            v=v.replace("\\n","\n");
            val=v.replace("\\\\","\\");
            IListType list=(IListType)OMWrapper.getObject(IListType.class,name,val);
            bean.set(name,list);
          } 
        else
          {
            System.err.println("Unhandled type '"+type+"' name='"+name+"' value='"+val+"'");
            log.error("Unhandled type '"+type+"' name='"+name+"' value='"+val+"'");
          }
      }

    /**
     * Applies each direct child element named property to the bean through setProp; all other
     * children are handled by processModelNodes.
     */
    protected void processPropertyNodes(AbstractItemBean bean, YFCElement node)
      {
        Iterator children=(Iterator)node.getChildren("property");
        while(children.hasNext())
          {
            YFCElement elem=(YFCElement)children.next();
            String name=elem.getAttribute("name");
            String type=elem.getAttribute("type");
            String path=elem.getAttribute("path");
            String val=elem.getAttribute("value");
            setProp(bean,name,type,val,path);
          }
      }

    /**
     * Quantity must be integer text such as 2, or parseInt throws.
     */
    protected void processPick(YFCElement elem)
      {
        String name=elem.getAttribute("item");
        String quantity=elem.getAttribute("quantity");
        String value=elem.getAttribute("value");
        Pick pick=Pick.remember(name,Integer.parseInt(quantity),value);
        m_picks.add(pick);
      }

    protected void processMessage(YFCElement elem)
      {
        // The element's own tag becomes the message type, which constructModel later maps through
        // getTypeCode.
        String type=elem.getNodeName();
        String message=elem.getAttribute("message");
        String path=elem.getAttribute("path");
        Message msg=new Message(message,type,path);
        m_messages.add(msg);
      }

    protected void processTraceLog(YFCElement elem)
      {
        String message=elem.getAttribute("message");
        String time=elem.getAttribute("time");
        // The time attribute must be long text, or parsing throws.
        ConfigLog trace=new ConfigLog(message,Long.valueOf(Long.parseLong(time)));
        m_traceLog.add(trace);
      }

    /**
     * Counterpart of setProp for property pool entries: the value is wrapped in a ConfigProperty
     * and added to the rule state at the entry's path instead of being set on a bean. Each type
     * passes its own numeric code as the third ConfigProperty argument, and every add passes 1 as
     * its last argument. m_state must already be set, which constructModel does before it reads
     * the pool.
     */
    protected void processProperties(YFCElement elem)
      {
        String path=elem.getAttribute("path");
        String name=elem.getAttribute("name");
        String type=elem.getAttribute("type");
        String value=elem.getAttribute("value");
        if(type.equals("String"))
          {
            ConfigProperty prop=new ConfigProperty(name,value,0);
            m_state.add(path,prop,1);
          } 
        else if(type.equals("Double"))
          {
            ConfigProperty prop=new ConfigProperty(name,Double.valueOf(Double.parseDouble(value)),1);
            m_state.add(path,prop,1);
          } 
        else if(type.equals("Integer"))
          {
            ConfigProperty prop=new ConfigProperty(name,Integer.valueOf(Integer.parseInt(value)),3);
            m_state.add(path,prop,1);
          } 
        else if(type.equals("Long"))
          {
            ConfigProperty prop=new ConfigProperty(name,Long.valueOf(Long.parseLong(value)),4);
            m_state.add(path,prop,1);
          } 
        else if(type.equals("Date"))
          {
            ConfigProperty prop=new ConfigProperty(name,Long.valueOf(Long.parseLong(value)),6);
            m_state.add(path,prop,1);
          } 
        else if(type.equals("List"))
          {
            // Same unescaping as in setProp, applied before the list object is built.
            String v=value;
            v=v.replace("\\n","\n");
            value=v.replace("\\\\","\\");
            IListType list=(IListType)OMWrapper.getObject(IListType.class,name,value);
            ConfigProperty prop=new ConfigProperty(name,list,2);
            m_state.add(path,prop,1);
          } 
        else
          {
            System.err.println("Unhandled type '"+type+"' name='"+name+"' value='"+value+"'");
            log.error("Unhandled type '"+type+"' name='"+name+"' value='"+value+"'");
          }
      }

    /**
     * Dispatches on each child element's tag. Option class and option item children become beans,
     * are filled recursively through processNode and are then added to the current bean, which
     * must implement IItemContainerBean or the cast fails. Picks, messages and trace log wrappers
     * are unpacked into the shared lists at once, whatever their depth. Property pool, summary and
     * tab elements are only stored, and tags not listed here are ignored.
     */
    protected void processModelNodes(AbstractItemBean bean, YFCElement node)
      {
        Iterator children=(Iterator)node.getChildren();
        while(children.hasNext())
          {
            YFCElement elem=(YFCElement)children.next();
            String nodeName=elem.getNodeName();
            if(nodeName.equals("optionclass"))
              {
                IItemContainerBean parent=(IItemContainerBean)bean;
                OptionClassBean ret=new OptionClassBean(catalogOrganizationCode);
                String name=elem.getAttribute("name");
                String path=elem.getAttribute("path");
                String id=elem.getAttribute("id");
                // The id attribute must be integer text, or parseInt throws.
                ret.setId(Integer.parseInt(id));
                ret.setName(name);
                ret.setFullName(path);
                // The child is filled, including all its descendants, before it is added to the
                // parent.
                processNode(elem,ret);
                parent.addChild(ret);
              } 
            else if(nodeName.equals("optionitem"))
              {
                IItemContainerBean parent=(IItemContainerBean)bean;
                OptionItemBean ret=new OptionItemBean();
                String name=elem.getAttribute("name");
                String path=elem.getAttribute("path");
                String id=elem.getAttribute("id");
                String value=elem.getAttribute("value");
                ret.setId(Integer.parseInt(id));
                ret.setName(name);
                ret.setFullName(path);
                // Only non-blank text is set as the user entered value; a missing or blank value
                // leaves it unset.
                if((value!=null)&&(value.trim().length()>0))
                  {
                    ret.setUEVSelection(value); //if user enters value
                  }
                processNode(elem,ret);
                parent.addChild(ret);
              } 
            else if(nodeName.equals("picks"))
              {
                Iterator children1=(Iterator)elem.getChildren();
                while(children1.hasNext())
                  {
                    YFCElement childElem=(YFCElement)children1.next();
                    processPick(childElem);
                  }
              } 
            else if(nodeName.equals("messages"))
              {
                Iterator children1=(Iterator)elem.getChildren();
                while(children1.hasNext())
                  {
                    YFCElement childElem=(YFCElement)children1.next();
                    processMessage(childElem);
                  }
              } 
            else if(nodeName.equals("traceLog"))
              {
                Iterator children1=(Iterator)elem.getChildren();
                while(children1.hasNext())
                  {
                    YFCElement childElem=(YFCElement)children1.next();
                    processTraceLog(childElem);
                  }
              } 
            else if(nodeName.equals("propertyPool"))
              {
                this.m_propPoolNode=elem;
              } 
            else if(nodeName.equals("summary"))
              {
                this.m_summaryNode=elem;
              } 
            else if(nodeName.equals("tab"))
              {
                this.m_tabNodes.add(elem);
              }
          }
      }

    /**
     * Maps a message tag to a severity code: error gives 2, warning gives 1 and any other name
     * gives 0. Matching is exact and case sensitive, so Error gives 0.
     */
    private int getTypeCode(String typeName)
      {
        if(typeName.equals("error"))
          {
            return 2;
          }
        if(typeName.equals("warning"))
          {
            return 1;
          }
        return 0;
      }
    
    /**
     * Tab description built from a stored tab element; its name list holds prefixes that are
     * matched against control names.
     */
    public class ServiceTab implements com.selnolia.api.apps.configurator.ITab
      {
        private String m_name;
        private String m_text;
        private boolean m_errors;
        private boolean m_warns;
        private boolean m_suggests;
        private ArrayList<String> m_names;

        public ServiceTab(String name, String text, boolean errors, boolean warns, boolean suggests)
          {
            this.m_name=null;
            this.m_text=null;
            this.m_errors=false;
            this.m_warns=false;
            this.m_suggests=false;
            this.m_names=new ArrayList<String>();
            this.m_name=name;
            this.m_text=text;
            this.m_errors=errors;
            this.m_warns=warns;
            this.m_suggests=suggests;
          }

        public String getName()
          {
            return this.m_name;
          }

        public String getGuidingText()
          {
            return this.m_text;
          }

        public boolean getHasErrorsMessages()
          {
            return this.m_errors;
          }

        public boolean getHasWarningMessages()
          {
            return this.m_warns;
          }

        public boolean getHasSuggestionsMessages()
          {
            return this.m_suggests;
          }

        public List getControlNames()
          {
            return this.m_names;
          }

        public ArrayList getMessages()
          {
            return null;
          }

        public List getControls()
          {
            return null;
          }

        /**
         * Tests by prefix, not equality: with the names [model.engine], both model.engine and
         * model.engineCover are members. An empty name list gives false for every control.
         */
        public boolean isTabMember(String controlName)
          {
            for(int i=0; i<m_names.size(); i++)
              {
                if(controlName.startsWith(m_names.get(i)))
                  {
                    return true;
                  }
              }
            return false;
          }

        public void addName(String name)
          {
            this.m_names.add(name);
          }
      }

    /**
     * Builds one ServiceTab for each stored tab element, in document order. The errors, warnings
     * and suggestions flags are true only when the attribute text is exactly true. Every child
     * element adds its class attribute as a control name prefix.
     */
    protected void processTabs(ArrayList<YFCElement> tabNodes)
      {
        for(int i=0; i<tabNodes.size(); i++)
          {
            YFCElement e=tabNodes.get(i);
            String name=e.getAttribute("name");
            String text=e.getAttribute("guidingText");
            String errors=e.getAttribute("errors");
            String warns=e.getAttribute("warnings");
            String suggests=e.getAttribute("suggestions");
            BuildModel.ServiceTab tab=new BuildModel.ServiceTab(name,text,errors.equals("true"),warns.equals("true"),suggests.equals("true"));
            Iterator children=(Iterator)e.getChildren();
            while(children.hasNext())
              {
                YFCElement el=(YFCElement)children.next();
                String nm=el.getAttribute("class");
                tab.addName(nm);
              }
            this.m_tabs.add(tab);
          }
      }

    protected void processSummary(YFCElement summaryNode)
      {
        // Each child of the summary element is treated as one section.
        Iterator children=(Iterator)summaryNode.getChildren();
        while(children.hasNext())
          {
            YFCElement section=(YFCElement)children.next();
            processSummarySection(section);
          }
      }

    /**
     * A repeated section name appears twice in the name list, but the map then holds only the
     * later section's items.
     */
    protected void processSummarySection(YFCElement sectionNode)
      {
        String sectionName=sectionNode.getAttribute("name");
        ArrayList<ILineItem> sectionContents=new ArrayList<ILineItem>();
        this.m_summarySections.add(sectionName);
        this.m_summaryMap.put(sectionName,sectionContents);
        Iterator children=(Iterator)sectionNode.getChildren();
        while(children.hasNext())
          {
            YFCElement item=(YFCElement)children.next();
            String description=item.getAttribute("description");
            String name=item.getAttribute("fullname");
            String id=item.getAttribute("id");
            String price=item.getAttribute("price");
            String quantity=item.getAttribute("quantity");
            String sku=item.getAttribute("sku");
            String uev=item.getAttribute("value");
            LineItem lineItem=null;
            
            // A value made only of whitespace becomes null so the line item carries no user
            // entered value; non-blank text is passed on unchanged.
            if((uev != null)&&(uev.trim().length()==0))
              {
                uev=null;
              }
            
            // Quantity and price must parse as integer and decimal text, such as 3 and 19.95, or
            // the constructors throw.
            lineItem=new LineItem(sku,name,description,new Integer(quantity),new BigDecimal(price),uev,id,new Long(0L),true);
            sectionContents.add(lineItem);
          }
      }
    
    protected void processNode(YFCElement node, AbstractItemBean bean)
      {
        // Properties are applied before the children are visited, so each bean has its own
        // properties set before its descendants are built.
        processPropertyNodes(bean,node);
        processModelNodes(bean,node);
      }
    
    /**
     * The order of steps matters. The state must exist before processNode runs, and processNode
     * must finish first because it fills the stored pool, summary and tab elements and the message
     * list. The object maps are built after the tree so that the message loop can look items up by
     * name; if building them fails, the error is logged and the build continues.
     */
    protected void constructModel(YFCElement n, YTimestamp configurationDate)
      {
        this.m_model=new ModelBean(catalogOrganizationCode);
        String name=n.getAttribute("name");
        String path=n.getAttribute("path");
        this.m_model.setName(name);
        this.m_model.setFullName(path);
        this.m_state=new ConfigState(this.m_model);
        // Seeds the state with the configuration date under the model path, stored as a Long with
        // the same code as the Long branch of processProperties.
        this.m_state.add("model",new ConfigProperty("_configurationDate",java.lang.Long.valueOf(configurationDate.getTime()),4),1);
        processNode(n,this.m_model);
        try
          {
            this.m_model.createObjectMaps();
          }
        catch(ConfiguratorException ex)
          {
            log.error("Unable to create object maps",ex);
          }
        if(this.m_propPoolNode != null)
          {
            Iterator children=(Iterator)this.m_propPoolNode.getChildren();
            while(children.hasNext())
              {
                YFCElement propnode=(YFCElement)children.next();
                processProperties(propnode);
              }
          }
        if(this.m_summaryNode != null)
          {
            processSummary(this.m_summaryNode);
          }
        if(this.m_tabNodes.size() > 0)
          {
            processTabs(this.m_tabNodes);
          }
        if(this.m_messages.size() > 0)
          {
            for(int i=0; i<this.m_messages.size(); i++)
              {
                IMessage msg=this.m_messages.get(i);
                try
                  {
                    IItemBean item=this.m_model.getObject(msg.getName());
                    if(item == null)
                      {
                        // A message whose item is not found is skipped without any log entry.
                        continue;
                      }
                    // The parent name is the message name with its last dotted segment removed, so
                    // for A.B.C it is A.B. A name with no dot is its own parent, and if the parent
                    // lookup returns null the message is skipped.
                    int idx=msg.getName().lastIndexOf('.');
                    String parentName=(idx >= 0) ? msg.getName().substring(0,idx) : msg.getName();
                    IItemBean parent=this.m_model.getObject(parentName);
                    if(parent == null)
                      {
                        continue;
                      }
                    int type=getTypeCode(msg.getType());
                    MessageBean m=new MessageBean(item,parent,type,msg.getMessage());
                    this.m_model.setMessage(m);
                  }
                catch(ConfiguratorException ex)
                  {
                    // A lookup failure is logged and the loop moves on to the next message.
                    log.error("Unable to attache error message to "+msg.getName(),ex);
                  }
              }
          }
      }

    /**
     * Builds a fresh ModelBean on every call. The pick, message, trace, tab and summary
     * collections, however, are created only in the constructor, so a second parse on the same
     * builder adds to the earlier results.
     */
    public IModelBean parseResponse(YFCDocument doc, YTimestamp configurationDate) throws ConfiguratorException
      {
        constructModel(doc.getDocumentElement(),configurationDate);
        return this.m_model;
      }

    public IModelBean getModel()
      {
        return this.m_model;
      }

    public ArrayList<String> getSummarySectionNames()
      {
        // Returns null rather than an empty list when the document had no summary sections.
        return this.m_summarySections.size() == 0 ? null : this.m_summarySections;
      }

    public ArrayList<ILineItem> getSummarySection(String name)
      {
        // Returns null for a section name that did not appear in the summary.
        ArrayList<ILineItem> ret=(ArrayList)this.m_summaryMap.get(name);
        return ret;
      }

    public ArrayList<Pick> getPicks()
      {
        return this.m_picks;
      }

    public IState getState()
      {
        return this.m_state;
      }

    public ArrayList<IMessage> getMessages()
      {
        return this.m_messages;
      }

    public ArrayList<ConfigLog> getLog()
      {
        return this.m_traceLog;
      }

    public ArrayList<ITab> getTabs()
      {
        return this.m_tabs;
      }
  }
