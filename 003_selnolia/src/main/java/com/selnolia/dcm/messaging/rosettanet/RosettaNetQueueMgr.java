/*
 * Sends queued RosettaNet responses from one background thread. queueResponse starts the single
 * manager on first use and adds each response to a shared Vector. At every sleep interval the
 * thread copies out the due responses under the Vector's lock. Then, outside the lock, it posts
 * each one's receipt acknowledgement and response object to the target address and removes the
 * response from the queue. Responses with no target address are left in the queue.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.msgService.LocalPost;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RosettaNetQueueMgr extends Thread {
  private static final Logger log = Logger.getLogger(RosettaNetQueueMgr.class);

  private static final int DEFAULT_INTERVAL = 30000; // 30 seconds
  private static RosettaNetQueueMgr rnetQueueMgr = null;

  private int m_sleepInterval = DEFAULT_INTERVAL;
  /**
   * Shared between enqueue callers and the thread; every access locks on the Vector itself.
   */
  private Vector m_messageQueue = null;
  boolean m_saveRNetObject = false;

	/********************************************************
	// Constructor
	*********************************************************/
  protected RosettaNetQueueMgr(int sleepInterval) {
    // A non-positive interval keeps the 30-second default.
    if (sleepInterval > 0) {
      m_sleepInterval = sleepInterval;
    }
    m_messageQueue = new Vector();
  }

	/********************************************************
	// Methods from Thread
	*********************************************************/
  public void run() {
    while (true) {
      try {
        // The thread sleeps first, so a newly queued response waits at least one interval. An
        // interrupt skips that cycle and the loop continues.
        sleep(m_sleepInterval);
        // Lock out message queue, get all the ones that are due
        Vector v = new Vector();
        synchronized (m_messageQueue) {
          Enumeration e = m_messageQueue.elements();
          while (e.hasMoreElements()) {
            RosettaNetHttpResponse rn = (RosettaNetHttpResponse) e.nextElement();
            if (rn.isDue()) {
              v.addElement(rn);
            }
          }//while
        }//synchronized

        processDueItems(v);
      } catch (InterruptedException e) {
      }
    }
  }

	/********************************************************
	// Public static methods
	*********************************************************/
  public static synchronized void initRosettaNetQueueManager(int sleepInterval) {
    // Synchronized so that concurrent first calls create and start only one thread. Later calls do
    // nothing, whatever interval they pass.
    if (rnetQueueMgr == null) {
      rnetQueueMgr = new RosettaNetQueueMgr(sleepInterval);
      rnetQueueMgr.start();
    }
  }

  public static void queueResponse(RosettaNetHttpResponse rnResponse) {
    // Only the interval of the response that starts the manager is used.
    if (rnetQueueMgr == null) {
      // first call: start the queue manager
      initRosettaNetQueueManager(rnResponse.getQueueSleepInterval());
    }
    if (log.isDebugEnabled()) {
      log.debug("RNet: Execution Framework: ");
      log.debug("RNet:          Queueing response message for transmission.");
      log.debug("RNet:          Target address is: " + rnResponse.getSendToAddress());
    }
    rnetQueueMgr.enqueue(rnResponse);
  }

	/**********************************************************
	// Private helper methods
	**********************************************************/
  private void enqueue(RosettaNetHttpResponse rnResponse) {
    synchronized (m_messageQueue) {
      m_messageQueue.addElement(rnResponse);
    }
  }

  private void dequeue(RosettaNetHttpResponse rnResponse) {
    synchronized (m_messageQueue) {
      m_messageQueue.removeElement(rnResponse);
    }
  }

  private void processDueItems(Vector dueItems) {
    Enumeration e = dueItems.elements();
    while (e.hasMoreElements()) {
      RosettaNetHttpResponse rn = (RosettaNetHttpResponse) e.nextElement();
      // With no address nothing is sent. Because dequeue is skipped, the item stays queued and is
      // checked again each cycle.
      if (rn.getSendToAddress() == null || rn.getSendToAddress().length() == 0) {
        continue;
      }
      try {
        if (log.isDebugEnabled()) {
          log.debug("RNet: Queue manager waking up... sending response message to: " + rn.getSendToAddress());
        }

        // for trouble-shooting
        LocalPost.setVerbose(true);
        LocalPost post = new LocalPost(rn.getSendToAddress());

        // (0) send back the receipt ack
        RosettaNetObject receiptAckRNO = rn.getReceiptAckRNO();
        if (receiptAckRNO != null) {
          post.postBytes(receiptAckRNO.getRNetObject(), "application/x-rosettanet-agent");
        }
        else {
          log.error("receiptAckRNO is NULL");
        }
        post.close();
        // (1) send back the response object
        post = new LocalPost(rn.getSendToAddress(), null);
        post.postBytes(rn.getRNetObject(), "application/x-rosettanet-agent");
        post.close();

        m_saveRNetObject = LegacyPreferences.getBoolean("RosettaNet.saveObject", false);

        if (m_saveRNetObject) {
          saveRNetObject(receiptAckRNO.getRNetObject(), rn.getRNetObject());
        }

      } catch (Exception exc) {
        exc.printStackTrace();
      }
      // Runs even after a send failure, so each due item is attempted once and then dropped.
      dequeue(rn);
    }//while
  }

  /**
   * Writes the ack bytes and the response bytes to two files that share one millisecond timestamp,
   * ending .receipt.out.rno and .response.out.rno.
   */
  void saveRNetObject(byte[] receipt, byte[] response) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSSS");
      Date date = new Date();
      String fn = formatter.format(date);

      OutputStream out = new FileOutputStream(LegacyFileUtils.adjustFileName(fn + ".receipt.out." + "rno", true, false, false));
      out.write(receipt);
      out.flush();
      out.close();
      out = null;
      out = new FileOutputStream(LegacyFileUtils.adjustFileName(fn + ".response.out." + "rno", true, false, false));
      out.write(response);
      out.flush();
      out.close();
      out = null;

    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
