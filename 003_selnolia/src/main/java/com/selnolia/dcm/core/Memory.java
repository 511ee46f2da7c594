/*
 * Builds a used/total/peak heap string in bytes, such as 300/512/400, from the runtime's total and
 * free memory.
 */
package com.selnolia.dcm.core;

import org.apache.log4j.Logger;

public class Memory {
    
    private static final Logger log = Logger.getLogger(Memory.class);
    
    static long m_maxMem = 0;
    
    public static String getCurrMemory() {
        Runtime rt = Runtime.getRuntime();
        long mem = rt.totalMemory() - rt.freeMemory();
        
        // The peak only rises, and only when this method runs, so any higher use between calls is
        // never seen.
        m_maxMem = Math.max(m_maxMem, mem);
        
        StringBuffer buf = new StringBuffer(Long.toString(mem));
        
        buf.append("/");
        buf.append(Long.toString(rt.totalMemory()));
        
        buf.append("/");
        buf.append(Long.toString(m_maxMem));
        
        return buf.toString();
    }
}
