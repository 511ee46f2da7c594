/*
 * Validating front for DummyBizlet. Each dummy1 overload checks its arguments and collects every
 * failed check into an InputValues list. It then throws BizletValidationException, or passes the
 * call to the wrapped DummyBizlet when all checks pass. init(Bizlet) must be called first to set
 * the wrapped bizlet.
 */
package com.selnolia.dcm.bizlet;

public class DummyBizletValidator extends BizletValidator implements DummyBizlet
{
	/**
	 * Typed copy of the wrapped bizlet, set together with m_bizlet in init so that calls need no
	 * cast.
	 */
	protected DummyBizlet bizlet;

	/**
	 * Used as the class ID on every violation and input value this validator creates.
	 */
	protected String getBizletName() {
		return "DummyBizlet";
	}

	public DummyBizletValidator()
	{
		super();
	}

	public void init(Bizlet bizlet)
	{
		super.init(bizlet);
		// The cast fails with ClassCastException unless the given bizlet implements DummyBizlet.
		this.bizlet = (DummyBizlet)bizlet;
	}

	public final BizletResponse dummy1(String stringParam, Long longParam, DummyBean dummyBean)
	{
		InputValues violationList = null;
		System.err.println("====== calling dummy1 : " +stringParam +"  :: " +longParam);
		if (stringParam == null) {
			violationList = addViolation(violationList, new NullConstraintViolation(getBizletName(), "stringParam"));
		}
		// stringParam needs more than 9 characters; "hello" (5 characters) records an
		// ExpressionConstraintViolation holding the required expression.
		if (stringParam != null && stringParam.length() <= 9) {
			violationList = addViolation(violationList, new ExpressionConstraintViolation(getBizletName(), "stringParam", stringParam, "stringParam.length()>9"));
		}
		if (longParam == null) {
			violationList = addViolation(violationList, new NullConstraintViolation(getBizletName(), "longParam"));
		}
		// longParam must lie in 0..100 inclusive; 150 records a LongRangeConstraintViolation with
		// min 0 and max 100.
		if (longParam != null && ((longParam.longValue() < 0) || (longParam.longValue() > 100))) {
			violationList = addViolation(violationList, new LongRangeConstraintViolation(getBizletName(), "longParam", longParam, new Long(0), new Long(100)));
		}
		if (dummyBean == null) {
			violationList = addViolation(violationList, new NullConstraintViolation(getBizletName(), "dummyBean"));
		}

		// Parameters with no violation are added as plain InputValue entries, so the exception
		// carries every argument. With only longParam at 150, for example, stringParam and
		// dummyBean appear as plain values.
		if (violationList != null) {
			if (violationList.contains("stringParam") == false) {
				violationList.addInputValue("stringParam", new InputValue(getBizletName(), "stringParam", stringParam));
			}
			if (violationList.contains("longParam") == false) {
				violationList.addInputValue("longParam", new InputValue(getBizletName(), "longParam", longParam));
			}
			if (violationList.contains("dummyBean") == false) {
				violationList.addInputValue("dummyBean", new InputValue(getBizletName(), "dummyBean", dummyBean));
			}
			// Throwing ends the call, so the wrapped bizlet runs only when every check passes.
			throw (new BizletValidationException(violationList));
		}
		return(bizlet.dummy1(stringParam, longParam, dummyBean));
	}

	public final BizletResponse dummy1(String stringParam, Long longParam)
	{
		InputValues violationList = null;
		System.err.println("====== calling dummy1 : " +stringParam +"  :: " +longParam);

		if (stringParam == null) {
			violationList = addViolation(violationList, new NullConstraintViolation(getBizletName(), "stringParam"));
		}
		if (stringParam != null && stringParam.length() <= 9) {
			violationList = addViolation(violationList, new ExpressionConstraintViolation(getBizletName(), "stringParam", stringParam, "stringParam.length()>9"));
		}
		if (longParam == null) {
			violationList = addViolation(violationList, new NullConstraintViolation(getBizletName(), "longParam"));
		}
		if (longParam != null && ((longParam.longValue() < 0) || (longParam.longValue() > 100))) {
			violationList = addViolation(violationList, new LongRangeConstraintViolation(getBizletName(), "longParam", longParam, new Long(0), new Long(100)));
		}
		if (violationList != null) {
			if (violationList.contains("stringParam") == false) {
				violationList.addInputValue("stringParam", new InputValue(getBizletName(), "stringParam", stringParam));
			}
			if (violationList.contains("longParam") == false) {
				violationList.addInputValue("longParam", new InputValue(getBizletName(), "longParam", longParam));
			}
			throw (new BizletValidationException(violationList));
		}
		return(bizlet.dummy1(stringParam, longParam));
	}

	public final BizletResponse dummy1(String stringParam)
	{
		InputValues violationList = null;
		System.err.println("====== calling dummy1 : " +stringParam + " ----");

		if (stringParam == null) {
			violationList = addViolation(violationList, new NullConstraintViolation(getBizletName(), "stringParam"));
		}
		if (stringParam != null && stringParam.length() <= 9) {
			violationList = addViolation(violationList, new ExpressionConstraintViolation(getBizletName(), "stringParam", stringParam, "stringParam.length()>9"));
		}
		// No plain InputValue step is needed here: with a single argument, any list already holds
		// stringParam.
		if (violationList != null) {
			throw (new BizletValidationException(violationList));
		}
		return(bizlet.dummy1(stringParam));
	}
}
