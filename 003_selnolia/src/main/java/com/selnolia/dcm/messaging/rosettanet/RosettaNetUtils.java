/*
 * Static helpers for RosettaNet messages: one builds a compact timestamp string from the current
 * clock time, and one produces a DUNS number value, logging it at debug level and wrapping any
 * failure in an ICCException.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.ICCException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class RosettaNetUtils {

    private static final Logger log = Logger.getLogger(RosettaNetUtils.class);

    /**
     * Builds yyyyMMdd, a literal T, then HHmmss from a new GregorianCalendar set to the current
     * time, and ends with a fixed ".000Z" suffix, so milliseconds are never read.
     */
    public static String getRosettaNetDate() {
        Calendar calendar=new GregorianCalendar();
        Date trialTime=new Date();
        calendar.setTime(trialTime);
        String formatDate = "";
        String tmpString = "";

        tmpString = new Integer(calendar.get(Calendar.YEAR)).toString();
        formatDate = formatDate + tmpString;

        // Calendar.MONTH counts from 0, so January (0) becomes "01" after adding one and
        // zero-padding.
        tmpString = new Integer(calendar.get(Calendar.MONTH) + 1).toString();
        if(tmpString.length() == 1)
        tmpString = "0" + tmpString;
        formatDate = formatDate + tmpString;

        tmpString = new Integer(calendar.get(Calendar.DATE)).toString();
        if(tmpString.length() == 1)
            tmpString = "0" + tmpString;
        formatDate = formatDate + tmpString;
        formatDate = formatDate + "T";

        // Calendar.HOUR runs 0 to 11. AM hours are zero-padded (9 AM gives "09"), while PM hours
        // get 12 added (3 PM gives 15), so they are always two digits.
        tmpString = new Integer(calendar.get(Calendar.HOUR)).toString();
        if( calendar.get(Calendar.AM_PM) == 0 || calendar.get(Calendar.HOUR) == 12)
        {
            tmpString = new Integer(calendar.get(Calendar.HOUR)).toString();
            if(tmpString.length() == 1)
                tmpString = "0" + tmpString;
        }
        else
            tmpString = new Integer(calendar.get(Calendar.HOUR) + 12).toString();

        formatDate = formatDate + tmpString;

        tmpString = new Integer(calendar.get(Calendar.MINUTE)).toString();
        if(tmpString.length() == 1)
            tmpString = "0" + tmpString;
        formatDate = formatDate+tmpString;

        tmpString = new Integer(calendar.get(Calendar.SECOND)).toString();
        if(tmpString.length() == 1)
            tmpString = "0" + tmpString;
        formatDate = formatDate+tmpString;

        formatDate = formatDate + ".000Z";
        return formatDate;
  }

  public static String getDistiDUNSNumber( String distId ) throws ICCException
  {  try{
      String dunsNumber = null;
      if (log.isDebugEnabled())
      {
      log.debug("-----------------dunsNumber-------------------");
      log.debug(dunsNumber);
      log.debug("----------------------------------------------");
      }
      return dunsNumber;
      }
      catch( Exception e )
      {
          // The caught exception is rethrown as an ICCException that carries only its message
          // text.
          throw new ICCException("Cannot obtain DunBradID: " + e.getMessage());
      }
  }

}
