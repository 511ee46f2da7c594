/*
 * Locates a model file under one base directory, first directly and then inside a subdirectory
 * named by the encoded catalog organization code, and opens it as a SAX input source read in the
 * product's encoding. getInputSource and resolveModel each record the path they find in
 * m_resolvedName, which getResolvedName returns; a failed lookup leaves any earlier value in
 * place.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.InvalidPathException;
import com.selnolia.api.apps.configurator.ModelNotFoundException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nbase.FileNameUtil;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.xml.sax.InputSource;

public class ModelFileResolver
{

	private static final YFCLogCategory log =  YFCLogCategory.instance(ModelFileResolver.class);
	private File loadFrom = null;
	private String m_resolvedName = null;

	private String m_catalogOrgCode = null;
	private String m_encodedCatalogOrgCode = null;

	public ModelFileResolver(String catalogOrgCode, File loadFrom) throws ConfiguratorException
	{
		if (loadFrom == null)
			throw new InvalidPathException();
		this.loadFrom = loadFrom;

		m_catalogOrgCode = catalogOrgCode;
		m_encodedCatalogOrgCode = FileNameUtil.encodeFileName(m_catalogOrgCode);
	}

	public String getResolvedName() { return m_resolvedName; }

	public InputSource getInputSource(String localFile) throws ConfiguratorException
	{

		InputSource resolvedReader = null;
		if ( localFile != null )
		{
			try{

				File file1 = new File(loadFrom, localFile);

				File file2 = new File(loadFrom, m_encodedCatalogOrgCode + File.separator + localFile);

				// When this system property is "Y" both candidates are the same file, so the
				// organization subdirectory is never searched.
				if(YFCCommon.equals(YFSSystem.getProperty("yic.dont.search.model.with.org.code"),"Y")) {
					file2 = file1;
				}

				// The direct file wins over the organization one; if neither exists the direct
				// path is kept, so the log names it.
				File temp = file1.exists() ? file1 : (file2.exists() ? file2 : file1);

				if ( !temp.exists() )
				{

					log.error("Model file \""+temp.toString()+"\" does not exist ");
					throw new ModelNotFoundException(" MODEL "+localFile+" COULD NOT BE RESOLVED UNDER "+loadFrom.toString());
				}

				try{
					resolvedReader = new InputSource( new InputStreamReader(new FileInputStream(temp), SelnoliaI18N.getSelnoliaEncoding()));
				}catch(UnsupportedEncodingException fnfE)
				{
					log.error("Model file \""+temp.toString()+"\" bad format");
					throw new ModelNotFoundException(fnfE.getMessage());
				}
				catch(FileNotFoundException fnfE)
				{
					log.error("Model file \""+temp.toString()+"\" not found ");
					throw new ModelNotFoundException(fnfE.getMessage());
				}

				if ( resolvedReader == null )
				{
					if (log.isVerboseEnabled())
						log.verbose("KIM: ---  > Reader is null ");
					throw new ModelNotFoundException(" MODEL "+localFile+" COULD NOT BE RESOLVED UNDER "+loadFrom.toString());
				}
				// Backslashes become slashes and "/./" collapses, e.g. "C:\m\.\en_US\a.xml"
				// becomes "C:/m/en_US/a.xml", giving one cache-key form per file.
				m_resolvedName = temp.getAbsolutePath().replaceAll("\\\\","/").replaceAll("/\\./","/");
				if ( resolvedReader.getSystemId() == null )
					resolvedReader.setSystemId( temp.toString() );
			}catch(Exception e){
				log.verbose(" Missing model file in "+loadFrom+"/"+localFile);
			}
		} // end if localFile != null

		return resolvedReader;
	}

	/**
	 * Checks only the direct path, not the organization subdirectory, and returns its unnormalized
	 * absolute path, or null when absent.
	 */
	public String resolveModel(String localFile) throws ConfiguratorException
	{
		String ret =null;
		if ( localFile != null )
		{
			File temp = new File(loadFrom, localFile);

			if ( temp.exists() )
			{
				ret = temp.getAbsolutePath();
				m_resolvedName = temp.getAbsolutePath();
			}
		}// end if localFile != null
		return ret;
	}
}
