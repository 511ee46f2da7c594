/*
 * Static helpers for report output: they format timestamps for display, turn nullable item data
 * into display text with localized fallbacks, decide whether an item shows on a given effectivity
 * date, and map numeric type codes to localized labels or a flag. The methods share no state
 * beyond the resource bundle name, and each one stands alone, so they can be called in any order.
 */
package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.appUtils.FormattingUtilities;
import com.selnolia.api.apps.visualModeler.IPresItem;
import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/*---------------------------------------------------------------------------------------
The class ReportUtility static utility class for reporting mode.
--------------------------------------------------------------------------------------*/
public class ReportUtility
{

    /*-------------------------------------------------------------------------------------------
    Formats the passed in date into a format dd-MMM-yyyy, and returns a string
    @param: Timestamp. Date information
    @return: String
    -------------------------------------------------------------------------------------------*/

    public static String getDateFormat( Timestamp timestamp )
    {
        if ( timestamp != null )
        {
            // Timestamp.toString always yields the form yyyy-mm-dd hh:mm:ss.f..., so characters 8
            // to 9 are the two-digit day, zero padded.
            String strDay   = timestamp.toString().substring( 8, 10 );
            Integer year    = FormattingUtilities.getTimeStampFields( timestamp, FormattingUtilities.YEAR );

            String strMonth = FormattingUtilities.getMonthAsString( timestamp ,FormattingUtilities.MONTH_SHORT );
            // The year comes from FormattingUtilities rather than the string, and the result joins
            // day, short month and year with hyphens.
            return strDay+"-"+strMonth+"-"+year.toString();
        }
        return "--/--/--";
    }


    public static String getDateFormat( Timestamp time , Locale currLocale )
    {
        if ( time == null )
        return "--/--/--";
        // The pattern comes from the locale's SHORT date style, which may use a two-letter year.
        SimpleDateFormat dateFormatter = (SimpleDateFormat) DateFormat.getDateInstance ( DateFormat.SHORT , currLocale);
        String pattern    = dateFormatter.toPattern();
        StringBuffer pat  = new StringBuffer ( pattern );

        // widen a two-digit year to four digits
        int i = pattern.indexOf( "y" );
        int j = pattern.lastIndexOf( "y" );
        // Only an exact two-letter year run is widened, so "M/d/yy" becomes "M/d/yyyy"; a single
        // "y" (i equals j), four letters, or no "y" at all (both indexes -1) leaves the pattern
        // unchanged.
        if ((j-i) == 1 )
        pat.replace( i,j+1,"yyyy");

        dateFormatter =  new SimpleDateFormat( pat.toString() )  ;
        String dateOut = dateFormatter.format( time );

        return dateOut;
    }

    public static String getSKU( IPresItem item )
    {
        String sku = item.getSKU();
        // A missing SKU is replaced by the localized "NotAssigned" text, so callers always get a
        // display string.
        if( sku == null )
        {
            ResourceBundle bundle = SelnoliaI18N.getBundle( BUNDLE );
            sku = bundle.getString("NotAssigned");
        }
        return sku;
    }


    public static boolean isItemVisible( IPresItem item, Timestamp effectivityDate )
    {
        boolean show = false;
        Timestamp startDate = item.getStartDate();
        Timestamp endDate   = item.getEndDate();

        // Both bounds are inclusive; with no effectivity date, or with neither start nor end date
        // set, the item is always shown.
        if ( effectivityDate != null && ( startDate != null || endDate !=null ))
        {
           if ( startDate != null && endDate == null )
           {
             if(( startDate.before( effectivityDate ) || startDate.equals ( effectivityDate )))
               show = true;
           }
           else if ( startDate == null && endDate != null )
           {
             if  (( endDate.after( effectivityDate )) || endDate.equals ( effectivityDate ))
               show = true;
           }
           else if( startDate != null && endDate != null )
           {
             // With both bounds set, the effectivity date must fall on or between them, for
             // example start equal to the date and end after it gives true.
             if (( startDate.before( effectivityDate ) || startDate.equals ( effectivityDate ))
                &&( endDate.after( effectivityDate)    || endDate.equals ( effectivityDate )))
                show = true;
           }
        }
        else
        {
            // show all
            show = true;
        }

        return show;
    }

    public static boolean isSubassembly( IPresItem item )
    {
        boolean bsubassembly = false;

        // Type codes 1, 2, 5, 6 and 7 return true; any other code returns false.
        switch (item.getItemType().intValue())          {
             case 1:
                    bsubassembly = true;
                    break;
             case 2:
                    bsubassembly = true;
                    break;
             case 5:
                    bsubassembly = true;
                    break;
             case 6:
                    bsubassembly = true;
                    break;
             case 7:
                    bsubassembly = true;
                    break;
         }


       return bsubassembly;
    }

    public static final String convNullStr(String obj)
    {
        if (obj == null)
            return "";
        return obj;
    }

   public static String getPropTypeAsString(Long propType)
    {
        ResourceBundle bundle = SelnoliaI18N.getBundle( BUNDLE );
        String type = "";
        // Codes 0, 1 and 2 map to localized labels, and any other code gives an empty string.
        switch (propType.intValue())
        {
                case 0:
                type = bundle.getString("Number");
                break;
                case 1:
                type = bundle.getString("String");
                break;
                case 2:
                type = bundle.getString("List");
                break;
        }
        return type;

    }

    public static String getErrorMessageString(Long msgType)
    {
        ResourceBundle bundle = SelnoliaI18N.getBundle( BUNDLE );
        String msgStr = "";
        // A null code returns null, while an unknown non-null code returns an empty string.
        if ( msgType == null )
            return null;
        switch (msgType.intValue())        {
            case 0:
               msgStr = bundle.getString("Error"); break;
            case 1:
               msgStr = bundle.getString("Warning"); break;
            case 2:
               msgStr = bundle.getString("Suggestion"); break;
        }
        return msgStr;
    }

    /**
     * Bundle shared by getSKU, getPropTypeAsString and getErrorMessageString for their localized
     * text.
     */
    private static final String BUNDLE = "com.selnolia.reference.apps.visualModeler.VMResourceBundle";
}
