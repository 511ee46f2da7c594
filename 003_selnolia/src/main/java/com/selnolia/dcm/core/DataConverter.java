package com.selnolia.dcm.core;

/**
 *
 * Clients can implement this interface to convert an object of
 * one type into another type.
 */
public interface DataConverter
{
  /**
   * Implementations throw DataTypeException when the source cannot be converted.
   */
  public Object convertData(Object aSourceData) throws DataTypeException;
}
