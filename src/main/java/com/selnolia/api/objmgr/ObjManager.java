package com.selnolia.api.objmgr;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The object map: an interface name (full or short) or any other name, mapped to the class that
 * serves it, as "name = class" lines of a properties file. Each lookup creates a new object with
 * the public constructor that takes the given arguments; what the constructor throws is thrown as
 * it is.
 */
public class ObjManager {
    /**
     * Concurrent, so lookups may run while another map file is being added.
     */
    private final Map<String, String> m_map = new ConcurrentHashMap<String, String>();

    public void addToMap(InputStream in) throws IOException {
        // A null stream adds nothing and raises no error.
        if (in == null) {
            return;
        }
        try {
            Properties props = new Properties();
            props.load(in);
            for (String name : props.stringPropertyNames()) {
                // Trimmed because a class name with trailing blanks would not load. A name already
                // mapped, e.g. from an earlier file, is replaced.
                m_map.put(name, props.getProperty(name).trim());
            }
        } finally {
            // The stream is consumed and closed here, even when loading fails.
            in.close();
        }
    }

    public void addToMap(URI uri) {
        try {
            // A read failure becomes the unchecked ObjMgrException.
            addToMap(uri.toURL().openStream());
        } catch (IOException e) {
            throw new ObjMgrException("Cannot read the object map " + uri, e);
        }
    }

    public boolean isObjectMapped(String name) {
        return m_map.containsKey(name);
    }

    /** The object mapped to the name; a name that is not mapped stands for the class of that name. */
    public Object getObjectByName(String name) throws ObjMgrException {
        String className = m_map.get(name);
        return create(loadClass(className == null ? name : className), new Object[0]);
    }

    public Object getObject(Class type, Object... args) throws ObjMgrException {
        // The full name wins over the short one: com.x.IFoo is looked up before IFoo.
        String className = m_map.get(type.getName());
        if (className == null) {
            className = m_map.get(type.getSimpleName());
        }
        // With no mapping, a concrete class is created as itself. An interface or abstract class
        // cannot be, so it throws.
        Class impl = type;
        if (className != null) {
            impl = loadClass(className);
        } else if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            throw new ObjMgrException("No class is mapped to " + type.getName());
        }
        // Null args means one null argument, which only fits a constructor with a single
        // non-primitive parameter.
        return create(impl, args == null ? new Object[] {null} : args);
    }

    private Class loadClass(String className) {
        try {
            // The context class loader comes first, then the loader of this class. The class is
            // initialized when found.
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e2) {
                throw new ObjMgrException("Class not found: " + className, e2);
            }
        }
    }

    private Object create(Class impl, Object[] args) {
        // The first public constructor whose parameters accept the arguments is used.
        // getConstructors has no fixed order, so two overloads that both accept them, e.g. for a
        // null argument, may be chosen either way.
        for (Constructor c : impl.getConstructors()) {
            if (accepts(c.getParameterTypes(), args)) {
                try {
                    return c.newInstance(args);
                } catch (InvocationTargetException e) {
                    // The constructor's own exception (e.g. NoDataFoundException for a key that
                    // names no row), unchanged, for callers that catch it.
                    throw ObjManager.<RuntimeException>rethrow(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new ObjMgrException("Cannot create " + impl.getName(), e);
                }
            }
        }
        throw new ObjMgrException("No constructor of " + impl.getName() + " takes " + args.length + " such arguments");
    }

    /**
     * The unchecked cast is erased, so a checked exception leaves unwrapped and undeclared.
     */
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static boolean accepts(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class t = types[i].isPrimitive() ? box(types[i]) : types[i];
            // Null fits any reference parameter but no primitive one. A primitive is matched by
            // its wrapper with no widening: an Integer fits int but not long.
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class box(Class primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        // char is the only primitive left, since void is never a parameter type.
        return Character.class;
    }
}
