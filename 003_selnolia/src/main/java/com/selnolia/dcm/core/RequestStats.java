/*
 * Collects request counters for the whole process in one shared instance. Callers call
 * registerRequestStart when a request begins and registerRequestEnd when it ends. When a
 * RequestTimer is passed at the end, its message type picks a MsgTypeStats bucket in mtStatsMap,
 * and that bucket records the count plus the min, max and average elapsed time.
 */
package com.selnolia.dcm.core;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

public class RequestStats implements Serializable {
    private long reqsStarted;
    private long reqsCompleted;
    private Hashtable mtStatsMap = new Hashtable();

    /**
     * An inner class, so each instance is tied to the RequestStats that created it. minTime and
     * maxTime keep their extreme starting values until a timed call arrives, so an untimed bucket
     * reports Long.MAX_VALUE and Long.MIN_VALUE.
     */
    public class MsgTypeStats implements Serializable {
        private String msgType;
        private long count;
        private long timerCount;
        private long minTime = Long.MAX_VALUE;
        private long maxTime = Long.MIN_VALUE;
        private long avgTime;

        MsgTypeStats(String msgType) {
            this.msgType = msgType;
        }

        void registerMsgTypeExec() {
            registerMsgTypeExec(null);
        }

        /**
         * count counts every call, but timerCount counts only the calls that pass a timer, so the
         * average is taken over timed calls only.
         */
        void registerMsgTypeExec(RequestTimer rt) {
            count++;
            if( rt != null ) {
                timerCount++;
                long time = rt.getElapsedTime();
                if( minTime > time ) minTime = time;
                if( maxTime < time ) maxTime = time;
            
                // Keeps a running average with integer division. For example, a first time of 10
                // gives (0*0+10)/1=10, and a second time of 15 gives (1*10+15)/2=12, with the
                // fraction dropped.
                avgTime = ((timerCount-1) * avgTime + time) / timerCount;
            }
        }

        public String getMsgType() {
            return msgType;
        }

        public long getCount() {
            return count;
        }

        public long getMinTime() {
            return minTime;
        }

        public long getMaxTime() {
            return maxTime;
        }

        public long getAverageTime() {
            return avgTime;
        }
    } // public class MsgTypeStats {
    
    private static RequestStats theStats = new RequestStats();
    private static String NULL_MSGTYPE = "UNKNOWN";
    
    private RequestStats() {
    }
    
    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static RequestStats getRequestStats() {
        return theStats;
    }

    public synchronized void registerRequestStart() {
        reqsStarted++;
    }

    public void registerRequestEnd() {
        registerRequestEnd(null);
    }
    
    /**
     * Synchronized on the shared instance, which also guards updateRequestExecDetails and the
     * unsynchronized MsgTypeStats updates it makes.
     */
    public synchronized void registerRequestEnd(RequestTimer reqTimer) {
        reqsCompleted++;

        // gather elapsed time for the request
        if( reqTimer != null ) {
            updateRequestExecDetails(reqTimer);
        }
    }
    
    public long getRequestCount() {
        return reqsStarted;
    }

    public long getRequestCompletedCount() {
        return reqsCompleted;
    }
    
    /**
     * Started minus completed. For example, 10 starts and 7 ends give 3.
     */
    public long getRequestPendingCount() {
        return (reqsStarted - reqsCompleted);
    }

    /**
     * Iterates the live Hashtable values, so buckets added while a caller iterates can affect the
     * iteration.
     */
    public Iterator getMsgTypeStats() {
        return mtStatsMap.values().iterator();
    }
    
    protected void updateRequestExecDetails(RequestTimer reqTimer) {
        String msgType = null;
        if( reqTimer.hasSelnoliaRequest() ) {
            msgType = reqTimer.getMsgType();
        }

        // A request with no message type is grouped under "UNKNOWN".
        if( msgType == null ) {
            msgType = NULL_MSGTYPE;
        }

        // update counter and timestamps for the message type of the request
        MsgTypeStats mtStat = (MsgTypeStats)mtStatsMap.get(msgType);
        // Creates a bucket the first time a message type is seen; later requests of the same type
        // reuse it.
        if( mtStat == null ) {
            mtStat = new MsgTypeStats(msgType);
            mtStatsMap.put(msgType, mtStat);
        }
         
        mtStat.registerMsgTypeExec(reqTimer);
    }
} // public class RequestStats {
