package com.selnolia.api.eventbus;

/**
 * Marks an event that its listeners may act on (e.g. redirect the request), which fireEvent then
 * reports.
 */
public interface IRWEvent extends SelnoliaEvent {
}
