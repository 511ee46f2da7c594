/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnolia.dcm.bizlet;

public class ResponseGenerator {
}
