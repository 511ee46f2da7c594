/*
 * A queued reply: its matching id and its raw content bytes.
 */
package com.selnolia.dcm.messaging.rosettanet;

public interface ReplyQueueObject
{
    public String id();
    public byte[] getContent();
    
}
