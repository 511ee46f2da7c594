/*
 * Delegates header lookups to one SoapMsgHeaderMap that every instance of this class shares. The
 * map is created lazily on the first lookup. Building it reads and parses configuration files, so
 * that cost is paid once rather than once per factory instance.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.dcm.messaging.MessagingException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/*
 *  Implementation of SoapMsgHeaderFactory backed by a shared SoapMsgHeaderMap
 */

public class SoapMsgHeaderFactoryStaticImpl implements SoapMsgHeaderFactory {

    private static final Logger log = Logger.getLogger(SoapMsgHeaderFactoryStaticImpl.class);
    
    static SoapMsgHeaderMap msgHeaderMap = null; 
    protected SoapMsgHeaderMap getSoapMsgHeaderMap(){
    	SoapMsgHeaderMap headerMap;
		// Locking on the class object lets concurrent first calls build only one map. Every read
		// of the shared field also goes through this lock.
		synchronized(SoapMsgHeaderFactoryStaticImpl.class){
			if(SoapMsgHeaderFactoryStaticImpl.msgHeaderMap == null){
				SoapMsgHeaderFactoryStaticImpl.msgHeaderMap = new SoapMsgHeaderMap();
			}
			headerMap = SoapMsgHeaderFactoryStaticImpl.msgHeaderMap;
		}
    	return headerMap;
    }
    public SoapMsgHeaderFactoryStaticImpl(){
    }
    public Document getSoapMessageHeader(String msgCategory, String msgType) throws MessagingException{
    	SoapMsgHeaderMap msgHeaderMap = getSoapMsgHeaderMap();
    	// A null result comes from an overriding getSoapMsgHeaderMap that yields no map, or from
    	// the map itself when the category is unknown.
    	if(msgHeaderMap != null){
    		return msgHeaderMap.getSoapMessageHeader(msgCategory, msgType);
    	}
    	return null;
    }
}
