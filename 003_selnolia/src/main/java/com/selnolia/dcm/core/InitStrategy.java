package com.selnolia.dcm.core;

import javax.servlet.ServletConfig;

/**
 * This class forms the basis for different configuration methods
 * Implementations of this class will define factories which will
 * instantiate appropriate objects as required for their chosen
 * configuration strategy
 *
 */
public interface InitStrategy {
	/**
	 * Called once during phase 2 with the servlet's config; a thrown exception is logged by
	 * InitServlet and does not stop startup.
	 */
	public void init(ServletConfig config) throws Exception;
}
