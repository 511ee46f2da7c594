/*
 * Same request timing as TimingFilter under another class name, nothing added.
 */
package com.selnolia.dcm.core.filters;

public class TimerFiler extends TimingFilter {
}
