package com.selnolia.dcm.core;

/**
 * This is a place-holder class.
 *
 */
public class Global {
  /**
   * A public no-arg constructor allows the class to be instantiated reflectively.
   */
  public Global() {
  }
}
