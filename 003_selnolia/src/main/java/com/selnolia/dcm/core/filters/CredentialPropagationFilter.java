package com.selnolia.dcm.core.filters;

import com.selnolia.api.authentication.Credential;
import com.selnolia.api.authentication.CredentialCollection;
import com.selnolia.api.authentication.CredentialPropagator;
import com.selnolia.api.authentication.ServiceCredentialer;
import com.selnolia.api.authentication.ThreadCredentialCollectionFactory;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * This filter supports checking for and propagating credentials contained within
 * a servlet request to the thread credential collection contained within the 
 * request thread.
 */
public class CredentialPropagationFilter extends SelnoliaFilter {

    /** Log message category */
    private static final Logger LOGGER = Logger.getLogger( CredentialPropagationFilter.class );

    /**
     * Both are resolved lazily and cached; propagateCredentials is synchronized so that concurrent
     * requests do not race while creating them.
     */
    private CredentialPropagator m_propagator = null;
    private Credential           m_serviceCredential = null;

    /** 
     * Initialize filter: 
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
    }

    @Override
    protected void executeFilter( ServletRequest request, ServletResponse response, FilterChain filterChain )
      throws IOException, ServletException { 

        SelnoliaRequest selnoliaRequest = (SelnoliaRequest)request;

        propagateCredentials( selnoliaRequest );

        // The thread collection is reset below even if the chain throws.
        try {
            super.doFilter(request, response, filterChain );
        } finally {
            resetThreadCollection();
        }
    }


    /**
     * Propagates credentials contained within the SelnoliaRequest parameter to
     * the request threads ThreadCredentialCollection
     */
    public synchronized void propagateCredentials(SelnoliaRequest selnoliaRequest) {
        try {
            if( m_propagator == null ) {
                m_propagator = (CredentialPropagator) OMWrapper.getObject(CredentialPropagator.class);
            }
            if( m_serviceCredential == null ) {
                m_serviceCredential = createServiceCredential(this);
            }
        } catch (ObjMgrException e) {
            // A lookup failure is only logged; m_propagator may still be null, and the
            // authenticate call below then throws if the session holds credentials.
            LOGGER.error( e, e );
        } 

        ThreadCredentialCollectionFactory factory = ThreadCredentialCollectionFactory.getInstance();
        CredentialCollection threadCollection = factory.getCollection();
        
        // reset the thread collection to ensure it is
        // in a known initial state. For example, repeat visit
        // scenario.
        //
        threadCollection.reset();
        SelnoliaSession selnoliaSession = selnoliaRequest.getSelnoliaSession();
        if(selnoliaSession != null) {
            Thread thread = Thread.currentThread();
            final Iterator credentialIterator = selnoliaSession.getCredentialIterator();

            while( credentialIterator.hasNext() ) {
                final Credential credential = (Credential) credentialIterator.next();
                Credential threadCredential = m_propagator.authenticate(this,m_serviceCredential,thread,
                        credential, selnoliaSession); 
                if( LOGGER.isDebugEnabled() ) { 
                    LOGGER.debug(
                            "Propagating session credential \"" + credential + 
                            "\" to thread credential \"" + threadCredential + "\"");
                }
                // A session credential the propagator declines, shown by a null result, is left
                // out of the thread collection.
                if(threadCredential != null) {
                    // now add the newly created thread credential
                    // to the thread collection
                    //
                    threadCollection.add(threadCredential);
                }
            }
        }
    }


    /**
     * Resets the current ThreadCredentialCollection associated with the request
     * thread.
     */
    public void resetThreadCollection() {

        ThreadCredentialCollectionFactory factory = ThreadCredentialCollectionFactory.getInstance();
        CredentialCollection threadCollection = factory.getCollection();
        if (LOGGER.isDebugEnabled())
        {
        	LOGGER.debug("Resetting thread collection of size: " + threadCollection.getSize());
        }
        
        threadCollection.reset();
    }

    /**
     * Creates and returns a new service level Authentication ticket
     * used as an authoritative token inject into the
     * authenticate method of configured CredentialPropagator.
     */
    Credential createServiceCredential(Object authority) throws ObjMgrException {
        ServiceCredentialer credentialer = (ServiceCredentialer) OMWrapper.getObject(ServiceCredentialer.class);
        return credentialer.authenticate(authority);
    }
}
