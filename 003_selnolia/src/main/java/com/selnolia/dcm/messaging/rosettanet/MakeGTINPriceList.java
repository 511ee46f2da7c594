/*
 * Reads a SKU-to-price properties file and a SKU-to-GTIN properties file and prints a
 * GTIN-to-price list, each entry preceded by a comment line showing the SKU it came from.
 */
package com.selnolia.dcm.messaging.rosettanet;

import java.io.FileInputStream;
import java.util.Enumeration;

public class MakeGTINPriceList {
    
    public static void main(String[] argv) throws Exception {
        if (argv.length != 2) {
            System.err.println("Usage: java MakeGTINPriceList skuPriceList skuToGTIN.props");
            System.exit(1);
        }
        
        SpaceOKProperties skuPriceList =  new SpaceOKProperties();
        skuPriceList.load(new FileInputStream(argv[0]));
        
        SpaceOKProperties skuToGTIN = new SpaceOKProperties();
        skuToGTIN.load(new FileInputStream(argv[1]));
        
        String sku;
        String price;
        String gtin;
        Enumeration e = skuPriceList.keys();
        while (e.hasMoreElements()) {
            sku = (String)e.nextElement();
            price = (String)skuPriceList.get(sku);
            // A SKU with no entry in the GTIN file gives null here, which is printed as the word
            // null.
            gtin = (String)skuToGTIN.get(sku);
            System.out.println("# " + sku + ": " + gtin + ": " + price);
            System.out.println(gtin + ": " + price);
        }
    }
    
}
