/*
 * Reads the classpath resource omnifeatures.properties on every call and reports whether its
 * disable property equals true in any case; a missing resource, a missing property or any read
 * error yields false.
 */
package com.selnolia.apps.visualModeler.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public class OmniConfigUtils {
	
	private static final Logger _log = Logger.getLogger(OmniConfigUtils.class);
	
	public static boolean disableOmniFeatures() {
		boolean disable = false;

		URL url = OmniConfigUtils.class.getResource("/omnifeatures.properties");
		_log.debug("URL = " + url);
		try {
			if (url != null) { 
				try (InputStream strm = url.openStream()) {
					if (strm != null) {
						Properties properties = new Properties();
						properties.load(strm);
						String disablePropertyValue = properties.getProperty("disable", "false"); 
						if ("true".equalsIgnoreCase(disablePropertyValue)) {
							disable = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so callers go on as if Omni features were enabled.
			_log.error("Exception while reading omnifeatures.properties file", e);
			e.printStackTrace();
		}

		_log.debug("disableOmniFeatures() returns " + disable);
		return disable;
	}
}
