package com.selnolia.api.exception;

/**
 * What every Selnolia exception offers beside its message: a chained exception.
 */
public interface SelnoliaExceptionInterface {
    /**
     * The cause as an Exception, or null when there is none.
     */
    Exception getChainedException();
}
