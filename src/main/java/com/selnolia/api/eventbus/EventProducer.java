package com.selnolia.api.eventbus;

/**
 * Marks a part of the program that fires events on the EventBus.
 */
public interface EventProducer {
}
