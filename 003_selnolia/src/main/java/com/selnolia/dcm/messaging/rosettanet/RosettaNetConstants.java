/*
 * Shared string constants naming the framework and RosettaNet versions and the three message
 * parts: preamble, service header and receipt acknowledgement.
 */
package com.selnolia.dcm.messaging.rosettanet;

public class RosettaNetConstants {
    public static final String SELNOLIA_3_0 = "Selnolia 3.0";
    public static final String ROSETTANET_1_1 = "RosettaNet 1.1";

    public static final String PREAMBLE = "PREAMBLE";
    public static final String SERVICE_HEADER = "SERVICE_HEADER";
    public static final String RECEIPT_ACKNOWLEDGEMENT = "RECEIPT_ACKNOWLEDGEMENT";

}
