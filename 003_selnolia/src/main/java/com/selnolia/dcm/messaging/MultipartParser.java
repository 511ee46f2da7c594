package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.ICCException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.log4j.Logger;

/**
 * Splits a multipart HTTP body into MultipartItem objects, each holding its headers and its body
 * in memory.
 */
public class MultipartParser {

    private static final Logger log =
        Logger.getLogger(MultipartParser.class);

    /** Constant for Content-type header */
    public final static String CONTENT_TYPE = "Content-type";
    /** Constant for Content-type header parameter */
    public final static String CONTENT_DISPOSITION = "Content-disposition";

    public final static String ATTACHMENT = "attachment";
    
    private final static String MULTIPART = "multipart/";
    
    /** Constant for Content-type value */
    public final static String MULTIPART_FORM_DATA  =
                                MULTIPART +"form-data";
    public final static String MULTIPART_MIXED  =
                                MULTIPART +"mixed";
    
   
    /**
     * Signifies the max size for the header in bytes.
     */
    public final static int MAX_HEADER_SIZE = 1024;
   
            
    /**
     * Parses a multipart stream and returns a List of 
     * MultipartItem objects
     */
    public List parse(HttpServletRequest  req)
                        throws ICCException {
        // A null request gives null, not an empty list.
        if ( null == req ){
            return null;
        }
            
        List items = new ArrayList(); 
        String contentType = req.getHeader(CONTENT_TYPE);
        
        if (null != contentType && contentType.startsWith(MULTIPART)) {

            int requestSize = req.getContentLength();
        
            // A body of unknown length is refused, even though parsing itself reads the stream up
            // to the closing boundary.
            if ( requestSize == -1 ) {
                // request size should have been known
                throw new ICCException("Unknown content length for " +
                               "the request");
            }
            
            // Takes the value of the boundary parameter. For example, "multipart/mixed; boundary=XYZ"
            // gives XYZ; surrounding quotes and any following parameters are dropped.
            int boundaryIndex = contentType.indexOf("boundary=");
            if (boundaryIndex == -1) {
                throw new ICCException(
                    "No boundary in content type [" + contentType + "]");
            }
            byte[] boundary = contentType.substring(boundaryIndex + 9).split(";")[0].replace("\"", "").trim().getBytes();
             
            InputStream input = null;
            try{
                input = req.getInputStream();
            } catch(IOException ioe){
                throw new ICCException("Error retrieving inputstream"
                                        +ioe);
            } 
            
            return parse (input, boundary);
        } else {
            throw new ICCException(
                "Unsupported content type [" + contentType + "]");
        }
    }
    
    /**
     * Parses a multipart stream and returns a List of 
     * MultipartItem objects
     */
    public List parse (InputStream input, byte[] boundary) 
                        throws ICCException {
        ArrayList items = new ArrayList();
        
        try {
        
            MultipartStream multi = 
                                new MultipartStream(input, boundary);
            // Returns false when no first boundary is found, and the list is then empty.
            boolean nextPart = multi.skipPreamble();
            while ( nextPart ) {
                String headerPart = multi.readHeaders();
                MultipartItem item = 
                            this.new MultipartItem(headerPart);
                // Each body is buffered completely in memory, so large parts grow the heap.
                OutputStream os = item.getOutputStream();
                multi.readBodyData(os);
                items.add(item);
                nextPart = multi.readBoundary();
            }
            
        } catch(IOException e){
            throw new ICCException("Error parsing Multipart data " + e.getMessage(), e);   
        }
        
        return items;        
    }
    
    /**
     * A class to facilitate storage of header information 
     * and the associated data.
     */
    public class MultipartItem {
        private Map headers;
        private ByteArrayOutputStream out;
        /**
         * Any single header line longer than 1022 characters plus CRLF overflows this buffer and
         * stops header parsing.
         */
        private final static int MAX_HEADER_SIZE = 1024;
         
        public MultipartItem(){
        }
        
        public MultipartItem(String headerPart){
            setHeaders(headerPart);
        }
        
        /**
         * Returns a map of all the headers in the part
         * Order may not be preserved
         *
         * @returns Map of headers
         */
        public Map getHeaders() {
            return this.headers;
        }
        
        /**
         * Parses the CRLF separated header lines and sets all the headers
         */
        public Map setHeaders(String headerPart) {
            headers = new HashMap();
            int j = 0;
            char []buffer = new char[MAX_HEADER_SIZE];
            boolean done = false;
            try{
                while (!done) {
                    int i = 0;
                    while (true) {
                        // Lines end only on CRLF; a bare LF is kept as part of the line.
                        if (i >= 2 && 
                                buffer[i-2] == '\r' && 
                                buffer[i-1] == '\n') {
                            break;
                        }
                        buffer[i++] = headerPart.charAt(j++); 
                    }
      
                    String header = new String(buffer, 0, i-2);
                    // An empty line ends the header block.
                    if (header.equals("")) {
                        done = true;
                    } else {
                        if (header.indexOf(':') == -1) {
                            // This header line is malformed, 
                            // skip it and keep going.
                            continue;
                        }
                        String headerName = 
                            header.substring(0, header.indexOf(':')).trim();
                        String headerValue = 
                            header.substring(header.indexOf(':') + 1).trim();
                        addHeader(headerName, headerValue);
                    }
                }
            }catch(IndexOutOfBoundsException e){
                if (log.isDebugEnabled()) {
                    log.debug(e.getMessage());
                    log.debug("malformed header but will continue processing");
                }
            }
            return headers;
        }
   
        public String getHeader(String name) {
            // Names are stored in lower case, so lookups ignore case.
            return (String) headers.get(name.toLowerCase());
        }
        
        /**
         * Adds a new header. Separates multiple values of the same
         * header with a comma.
         *
         */
        public void addHeader(String name, String value) {
            if (name == null) {
                return;
            }
            
            String headerName = name.toLowerCase();
            if (getHeader(headerName) != null) {
                // A repeated header keeps every value, joined by commas, for example "a" then "b"
                // gives "a,b".
                headers.put(headerName, 
                            getHeader(headerName) + ',' + value);
            } else {
                headers.put(headerName, value);
            }
        }
       
        
        public InputStream getBody(){
            // Throws a NullPointerException if getOutputStream was never called.
            return new ByteArrayInputStream(out.toByteArray());
        }
       
        public OutputStream getOutputStream(){
            if ( out == null ){
                out = new ByteArrayOutputStream();
            }
            return out; 
        }
        
    }//end of MultipartItem
    

}
