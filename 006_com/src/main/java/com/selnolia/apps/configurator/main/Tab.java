/*
 * Groups configurator option classes onto one tab and derives the tab's views from them. Controls
 * are added one at a time. getControls then lazily sorts them into buckets keyed by the tab's
 * ordered list of group names, and getMessages lazily filters the model's messages down to those
 * tied to these controls. Both results are cached in fields. addControl clears only the
 * ordered-control cache, so the message cache keeps whatever was computed on its first call.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.ITab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tab implements ITab {
	private String m_tabName = null; // tab name
 	/**
 	 * Controls in the order they were added; both the ordering and the message filtering read from
 	 * this list.
 	 */
 	private ArrayList m_controls = new ArrayList(10);
    /**
     * Cache for getControls; null means orderControls must rebuild it on the next call.
     */
    private ArrayList m_orderedControls = new ArrayList(10); // just the controls belonging to this tab for convenience
    /**
     * Maps each group name to its position in the constructor's list, and that position is the
     * bucket index.
     */
    private HashMap m_controlNames = null;  // names of controls belonging to this tab
    private List m_controlNameList = null;
    private IModelBean m_model = null;
    private ArrayList m_messages = null;
    private String m_guidingText = null;
	
	public Tab(String tabName, List controlNames, IModelBean model, String guidingText) {
		m_tabName = tabName;
		m_model = model;
		m_guidingText = guidingText;
		m_controlNames = new HashMap();
		m_controlNameList = new ArrayList(controlNames);
		
		// If a name appears twice, the later put wins, so that group takes its last position.
		for (int i=0; i<controlNames.size(); i++) {
			String name = (String)controlNames.get(i);
			m_controlNames.put(name, new Integer(i));			
		}
	}

    @Override
    public String getGuidingText () {
        return m_guidingText;
    }


    @Override
    public ArrayList getMessages () {
        // Built only once. A message is kept when its contributing or parent item has the same
        // full name as a control, so a message matching two controls is added twice.
        if (m_messages == null) {
           ArrayList messages = m_model.getMessages();
           ArrayList ret = new ArrayList();
           for (int i = 0; i < m_controls.size(); i++) {
                IOptionClassBean ocb = (IOptionClassBean)m_controls.get(i);                
                for (int j = 0; j< messages.size(); j++) {
                   IMessageBean b = (IMessageBean) messages.get(j);
                    if ((b.getContributingItem() != null && b.getContributingItem().getFullName().equals(ocb.getFullName())) || (b.getParentItem() != null && b.getParentItem ().getFullName().equals(ocb.getFullName())))  {
                            ret.add(b);
                    }                       
                }
           }

           m_messages = ret;
        }
        // An empty result is cached but reported as null, so callers must test for null rather
        // than size.
        if (m_messages.size() == 0) {
           return null;
        }
        return m_messages;
    }


    // true if any message of this tab is an error (type 2)
    @Override
    public boolean getHasErrorsMessages() {
      // getMessages may return null, hence the null check before scanning; the scan stops at the
      // first message of the wanted type.
      ArrayList messages = getMessages();
      if (messages == null || messages.size() < 1) return false;
      else {
          for (int j = messages.size()-1; j >= 0; j--) {
             IMessageBean b = (IMessageBean)messages.get(j);
             int messageType = b.getType();             
                if (messageType == 2) return true;
          }
      }
      return false;
   }

    // true if any message of this tab is a warning (type 1)
    @Override
    public boolean getHasWarningMessages() {
      ArrayList messages = getMessages();
      if (messages == null || messages.size() < 1) return false;
      else {
          for (int j = messages.size()-1; j >= 0; j--) {
             IMessageBean b = (IMessageBean)messages.get(j);
             int messageType = b.getType();             
                if (messageType == 1) return true;
          }
      }
      return false;
   }

    // true if any message of this tab is a suggestion (type 0)
    @Override
    public boolean getHasSuggestionsMessages() {
      ArrayList messages = getMessages();
      if (messages == null || messages.size() < 1) return false;
      else {
          for (int j = messages.size()-1; j >= 0; j--) {
             IMessageBean b = (IMessageBean)messages.get(j);
             int messageType = b.getType();             
                if (messageType == 0) return true;
          }
      }
      return false;
   }



/**
	 *  Gets the name of the tab.
	 *
	 * @return    String
	 */
	@Override
	public String getName() {
		return m_tabName;
	}

	@Override
	public List getControlNames() {
		return m_controlNameList;
	}

	/**
	 * <p>Extract top level bucket for a full control name</p>
	 *
	 * @param  controlName  Control name
	 * @return              Top level bucket that the control belong to
	 */
	private int getBucket(String controlName) {
		Integer test = null;
		int ret = -1;
		String path = controlName;
		int idx1,idx2;
		
		// extract the name of the bucket that the control belong to
		if ((idx1 = path.indexOf("."))>=0 &&
    		(idx2 = path.indexOf(".", idx1+1))>=0)
    		path = path.substring(0,idx2);

		// -1 marks a name that falls outside every group of this tab.
		if ((test = (Integer)m_controlNames.get(path))!=null)
			ret = test.intValue();

		return ret;
	}
	
	private void orderControls() {
		
	    // With names ["a.x","a.y"] and controls added as a.y.1 then a.x.2, the buckets yield a.x.2
	    // then a.y.1: group order first, then add order within a group.
	    if (m_controlNameList.size()>0) {
	        IOptionClassBean oc = null;
			// Bucket indexes come from the same list of names, so every index getBucket returns is
			// below this size.
			int bucketArraySize = m_controlNameList.size();
	        ArrayList buckets[] = new ArrayList[bucketArraySize];
	        m_orderedControls = new ArrayList(m_controls.size());
			for (int i=0; i< bucketArraySize; i++)
				buckets[i] = new ArrayList(m_controls.size());

			for (int i=0; i<m_controls.size(); i++) {
				oc = (IOptionClassBean)m_controls.get(i);
    	    	int bucket = getBucket(oc.getFullName());
        		// Controls that fall outside every group are left out of the ordered list.
        		if (bucket>=0)
        			buckets[bucket].add(oc);
        	}
	
			int sz;
			for (int i=0; i<bucketArraySize; i++) {
				ArrayList currentBucket = buckets[i];
				if (currentBucket != null && (sz = currentBucket.size())>0) {
					for (int j=0; j<currentBucket.size(); j++) {
						oc = (IOptionClassBean)currentBucket.get(j);
						if (oc!=null)
        					m_orderedControls.add(oc);
					}
				}			
			}
		} else {
		    // this tab doesn't group its controls
		    m_orderedControls = new ArrayList(1);
		}
	}

	/**
	 *  get all controls belonging to the tab, in an ordered list
	 *
	 * @return    List
	 */
	@Override
	public List getControls() {
		if (m_orderedControls==null)
			orderControls();
		return m_orderedControls;
	}


    @Override
    public boolean isTabMember(String controlName) {
        // Membership uses the same two-segment prefix rule as the ordering.
        if (getBucket(controlName)>=0)
           return true;
        else
           return false;
    }


    public void addControl(IOptionClassBean oc) {
        // Clears the ordering so the next getControls rebuilds it with this control included.
        m_orderedControls = null;
    	m_controls.add(oc);
    }
}
