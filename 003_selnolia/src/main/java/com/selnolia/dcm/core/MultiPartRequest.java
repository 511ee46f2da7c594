/*
 * Turns a multipart form post into a Selnolia XML message and a set of request parameters.
 * constructDocument builds the envelope once per request: a Selnolia root holding MessageVersion
 * 4.0 and an HttpRequest element. validateBoundary sets the boundary strings that readFile needs,
 * so it must run first. readFile walks the body line by line with a set of expecting flags, adding
 * an Attribute and a parameter for each field, file name and content type. It streams file bytes
 * into one FileUploadCache stream keyed from the session id.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses a multipart form post into a Selnolia XML document, writing any file part to a cache
 * stream keyed by session.
 */
public class MultiPartRequest extends SelnoliaRequest {

  private static final int MAX_FILE_SIZE = (1024 * 1024);
  /**
   * readLine stops after this many bytes, so a longer line comes back in several reads; file data
   * is written read by read, so it still arrives whole.
   */
  private static final int MAX_LINE_SIZE = (8 * 1024);
  private static final byte[] CRLF = { '\r', '\n' };
  private static final String UPLOADED_FILE = "./uploadedFile";
  private String begBoundary = null;
  private String endBoundary = null;
  private String uploadFile = null;
  private String uploadFileId = null;

  public MultiPartRequest(HttpServletRequest httpServletRequest) {
    super(httpServletRequest);
    // readFile stores every form field here, so the set must exist before constructDocument runs.
    currentData.m_parameters = new RequestParameters();
  }

  protected void extractMessageType() throws ICCException {
    constructDocument();
    // constructDocument fills currentData.m_parameters from the body, where the cmd form field
    // lives, so it has to run before cmd is read.
    currentData.m_messageType = getParameter("cmd");
  }

  protected Document constructDocument() throws ICCException {
    // The body stream is consumed by the first parse, so later calls return the document that
    // parse built.
    if (inDoc != null)
      return inDoc;

    try {
      XMLParser parser = new XMLParser();
      try {
        inDoc = parser.newDocument();
      } catch (SelnoliaParserException e1) {
        e1.printStackTrace();
        return null;
      }
      boolean verbose = false;

      // Gather Message Characteristics
      getContentLength();
      if (!validateBoundary()) {

      }

      // Create the root element
      Element rootElem = inDoc.createElement("Selnolia");
      XMLUtils.addTextElement(inDoc, rootElem, "MessageVersion", "4.0");

      Element bizObjElem = inDoc.createElement("HttpRequest");
      bizObjElem.setAttribute("type", "BusinessObject");
      bizObjElem.setAttribute("client", "Browser");

      rootElem.appendChild(bizObjElem);
      inDoc.appendChild(rootElem);

      XMLUtils.addTextElement(inDoc, bizObjElem, "MessageType", currentData.m_messageType);

      // +==============================================
      // | Read the document from the form
      // +==============================================

      ServletInputStream in = null;
      in = getInputStream();
      readFile(in, inDoc, bizObjElem);

      return inDoc;
    }

    catch (java.io.IOException i) {
      i.printStackTrace();
      return null;
    }
  }

  /**
   * Derives the boundary lines from the Content-Type header: for multipart/form-data;
   * boundary="xyz"; charset=utf-8 it sets --xyz and --xyz--. Without boundary= it returns false
   * and leaves both fields as they were.
   */
  protected boolean validateBoundary() {
    int bNdx = 0;
    String m_contentType = getContentType();
    // Find the beginning boundry tag
    bNdx = m_contentType.indexOf("boundary=");
    if (bNdx == -1) {
      return false;
    }

    // 9 is the length of "boundary=". Quotes and any parameter after the value are dropped.
    begBoundary = m_contentType.substring(bNdx + 9).split(";")[0].replace("\"", "").trim();
    begBoundary = "--" + begBoundary;
    endBoundary = begBoundary + "--";
    return true;
  }

