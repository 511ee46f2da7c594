package com.selnolia.api.exception;

/**
 * What every Selnolia exception offers beside its message: a chained exception and a text fit
 * for the user.
 */
public interface SelnoliaExceptionInterface {
    Exception getChainedException();

    void setChainedException(Exception ex);

    String getUserMessage();
}
