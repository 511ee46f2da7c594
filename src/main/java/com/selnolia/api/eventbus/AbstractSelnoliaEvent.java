package com.selnolia.api.eventbus;

/**
 * Base of the events that know the part that fired them.
 */
public abstract class AbstractSelnoliaEvent implements SelnoliaEvent {
    private final EventProducer m_source;

    /**
     * A null source is kept as is, and getSource then returns it.
     */
    protected AbstractSelnoliaEvent(EventProducer source) {
        m_source = source;
    }

    public EventProducer getSource() {
        return m_source;
    }
}
