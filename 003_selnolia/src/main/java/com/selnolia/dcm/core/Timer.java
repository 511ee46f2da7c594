/*
 * Measures wall-clock intervals in milliseconds. start records the begin time, stop records an end
 * time only once started, and reset zeroes both, so the timer reads as not started. getElapsedTime
 * counts from start to the moment it is called, while toString formats the span from start to
 * stop. main is a console check that times filling and printing a vector of strings.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class Timer {
 
    String m_id = "UNKNOWN";
    /**
     * Zero means not started; stop, getElapsedTime and reset all rely on that value.
     */
    private long m_beginTime;
    private long m_endTime;
 
    public Timer(){
      }
 
    public Timer (String id){
       m_id = id;
    }
 
    public void setID( String id ) {
       m_id = id;
    }

    public void start() {
       m_beginTime = System.currentTimeMillis();
    }
    public void stop() {
       // Before start this leaves the end time as it was, so a stop before start records nothing.
       if( m_beginTime != 0 )
          m_endTime = System.currentTimeMillis();
    }
    public void reset() {
       m_beginTime = 0;
       m_endTime = 0;
    }

    public long getElapsedTime() {
       // Measures up to the moment of this call, not to the stop time; it returns 0 before start
       // or after reset.
       if( m_beginTime != 0 )
          return System.currentTimeMillis() - m_beginTime; 
       else
          return 0;
    }


    // Returns a string in the following format:
    //    xm, ys, zms
    // Where x,y,z are fractional portions
    @Override
    public String toString() {
       StringBuffer sb = new StringBuffer();
       // For a span of 125430 ms, secs is 125 and mins is 2, giving "2m, 5s, 430ms". Minutes are
       // not reduced further, and a span of zero or less yields an empty string.
       long t = m_endTime-m_beginTime;
       long secs = t/1000;
       long mins = secs/60;
       if( mins > 0 ) {
          sb.append( mins );
          sb.append("m, ");
       }
       if( secs > 0 ) {
          sb.append( secs%60 );
          sb.append("s, ");
       }
       if( t > 0 ) {
          sb.append( t%1000 );
          sb.append("ms");
       }
       return sb.toString();
    }

    public static void main( String[] args ) 
{
ResourceBundle timerBundle = SelnoliaI18N.getBundle("com.selnolia.dcm.util.UtilResourceBundle");

      // quick test
      System.out.println(timerBundle.getString("System_out_println_Timer"));
      System.out.print(timerBundle.getString("System_out_print_timer1"));
      BufferedReader d = 
         new BufferedReader(new InputStreamReader(System.in));
      int count = 0;
      try {
         String input = d.readLine();
         // A non-numeric line, or a null one at end of input, throws here; the catch prints the
         // exception and ends main.
         Integer intObj = new Integer( input );
         count = intObj.intValue();
      } catch ( Exception e ) {
         System.out.println( e );
         return;
      }

      Timer t1 = new Timer();
      t1.start();
      Vector v = new Vector();
      // Adds Word1 through WordN; a count of zero or less adds nothing.
      for(int i=1;i<count+1;i++)
         v.addElement( new String( "Word"+i) );
      Enumeration e = v.elements();
      while( e.hasMoreElements() )
         System.out.println( e.nextElement() );
      t1.stop();
      System.out.println(timerBundle.getString("System_out_println_timer2")+count+ timerBundle.getString("strings_to_a_vector_and_printing_them")+t1.getElapsedTime()+timerBundle.getString("ms"));
   }
}
