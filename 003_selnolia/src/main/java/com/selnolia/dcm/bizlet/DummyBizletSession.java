package com.selnolia.dcm.bizlet;

/**
 * This class represents a stateful Bizlet Session.
 **/
public class DummyBizletSession extends BizletSession
{
	/**
	 * Number of dummy1 calls made in this session.
	 */
	protected long m_count = 0;

	long getCount(){return(m_count);}
	void setCount(long value){m_count = value;}
}
