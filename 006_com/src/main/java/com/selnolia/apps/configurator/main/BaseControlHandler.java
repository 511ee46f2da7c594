/*
 * The handler turns request parameters into configurator picks. handleSelnoliaRequest walks every
 * parameter name and passes each one to handleStandardPicks. That method picks a branch by the
 * name's prefix and writes entries into the shared picks map. Keys are item id strings, the uev
 * parameter name, or a control id plus "none". Values are strings or Integer quantities, with -1
 * and -2 used as markers. initializeControl and resetControl do nothing here.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.RequestMapper;

import java.util.Enumeration;
import java.util.Map;

/**
 * Base implementation of the IControlHandler interface.
 * Custom control handlers can extend this class and override only the
 * controls they need to customize.
 */
public class BaseControlHandler implements IControlHandler
{
    public BaseControlHandler()
    {
    }

    // NOP by default.

    public void initializeControl(IModelBean model, IOptionClassBean control) 
    {
    }

    public void resetControl(IModelBean model, IOptionClassBean ocb) 
    {
    }

    public void handleStandardPicks(IModelBean model, RequestMapper request, Map picks, String name) throws ConfiguratorException 
    {
        String clearRequest = request.getParameter("clearcontrol");

        // -1 means no control is being cleared; a non-numeric clearcontrol value makes parseInt
        // throw NumberFormatException.
        int clearId = -1;
        if (clearRequest != null && clearRequest.length() > 0)
        {
			clearId = Integer.parseInt(clearRequest);
        }

        if (name.startsWith("uev")) 
        {
            String[] values = request.getParameterValues(name);
            // Only the first value of a uev parameter is kept, stored under the parameter name
            // itself.
            picks.put(name, values[0]);
        }
        else if (name.startsWith("qtyselect"))
        {
            String[] values = request.getParameterValues(name);
            for (int i = 0; i < values.length; i++)
            {
                // A quantity is recorded only when it is non-blank, positive and, if an
                // originalQty was sent, different from it; e.g. original "2" with new "2" adds
                // nothing, while new "3" puts 3.
                String item = values[i];
                String quantityString = request.getParameter("quantity" + item);
                String oldValue = request.getParameter("originalQty:" + item);

                if (quantityString != null && !quantityString.trim().equals(""))
                {
                    Integer quantity = new Integer(quantityString.trim());
                    if (oldValue != null && !oldValue.trim().equals(""))
                    {
                        if (!oldValue.trim().equals(quantityString.trim()))
                        {
                            if (quantity.intValue() > 0)
                            picks.put(item, quantity);
                        }
                    }
                    else
                    {
                        if (quantity.intValue() > 0)
                        picks.put(item, quantity);
                    }
                }
            }
        }
        else if (name.startsWith("originalQty:"))
        {
            String oldValue	= request.getParameter(name);
            // e.g. "originalQty:15" gives item id "15", which is paired with the parameter
            // "quantity15".
            String itemIdStr = name.substring("originalQty:".length());
            String newValue = request.getParameter("quantity" + itemIdStr);

			int id = Integer.parseInt(itemIdStr);
			// A changed, non-blank quantity replaces any earlier pick for the item with the new
			// Integer value.
			if (newValue != null && !newValue.trim().equals("") && !oldValue.trim().equals(newValue.trim()))
			{
				model.getParentObject(id);
				picks.put(itemIdStr, new Integer(newValue.trim()));
			}
        }
        else if (name.startsWith("childprops:") || name.startsWith("childbom:"))
        {
            // not handled here
        }
        else if (name.startsWith("control"))
        {
			String controlIdString = name.substring("control".length());
			int controlId = Integer.parseInt(controlIdString);
			String [] values = request.getParameterValues(name);

            // A control named by clearcontrol adds no picks at all, so clearing takes precedence
            // over its submitted values.
            if (controlId != clearId)
            {
				for (int i = 0; i < values.length; i++)
				{
					if (values[i].equals("none"))
					{
						// For a "none" choice the key is the control id plus "none", e.g.
						// "control7" gives "7none" mapped to -1.
						String noneControl = name.substring("control".length()) + "none";
						picks.put(noneControl, new Integer(-1));
					}
					else if (values[i].length() > 4)
					{
						// Values of four characters or fewer are ignored; longer ones drop their
						// first four characters to get the item id, e.g. "opt_42" gives "42".
						String item = values[i].substring(4);
						String quantityString = request.getParameter("quantity" + item);
						if (quantityString != null && !quantityString.trim().equals(""))
						{
							Integer quantity = new Integer(quantityString.trim());
							picks.put(item, quantity);
						}
						else
						{
							// -2 marks an item chosen without a quantity, distinct from the -1
							// used for "none".
							picks.put(item, new Integer(-2));
						}
					}
				}
			}
        }
    }

    // Collects the picks from every request parameter.

    public void handleSelnoliaRequest(IModelBean model, RequestMapper request, Map picks) throws ConfiguratorException 
    {
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();		
            // When two parameters yield the same key, whichever is handled later wins, since put
            // replaces the earlier value.
            handleStandardPicks (model, request, picks, name);
        }
    }
}