  protected void readFile(ServletInputStream in, Document inDoc, Element bizObjElem) throws java.io.IOException {
    boolean debugMode = false;
    int result = 0;
    byte fileBytes[] = new byte[MAX_LINE_SIZE];
    String keyName = null;
    String keyValue = null;
    boolean expectingBlank = false;
    boolean expectingFile = false;
    boolean expectingValue = false;

    boolean expectingContentType = false;
    boolean expectingFormValue = false;
    boolean heldCRLF = false;
    String fileBuf = null;

    Element attributeList = inDoc.createElement("AttributeList");
    bizObjElem.appendChild(attributeList);
    Element attribute = null;

    // Default upload file name, later replaced by the client's file name
    String uploadFile = LegacyPreferences.getString("tempDir");
    if (uploadFile == null) {
      uploadFile = UPLOADED_FILE;
    } else {
      uploadFile = LegacyFileUtils.adjustFileName(uploadFile + "/" + "uploadFile", false, false, false);
    }

    String tempID = getSelnoliaSession().getId();
    // One key per request, taken from the session id; every file part in this body writes to the
    // single stream opened for it.
    uploadFileId = FileUploadCache.getUniqueKey(tempID);
    OutputStream os = FileUploadCache.getOutputStream(uploadFileId);

    String lenc = SelnoliaI18N.getSelnoliaEncoding();

    while ((result = in.readLine(fileBytes, 0, fileBytes.length)) != -1) {

      // A read of two bytes or fewer is the blank CRLF line between a part's headers and its
      // content, and it is dropped only right after headers.
      if (result <= 2 && expectingBlank) {
        expectingBlank = false;
        continue;
      }

      fileBuf = new String(fileBytes, 0, result, lenc);

      if (debugMode)
        System.out.println("--MultiPartRequest--" + fileBuf);
      // Is this the beginning boundary of a file?
      if (fileBuf.startsWith(begBoundary)) {
        expectingFile = false;
        expectingValue = false;
        expectingContentType = false;
        expectingBlank = false;

      } else if (fileBuf.startsWith(endBoundary)) {
        expectingBlank = true;
        expectingFile = false;
        expectingValue = false;
        expectingContentType = false;

      } else if (fileBuf.startsWith("Content-Disposition")) {
        // 6 is the length of name=" and 10 of filename="; form-data; name="doc"; filename="a.txt"
        // gives keyName doc and uploadFile a.txt.
        int begName = fileBuf.indexOf("name=\"");
        int endName = fileBuf.indexOf("\"", begName + 6);
        keyName = fileBuf.substring(begName + 6, endName);

        int begFile = fileBuf.indexOf("filename=\"");
        if (begFile != -1) {
          int endFile = fileBuf.indexOf("\"", begFile + 10);
          uploadFile = fileBuf.substring(begFile + 10, endFile);

          if (uploadFile != null) {
            String upFile = uploadFile.toUpperCase();
            upFile.trim();
            if (upFile.endsWith(".XML")) {
              lenc = SelnoliaI18N.getSelnoliaEncoding();
            }
          }

          if (debugMode)
            System.out.println("Uploading file [" + uploadFile + "] using encoding[" + lenc + "]");
          // For a file part the pair is swapped: keyName becomes fileType and keyValue the field
          // name. With neither flag set, the check at the end of the loop records fileType=doc at
          // once.
          expectingContentType = true;
          keyValue = keyName;
          keyName = "fileType";
          expectingValue = false;

          attribute = inDoc.createElement("Attribute");
          attributeList.appendChild(attribute);
          XMLUtils.addTextElement(inDoc, attribute, "Name", "UserFile");
          XMLUtils.addTextElement(inDoc, attribute, "Value", uploadFile);

          attribute = inDoc.createElement("Attribute");
          attributeList.appendChild(attribute);
          XMLUtils.addTextElement(inDoc, attribute, "Name", "UploadedFileID");
          XMLUtils.addTextElement(inDoc, attribute, "Value", uploadFileId);

          currentData.m_parameters.setParameter("UploadedFileID", uploadFileId);
          currentData.m_parameters.setParameter("UserFile", uploadFile);

        } else {
          // A plain field: skip the blank line after the headers, then gather value lines until
          // the next boundary.
          expectingBlank = true;
          expectingValue = true;
        }
      } else if (fileBuf.startsWith("Content-Type")) {

        int begNdx = fileBuf.indexOf(":");
        // Skips the colon and its space and drops the trailing CRLF, so Content-Type: text/plain
        // gives text/plain.
        String contentType = fileBuf.substring(begNdx + 2, fileBuf.length() - 2);
        keyName = "Content-Type";
        keyValue = contentType;

        attribute = inDoc.createElement("Attribute");
        attributeList.appendChild(attribute);
        XMLUtils.addTextElement(inDoc, attribute, "Name", keyName);
        XMLUtils.addTextElement(inDoc, attribute, "Value", keyValue);

        // keyName and keyValue stay set while the file streams, so the boundary that ends it also
        // records Content-Type through the check at the end of the loop, this time as a parameter
        // too.
        expectingBlank = true;
        expectingFile = true;

      } else if (expectingFile) {
        try {
          // The CRLF that ends a read is held back until more of the file follows: the one before
          // the next boundary belongs to the boundary, not to the file.
          if (heldCRLF)
            os.write(CRLF);
          // Reads of ab CRLF, then cd CRLF, then a boundary write ab, then CRLF and cd, and drop
          // the last CRLF, leaving ab CRLF cd.
          heldCRLF = result >= 2 && fileBytes[result - 2] == '\r' && fileBytes[result - 1] == '\n';
          os.write(fileBytes, 0, heldCRLF ? result - 2 : result);
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else {
        // Each value line loses its CRLF and the lines are joined with a newline: line1 CRLF then
        // line2 CRLF gives line1, newline, line2.
        fileBuf = fileBuf.substring(0, fileBuf.length() - 2);
        if (fileBuf != null) {
          if (keyValue == null) {
            keyValue = fileBuf;
          } else {
            keyValue = keyValue.concat("\n" + fileBuf);
          }
        }
      } // end of possibilities

      // True after a boundary and after a file's Content-Disposition line. An attribute needs only
      // a name, but a parameter needs a value as well; both are then cleared for the next part.
      if (!expectingValue && !expectingFile) {
        if (keyName != null) {
          attribute = inDoc.createElement("Attribute");
          attributeList.appendChild(attribute);
          XMLUtils.addTextElement(inDoc, attribute, "Name", keyName);
          XMLUtils.addTextElement(inDoc, attribute, "Value", keyValue);
        }
        if (keyName != null && keyValue != null) {
          if (debugMode)
            System.out.println("------ About to put values on hashtable: " + keyName + " == " + keyValue);
          currentData.m_parameters.setParameter(keyName, keyValue);
        }

        keyValue = null;
        keyName = null;

      }
    }

    os.close();
  }

}
