package com.selnolia.dcm.core;

import java.util.Calendar;
import java.util.Date;

/**
 * Lifecycle state of the web application; reads and writes of the current state are synchronized.
 */
public class ApplicationState 
{
	

	/**
	 * Instances come only from the constants below, because the constructor is private.
	 */
	public static class State
	{
		private final String m_name;
		private final int m_order;
		private State(String name, int order)
		{
			m_name = name;
			m_order = order;
		}
		
		public String toString()
		{
			return m_name + "(" + m_order + ")";
		}
		
		public String getName()
		{
			return m_name;
		}
		
		public int getOrder()
		{
			return m_order;
		}
		
		/**
		 * Equality is based upon the order values.  It would seem anomolous for 
		 * there to be more than one single instance of any state. 
		 */
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if ( ! (o instanceof ApplicationState.State))
			{
				return false;
			}
			final ApplicationState.State state = (ApplicationState.State) o;
			// Only the order counts, so two states with the same order and different names would
			// compare equal.
			if (getOrder() != state.getOrder())
			{
				return false;
			}
			return true;
			
		}
		
		public int hashCode()
		{
			// Matches equals, which compares only the order.
			return m_order;
		}
	}
	
	/**
	 * The order values 0 to 3 give each state its identity for equals and hashCode.
	 */
	public static final ApplicationState.State INITIALIZING = new ApplicationState.State("INITIALIZING", 0);
	public static final ApplicationState.State OPERATIONAL = new ApplicationState.State("OPERATIONAL", 1);
	public static final ApplicationState.State AWAITING_PASSWORD = new ApplicationState.State("AWAITING_PASSWORD", 2);
	public static final ApplicationState.State DISABLED = new ApplicationState.State("DISABLED", 3);
	
	
	public static final String APPLICATION_STATE_ATTRIBUTE = "com.selnolia.dcm.core.WebApplicationState";
	
	private State m_currentState;
	
	/**
	 * Records the construction time, which getStartTime reports.
	 */
	private final Calendar startTime = Calendar.getInstance();
	
	/**
	 * The current state is initially set to 'INITIALIZING'.
	 */
	public ApplicationState()
	{
		this(INITIALIZING);
	}
	
	/**
	 * Creates a new webapplication state with the specified current state.  
	 * @param initialState the current state.  Must not be null.
	 * @throws NullPointerException if initialState is null
	 */
	public ApplicationState(State initialState)
	{
		if (initialState == null)
		{
			throw new NullPointerException("currentState");
		}
		
		m_currentState = initialState;
	}
	
	/**
	 * Convenience method for determing whether this state is OPERATIONAL.
	 * equivalent to calling getCurrentState().equals(ApplicationState.OPERATIONAL).
	 */
	public boolean isOperational()
	{
		// Reads the field outside the lock, unlike getCurrentState, so a concurrent change may not
		// be seen at once.
		return m_currentState.equals(OPERATIONAL);
	}
	
	/**
	 * Convenience method for setting the current state to OPERATIONAL.
	 */
	public void setOperational()
	{
		setCurrentState(OPERATIONAL);
	}	
	
	/**
	 * Convenience method for determing whether this state is INITIALIZING.
	 * equivalent to calling getCurrentState().equals(ApplicationState.INITIALIZING).
	 */
	public boolean isInitializing()
	{
		return m_currentState.equals(INITIALIZING);
	}
	
	/**
	 * This method is thread-safe.
	 * @return the current state
	 */
	public synchronized State getCurrentState()
	{
		return m_currentState;
	}
	
	/**
	 * Set the new current state.
	 * This method is thread-safe.
	 * @param currentState the current state to set.  Must not be null.
	 * @throws NullPointerException if 'currentState' is null
	 */
	public synchronized void setCurrentState( State currentState)
	{
		if (currentState == null)
		{
			throw new NullPointerException("currentState");
		}

		m_currentState = currentState;
	}
	
	public Date getStartTime()
	{
		return startTime.getTime();
	}
	
	public String toString()
	{
		return "ApplicationState[m_currentState=" + m_currentState 
		+ "]";
	}

}
