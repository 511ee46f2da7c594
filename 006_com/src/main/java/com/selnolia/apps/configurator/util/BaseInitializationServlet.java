/*
 * Picks and prepares the directory that compiled rule classes go into, using the servlet context
 * stored by initializeConfigurator. One path takes the container temp directory, copies any
 * missing rule-compilation jar from the web app's /temp/ resources into it, and publishes its
 * absolute path as the "extraClassPath" attribute of ConfiguratorInitManager. The other prefers
 * the init parameter, else derives the directory from the temp directory's name, may append it to
 * the class path through ClassPathAppender, and stores the File as a servlet context attribute.
 * Both paths read m_context, so initializeConfigurator must run before either.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.classpathappender.ClassPathAppender;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
* This is the basic initialization servlet needed to startup the configurator.
*/
public abstract class BaseInitializationServlet extends HttpServlet
{
	private static final YFCLogCategory log = YFCLogCategory.instance(BaseInitializationServlet.class);
	/**
	 * Set only by initializeConfigurator; both class-path paths and checkJarFiles dereference it,
	 * so calling them earlier throws NullPointerException.
	 */
	private ServletContext m_context = null;

	/*
	@param config is for any custom config settings
	@param context is the servlet context
	*/
	public void initializeConfigurator(ServletConfig config, ServletContext context)
	{
		m_context = context;
	}

	/**
	 * Creates the parent directories, then copies the stream in 4096-byte chunks; open and write
	 * failures are logged rather than thrown, so callers go on as if the copy worked.
	 */
	private void writeFile(File file, InputStream contents)
	{
		FileOutputStream os = null;
		File parent = file.getParentFile();

		parent.mkdirs();

		try
		{
			byte [] buf = new byte[4096];
			int sz = 0;

			os = new FileOutputStream(file);

			// read returns -1 at end of stream, which ends the loop; a return of 0 would end it
			// too.
			while ((sz = contents.read(buf)) > 0)
				os.write(buf, 0, sz);
		}
		catch(FileNotFoundException ex)
		{
			log.error("cannot find file", ex);
		}
		catch(IOException ex)
		{
			log.error("error writing to file", ex);
		}

		// Closing sits in its own try so that a close failure is logged on its own and does not
		// hide an earlier write error.
		if (os != null)
		{
			try
			{
				os.close();
			}
			catch(IOException ex)
			{
				log.error("cannot close file", ex);
			}
		}
	}

	/**
	 * Only jars absent from root are copied, so a copy already there is kept as is; each source is
	 * looked up as "/temp/" plus the jar name inside the web app.
	 */
	private void checkJarFiles(File root)
	{
		String [] jarfiles =
		{
			"cmgt-configurator.jar",
			"cmgt-rulesEngine.jar",
			"cmgt-configuredItem.jar"
		};
		for(int i=0; i<jarfiles.length; i++)
		{
			File testConfigJar = new File(root, jarfiles[i]);
			if (!testConfigJar.exists())
			{
				InputStream is = m_context.getResourceAsStream("/temp/" + jarfiles[i]);
				if (is != null)
				{
					writeFile(testConfigJar, is);
					log.info("created rule compilation jar file:" + jarfiles[i]);
				}
				else
				{
					log.error("Unable to get the file:" + jarfiles[i]);
				}
			}
		}
	}
	
	/**
	 * Uses the temp directory itself and does not touch the class path; it returns early with a
	 * warning when the tempdir attribute is missing or the directory does not exist.
	 */
	private void configExtraClassPathCustomClassLoader(ServletConfig config)
	{
		File extraClassPath = null;
		
		File servletTempDir = (File)m_context.getAttribute("javax.servlet.context.tempdir");
		
		if (servletTempDir == null)
		{
			log.warn("Cannot find context's attribute 'javax.servlet.context.tempdir'.");
			return;
		}
		
		if (!servletTempDir.exists())
		{
			log.warn("'javax.servlet.context.tempdir' is not a valid directory. servletTempDir=" + servletTempDir);
			return;
		}
		
		extraClassPath = servletTempDir;
		
		if (log.isDebugEnabled())
			log.debug("Setting rule compilation location at:" + extraClassPath.getAbsolutePath());
		
		if (extraClassPath == null)
		{
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'. extraClassPath is null");
			return;
		}
		
		if (!extraClassPath.exists())
		{
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'. extraClassPath=" + extraClassPath + " does not exist.");
			return;
		}
		
		log.info("Extra classPath=" + extraClassPath);
		checkJarFiles(extraClassPath);
		
		ConfiguratorInitManager.getInstance().setAttribute("extraClassPath", extraClassPath.getAbsolutePath());
	}
	
	/**
	 * A non-empty init parameter wins and is always appended to the class path; otherwise the temp
	 * directory's name picks the case.
	 */
	private void configExtraClassPathDefaultClassLoader(ServletConfig config)
	{
		File extraClassPath = null;
		
		boolean addToClassPath = false;
		
		String extraClassPathParam = config.getInitParameter("com.selnolia.file.extraClassPath");
		if ((extraClassPathParam != null) && (extraClassPathParam.length() > 0))
		{
			extraClassPath = new File(extraClassPathParam);
			addToClassPath = true;
		}
		else
		{
			File servletTempDir = (File)m_context.getAttribute("javax.servlet.context.tempdir");
			
			if (servletTempDir == null)
			{
				log.warn("Cannot find context's attribute 'javax.servlet.context.tempdir'.");
				return;
			}
			
			if (!servletTempDir.exists())
			{
				log.warn("'javax.servlet.context.tempdir' is not a valid directory. servletTempDir=" + servletTempDir);
				return;
			}
			
			extraClassPath = servletTempDir;
			
			// Example: a temp directory named "public" yields its parent as the class directory,
			// which is not appended to the class path.
			if (servletTempDir.getName().equals("public"))
			{   // Not expanded war
				extraClassPath = servletTempDir.getParentFile().getAbsoluteFile();
				addToClassPath = false;
			}
			else if (servletTempDir.getName().endsWith(".war"))
			{
				// getRealPath may return null for an unexpanded war, and extraClassPath then
				// stays null and is reported below.
				String realPath = config.getServletContext().getRealPath("/WEB-INF/classes/");
				extraClassPath = (realPath != null) ? new File(realPath) : null;
				addToClassPath = false;
			}
			else
			{
				// Heuristics: looks like an expanded war
				extraClassPath = new File(servletTempDir, "classes");
				// Created here so that the existence check below passes for a freshly derived
				// classes directory.
				extraClassPath.mkdirs();
				
				addToClassPath = true;
			}
		}

		if (extraClassPath == null)
		{
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'. extraClassPath is null");
			return;
		}
		
		// A directory from the init parameter is not created before this check, so it must already
		// exist or setup stops here.
		if (!extraClassPath.exists())
		{
			log.warn("Cannot config 'com.selnolia.file.extraClassPath'. extraClassPath=" + extraClassPath + " does not exist.");
			return;
		}
		
		extraClassPath.mkdirs();
	
		log.info("Extra classPath=" + extraClassPath);
		
		// A false result from addURL only logs a warning; the context attribute is still set
		// below.
		if (addToClassPath)
		{
			if (!ClassPathAppender.addURL(this.getClass(), extraClassPath))
				log.warn("Cannot add additional path to classpath, extraClassPath=" + extraClassPath);
		}
		
		// Stores the File object itself under the same key as the init parameter.
		m_context.setAttribute("com.selnolia.file.extraClassPath", extraClassPath);
	}
}
