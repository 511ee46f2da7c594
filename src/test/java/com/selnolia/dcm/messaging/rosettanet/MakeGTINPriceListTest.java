/*
 * Writes a price file and a GTIN file to a temporary folder, runs MakeGTINPriceList's main on them
 * with standard output captured, and checks the output both for a SKU that has a GTIN and for one
 * that does not.
 */
package com.selnolia.dcm.messaging.rosettanet;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MakeGTINPriceListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsGtinAndPricePerSku() throws Exception {
        File prices = tmp.newFile("prices.props");
        Files.write(prices.toPath(), "SKU-1 = 12.50\nSKU-2 = 7\n".getBytes("ISO-8859-1"));
        File gtins = tmp.newFile("gtin.props");
        Files.write(gtins.toPath(), "SKU-1 = 00012345678905\n".getBytes("ISO-8859-1"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped and restored in finally, so a failing main does not leave later
        // output captured.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            MakeGTINPriceList.main(new String[] {prices.getPath(), gtins.getPath()});
        } finally {
            System.setOut(old);
        }
        // \R splits on any line break, so the match does not depend on the platform's line
        // separator.
        List<String> lines = Arrays.asList(out.toString("UTF-8").split("\\R"));
        assertTrue(lines.toString(), lines.contains("00012345678905: 12.50"));
        // SKU-2 has no GTIN, so a commented line with null in the GTIN place is expected, and also
        // a plain "null: 7" line.
        assertTrue(lines.toString(), lines.contains("# SKU-2: null: 7"));
        assertTrue(lines.toString(), lines.contains("null: 7"));
    }
}
