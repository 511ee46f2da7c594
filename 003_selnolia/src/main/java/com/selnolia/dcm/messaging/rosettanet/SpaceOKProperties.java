/*
 * A Properties subclass that splits each input line at a separator and trims the key and value
 * when set to. The separators and trim flags must be set before load is called. main loads the
 * file named by the first argument and lists its entries.
 */
package com.selnolia.dcm.messaging.rosettanet;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * SpaceOKProperties are a (usually compatible) extension of Properties that 
 * allow leading and trailing whitespace in the file to be trimmed out.
 */
public class SpaceOKProperties extends Properties
{
   final String DEFAULT_SEPARATORS = ":=";

   String m_separators = DEFAULT_SEPARATORS;
   boolean m_trim_key = true;
   boolean m_trim_value = true;

   public synchronized void load(InputStream in) throws IOException
   {  BufferedReader din = new BufferedReader(new InputStreamReader(in));
      String line = null;
      while ((line = din.readLine()) != null)
      {  int i;
         // Lines with no separator are skipped. There is no comment, escape or continuation
         // handling, so "#x=1" stores the key "#x".
         if ((i=indexOf(line, m_separators)) < 0) continue;

         String key = line.substring(0, i);
         if (m_trim_key) key = key.trim();

         String value = line.substring(i+1);
         if (m_trim_value) value = value.trim();
         // A repeated key overwrites the earlier value.
         put(key, value);
      }       
   }

   public void setSeparators(String seps)
   {  m_separators = seps;
   }

   public void setTrimKey(boolean val)
   {  m_trim_key = val;
   }

   public void setTrimValue(boolean val)
   {  m_trim_value = val;
   }

   /**
    * Separators are tried in their listed order, not by position in the line. With ":=", the line
    * "a=b:c" splits at ':' into key "a=b" and value "c".
    */
   int indexOf(String line, String separators)
   {  
      int length = separators.length();
      for (int i=0; i<length; i++)
      {  int j = line.indexOf(separators.charAt(i));
         if (j >= 0) return j;
      }
      return -1;
   }

   public static void main(String[] argv) throws Exception
   {  if (argv.length == 0) System.exit(1);

      SpaceOKProperties props = new SpaceOKProperties();
      props.load(new FileInputStream(argv[0]));
      props.list(System.out);
   }
}
