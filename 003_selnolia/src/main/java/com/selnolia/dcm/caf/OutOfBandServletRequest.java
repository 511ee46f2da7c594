package com.selnolia.dcm.caf;

/**
 * An empty class with no members.
 */
public class OutOfBandServletRequest
{
}
