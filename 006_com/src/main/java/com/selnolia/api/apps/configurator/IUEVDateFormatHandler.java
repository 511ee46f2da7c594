package com.selnolia.api.apps.configurator;

import java.util.Date;

/**
 * Each implementation chooses one date format; parseDate and formatDate must round-trip in it.
 */
public interface IUEVDateFormatHandler {
	
	/**
	 * Classes implementing this interface should parse the input string
	 * and return a java.util.Date object representing the value in the
	 * local format specified on the implementing class.
	 * 
	 * @param dateString - a String representation of a date
	 * @return java.util.Date - the date object corresponding to the String.
	 */
	public Date parseDate (String dateString);
	
	/**
	 * The formatDate method will take in a Date object and provide
	 * a String representation of that Date. This method should 
	 * return values that work (in the representation they provide)
	 * with the parseDate value for the same class. For example, if
	 * you pass a date value to a formatDate method and it returns
	 * the year value MMYYYY, the dates passed to the parseDate method
	 * in the same DateFormatHandler should be in the format MMYYYY.
	 * 
	 * @param date - the date to be formatted.
	 * @return - the StringValue of the date
	 */
	public String formatDate (Date date);
}
