/*
 * Fires a SystemShutdownEvent on the shared EventBus when the servlet context is destroyed.
 * contextInitialized only logs.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.eventbus.EventBus;
import com.selnolia.api.eventbus.EventProducer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * This listener fires a shutdown event for the system
 */
public class SystemShutdownListener implements ServletContextListener, EventProducer {

	private final static Logger log = Logger.getLogger(SystemShutdownListener.class);
	
	public void contextDestroyed(ServletContextEvent contextEvent) {
		log.info("START:ContextDestroyed");
		
		EventBus bus = EventBus.getInstance();
		// Catches and prints any exception from firing, so the END log line is still written.
		try {
		    bus.fireEvent(new SystemShutdownEvent(this));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		log.info("END:ContextDestroyed");
	}

	public void contextInitialized(ServletContextEvent contextEvent) {
		log.info("ContextInitialized");
	
	}
}
