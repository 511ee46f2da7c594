/*
 * Answers a request with an HTML page that shows the JVM's free and total memory as a two-column
 * table under a Presentation Layer Status header. execute writes the page to the response and
 * takes its rows from getStatus. If the status is null, the header row is skipped and the table is
 * left empty.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.dcm.caf.controller.Controller;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class Ping extends Controller {

  /**
   * Writes an HTML table with the current memory status.
   */
  public void execute() throws IOException, ICCException {
    PrintWriter out = response.getWriter();

    String henc = SelnoliaI18N.getHTMLEncoding();
    out.println("<HTML><meta charset=\"" + henc + "\"><meta http-equiv=\"charset\" content=\"" + henc
        + "\"><HEAD><TITLE>Ping</TITLE></HEAD>");

    out.println("<BODY>");

    // Build the table
    out.println("<table BORDER=1>");

    Properties systemStatus = getStatus();

    if (systemStatus != null) {
      // Properties is a Hashtable, so the rows come out in no fixed order.
      Enumeration enumeration = systemStatus.keys();
      out.println("<tr BGCOLOR='#cd853f'><td colspan=2>Presentation Layer Status</td></tr>");

      while (enumeration.hasMoreElements()) {
        String key = (String) enumeration.nextElement();
        String value = (String) systemStatus.get(key);

        out.println("<tr><td>" + key + "</td><td>" + value + "</td></tr>");
      }
    }

    out.println("</table>");
    out.println("</BODY>\n</HTML>\n");
  }

  public Properties getStatus() {
    Properties props = new Properties();
    Runtime rt = Runtime.getRuntime();

    // Values are decimal byte counts stored as Strings, which lets execute cast them back.
    props.put("freeMemory", "" + rt.freeMemory());
    props.put("totalMemory", "" + rt.totalMemory());

    return props;
  }

}
