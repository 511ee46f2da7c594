/*
 * Test bizlet that logs each dummy1 call to standard error, counts calls in its
 * DummyBizletSession, and echoes the arguments back in a successful HashtableBizletResponse. init
 * must run before any dummy1 call, since every overload reads the session.
 */
package com.selnolia.dcm.bizlet;

public class DummyBizletImpl extends AbstractBizlet implements DummyBizlet {
    
	protected DummyBizletSession session = null;
	
	public void init(BizletSession state)
	{
		// The cast requires the session passed in to be a DummyBizletSession.
		session = (DummyBizletSession)state;
	}
	
	public BizletResponse dummy1(String stringParam, Long longParam, DummyBean dummyBean)
	{
		System.err.println("======DummyBizletImpl calling dummy1 : " +stringParam +"  :: " +longParam +"   ::   " + dummyBean);
		System.err.println("-----------------------------------------");
		// dummyBean must be non-null here, because it is dereferenced while logging.
		System.err.println("---- DummyBean.name : " + dummyBean.getName() + "  ::::  DummyBean.key : " + dummyBean.getKey());
		
		System.err.println("======DummyBizletImpl call count :" +session.getCount());
		// The count lives in the session, so it accumulates across calls that share that session;
		// for example, two calls raise it from 0 to 2.
		session.setCount(session.getCount() + 1);
		HashtableBizletResponse event = new HashtableBizletResponse(ResultCode.SUCCESS);
		event.add("stringParam",stringParam);
		event.add("longParam",longParam);
		event.add("dummyBean",dummyBean);
		return(event);
	}
	
	public BizletResponse dummy1(String stringParam, Long longParam)
	{
		System.err.println("======DummyBizletImpl calling dummy1 : " +stringParam +"  :: " +longParam);
		System.err.println("-----------------------------------------");		
		System.err.println("======DummyBizletImpl call count :" +session.getCount());
		session.setCount(session.getCount() + 1);
		HashtableBizletResponse event = new HashtableBizletResponse(ResultCode.SUCCESS);
		event.add("stringParam",stringParam);
		event.add("longParam",longParam);
		return(event);
	}
	
	public BizletResponse dummy1(String stringParam)
	{
		System.err.println("======DummyBizletImpl calling dummy1 : " +stringParam +"  ---");		
		// Delegates with -1 as longParam, so this path also raises the session count once.
		return(dummy1(stringParam, new Long(-1)));
	}
}
