package com.selnolia.api.apps.configService;

/**
 * The header of a model file (its model element's id, name and type) with the file's place and
 * time stamp, as the model list reports it.
 */
public class ModelMetaData
{
	private final String m_id;
	private final String m_name;
	private final String m_type;
	private final long m_timestamp;
	private String m_modelURL = null;
	private String m_baseURL = null;

	/**
	 * Only id, name, type and ts are kept. Description, partid, begindate and enddate are accepted
	 * but dropped.
	 */
	public ModelMetaData(String id, String name, String description, String partid,
	                     String begindate, String enddate, String type, long ts) {
		m_id = id;
		m_name = name;
		m_type = type;
		m_timestamp = ts;
	}

	public void setModelURL(String modelURL) {
		m_modelURL = modelURL;
	}

	public void setBaseURL(String baseURL) {
		m_baseURL = baseURL;
	}

	public long getTimestamp() {
		return m_timestamp;
	}

	public String getModelId() {
		return m_id;
	}

	public String getModelName() {
		return m_name;
	}

	public String getType() {
		return m_type;
	}

	/**
	 * The model file relative to the base directory, with "/" between its parts.
	 */
	public String getRelativeModelFile() {
		// setModelURL must have been called first, or this throws NullPointerException. Both paths
		// switch to "/" before comparing, so "C:\m\a.xml" under base "C:\m" gives "a.xml".
		String file = m_modelURL.replace('\\', '/');
		String base = (m_baseURL == null) ? "" : m_baseURL.replace('\\', '/');
		// A null, empty or non-prefix base leaves the whole path. Only one leading "/" is then
		// dropped.
		if (base.length() > 0 && file.startsWith(base)) {
			file = file.substring(base.length());
		}
		return file.startsWith("/") ? file.substring(1) : file;
	}
}
