package com.selnolia.api.eventbus;

/**
 * An event fired on the EventBus.
 */
public interface SelnoliaEvent {
    /** The part that fired the event, or null. */
    EventProducer getSource();
}
