package com.selnolia.api.apps.configService;

import com.ibm.configurator.logger.ConfiguratorLogger;

import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility to access the model headers in an XML file.
 *
 */
public class ModelHeaderParser extends DefaultHandler {
    // the metadata stored for return.
    private ModelMetaData header = null;
    
    /**
     * The URL of the model being parsed
     */
    private String modelURL = null;
    private String baseURL = null;
    /**
     * -1 marks an unknown timestamp when the no-argument constructor is used.
     */
    private long ts = -1;

    
    public ModelHeaderParser() {
        super();
    }
    
    /**
     * Construct a ModelHeaderParser object. Pass in the path and timestamp associated with 
     * the file selected, so that it may be returned with the header metadata. This
     * is required for the model cache.
     *
     * @param modelURL The pathname of the file
     * @param ts   The timestamp of the file
     */
    public ModelHeaderParser(String modelURL, long ts) {
        super();
        this.modelURL = modelURL;
        this.ts = ts;
    }
    
    /**
     * {@inheritDoc}
     */
    public void startDocument() {
    }
    
    /**
     * Get the model metadata information from the resource.
     *
     */
    public ModelMetaData getModelMetaData() {
        return(header);
    }

    /**
     * Set the model url.
     *
     * @param modelURL The URL for this model
     */
    public void setModelURL(String modelURL) {
        this.modelURL = modelURL;
    }
    
    /**
     * Set the base url.
     *
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    
    /**
     * Handle the start tag.
     *
     * @param namespaceURI is the namespace of the XML tag.
     * @param localName    is the tag without namespaces.
     * @param qName        is the tag and the namespace.
     * @param attr         is a list of all the attributes for this tag.
     */
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attr) throws SAXException {
        
        // Matching is on the qualified name, so a prefixed "x:model" is ignored. Each "model"
        // element replaces the header, so the last one wins.
        if (qName.equals("model")) {
            String type = attr.getValue("type");
            
            // default for files without a type attribute.
            if(null == type) {
               type = "None";
            }
            
            // Missing attributes are passed on as null. Only the type gets a default.
            header = new ModelMetaData(attr.getValue("id"), attr.getValue("name"), attr.getValue("description"),
                                        attr.getValue("partid"), attr.getValue("begindate"),
                                        attr.getValue("enddate"), type,ts);
            
            // set the path when you find the model tag.
            // The URL is set from the field, so setModelURL must be called before parsing starts.
            header.setModelURL(modelURL);
            header.setBaseURL(baseURL);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    }
    
    /**
     * {@inheritDoc}
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
    }
    
    /**
     * Does nothing.
     */
    public void endDocument() throws SAXException {
    }

    /**
     * {@inheritDoc}
     */
    public void warning(SAXParseException ex) {
        
        StringBuffer temp = new StringBuffer("[Warning] ");
        
        temp.append(getLocationString(ex)).append(": ").append(ex.getMessage());
        
        ConfiguratorLogger.warn(getClass(),temp.toString(),ex);
    }

    /**
     * Log a parse warning with its offset.
     */
    public void warning(ParseException ex) {
        
        StringBuffer temp = new StringBuffer("[Warning] ");

        temp.append("OFFSET=").append(ex.getErrorOffset()).append(ex.getLocalizedMessage());

        ConfiguratorLogger.warn(getClass(),temp.toString(),ex);
    }

    /**
     * {@inheritDoc}
     */
    public void error(SAXParseException ex)  {
        
        StringBuffer temp = new StringBuffer("[Error] ");
        
        temp.append(getLocationString(ex)).append(": ").append(ex.getMessage());
        
        ConfiguratorLogger.warn(getClass(),temp.toString(),ex);
    }
    
    /**
     * {@inheritDoc}
     */
    public void fatalError(SAXParseException ex)throws SAXException  {
        
        StringBuffer temp = new StringBuffer("[Fatal Error] ");
        
        temp.append(getLocationString(ex)).append(": ").append(ex.getMessage());
        
        ConfiguratorLogger.warn(getClass(),temp.toString(),ex);
        
        // Rethrowing stops the parse. ModelParser then catches it and caches no metadata for that
        // file.
        throw ex;
    }
    
    /**
     * Display SAX location string.
     */
    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();
        
        String systemId = ex.getSystemId();
        
        if (systemId != null) {
            
            // Only the last path segment is kept. For example, systemId "file:/a/b/m.xml" at line
            // 12, column 5 gives "m.xml:12:5". A null systemId gives ":12:5".
            int index = systemId.lastIndexOf('/');
            
            if (index != -1) {
                systemId = systemId.substring(index + 1);
            }
            str.append(systemId);
        }
        
        str.append(':').append(ex.getLineNumber());
        str.append(':').append(ex.getColumnNumber());
        
        return(str.toString());
    }
}
