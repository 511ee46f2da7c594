/*
 * Runs the mains of the messaging command-line tools in-process on files written under a temporary
 * folder. The tools covered are the reply forwarder against a local HttpServer, RosettaNetObject
 * packing and dumping, Base64 encoding and decoding, and SpaceOKProperties. output captures what a
 * main prints by swapping System.out for a UTF-8 stream and restoring it in finally, so a throwing
 * main cannot leave the capture in place.
 */
package com.selnolia.dcm.messaging.rosettanet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.xml.XMLParser;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The messaging command-line tools, each on files the test writes.
 */
public class RosettaNetToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lets the lambdas throw checked exceptions, which Runnable does not allow.
     */
    private interface Main {
        void run() throws Exception;
    }

    /** What the program prints on standard output. */
    private static byte[] output(Main main) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toByteArray();
    }

    private File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Creates parent folders so that names such as WEB-INF/rosettanet/pre.xml can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void forwarderPostsTheFileAsOftenAsAsked() throws Exception {
        // Collects the Content-Type and body of each request in order of arrival.
        List<String> posts = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of 3 matches "ok\n" exactly.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("ok\n".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            File message = write("Test1.xml", "<dXML/>");
            File log = new File(tmp.getRoot(), "replies.log");
            // -c 2 asks for two posts of the same file, and -l names the file each reply is
            // written to.
            SelnoliaReplyMessageForwarder.main(new String[] {"-u", "http://127.0.0.1:" + server.getAddress().getPort() + "/rn",
                "-f", message.getPath(), "-c", "2", "-X", "r", "-l", log.getPath()});
            // Both posts must carry the same content type, set by the forwarder, and the unchanged
            // file body.
            assertEquals(Arrays.asList("application/x-rosettanet-agent; version=1.0; charset=UTF-8 <dXML/>",
                "application/x-rosettanet-agent; version=1.0; charset=UTF-8 <dXML/>"), posts);
            // Each of the two "ok\n" replies ends up in the log.
            assertEquals("ok\nok\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rosettaNetObjectPacksThreePartsAndDumpsAPackedFile() throws Exception {
        // the tool's files are in WEB-INF/rosettanet of the folder that this setting names
        System.setProperty("Selnolia.WritableDirectory.noshare.private.noloadable", tmp.getRoot().getPath());
        // Three source files for the packer: preamble, service header and content.
        write("WEB-INF/rosettanet/pre.xml", "<?xml version=\"1.0\"?><Preamble><VersionIdentifier>1.1</VersionIdentifier></Preamble>");
        write("WEB-INF/rosettanet/hdr.xml", "<?xml version=\"1.0\"?><ServiceHeader><InstanceIdentifier>S1-1</InstanceIdentifier></ServiceHeader>");
        write("WEB-INF/rosettanet/content.xml", "<?xml version=\"1.0\"?><dXML><Greeting>Hi</Greeting></dXML>");
        // Given three names, main packs them and prints the result; the part from "The RosettaNet
        // Object: " on is the unpacked view.
        String packed = new String(output(() -> RosettaNetObject.main(new String[] {"pre.xml", "hdr.xml", "content.xml"})), StandardCharsets.UTF_8);
        String unpacked = packed.substring(packed.indexOf("The RosettaNet Object: "));
        assertTrue(unpacked, unpacked.contains("Version: 1.1") && unpacked.contains("<InstanceIdentifier>S1-1</InstanceIdentifier>")
            && unpacked.contains("<dXML><Greeting>Hi</Greeting></dXML>"));

        File dir = new File(tmp.getRoot(), "WEB-INF/rosettanet");
        XMLParser parser = new XMLParser();
        // Packs the same three documents directly and writes the bytes as message.rno.
        Files.write(new File(dir, "message.rno").toPath(), new RosettaNetObject(parser.parseFile(dir + "/pre.xml"),
            parser.parseFile(dir + "/hdr.xml"), parser.parseFile(dir + "/content.xml"), false).getRNetObject());
        // Given one name, main reads a packed file and dumps it; this one has no attachment.
        String dump = new String(output(() -> RosettaNetObject.main(new String[] {"message.rno"})), StandardCharsets.UTF_8);
        assertTrue(dump, dump.contains("Version: 1.1") && dump.contains("<dXML><Greeting>Hi</Greeting></dXML>") && dump.contains("Attached? : No"));
    }

    @Test
    public void base64EncodesAndDecodesAFile() throws Exception {
        // Bytes 0..255 then 0..43: every byte value appears. The 300 bytes encode to 400
        // characters, which the MIME encoder breaks into several lines of at most 76.
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = new File(tmp.getRoot(), "data.bin");
        Files.write(file.toPath(), data);
        byte[] encoded = output(() -> Base64.main(new String[] {"encode", file.getPath()}));
        // The tool's output must equal the JDK's MIME encoding followed by one line separator.
        assertEquals(java.util.Base64.getMimeEncoder().encodeToString(data) + System.lineSeparator(), new String(encoded, StandardCharsets.US_ASCII));
        File text = new File(tmp.getRoot(), "data.b64");
        Files.write(text.toPath(), encoded);
        // Decoding the tool's own output must give back the original 300 bytes.
        assertArrayEquals(data, output(() -> Base64.main(new String[] {"decode", text.getPath()})));
    }

    @Test
    public void spaceOKPropertiesListsTrimmedKeysAndValues() throws Exception {
        // Three input lines: one padded with spaces, one without a separator, and one using ':'
        // with a space inside the value.
        File file = write("sku.props", "  SKU-1 =  12.50  \nno separator\nSKU-2:two words\n");
        List<String> lines = Arrays.asList(new String(output(() -> SpaceOKProperties.main(new String[] {file.getPath()})), StandardCharsets.UTF_8).split("\\R"));
        // Exactly three lines are printed; the padded key and value come out trimmed, and the
        // value with an inner space is kept whole.
        assertTrue(lines.toString(), lines.contains("SKU-1=12.50") && lines.contains("SKU-2=two words") && lines.size() == 3);
    }
}
