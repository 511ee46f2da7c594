/*
 * Adds jar or directory URLs to a running class loader. It finds the nearest URLClassLoader in a
 * loader's parent chain and calls that loader's protected addURL method by reflection. Each public
 * addURL overload takes a ClassLoader, a Class (whose loader is used) or a File (converted to a
 * URL first), and each one ends in the ClassLoader/URL overload. That overload finds the loader,
 * gets the accessible Method, then skips URLs the loader already lists. Caught reflection and URL
 * errors are logged and reported as false, and classPathToURLs separately splits a path string
 * into file URLs.
 */
package com.selnolia.classpathappender;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class to add elements to the current classpath.
 */
public class ClassPathAppender {
	private static final YFCLogCategory log = YFCLogCategory
			.instance(ClassPathAppender.class);

	/**
	 * The loader passed in is examined first, then its ancestors. Returns null when neither it nor
	 * an ancestor is a URLClassLoader.
	 */
	private static URLClassLoader getURLClassLoader(ClassLoader classLoader) {
		URLClassLoader urlClassLoader = null;
		while (classLoader != null) {
			if (classLoader instanceof URLClassLoader) {
				urlClassLoader = (URLClassLoader) classLoader;
				break;
			}
			classLoader = classLoader.getParent();
		}
		return urlClassLoader;
	}

	private static Method getAddURLMethod(Class clz) {
		Method method = null;
		try {
			// addURL is protected on URLClassLoader, so it is looked up with getDeclaredMethod and
			// made accessible; if the module system refuses access, the
			// InaccessibleObjectException is caught and null is returned.
			method = clz.getDeclaredMethod("addURL", new Class[] { URL.class });
			method.setAccessible(true);
		} catch (SecurityException | InaccessibleObjectException e) {
			log.error(e);
			method = null;
		} catch (NoSuchMethodException e) {
			log.error(e);
			method = null;
		}
		return method;
	}

	public static boolean classLoaderHasURL(URLClassLoader urlClassLoader,
			URL url) {
		// A linear scan of the loader's current search path using URL.equals; a null array counts
		// as holding no URLs.
		URL[] urls = urlClassLoader.getURLs();
		if (urls == null) {
			return false;
		}
		for (int i = 0; i < urls.length; i++) {
			if (urls[i].equals(url)) {
				return true;
			}
		}
		return false;
	}

	private static boolean addURL(URLClassLoader urlClassLoader, Method method,
			URL url) {
		if (urlClassLoader == null) {
			return false;
		}

		// A URL already present returns false, the same result as a failure, so callers cannot
		// tell the two cases apart.
		if (classLoaderHasURL(urlClassLoader, url)) {
			// Already has URL
			return false;
		}

		// Need to invoke addURL
		if (method == null) {
			return false;
		}

		boolean rv = false;
		try {
			method.invoke(urlClassLoader, new Object[] { url });
			rv = true;
		} catch (IllegalArgumentException e) {
			log.error(e);
		} catch (IllegalAccessException e) {
			log.error(e);
		} catch (InvocationTargetException e) {
			log.error(e);
		}
		return rv;
	}

	public final static boolean addURL(ClassLoader classLoader, URL url) {
		URLClassLoader urlClassLoader = getURLClassLoader(classLoader);
		if (urlClassLoader == null) {
			log.warn("Cannot find any instanceof URLClassLoader from "
					+ (classLoader == null ? null : classLoader.getClass()));
			return false;
		}

		// The lookup uses URLClassLoader itself rather than the found loader's runtime class,
		// because getDeclaredMethod on a subclass does not see inherited methods.
		Class clz = URLClassLoader.class;

		Method method = getAddURLMethod(clz);
		if (method == null) {
			log.warn("Cannot get an 'addURL' method from clz=" + clz.getName());
			return false;
		}

		boolean rv = false;
		rv = addURL(urlClassLoader, method, url);
		return rv;
	}

	public final static boolean addURL(Class clz, URL url) {
		return addURL(clz.getClassLoader(), url);
	}

	public final static boolean addURL(ClassLoader classLoader, File file) {
		boolean rv = false;
		URL url = null;
		try {
			url = file.toURL();
			rv = addURL(classLoader, url);
		} catch (MalformedURLException e) {
			log.error(e);
		}
		return rv;
	}

	public final static boolean addURL(Class clz, File file) {
		return addURL(clz.getClassLoader(), file);
	}

	/**
	 * Returns a java.net.URL[] given a class path string.
	 */
	public static URL[] classPathToURLs(String cp) {
		List list = new ArrayList();
		// Splits on the platform path separator, so "a.jar:lib" on Unix gives two entries;
		// StringTokenizer drops the empty entries between consecutive separators.
		StringTokenizer st = new StringTokenizer(cp, File.pathSeparator);

		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		int i = 0;
		File f = null;
		URL url = null;
		URL[] urls = new URL[list.size()];

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String fn = (String) iter.next();
			f = new File(fn);
			try {
				url = f.toURL();
				urls[i++] = url;
			} catch (MalformedURLException e) {
				log.warn(e);
			}
		}

		return urls;
	}
}
