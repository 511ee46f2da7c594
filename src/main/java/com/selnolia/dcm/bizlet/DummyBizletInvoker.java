package com.selnolia.dcm.bizlet;

import com.selnolia.api.exception.SelnoliaException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * The invoker of DummyBizlet, found by BizletFactory in the object map under the bizlet's
 * interface name followed by "Invoker". It reads the arguments of an operation from the parameter
 * accessor, converted to the operation's types, and calls the overload whose parameters the
 * accessor names. A bizlet implementation is called through DummyBizletValidator; with rapid
 * prototyping the factory hands over the validator of the BeanShell script instead. The arguments
 * and the result code are its output parameters, read through it as a ParameterAccessor.
 */
public class DummyBizletInvoker extends BizletInvoker
{
    public void init(Bizlet bizlet)
    {
        // An implementation is wrapped so that its calls go through the validator. Any other
        // bizlet, such as the validator handed over for a script, is used as it is.
        if (bizlet instanceof AbstractBizlet) {
            DummyBizletValidator validator = new DummyBizletValidator();
            validator.init(bizlet);
            bizlet = validator;
        }
        super.init(bizlet);
    }

    public BizletResponse invoke(String methodName, ParameterAccessor parameterAccessor)
        throws SelnoliaException
    {
        // dummy1 is the only operation, and its overloads differ only in their parameters.
        if (!"dummy1".equals(methodName)) {
            throw new InvalidOperationException("Operation [" + methodName + "] not valid");
        }
        // The table is created once and then kept across the calls of this invoker.
        prepareParameterList();
        // The overload is chosen by which parameter names the accessor has, not by their values.
        Set names = new HashSet();
        for (Iterator it = parameterAccessor.getParameterNames(); it.hasNext(); ) {
            names.add(it.next());
        }
        String stringParam = (String) getArgument(parameterAccessor, String.class, "stringParam");
        DummyBizlet bizlet = (DummyBizlet) m_bizlet;
        BizletResponse response;
        // With dummyBean present the three-argument overload is called even when longParam is
        // absent; it then gets whatever getArgument returns for it.
        if (names.contains("dummyBean")) {
            response = bizlet.dummy1(stringParam,
                                     (Long) getArgument(parameterAccessor, Long.class, "longParam"),
                                     (DummyBean) getArgument(parameterAccessor, DummyBean.class, "dummyBean"));
        }
        else if (names.contains("longParam")) {
            response = bizlet.dummy1(stringParam, (Long) getArgument(parameterAccessor, Long.class, "longParam"));
        }
        else {
            response = bizlet.dummy1(stringParam);
        }
        return adjustReturnType(response, BizletResponse.class.getName());
    }

    private Object getArgument(ParameterAccessor parameterAccessor, Class type, String name)
        throws BizletException
    {
        Object value = parameterAccessor.getObject(type, name);
        // Hashtable takes no null value, so an absent argument is not stored.
        if (value != null) {
            parameters.put(name, value);
        }
        return value;
    }

    protected void prepareParameterList()
    {
        if (parameters == null) {
            parameters = new Hashtable();
        }
    }

    /**
     * These let the invoker be read as a ParameterAccessor over the arguments it has stored. Each
     * call wraps the current table anew.
     */
    public Object getObject(Class type, String parameterName) throws BizletException
    {
        return new HashtableParameterAccessor(parameters).getObject(type, parameterName);
    }

    public Object getObject(String className, String parameterName) throws BizletException
    {
        return new HashtableParameterAccessor(parameters).getObject(className, parameterName);
    }

    public Iterator getParameterNames()
    {
        return new HashtableParameterAccessor(parameters).getParameterNames();
    }
}
