/*
 * Builds and reads a binary RosettaNet object made of a 4-byte version, a 4-byte big-endian
 * length, a MIME multipart message holding three XML parts (preamble, service header, service
 * content), and a 4-byte certificate length with optional certificate bytes after it. The Document
 * and MIME-string constructors end in pack, which assembles the MIME text and writes the bytes.
 * The byte and stream constructors store the bytes and call unpack, which reads the lengths and
 * hands the MIME text to processMIMEPart to split and parse the parts. Each part is cached as text
 * and as a Document, and the getters fill the Document on demand.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class RosettaNetObject {
  private static final Logger log = Logger.getLogger(RosettaNetObject.class);
  // Private members
  private int m_majorVersion = 0x01;
  private int m_minorVersion = 0x01;
  /**
   * Each part is held twice, as a parsed Document and as its XML text. Either may be null, and the
   * getters parse the text on demand when only the text is present.
   */
  private Document m_messagePreambleDoc = null;
  private Document m_messageHeaderDoc = null;
  private Document m_messageContentDoc = null;
  private String m_messagePreambleStr = null;
  private String m_messageHeaderStr = null;
  private String m_messageContentStr = null;
  /**
   * The full MIME multipart text, either last built by pack or last handed to processMIMEPart.
   */
  private String m_mimeMessage = null;
  /**
   * The packed binary form. It stays null until pack succeeds or a byte or stream constructor
   * stores it.
   */
  byte[] m_rnetObject;
  /**
   * Byte count of the MIME text in the HTML encoding, not its character count; this is the value
   * the length field holds.
   */
  private int m_msgLen = 0;
  /**
   * Certificate length read from the trailer. Only unpack sets it, so objects built by pack get a
   * trailer of four zero bytes.
   */
  private int m_sigLen = 0;
  private Certificate m_certificate = null;
  /**
   * Separator line that starts each part: the boundary with a leading "--". The default matches
   * the boundary in RNET_HEADER, and processMIMEPart replaces it with the boundary it finds.
   */
  String m_rnetSeparator = "--RN-part-boundary";
  boolean m_saveRNetObject = false;

  // some headers
  private static final String MIME_VERSION = "MIME-Version: 1.0";
  private static final String RNET_HEADER = "Content-Type: Multipart/Related; boundary=\"RN-part-boundary\"";
  /**
   * Marks the start of each XML part; toXML prepends it and processMIMEPart searches for the same
   * text.
   */
  private static final String XML_DECL = "<?xml";

  // TEST
  public static void main(String args[]) {
    // With one argument, reads a packed object file and dumps it. With three, builds an object
    // from three XML files and round-trips it. Anything else prints usage and exits with status 1.
    if (args.length == 1) {
      doXML(args[0]);
    } else if (args.length == 3) {
      doBase64(args[0], args[1], args[2]);
    } else {
      doUsage();
    }

    if (args.length < 1) {
      System.out.println("please give a b64 file as the argument");
      System.exit(0);
    }
  }

  static void doUsage() {
    System.err.println("Usage: java RosettaNetObject base64.");
    System.err.println("Usage: java RosettaNetObject preamble header content.");
    System.exit(1);
  }

  /**
   * Parses the three XML files and packs them without a certificate, then prints the raw bytes and
   * the MIME text. It then rebuilds a second object from those bytes and dumps it, so both pack
   * and unpack run on the same data.
   */
  static void doBase64(String preFileName, String headerFileName, String contentFileName) {
    Document preDoc = null;
    Document headerDoc = null;
    Document contentDoc = null;

    try {

      XMLParser parser = new XMLParser();
      BufferedReader fileReader = new BufferedReader(new FileReader(adjustFileName(preFileName)));
      preDoc = parser.parse(fileReader);
      fileReader.close();

      parser = new XMLParser();
      fileReader = new BufferedReader(new FileReader(adjustFileName(headerFileName)));
      headerDoc = parser.parse(fileReader);
      fileReader.close();

      parser = new XMLParser();
      fileReader = new BufferedReader(new FileReader(adjustFileName(contentFileName)));
      contentDoc = parser.parse(fileReader);
      fileReader.close();

    } catch (IOException e) {
      e.printStackTrace();
    } catch (SelnoliaParserException cpe) {
      cpe.printStackTrace();
    }

    // Any read or parse failure above leaves a Document null. pack would then build no bytes, so
    // the method exits instead.
    if (preDoc == null || headerDoc == null || contentDoc == null) {
      System.exit(0);
    }

    // copy into the rnet obj
    RosettaNetObject rnetObject = new RosettaNetObject(preDoc, headerDoc, contentDoc, false);
    String mimeMessage = rnetObject.getMIMEMessage();

    System.out.println("RnetObject:");

    try {
      System.out.write(rnetObject.getRNetObject());
    } catch (IOException e) {
      e.printStackTrace();
    }

    System.out.println("MIME Message:");
    System.out.println(mimeMessage);

    rnetObject = new RosettaNetObject(rnetObject.getRNetObject());
    rnetObject.dump("The RosettaNet Object: ");
  }

  static void doXML(String b64FileName) {
    try {
      File file = new File(adjustFileName(b64FileName));
      // The file size is passed as the exact number of bytes the length-taking constructor reads.
      int length = (int) file.length();
      RosettaNetObject rnetObject = new RosettaNetObject(new BufferedInputStream(new FileInputStream(adjustFileName(b64FileName))), length);
      rnetObject.dump("From B64:");
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  // Constructors

  public RosettaNetObject(String mimeMsg, boolean useCertificate) {
    // The MIME text is split and parsed first so pack has the three Documents to re-serialize. If
    // any part fails to parse, pack returns early and no bytes are built.
    processMIMEPart(mimeMsg);
    pack(useCertificate);
  }

  public RosettaNetObject(Document preamble, Document header, Document content, boolean useCertificate) {
    m_messagePreambleDoc = preamble;
    m_messageHeaderDoc = header;
    m_messageContentDoc = content;
    pack(useCertificate);
  }

  public RosettaNetObject(InputStream rnetObjectInputStream) throws IOException {
    int bufferSize = 2500; // Only read in 2.5k at a time
    byte[] buffer = new byte[bufferSize];
    byte[] fullBuffer = null;
    int totalLength = 0;
    int lastLength = 0;
    int redLength = 0;
    // Reads until the stream ends, with no known length. The array is regrown to exactly the
    // running total on each chunk: chunks of 2500 and 700 bytes give a 2500-byte array, then a
    // 3200-byte one with the first 2500 copied over. An empty stream leaves the bytes null, and
    // unpack then does nothing.
    while ((redLength = rnetObjectInputStream.read(buffer)) > 0) {
      lastLength = totalLength;
      totalLength += redLength;
      if (fullBuffer == null) {
        fullBuffer = new byte[totalLength];
      } else if (totalLength > fullBuffer.length) {
        byte[] temp = new byte[totalLength];
        System.arraycopy(fullBuffer, 0, temp, 0, lastLength);
        fullBuffer = null;
        fullBuffer = temp;
      }
      System.arraycopy(buffer, 0, fullBuffer, lastLength, redLength);
    }
    m_rnetObject = fullBuffer;
    unpack();
  }

  public RosettaNetObject(InputStream rnetObjectInputStream, int length) throws IOException {
    // The caller's length sets the array size. Bytes past the end of the stream stay zero.
    m_rnetObject = new byte[length];
    int off = 0;
    int n;
    // Stops when the array is full or read returns 0 or -1, so at most length bytes are taken from
    // the stream.
    while (off < length && (n = rnetObjectInputStream.read(m_rnetObject, off, length - off)) > 0) {
      off += n;
    }
    unpack();
  }

  public RosettaNetObject(byte[] rnetObject) {

    // The array is stored as is, not copied, so later changes by the caller show through
    // getRNetObject.
    m_rnetObject = rnetObject;
    unpack();
  }

  // Public Methods
  public void validateXMLMessages(boolean stopAfterFirstErr) throws Exception {
  }

  public void verifyDigitalCertificate() throws Exception {
  }

  // Returns the parsed Document version of the XML String, parsing the String on first use.
  // If neither representation is available, null is returned
  public Document getPreambleXMLMessage(XMLParser parser) throws SelnoliaParserException {
    // A cached Document takes precedence over the text. Otherwise the text is parsed with the
    // given parser, or a new one, and the result is cached so later calls skip parsing. A parse
    // error propagates and leaves the cache null.
    if (m_messagePreambleDoc != null) {
      return m_messagePreambleDoc;
    } else if (m_messagePreambleStr == null) {
      return null;
    }
    if (parser == null) {
      parser = new XMLParser();
    }
    BufferedReader parserReader = null;
    parserReader = new BufferedReader(new StringReader(m_messagePreambleStr));
    m_messagePreambleDoc = parser.parse(parserReader);
    return m_messagePreambleDoc;
  }

  // Returns the parsed Document version of the XML String, parsing the String on first use.
  // If neither representation is available, null is returned
  public Document getHeaderXMLMessage(XMLParser parser) throws SelnoliaParserException {
    if (m_messageHeaderDoc != null) {
      return m_messageHeaderDoc;
    } else if (m_messageHeaderStr == null) {
      return null;
    }
    if (parser == null) {
      parser = new XMLParser();
    }
    BufferedReader parserReader = null;
    parserReader = new BufferedReader(new StringReader(m_messageHeaderStr));
    m_messageHeaderDoc = parser.parse(parserReader);
    return m_messageHeaderDoc;
  }

  // Returns the parsed Document version of the XML String, parsing the String on first use.
  // If neither representation is available, null is returned
  public Document getContentXMLMessage(XMLParser parser) throws SelnoliaParserException {
    if (m_messageContentDoc != null) {
      return m_messageContentDoc;
    } else if (m_messageContentStr == null) {
      return null;
    }
    if (parser == null) {
      parser = new XMLParser();
    }
    BufferedReader parserReader = null;
    parserReader = new BufferedReader(new StringReader(m_messageContentStr));
    m_messageContentDoc = parser.parse(parserReader);
    return m_messageContentDoc;
  }

  /**
   * Returns the internal array itself. It is null when pack returned early or unpack was given no
   * bytes.
   */
  public byte[] getRNetObject() {
    return m_rnetObject;
  }

  /**
   * Joins the two numbers with a dot, for example "1.1" for the defaults.
   */
  public String getVersion() {
    StringBuffer buf = new StringBuffer();
    buf.append(m_majorVersion);
    buf.append(".");
    buf.append(m_minorVersion);
    return buf.toString();
  }

  public int getMajorVersion() {
    return m_majorVersion;
  }

  public int getMinorVersion() {
    return m_minorVersion;
  }

  public int getMIMEMessageLength() {
    return m_msgLen;
  }

  public String getMIMEMessage() {
    return m_mimeMessage;
  }

  public boolean isCertificateProvided() {
    // True only when the trailer read by unpack held a positive length.
    return m_sigLen > 0;
  }

  public int getCertificateLength() {
    return m_sigLen;
  }

  public Certificate getCertificate() throws Exception {
    // TODO Implementation
    return null;
  }

  void saveRNetObject(byte[] b) {
    try {
      // Names the file with a millisecond-resolution timestamp plus ".rno" and places it under
      // WEB-INF/rosettanet through adjustFileName. Write errors are printed, not thrown.
      SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSSS");
      Date date = new Date();
      String fn = formatter.format(date);

      FileOutputStream out = new FileOutputStream(adjustFileName(fn + ".rno"));
      out.write(b);
      out.flush();
      out.close();
      out = null;
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  // Protected / Private methods

  // ---------- DO NOT CALL THESE METHODS FROM OUTSIDE OF THIS CLASS
  // ---------- Implemenations may change
  /*
   * LAYOUT OF THE RNET OBJECT
   *  bytes 0-3 : version; the major version is read from byte 0, the minor from byte 2
   *  bytes 4-7 : length of the MIME message (big-endian)
   *  next      : the whole MIME encoded message
   *  next 4    : length of the certificate (big-endian)
   *  next      : certificate (optional)
   */
  protected void unpack() {
    byte[] b = m_rnetObject;
    if (b == null) {
      return;
    }

    // saves a copy of the incoming object for debugging
    m_saveRNetObject = LegacyPreferences.getBoolean("RosettaNet.saveObject", false);

    if (m_saveRNetObject) {
      saveRNetObject(b);
    }

    // Get Version
    try {
      // Bytes 1 and 3 are written as zero by pack and are not read here.
      m_majorVersion = b[0];
      m_minorVersion = b[2];
      // Get Msg Length
      int byte1 = b[4] & 0xFF; // The bytes must be ANDed with 0xFF to prevent sign extension
      int byte2 = b[5] & 0xFF;
      int byte3 = b[6] & 0xFF;
      int byte4 = b[7] & 0xFF;

      // Example: bytes 00 00 01 2C give 0 + 0 + 256 + 44 = 300.
      m_msgLen = (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + byte4; // shift left 24,16,8,0
      log.info("Incoming RNO message length=" + m_msgLen);
      // The 8 header bytes plus the message must fit in the array. A negative value (top byte 0x80
      // or more) or an overlong one stops unpacking before any part is set.
      if (m_msgLen < 0 || m_msgLen > b.length - 8) {
        log.error("Incoming RNO message length " + m_msgLen + " does not fit object of " + b.length + " bytes");
        return;
      }

      // get MIME encoded msg
      String htmlEncoding = SelnoliaI18N.getHTMLEncoding();
      // Must use the same encoding as pack, because the length counts encoded bytes, not
      // characters.
      String mimeMessage = new String(b, 8, m_msgLen, htmlEncoding);
      processMIMEPart(mimeMessage);

      // Get certificate length
      int idx = 8 + m_msgLen; // add offset of 8 plus length of MIME Message
      byte1 = b[idx] & 0xFF; // The bytes must be ANDed with 0xFF to prevent sign extension
      byte2 = b[idx + 1] & 0xFF;
      byte3 = b[idx + 2] & 0xFF;
      byte4 = b[idx + 3] & 0xFF;
      // Only the certificate length is kept; the certificate bytes that may follow are not read.
      m_sigLen = (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4 << 0); // shift left 24,16,8,0
      return;
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
      return;
    } catch (UnsupportedEncodingException exx) {
      exx.printStackTrace();
      return;
    }
  }

  protected void pack(boolean useCertificate) {
    // All three Documents are required. Otherwise nothing is serialized, and m_rnetObject keeps
    // its previous value, which is null for a new object.
    if (m_messagePreambleDoc == null || m_messageHeaderDoc == null || m_messageContentDoc == null) {
      return;
    } else {
      // Each part starts with its XML declaration, by which processMIMEPart finds it again.
      m_messagePreambleStr = toXML(m_messagePreambleDoc);
      m_messageHeaderStr = toXML(m_messageHeaderDoc);
      m_messageContentStr = toXML(m_messageContentDoc);
    }

    m_mimeMessage = assembleMIMEMessage();
    if (log.isDebugEnabled()) {
      log.debug("------------Start Sent RosettaNet Message -----------------");
      log.debug(m_mimeMessage);
      log.debug("------------End  Sent RosettaNet  Message-----------------");
    }

    // Encoded in the same HTML encoding that unpack decodes with, so a multi-byte character adds
    // more than one to m_msgLen.
    byte[] mimeBytes = m_mimeMessage.getBytes(Charset.forName(SelnoliaI18N.getHTMLEncoding()));
    m_msgLen = mimeBytes.length;

    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Write Version bytes: major, 0, minor, 0
      os.write(m_majorVersion);
      os.write(0); // this is primarily for future use expansion
      os.write(m_minorVersion);

      os.write(0); // this is another future use expansion
      // Write Message Length 
      os.write(m_msgLen >>> 24 & 0xFF);
      os.write(m_msgLen >>> 16 & 0xFF);
      os.write(m_msgLen >>> 8 & 0xFF);
      os.write(m_msgLen & 0xFF);

      os.write(mimeBytes, 0, m_msgLen);

      // Write length of the cert
      os.write(m_sigLen >>> 24 & 0xFF);
      os.write(m_sigLen >>> 16 & 0xFF);
      os.write(m_sigLen >>> 8 & 0xFF);
      os.write(m_sigLen >>> 0 & 0xFF);
      // Write the cert
      if (m_sigLen > 0 && m_certificate != null) {
        os.write(m_certificate.toString(false).getBytes(), 0, m_sigLen);
      }
      os.flush();

      m_rnetObject = os.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return;
  }

  // ---------- DO NOT CALL THESE METHODS FROM OUTSIDE OF THIS CLASS
  // ---------- Implemenations may change
  protected void processMIMEPart(String mimeMessage) {
    int i = 0;
    int j = 0;
    // Content-Type: Multipart/Related; boundary="RN-part-boundary";

    if (log.isDebugEnabled()) {
      log.debug("------------Start Received RosettaNet Message -----------------");
      log.debug(mimeMessage);
      log.debug("------------End Received  RosettaNet  Message-----------------");
    }

    // All six part fields are cleared first, so a failed split leaves no parts from an earlier
    // message.
    m_mimeMessage = new String(mimeMessage);
    m_messagePreambleDoc = null;
    m_messageHeaderDoc = null;
    m_messageContentDoc = null;
    m_messagePreambleStr = null;
    m_messageHeaderStr = null;
    m_messageContentStr = null;

    // | -- boundary=" -- |
    // get the boundary
    i = mimeMessage.indexOf("boundary=");
    if (i > 0) {
      // startPoint of boundary + len
      j = mimeMessage.indexOf("\"", i + "boundery=\"".length());
      if (j > 0) {
        String boundary = mimeMessage.substring(i + "boundery=\"".length(), j);
        setRNET_BOUNDS_SEP("--" + boundary);
      }
    }

    i = mimeMessage.indexOf(getRNET_BOUNDS_SEP());
    if (i == -1) {
      // badly constructed mime data stream
      return;
    }

    // Each part runs from its XML declaration up to the next separator. Part headers between the
    // separator and the declaration are skipped, and the CRLF before the next separator stays in
    // the part text.
    int xmlStart = mimeMessage.indexOf("<?xml", i);

    if (xmlStart == -1) {
      // badly constructed mime data stream
      return;
    }

    i = mimeMessage.indexOf(getRNET_BOUNDS_SEP(), xmlStart);
    if (i == -1) {
      // badly constructed mime data stream
      return;
    }
    m_messagePreambleStr = mimeMessage.substring(xmlStart, i);

    xmlStart = mimeMessage.indexOf("<?xml", i);
    if (xmlStart == -1) {
      // badly constructed mime data stream
      return;
    }
    i = mimeMessage.indexOf(getRNET_BOUNDS_SEP(), xmlStart);
    if (i == -1) {
      // badly constructed mime data stream
      return;
    }
    m_messageHeaderStr = mimeMessage.substring(xmlStart, i);

    xmlStart = mimeMessage.indexOf("<?xml", i);
    if (xmlStart == -1) {
      // badly constructed mime data stream
      return;
    }
    // The closing separator, which is the separator followed by "--", also matches here and ends
    // the content part.
    i = mimeMessage.indexOf(getRNET_BOUNDS_SEP(), xmlStart);
    if (i == -1) {
      // badly constructed mime data stream
      return;
    }
    m_messageContentStr = mimeMessage.substring(xmlStart, i);
    try {
      // Each getter parses its text, because the Documents were cleared above. One failure stops
      // the rest, leaving later Documents null while their text is kept, and the error is logged
      // only at debug level.
      m_messagePreambleDoc = getPreambleXMLMessage(null);
      m_messageHeaderDoc = getHeaderXMLMessage(null);
      m_messageContentDoc = getContentXMLMessage(null);
    } catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug(e.getStackTrace());
      }
    }
  }

  private static String toXML(Document doc) {
    return XML_DECL + " version=\"1.0\" encoding=\"UTF-8\"?>" + DOMSerializer.DOMtoString(doc);
  }

  protected String assembleMIMEMessage() {
    // Lines end in CRLF. The layout is the MIME headers and a blank line, then for each part a
    // separator line, its Content-Type with RNSubType, a description, a blank line and the XML.
    // The closing separator ends with "--".
    String lineSep = "\r\n";
    StringBuffer buf = new StringBuffer(MIME_VERSION + lineSep);
    buf.append(RNET_HEADER + "; type=\"Application/x-RosettaNet\"" + lineSep);
    buf.append("Content-Description: This is the RosettaNet business message" + lineSep + lineSep);

    // Build the Preamble Header
    buf.append(lineSep + getRNET_BOUNDS_SEP() + lineSep);
    buf.append("Content-Type: Application/XML; RNSubType=\"preamble-header\"" + lineSep);
    buf.append("Content-Description: This is the Preamble Header part of the business message" + lineSep);
    buf.append(lineSep + m_messagePreambleStr);

    buf.append(lineSep + getRNET_BOUNDS_SEP() + lineSep);
    buf.append("Content-Type: Application/XML; RNSubType=\"service-header\"" + lineSep);
    buf.append("Content-Description: This is the Service Header part of the business message" + lineSep);
    buf.append(lineSep + m_messageHeaderStr);

    buf.append(lineSep + getRNET_BOUNDS_SEP() + lineSep);
    buf.append("Content-Type: Application/XML; RNSubType=\"service-content\"" + lineSep);
    buf.append("Content-Description: This is the Service Content part of the business message" + lineSep);
    buf.append(lineSep + m_messageContentStr);

    buf.append(lineSep + getRNET_BOUNDS_SEP() + "--" + lineSep);

    return buf.toString();
  }

  public static String encodeBase64(byte[] bData) {
    try {
      // The MIME encoder breaks output into lines of 76 characters joined by CRLF. Any exception,
      // such as one from null input, yields an empty string.
      return java.util.Base64.getMimeEncoder().encodeToString(bData);
    } catch (Exception e) {
      return "";
    }
  }

  public static byte[] decodeBase64(String s) {
    try {
      // The MIME decoder skips characters outside the base64 alphabet, such as line breaks. Input
      // it rejects yields null instead of an exception.
      return java.util.Base64.getMimeDecoder().decode(s);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  protected static String adjustFileName(String fileName) {
    // Builds WEB-INF/rosettanet/<fileName> with the platform separator before LegacyFileUtils
    // adjusts the path.
    StringBuffer sfileName = new StringBuffer(40);
    sfileName.append("WEB-INF");
    sfileName.append(File.separator);
    sfileName.append("rosettanet");
    sfileName.append(File.separator);
    sfileName.append(fileName);

    String fn = LegacyFileUtils.adjustFileName(sfileName.toString(), false, false, false);
    return fn;
  }

  public void dump(String label) {
    System.out.println(label);
    System.out.println("Version: " + getVersion());
    System.out.println("MIME Message: ");
    System.out.println(getMIMEMessage());
    // Reports a certificate from the trailer length alone; the certificate itself is not printed.
    System.out.println("Digital Certificate Attached? : " + ((getCertificateLength() > 0) ? "Yes" : "No"));
  }

  final void setRNET_BOUNDS_SEP(String separator) {
    m_rnetSeparator = separator;
  }

  final String getRNET_BOUNDS_SEP() {
    return m_rnetSeparator;
  }
}
