/*
 * Pairs reply objects with the notifiers waiting for them by matching id strings. Each enqueue or
 * register adds to its table, then delivers every reply whose notifier is present and removes
 * both. One shared instance is started as a daemon thread when the class loads; it wakes at
 * intervals to hand null to expired notifiers and drop them. All table access goes through
 * synchronized methods, so producers, waiters and the expiry thread share one lock.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.preferences.LegacyPreferences;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ReplyQueueManager extends Thread
{
	private static final Logger log = Logger.getLogger(ReplyQueueManager.class);
    
    /**
     * Replies waiting for a notifier, keyed by reply id; a second reply with the same id replaces
     * the first.
     */
    Hashtable m_dataQueue = new Hashtable();
    /**
     * Notifiers waiting for a reply, keyed by notifier id; registering the same id again replaces
     * the earlier notifier.
     */
    Hashtable m_notifierQueue = new Hashtable();

    private static ReplyQueueManager m_rosettaNetReplyQueueManager = new ReplyQueueManager();

    static {
        // The expiry thread of the one queue runs from the queue's first use on.
        m_rosettaNetReplyQueueManager.start();
    }
    
    public ReplyQueueManager()
    {
        // As a daemon, the expiry thread does not keep the JVM running.
        setDaemon(true);
    }

    public synchronized void enqueue(ReplyQueueObject reply)
    {
        String id = reply.id();
        if (log.isDebugEnabled()) {
        	log.debug("ReplyQueueManager.enqueue.id="+id);
        }
        m_dataQueue.put(id,reply);
        doNotifyAll();
    }
    
    public synchronized ReplyQueueObject dequeue(String id)
    {
        return (ReplyQueueObject)m_dataQueue.remove(id);
    }
    
    public synchronized void register(ReplyQueueNotifier notifier)
    {
        String id = notifier.id();
        if (log.isDebugEnabled()) {
        	log.debug("register notitifier.id="+id);
        }
        m_notifierQueue.put(id,notifier);
        doNotifyAll();
    }
    
    synchronized void doNotifyAll()
    {
        ReplyQueueObject reply = null;
        ReplyQueueNotifier notifier = null;
        Enumeration e = m_dataQueue.elements();
        while(e.hasMoreElements())
        {
            reply = (ReplyQueueObject)e.nextElement();
            String id = reply.id();
            if (log.isDebugEnabled()) {
            	log.debug("doNotifyAll(): Looking for notifier with id="+id);
            }
            notifier = (ReplyQueueNotifier)m_notifierQueue.get(id);
            if( notifier != null )
            {
                // The notifier runs while this lock is held, so a slow doNotify delays every other
                // queue call.
                notifier.doNotify(reply);
                dequeue(reply.id());
                m_notifierQueue.remove(id);
            }
        }
    }
    
    synchronized void expireNotifiers(int seconds)
    {
        ReplyQueueNotifier notifier = null;
        Enumeration e = m_notifierQueue.elements();
        while(e.hasMoreElements())
        {
            notifier = (ReplyQueueNotifier)e.nextElement();
            if( notifier.hasExpired(seconds) )
            {
                // Passes null in place of a reply, so notifiers must accept null.
                notifier.doNotify(null);
                m_notifierQueue.remove(notifier.id());
                if (log.isDebugEnabled()) {
                	log.debug("#################Expiring notifier " + notifier.id() + "#################");
                }
            }
        }
    }

    @Override
    public void run()
    {
        int interval = 1000;
        ReplyQueueManager replyQueue = ReplyQueueManager.getRosettaNetReplyQueueManager();
        int expSeconds = 90;
        int queueExpiryCheck = 10;
        // Each preference, when set, overrides its default; with neither set, expireNotifiers(90)
        // runs every 10 seconds.
        String expireSeconds = LegacyPreferences.getString("RosettaNet.General.QueueExpiryInterval");
        String sQueueExpiryCheck = LegacyPreferences.getString("RosettaNet.General.QueueExpiryCheckInterval");
        System.out.println("Expiry for RNet Queue " + expireSeconds + " Seconds");
        System.out.println("Expiry check for RNet Queue " + sQueueExpiryCheck + " Seconds");
        
		if(expireSeconds != null) {
			expSeconds = new Integer(expireSeconds).intValue();
		}

		if(sQueueExpiryCheck != null) {
			queueExpiryCheck = new Integer(sQueueExpiryCheck).intValue();
		}

        // An interrupt only ends the current sleep, and the outer loop starts sweeping again, so
        // interrupting does not stop the thread.
        while (true)
        {
            try
            {
                while(true)
                {
                    // Sleeps 1000 ms times the check interval, so an interval of 10 gives 10,000
                    // ms between sweeps.
                    Thread.sleep(interval * queueExpiryCheck);
                    replyQueue.expireNotifiers(expSeconds);
                }
            }
            catch (InterruptedException e)
            {
            }
        }
    }
    
    public static ReplyQueueManager getRosettaNetReplyQueueManager(){
    	return m_rosettaNetReplyQueueManager;
    }
}
