/*
 * Holder for one rule syntax error: a message, the line text, an int position and a token, all set
 * by the single constructor.
 */
package com.selnolia.api.apps.configurator;

/**
 * Describes an error in rule syntax
 */
public class RuleSyntaxError
{
   protected String m_message = null;
   protected String m_line = null;
   /**
    * The default of 0 is always replaced by the constructor argument.
    */
   protected int m_position = 0;
   protected String m_token = null;
   
   public RuleSyntaxError(String message, String line, int position, String token)
   {
      m_message = message;
      m_line = line;
      m_position = position;
      m_token = token;
   }
   
   public String getMessage() {return m_message; }
   public String getLine() { return m_line; }
   public int getPosition() { return m_position; }
   public String getToken() { return m_token; }
}
