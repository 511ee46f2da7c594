/*
 * Turns the parameters of a configurator request into pick entries and item updates for a model.
 * handleSelnoliaRequest walks every parameter name twice. The first pass goes through
 * handleStandardPicks, which fills the caller's picks map from select, quantity and control
 * parameters. The second pass goes through handleExtensions, which offers each name to four
 * processors that write straight into the model's items. Those processors rebuild an option item's
 * UEV selection from file, note or upload parameters keyed by item id, or set typed properties
 * from set_ and gzip_ parameters. No state is kept between calls; each method works only on the
 * model, request and map it is given.
 */
package com.selnolia.apps.configurator.controlHandlers;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.RequestMapper;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.ConfiguratorUserAdapter;
import com.selnolia.appservices.rulesEngine.ListType;
import com.selnolia.base64.Base64;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * A control handler implementation for the standard controls.
 */
public class StandardControlHandler implements IControlHandler {
	/**
	 * Does nothing: the handler keeps no per-control state to set up.
	 */
	public void initializeControl(IModelBean model, IOptionClassBean control ) {
	}
	/**
	 * Likewise a no-op, since there is no per-control state to clear.
	 */
	public void resetControl(IModelBean model, IOptionClassBean ocb) {
		return;
	}
	
	/**
	 * Formats to day precision only, so the time of day is dropped. A new formatter is built on
	 * each call because SimpleDateFormat instances are not thread-safe and must not be shared.
	 */
	protected String formatTS(Timestamp aTs) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(aTs);		
	}
	/**
	 * Returns the String serialized in a Base64 (MIME-tolerant) text, gunzipping first when the
	 * bytes start with the GZIP magic number, or null on any decoding, stream or cast failure.
	 */
	private static String decodeStringValue(String encoded) {
		try {
			byte[] bytes = java.util.Base64.getMimeDecoder().decode(encoded);
			InputStream in = new ByteArrayInputStream(bytes);
			if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) in = new GZIPInputStream(in);
			// Every class lookup is refused, so only stream entries that need no class resolution,
			// such as strings or null, can be read. Any object, array or enum in the stream ends
			// in an InvalidClassException and thus a null result.
			ObjectInputStream ois = new ObjectInputStream(in) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					throw new InvalidClassException(desc.getName(), "only string values are accepted");
				}
			};
			try {
				return (String) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
			return null;
		}
	}
	protected void processSetExtension(IModelBean mBean, RequestMapper request, String parmName) throws ConfiguratorException {

		// The name has the form prefix_type_property, where property is either a bare name for the
		// model itself or itemId.name for one of its items. For example, set_int_42.width gives
		// type int, item 42 and property width, while set_string_color sets color on the model.
		if (parmName.startsWith("set_") || parmName.startsWith("gzip_")) {
			String[] values = request.getParameterValues(parmName);
			if (values.length > 0) {
				String value = null;
				ConfigProperty newProp = null;
				IItemBean item = null;
				int idx1 = parmName.indexOf("_");
				int idx2 = parmName.indexOf("_",idx1+1);
				
				String type = parmName.substring(idx1+1,idx2);
				String fullPropertyName = parmName.substring(idx2+1);
				int idSeperatorIdx = fullPropertyName.lastIndexOf(".");
				String propertyName = null;
				
				// Get value, in case it was GZIPed, encoded
				value = values[0];
				// gzip_ values arrive serialized and encoded, and are turned back into plain text
				// before any parsing. A failed decode leaves value null.
				if (parmName.startsWith("gzip_")) value = decodeStringValue(value);
				
				// Get item
				if (idSeperatorIdx > 0) {
					String id = fullPropertyName.substring(0,idSeperatorIdx);
					propertyName = fullPropertyName.substring(idSeperatorIdx+1);
					item = mBean.getObject(Integer.parseInt(id));
				}
				else {
					propertyName = fullPropertyName;
					item = mBean;
				}
				
				// The numeric codes passed here and matched in the switch below are: string 0,
				// numeric 1, list 2, int 3, long 4. A type outside these five leaves newProp null,
				// so nothing is set.
				if (type.equals("string")) {
					newProp = new ConfigProperty(propertyName,value,0);
					newProp.setScope("global");
				}
				else if (type.equals("int")) {
					newProp = new ConfigProperty(propertyName,new Integer(value),3);
					newProp.setScope("global");
				}
				else if (type.equals("long")) {
					newProp = new ConfigProperty(propertyName,new Long(value),4);
					newProp.setScope("global");
				}
				else if (type.equals("numeric")) {
					newProp = new ConfigProperty(propertyName,new Double(value),1);
					newProp.setScope("global");
				}
				else if (type.equals("list")) {
					// A list's first value comes from values[0], or the decoded text for gzip_,
					// and the remaining raw request values are appended in order.
					ListType aList = new ListType("dummy",value);
					for (int i=1; i < values.length; i++) aList.addListValue(values[i]);
					
					newProp = new ConfigProperty(propertyName,aList,2);
					newProp.setScope("global");
				}
						
				if (item != null && newProp != null) {
					IPropertyList props = item.getProperties();
					
					// An existing property keeps its own stored type: the value text is converted
					// to match it, not to the type in the parameter name. Only types 0, 1 and 3
					// are updated here, so an existing list or long property is left unchanged.
					if (props.exist(propertyName)) {
						IProperty prop = props.get(propertyName);
						switch(prop.getType()) {
						case 0:
							item.set(propertyName,value);
							break;
						case 1:
							item.set(propertyName, Double.parseDouble(value));
							break;
						case 3:
							item.set(propertyName, Integer.parseInt(value));
							break;
						}
					}
					else {
						// Properties that did not exist before are added as transient.
						newProp.setTransient();
						item.set(newProp);
					}
				}
			}
		}
		return;
	}
	protected void processFileListExtension(IModelBean mBean,RequestMapper request, String parmName) throws ConfiguratorException {
		
        StringBuffer notes = new StringBuffer();
        
        int id = -1;
        int added=0;
        
        HashMap fileProcessed = new HashMap();
        
       // Handles currentUevFile_id and uploadUevFile_id. Either name rebuilds the item's whole
       // file list from both parameters for that id, so seeing both names in one request writes
       // the same result twice.
       if (parmName.startsWith("currentUevFile") || parmName.startsWith("uploadUevFile")) {

            int idx = parmName.indexOf("_");
            id = Integer.parseInt(parmName.substring(idx+1));
            Integer fileId = new Integer(id);
            
            if (fileProcessed.get(fileId) == null) {
                fileProcessed.put(fileId, parmName);
                
                IItemBean item = null;
                if ((item = mBean.getObject(id)) != null) {
                    // The id must name an option item; any other item bean fails this cast.
                    IOptionItemBean ib = (IOptionItemBean) item;
                    
                    String[] values = request.getParameterValues("currentUevFile_" + id);
                    int i = 0;
                    // Existing entries come first, then uploaded ones, joined by newlines. Blank
                    // values and the word None, in any case, are skipped.
                    for (i=0; values != null && i < values.length; i++) {
                        String curValue = (values[i]).trim();
                        if (curValue.length() > 0 && ! curValue.equalsIgnoreCase("None")) {
                            String oldValue = ib.getUEVSelection();
                            if (oldValue.trim().equalsIgnoreCase("none")) oldValue = "";
                            
                            // Make sure that the file name starts with a file prefix
                            String addValue = null;
                            if (! values[i].startsWith("file://") && ! values[i].startsWith("http://"))
                                addValue = "file://" + values[i];
                            else
                                addValue = values[i];

                            // The first kept entry gets no leading newline; the counter is shared
                            // by both loops so the separator stays right across them.
                            if (added++ == 0) {
                                notes.append(addValue);
                            }
                            else {
                                notes.append("\n").append(addValue);
                            }
                        }
                    }
                    values = request.getParameterValues("uploadUevFile_" + id);
                    for (i=0; values != null && i < values.length; i++) {
                        String curValue = (values[i]).trim();
                        if (curValue.length() > 0 && ! curValue.equalsIgnoreCase("None")) {
                            String oldValue = ib.getUEVSelection();
                            if (oldValue.trim().equalsIgnoreCase("none")) oldValue = "";
                            
                            // Make sure that the file name starts with a file prefix
                            String addValue = null;
                            if (! values[i].startsWith("file://") && ! values[i].startsWith("http://"))
                                addValue = "file://" + values[i];
                            else
                                addValue = values[i];

                            if (added++ == 0) {
                                notes.append(addValue);
                            }
                            else {
                                notes.append("\n").append(addValue);
                            }
                        }
                    }
                    
                    ib.setUEVSelection(notes.toString());
                }
            }
        }
        return;
	}
	
	protected void processNotesExtension(IModelBean mBean, RequestMapper request, String parmName) throws ConfiguratorException {
		
        StringBuffer notes = new StringBuffer();
        
        int id = -1;
        int added=0;
        String addValue = null;
        String[] values = null;
        HashMap notesProcessed = new HashMap();
        String timeString = null;
        
        // Handles currentUevMessage_id and addUevMessage_id, rebuilding the item's note list from
        // both parameters.
        if (parmName.startsWith("currentUevMessage") || parmName.startsWith("addUevMessage")) {

            int idx = parmName.indexOf("_");
            id = Integer.parseInt(parmName.substring(idx+1));
            
            Integer noteId = new Integer(id);
            if (notesProcessed.get(noteId) == null) {
                
                notesProcessed.put(noteId, parmName);                
                
                IItemBean item = null;
                if ((item = mBean.getObject(id)) != null) {
                    IOptionItemBean ib = (IOptionItemBean) item;
                    values = request.getParameterValues("currentUevMessage_" + id);
                    
                    long curTime = System.currentTimeMillis();
                    Timestamp t = new Timestamp(curTime);
                    // The date is taken once, so every note added in this call carries the same
                    // day.
                    timeString = formatTS(t);
                    

                    int i = 0;
                    // Existing notes are kept as sent, trimmed but without any new stamp.
                    for (i=0; values != null && i < values.length; i++) {
                        addValue = (values[i]).trim();

                        if (addValue.length() > 0 && ! addValue.equalsIgnoreCase("none")) {
                            if (added++ == 0) {
                                notes.append(addValue);
                            }
                            else {
                                notes.append("\n").append(addValue);
                            }
                        }
                    }
                    values = request.getParameterValues("addUevMessage_" + id);
                    for (i=0; values != null && i < values.length; i++) {
                        String curValue = (values[i]).trim();
                        if (curValue.length() > 0 && ! curValue.equalsIgnoreCase("None")) {
                            // New notes are stamped as date:full name of the current user:text,
                            // with the date as yyyy-MM-dd.
                            addValue = timeString + ":" + ConfiguratorUserAdapter.getCurrentUser().getUserFullName() + ":" + curValue;
                            if (added++ == 0) {
                                notes.append(addValue);
                            }
                            else {
                                notes.append("\n").append(addValue);
                            }
                        }
                    }
                    
                    ib.setUEVSelection(notes.toString());
                }
            }
        }
        return;
	}
	
	protected void processFileUploadExtensions(IModelBean mBean, RequestMapper request, String parmName) throws ConfiguratorException {
		
        StringBuffer files = null;
        
        int id = -1;
        int added=0;
        String addValue = null;
        String[] values = null;
        String curValue = null;
        HashMap filesProcessed = new HashMap();
        HashSet URIsProcessed = new HashSet();
        
        // Handles currentFileUploads_id and newFileUploads_id, merging both into one
        // newline-separated list with no duplicate entries.
        if (parmName.startsWith("currentFileUploads") || parmName.startsWith("newFileUploads")) {

        	ConfiguratorLogger.debug(this.getClass(), "!!!! Processing parameter " + parmName);
        	
        	files = new StringBuffer();
            int idx = parmName.indexOf("_");
            id = Integer.parseInt(parmName.substring(idx+1));
            
            Integer fileId = new Integer(id);
            if (filesProcessed.get(fileId) == null) {
                filesProcessed.put(fileId, parmName);
                
                IItemBean item = null;
                if ((item = mBean.getObject(id)) != null) {
                    IOptionItemBean ib = (IOptionItemBean) item;
                    ConfiguratorLogger.debug(this.getClass(), "Getting values for parameter currentFileUploads_" + id);
                    values = request.getParameterValues("currentFileUploads_" + id);
                    
                    int i = 0;
                    // Existing uploads are trimmed, kept in order and recorded in URIsProcessed so
                    // that the new list below cannot repeat them.
                    for (i=0; values != null && i < values.length; i++) {
                        addValue = (values[i]).trim();

                        if (addValue.length() > 0 && ! addValue.equalsIgnoreCase("none")) {
                        	URIsProcessed.add(addValue);
                            if (added++ == 0) {
                                files.append(addValue);
                            }
                            else {
                                    files.append("\n").append(addValue);
                            }
                        }
                    }
                    ConfiguratorLogger.debug(this.getClass(), "Done currentFileUploads_ part: files value is " + files);
                    
                    String newFileList = request.getParameter("newFileUploads_"+id);
                    // The new file list is a semicolon-separated string; a missing parameter is
                    // treated as an empty list.
                    StringTokenizer strtok = new StringTokenizer(newFileList == null ? "" : newFileList, ";");
                    // New tokens are not trimmed, so " a" and "a" count as different entries. For
                    // example, current "a" with new "a;b;a" gives "a\nb".
                    while (strtok.hasMoreTokens()) {
                    	curValue = strtok.nextToken();
                    	
                        if (curValue.length() > 0 && ! curValue.equalsIgnoreCase("None")) {
                        	addValue = curValue;
                        	// Add this to files only if we have not already added it
                        	if (! URIsProcessed.contains(addValue)) {
                        		ConfiguratorLogger.debug(this.getClass(), "Adding " + addValue);
                        		URIsProcessed.add(addValue);
                        		
                        		if (added++ == 0) {
                        			// Nothing from currentFileUploads, nothing will have been added..
                        			files.append(addValue);
                        		}
                        		else {
                        			files.append("\n").append(addValue);
                        		}
                        	}
                        }
                    }
                    
                    ConfiguratorLogger.debug(this.getClass(), "Final value of files for option item " + id + " is " + files);
                    ib.setUEVSelection(files.toString());
                }
            }
        }
        return;
	}
	
	/**
	 * Method to handle picks that include selects, radios, and simple multi-select and drop down lists.
	 */
	public void handleStandardPicks(IModelBean model, RequestMapper request, Map picks, String name)  throws ConfiguratorException {
		String[] values = null;
		request.getParameterNames();
		int i = 0;
		
		int clearId = -1;

        // clearcontrol names one control id whose selection is to be cleared; a non-numeric value
        // throws NumberFormatException here.
        String clearRequest = request.getParameter("clearcontrol");
        if (clearRequest != null && clearRequest.length() > 0) clearId = Integer.parseInt(clearRequest);
		
		// 'select' elements are handled here, so their quantities are handled here as well
		if (name.startsWith("uev")) {
			values = request.getParameterValues(name);
			// Only the first value of a uev parameter is kept as the pick.
			picks.put(name,values[0]);
		}
		else if (name.startsWith("qtyselect")) {
			values = request.getParameterValues(name);
			
			// Each value of a qtyselect parameter is an item key whose quantity comes from
			// quantity+key, with the earlier quantity in originalQty:+key. For example,
			// originalQty:17=2 and quantity17=5 put 17 to 5, while an equal, zero or missing
			// quantity adds nothing.
			for (i=0; i< values.length; i++) {
				String item = values[i];
				String quantityString = request.getParameter("quantity" + item);	
				String oldValue = request.getParameter("originalQty:" + item);
				
				if (quantityString == null || quantityString.trim().equals("")) continue;
				
				Integer quantity = new Integer(quantityString.trim());
				
				if (oldValue == null || oldValue.trim().equals("")) {
					// Add new quantity and it's not zero, add it
					if (quantity.intValue() > 0) {
						picks.put(item, quantity);
					}
				}
				else if (! oldValue.trim().equals(quantityString.trim())) {
					// Quantity has changed, so add it if it's not zero
					if (quantity.intValue() > 0) {
						picks.put(item, quantity);
					}
				}
			}
		}
		else if (name.startsWith("originalQty:")) { // Setting of quantities
			String newValue = null;
			String oldValue = request.getParameter(name);
			// 12 is the length of "originalQty:", so the rest of the name is the item id.
			String itemIdStr = name.substring(12);
			
			newValue = request.getParameter("quantity" + itemIdStr);
			
			// Compare new and old quantity. If there is no difference, do nothing
			int id = Integer.parseInt(itemIdStr);
			
			// Unlike the qtyselect branch, a changed quantity of zero is also put here. A
			// non-numeric id or quantity throws NumberFormatException.
			if (newValue != null && newValue.trim().length() > 0 && ! oldValue.trim().equals(newValue.trim())) {
				model.getParentObject(id);
				picks.put(itemIdStr, new Integer(newValue.trim()));
			}
		}
		// childprops and childbom picks are not handled here
		else if (name.startsWith("childprops:")) { 
		}
		else if (name.startsWith("childbom:")) {
		}
		else if (name.startsWith("control")) {	
			String controlIdString = name.substring("control".length());
			int controlId = Integer.parseInt(controlIdString);
			
			values = request.getParameterValues(name);
			
			// Clearing wins over any value sent: the key id+"none" is put with -1 and the
			// control's values are ignored.
			if (controlId == clearId) {
				String noneControl = name.substring("control".length()) + "none";
				
				picks.put(noneControl, new Integer(-1));
			}
			else {
				// For each value, "none" puts id+"none" with -1. A longer value loses its first
				// four characters to form the item key, so "opt_12" gives 12. That key gets its
				// quantity parameter, or -2 when the quantity is blank or missing. Other values of
				// four or fewer characters are ignored.
				for (i=0; i< values.length; i++) {
					if (values[i].equals("none")) {
						String noneControl = name.substring("control".length()) + "none";
						
						picks.put(noneControl, new Integer(-1));
					}
					else if (values[i].length() > 4) {			
						String item = values[i].substring(4);
						String quantityString = request.getParameter("quantity" + item);
	
						if (quantityString == null || quantityString.trim().equals("")) picks.put(item, new Integer(-2));
						else {
							Integer quantity = new Integer(quantityString.trim());
					
							picks.put(item, quantity);
						}
					}
				}
			}
		}		
		return;
	}	
	
	/**
	 * Each name is offered to all four processors; each one acts only on names with its own
	 * prefixes and ignores the rest.
	 */
	protected void handleExtensions(IModelBean model, RequestMapper request, Map picks) throws ConfiguratorException {
		Enumeration names = request.getParameterNames();

		// Process extensions: uev files, notes, uploaded files and set properties
		while (names.hasMoreElements()) {	
			String name = (String) names.nextElement();
			processFileListExtension(model, request, name);
			processNotesExtension(model, request, name);
			processFileUploadExtensions(model, request, name);
			processSetExtension(model, request, name);
		}
	}
	/**
	 * Picks are collected for every parameter before any extension runs, so the extensions see the
	 * model as it was before this request's picks are used.
	 */
	public void handleSelnoliaRequest(IModelBean model, RequestMapper request, Map picks) throws ConfiguratorException {
		Enumeration names = request.getParameterNames();
		
		while (names.hasMoreElements()) {			
			String name = (String) names.nextElement();
			
			handleStandardPicks(model,request,picks,name);
		}
		
		// Process extensions: uev files, notes, uploaded files and set properties
    	handleExtensions(model,request,picks);
	}

}
