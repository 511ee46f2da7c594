/*
 * Maps logical file names onto writable directories chosen by share, public and loadable flags,
 * and builds web paths and URLs for the public writable directory. Lookups try a
 * "Selnolia."-prefixed system property first, then a context init parameter or legacy preference,
 * then the current request's static-path attribute. With a configured writable root,
 * adjustFileName creates the parent directory and copies a missing file from the context resources
 * on first use. Without a servlet context it falls back to preClusterAdjustFileName.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.impl.http.HttpServletHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LegacyFileUtils {
	private static final Logger log = Logger.getLogger(LegacyFileUtils.class);
	private static final String STATIC_PATH ="com.selnolia.core.StaticPath";

	/**
	 * Falls back to the unchanged name when no SelnoliaContext is available, for example outside
	 * a servlet container.
	 */
	private final static String preClusterAdjustFileName(String fileName) {
		try {
			return SelnoliaContext.getContext().adjustFileName(fileName);
		}
		catch (NullPointerException e) {
			return fileName;
		}
	}

	/**
	 * System property first, then the legacy preference; the result may be null.
	 */
	public static String getWorkingDir() {
    String workingDir = System.getProperty("Selnolia.workingDir", null);
    if (workingDir != null) return workingDir;
    workingDir = LegacyPreferences.getString("Selnolia.workingDir");
    return workingDir;
	}

  /**
   * Builds a key from three flags, for example share, public, loadable gives
   * "WritableDirectory.share.public.loadable"; a system property with the "Selnolia." prefix wins
   * over the context init parameter.
   */
  public static String getWritableDirectory(boolean share, boolean xPublic, boolean xLoadable) {
    String key = null;
    if (share && xPublic) key = "WritableDirectory.share.public";
    else if (share && !xPublic) key = "WritableDirectory.share.private";
    else if (!share && xPublic) key = "WritableDirectory.noshare.public";
    else key = "WritableDirectory.noshare.private";
    if (xLoadable) key += ".loadable";
    else key += ".noloadable";
    String sysKey = "Selnolia." + key;
    String val = System.getProperty(sysKey, null);
    // If getContext() returns null this throws NullPointerException, which adjustFileName's catch
    // turns into its fallback.
    if (val == null) val = SelnoliaContext.getContext().getInitParameter(key);
    return val;
  }

	public static String getWebPathToPublicWritableDirectory_wasFromGlobal(boolean isLoadable) {
    String key = null;
    String val = null;
    if (isLoadable) key="WritableDirectory.WebPathToPublicLoadableWritableDirectory";
    else key="WritableDirectory.WebPathToPublicNoLoadableWritableDirectory";
    val = System.getProperty("Selnolia."+key, null);
    if (val == null)
      val = LegacyPreferences.getString(key, null);
    return val;
	}

	public final static String getWebPathToPublicWritableDirectory(boolean isLoadable) {
		String path=null;
    path = getWebPathToPublicWritableDirectory_wasFromGlobal(isLoadable);
    if (path == null) {
			// Needs a current request; the request attribute is tried, then "/htdocs".
			path =(String)SelnoliaAppEnv.getRequest().getAttribute(STATIC_PATH);
			if (path == null) path = new String("/htdocs");
		}
		return path;
	}

	public final static String getURLToPublicWritableDirectory(boolean isLoadable) {
		String path= getWebPathToPublicWritableDirectory(isLoadable);
    String protocol = SelnoliaAppEnv.getRequest().getScheme();
		String url = null;

		SelnoliaRequest request= SelnoliaAppEnv.getRequest();
		HttpServletRequest httprequest=request.getHttpServletRequest();
		StringBuffer sbuf=new StringBuffer(HttpServletHelper.getServerName(httprequest));
		sbuf.append(HttpServletHelper.getServerPortString(httprequest,protocol));

    // The context path is added only for the request or "/htdocs" fallback: scheme, "://", server
    // name, port string, context path, "/htdocs"; a configured path follows the port directly.
    if (getWebPathToPublicWritableDirectory_wasFromGlobal(isLoadable) == null)
      sbuf.append(request.getContextPath());
		sbuf.append(path);

    url = protocol+"://"+sbuf.toString();
		return url;
	}


  /**
   * Shared, private, not loadable.
   */
  public final static String adjustFileName(String fileName) {
		return adjustFileName(fileName,true,false,false);
	}

  public final static String adjustFileName(String fileName, boolean xPublic,
                                             boolean xLoadable) {
    return adjustFileName(fileName,true,xPublic,xLoadable);
	}

  /**
   * Forces a leading slash and returns root plus name, e.g. root "/var/w" and "cfg/a.xml" give
   * "/var/w/cfg/a.xml". An empty fileName throws StringIndexOutOfBoundsException, which is not
   * caught.
   */
  public final static String adjustFileName(String fileName, boolean share, boolean xPublic,
                                             boolean xLoadable) {
		try {
			if (fileName.charAt(0)!='/') {
				fileName = "/" + fileName;
			}

			String root = getWritableDirectory(share, xPublic, xLoadable);
			if (root == null) {
				SelnoliaRequest request = SelnoliaAppEnv.getRequest();
				if (request != null) {
					root = (String) request.getAttribute(STATIC_PATH);
				}
				else {
					root = null;
				}

				if (root != null) {
					String str = preClusterAdjustFileName(root + fileName);
					// Restores a trailing slash the adjusted name may have dropped, so directory
					// names stay directories.
					if (fileName.endsWith("/") && !str.endsWith("/")) str+="/";
					return str;
				}
				else {
					String str = preClusterAdjustFileName(fileName);
					if (fileName.endsWith("/") && !str.endsWith("/")) str+="/";
					return str;
				}
			}

			String fullPath = root + fileName;
			File file = new File(fullPath);
			if (!file.exists()) {
				// create the parent directory
				String dir = fullPath;
				int i = fullPath.lastIndexOf("/");
				if (i > 0) {
					dir = fullPath.substring(0,i);
					File dirFile = new File(dir);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
				}

				// The resource is looked up by the slash-prefixed fileName, so "/cfg/a.xml" is
				// read from the web application and written to fullPath in 1024-byte chunks.
				if (!fullPath.equals(dir)) {
					// copy the source file from the context resources
					BufferedInputStream in = null;
					BufferedOutputStream out = null;
					InputStream rIn =null;
					int size =1024;
					byte [] buffer = new byte[size];
					int n;

					try {
						rIn = SelnoliaContext.getContext().getResourceAsStream(fileName);
						// A missing resource writes nothing, yet the path is still returned below.
						if (rIn != null) {
							in = new BufferedInputStream(rIn);
							out = new BufferedOutputStream(new FileOutputStream(fullPath));

							while ((n = in.read(buffer,0,size)) != -1) {
								out.write(buffer,0,n);
							}
						}
					} catch (IOException e) {
						// A failed copy is logged only at debug level and any partial file stays.
						if (log.isDebugEnabled())
							log.debug(e.getStackTrace());
					}
					//	close streams
					try {
						if (in != null) {
							in.close();
							in = null;
						}
						if (rIn != null) {
							rIn.close();
							rIn = null;
						}
						if (out != null) {
							out.close();
							out = null;
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			// Returned whether or not the copy succeeded.
			return root + fileName;
		}
		catch (NullPointerException e) {
			//		java.lang.NullPointerException may be thrown if
			//		SelnoliaContext.getContext() is not initialized which happens
			//		if LegacyFileUtils is used in a stand alone program without servlet env	
			fileName = preClusterAdjustFileName(fileName);
			return fileName;
		}
	}
}
