package com.selnolia.api.apps.configService;

public class FilterSpec {
	protected String m_className = null;
	protected String m_name = null;
	protected String m_path = null;
	protected String m_type = null;

	public FilterSpec(String className, String name, String path, String type) {
		m_className = className;
		m_name = name;
		m_path = path;
		m_type = type;
	}

	public String getClassName() {
		return m_className;
	}

	public String getName() {
		return m_name;
	}

	public String getPath() {
		return m_path;
	}

	public String getType() {
		return m_type;
	}

	/**
	 * true, if the filter class "item" covers the given model, optionclass or
	 * optionitem class name, or if the class names are equal; false otherwise
	 */
	private boolean checkClass(String className) {
		boolean ret = false;

		// A filter class of "item" also matches model, optionclass and optionitem. Otherwise the
		// names must match exactly, and a null on either side never matches.
		if ("item".equals(m_className) && className != null
				&& (className.equals("model")
						|| className.equals("optionclass") || className
						.equals("optionitem"))) {
			ret = true;
		} else if ((className != null) && (m_className != null)
				&& className.equals(m_className)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * See if the name matches the filter's name field.
	 */
	private boolean checkName(String name) {
		boolean ret = false;

		// A null name, or a filter with no name, always matches. Otherwise the filter value is a
		// whole-string regular expression, not a substring.
		if ((name == null) || (m_name == null) || name.matches(m_name)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * See if the path matches the filter's path field.
	 */
	private boolean checkPath(String path) {
		boolean ret = false;

		if ((path == null) || (m_path == null) || path.matches(m_path)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * See if the type matches the filter's type field.
	 */
	private boolean checkType(String type) {
		boolean ret = false;

		if ((type == null) || (m_type == null) || type.matches(m_type)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * If /any/ check fails, returns false (no match)
	 */
	public boolean isMatch(String className, String name, String path,
			String type) {
		boolean ret = false;

		// The type is checked only for "property" nodes. checkClass returns false for a null
		// className, so the className.equals call is never reached with null.
		if (checkClass(className) && checkName(name) && checkPath(path)
				&& (!className.equals("property") || checkType(type))) {
			ret = true;
		}

		return ret;
	}
}
