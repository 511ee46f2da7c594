package com.selnolia.api.apps.configService;

import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads model file information in an XML file into a ModelMetaData object.
 *
 */
public class ModelParser {       
    // this holds a mapping of file name to the model meta data for that file.
    // the filname is the key and its associated ModelMetaData is the value.
    // This is so the XML files don't need to be re-read all the time
    // for the same information.
    private Map modelDataList = new TreeMap();

    /**
     * Read model meta information from a file. This method creates a ModelMeta
     * Data object and does the XML read of the appropriate file.
     *
     * @param modelFile The file to read
     */
    private ModelMetaData getModelInformation(String baseDir, final String modelFile) {
        Reader modelReader = null;
        // return object
        ModelMetaData nextModelData = null;
        
        try {
            // Try to open and read the file. If anything goes wrong no
            // return object will be provided.
            File f = new File(modelFile);
            // Opened before the parser is set up, so the finally block can close it on every
            // failure path.
            modelReader = new FileReader(modelFile);
            // use the ModelHeaderParser to parse the model.
            XMLReader headerReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // do not resolve external general entities.
            headerReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            ModelHeaderParser headerParser = new ModelHeaderParser(modelFile, f.lastModified());
            headerParser.setBaseURL(baseDir);
            headerReader.setContentHandler(headerParser);
            headerReader.setErrorHandler(headerParser);
            InputSource modelSource = new InputSource(modelReader);
            // This name is what getLocationString prints in parse warnings and errors.
            modelSource.setSystemId("ModelParser");
            headerReader.parse(modelSource);
            nextModelData = headerParser.getModelMetaData();
        }
        // catch any exceptions or errors.
        catch(SAXParseException saxE) {
            ConfiguratorLogger.error(getClass(),"** Parsing error, line " + saxE.getLineNumber()  +
                               ", column " + saxE.getColumnNumber()  +
                               ", uri " + saxE.getSystemId() , saxE);
        }
        catch (Exception e) {
            ConfiguratorLogger.error(getClass()," Exception in parsing model " + e.getMessage(), e);
        }
        finally {
            if (modelReader != null) {
                try {
                    modelReader.close();
                }
                catch (IOException e) {
                    // nothing more to do when closing fails
                }
            }
        }
        return(nextModelData);
    }

    /**
     * Get the meta data information for the specified file. It checks to see
     * if the information is in the cache and provides it. If not, it reads it from
     * the XML and updates the cache for the file.
     *
     * @param modelFileName The file
     */
    public ModelMetaData getModelData(String baseDir, String modelFileName) {
        ModelMetaData ret = null;
        File f = new File(modelFileName);

        // A missing file returns null and leaves any old cache entry in place.
        if (f.exists() && f.isFile()) {
            long ts = f.lastModified();

            // Try to get out of the cache.
            if ((ret = (ModelMetaData) modelDataList.get(modelFileName))  == null || ret.getTimestamp() < ts) {
                // If we missed or the file is newer, read it from the file
                // and stick it in the cache.
                ret = getModelInformation(baseDir, modelFileName);
                // A failed parse stores null, which the miss check treats as absent.
                modelDataList.put(modelFileName, ret);
            }
        }
        return(ret);
    }
}
