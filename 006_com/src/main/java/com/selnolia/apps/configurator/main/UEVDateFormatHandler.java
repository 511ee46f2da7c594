/*
 * Converts between Date and text using the locale's four-digit-year date pattern. A fresh
 * SimpleDateFormat is built on each call, so no formatter instance is shared between threads.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IUEVDateFormatHandler;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UEVDateFormatHandler implements IUEVDateFormatHandler {

	private static final YFCLogCategory log = YFCLogCategory.instance(UEVDateFormatHandler.class);
		
	
	@Override
	public Date parseDate( String dateString ) {
		
		if (log.isVerboseEnabled()) {
			log.verbose("> parseDate()");
		}
		
		SimpleDateFormat df = new SimpleDateFormat(getDefaultDatePattern());
		Date dt = null;
		
		try {
			// Null input and text that fails to parse both yield null. DateFormat.parse reads from
			// the start of the string, so any text after a valid date is ignored.
			dt = (dateString == null) ? null : df.parse(dateString);
		} catch( ParseException e ) {
			
			dt = null;
		}
		
		if (log.isVerboseEnabled()) {
			log.verbose("< parseDate()");
		}
		return dt;
	}

	@Override
	public String formatDate(Date date) {
		
		if (log.isVerboseEnabled()) {
			log.verbose("> formatDate()");
		}
		
		SimpleDateFormat simpleDtFormat = new SimpleDateFormat(getDefaultDatePattern());
		
		if (log.isVerboseEnabled()) {
			log.verbose("< formatDate()");
		}
	    
		return simpleDtFormat.format(date);
	}
	
	private String getDefaultDatePattern() {
		String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
		// In SimpleDateFormat, 'Y' is week year and 'D' is day in year. Lowercasing them gives
		// calendar year and day of month, so "DD/MM/YYYY" becomes "dd/MM/yyyy".
		datePattern = datePattern.replaceAll("Y", "y");
		datePattern = datePattern.replaceAll("D", "d");
		
		return datePattern;			
	}
}
