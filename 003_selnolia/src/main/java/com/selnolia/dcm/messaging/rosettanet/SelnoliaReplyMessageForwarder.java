/*
 * Relays RosettaNet messages that belong to another server. The constructor takes the server id
 * from the front of an instance identifier, posts the message bytes to that server's configured
 * return URL, and writes whatever it answers into the given response, all before returning. main
 * is a separate command-line poster that sends a file to a URL one or more times.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.msgService.LocalPost;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.SelnoliaResponse;

import crysec.KeyManagementException;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SelnoliaReplyMessageForwarder {
	private static final Logger log = Logger.getLogger(SelnoliaReplyMessageForwarder.class);

    public static void main(String args[])
    {
        String urlString    = null;
        String logFilename  = null;
        File   logFile      = null;
        String postFilename = "Test1.xml";
        boolean verbose     = false;
        int counts          = 1;
        String contentType  = "application/x-icc-xml";
        boolean errFlag     = false;
        String programName  = "LocalPost";
        // Options: -a is accepted and ignored, -C sets the content type, -X r or x picks a preset
        // type, -c repeats, -v prints progress, -f names the file, -u the URL and -l the log file.
        String optString    = "vaf:u:l:C:c:X:";
        Getopt g            = new Getopt(programName, args, optString);

        int c;
        while ((c = g.getopt()) != -1)
        {
            switch(c)
            {
                case 'a':
                    break;
                case 'C':
                    contentType = g.getOptarg();
                    break;
                case 'X':
                    {
                        // Any -X value other than r or x leaves the content type as it was; both
                        // presets append the HTML encoding from SelnoliaI18N as the charset.
                        String X = g.getOptarg();
                        String henc = SelnoliaI18N.getHTMLEncoding();
                        if ( X.equals("r") )
                          contentType = "application/x-rosettanet-agent; version=1.0; charset=" + henc;
                        else if ( X.equals("x") )
                          contentType = "application/x-icc-xml; charset=" + henc;
                    }
                    break;
                case 'c':
                {
                    int n = Integer.parseInt(g.getOptarg());
                    // A zero or negative count is ignored, keeping the default of one post.
                    if ( n > 0 )
                      counts = n;
                }
                    break;
                case 'v':
                    verbose = true;
                    break;
                case 'f':
                    postFilename = g.getOptarg();
                    break;
                case 'u':
                    urlString = g.getOptarg();
                    break;
                case 'l':
                    logFilename = g.getOptarg();
                    break;
                case '?':
                default:
                    errFlag = true;
                    break;
            }
        }

        // An unknown option or a missing -u exits with status 1 before anything is posted.
        if (errFlag) System.exit(1);
        if (urlString == null) System.exit(1);
        if (postFilename == null) System.exit(1);

        LocalPost.setVerbose(verbose);

        for ( int i = 0; i < counts; i++ )
        {
          try{


              // Each round opens its own LocalPost and closes it after posting; a failure is
              // printed and the next round still runs.
              LocalPost iccPost = new LocalPost(urlString, logFilename);

              if ( verbose )
                System.out.println("## Content-type: " + contentType);

              if ( contentType != null )
                iccPost.post(postFilename, contentType);
              else
                iccPost.post(postFilename);
              iccPost.close();
          } catch (Exception e) {
            e.printStackTrace();
          } // try ... catch

          if ( verbose )
            System.out.println("Job=" + i + " is done.");
        } // for
    } // main

     public SelnoliaReplyMessageForwarder(String instanceId, RosettaNetObject request,
                                           SelnoliaResponse response
                                           )
           throws UnknownHostException, IOException, ClassNotFoundException,
            InstantiationException, IllegalAccessException, KeyManagementException {

        // Only the text before the first hyphen is used; an identifier of A7-123 forwards to
        // server A7.
        StringTokenizer st = new StringTokenizer(instanceId,"-");

        String originId = null;

        if(st.hasMoreTokens()) {
          originId = st.nextToken();
        }

        //Forward only when the instance identifier carries a server id
        if(originId != null) {

            try
            {
                // The server that sent the request takes the message at its return URL.
                String url = LegacyPreferences.getString(RosettaNetController.RETURNURL + "." + originId);
                LocalPost iccpost = new LocalPost(url);

                //This is RosettaNet case and we need to forward the Rnet Message
                byte[] httpObject = request.getRNetObject();

                //POST the RosettaNet message
                BufferedReader respReader = iccpost.postBytes(httpObject, RosettaNetHttpResponse.RNET_OBJECT_CONTENT_TYPE);

                // Collects the other server's whole answer before anything is written back, so it
                // is sent in one write.
                StringBuffer buffer = new StringBuffer();
                try {
                    String line;
                    // The reply is read line by line, each line followed by a newline. A null
                    // reader leaves the buffer empty.
                    while(respReader != null && (line = respReader.readLine()) != null) {
                        buffer.append(line).append('\n');
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs whether or not reading failed, so the reader and the connection are
                    // closed before the answer is written.
                    if (respReader != null) respReader.close();
                    iccpost.close();
                }

                //Write the received response back to Trading Partner.
                PrintWriter pw = response.getWriter();
                // An empty answer writes nothing, but the writer is still flushed.
                if ( buffer.length() != 0 )
                {
                  pw.write(buffer.toString());
                }
                  pw.flush();
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            	// Any failure in the lookup, posting or writing becomes an IOException naming the
            	// server id, with the original as its cause; RosettaNetController turns it into
            	// status 400.
            	throw new IOException("Forwarding to server " + originId + " failed", ex);
            }


        } else {
        	// An identifier with no token, such as an empty string, is skipped with only a debug
        	// log and no response written.
        	if (log.isDebugEnabled()) {
        		log.debug("########### invalid/null ServerId in instance Identifier ###########");
        	}

        }
    }
}
