/*
 * Test bizlet contract with three dummy1 overloads, each taking one argument fewer than the last
 * and returning a BizletResponse.
 */
package com.selnolia.dcm.bizlet;

public interface DummyBizlet extends Bizlet
{	   
	BizletResponse dummy1(String stringParam, Long longParam, DummyBean dummyBean);
	BizletResponse dummy1(String stringParam, Long longParam);
	BizletResponse dummy1(String stringParam);
}
