package com.selnolia.api.authentication;

/**
 * Hands out the credential collection of the current thread: the credentials the running request
 * acts with.
 */
public class ThreadCredentialCollectionFactory {
    private static final ThreadCredentialCollectionFactory s_instance = new ThreadCredentialCollectionFactory();

    /**
     * Each thread gets its own collection, made on its first getCollection call.
     */
    private static final ThreadLocal<CredentialCollection> s_collection = ThreadLocal.withInitial(CredentialCollection::new);

    public static ThreadCredentialCollectionFactory getInstance() {
        return s_instance;
    }

    /**
     * The same collection every time on one thread.
     */
    public CredentialCollection getCollection() {
        return s_collection.get();
    }
}
