/*
 * Callback contract for a party awaiting a reply with a matching id.
 */
package com.selnolia.dcm.messaging.rosettanet;

public interface ReplyQueueNotifier
{
    public String id();
    public void doNotify(ReplyQueueObject replyObject);
    public boolean hasExpired(int expirySeconds);
    
}
