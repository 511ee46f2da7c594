/*
 * Static date arithmetic for rule values, where every date is a double holding epoch milliseconds.
 * The add methods shift a date by a whole number of calendar units. The between methods measure
 * the signed gap between two dates: they put the dates in order first and restore the sign at the
 * end. Day counts come from day-of-year differences plus whole-year lengths, while month counts
 * come from stepping the earlier date forward one month at a time. Each result is wrapped in a
 * ConfigValue and read back with doubleValue(), and all work uses Calendar.getInstance(), so the
 * default time zone decides where days begin.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.Calendar;

public class DateFunctions {

   /**
    * Both arguments are truncated toward zero, so a number of 2.9 adds 2 months. Calendar.add
    * clamps the day, so Jan 31 plus one month gives the last day of February.
    */
   public static double addMonth(double date, double number){
     long longDate = new Double(date).longValue();
     int intNumber = new Double(number).intValue();

     Calendar calDate = Calendar.getInstance();
     calDate.setTimeInMillis(longDate);
     calDate.add(Calendar.MONTH, intNumber);
     calDate.getTimeInMillis();

     IValue value = new ConfigValue(new Double(calDate.getTimeInMillis()), 1);
     return value.doubleValue();
   }

   /**
    * Adds the truncated number of weeks, seven days each, and keeps the time of day in the default
    * zone.
    */
   public static double addWeek(double date, double number){
     long longDate = new Double(date).longValue();
     int intNumber = new Double(number).intValue();

     Calendar calDate = Calendar.getInstance();
     calDate.setTimeInMillis(longDate);
     calDate.add(Calendar.WEEK_OF_YEAR, intNumber);
     calDate.getTimeInMillis();

     IValue value = new ConfigValue(new Double(calDate.getTimeInMillis()), 1);
     return value.doubleValue();
   }

   /**
    * Negative numbers move back in time, and the add rolls across month and year ends, so Dec 31
    * plus 1 day is Jan 1 of the next year.
    */
   public static double addDay(double date, double number){
     long longDate = new Double(date).longValue();
     int intNumber = new Double(number).intValue();

     Calendar calDate = Calendar.getInstance();
     calDate.setTimeInMillis(longDate);
     calDate.add(Calendar.DAY_OF_YEAR, intNumber);
     calDate.getTimeInMillis();

     IValue value = new ConfigValue(new Double(calDate.getTimeInMillis()), 1);
     return value.doubleValue();
   }

   /**
    * Feb 29 plus one year is clamped to Feb 28.
    */
   public static double addYear(double date, double number){
     long longDate = new Double(date).longValue();
     int intNumber = new Double(number).intValue();

     Calendar calDate = Calendar.getInstance();
     calDate.setTimeInMillis(longDate);
     calDate.add(Calendar.YEAR, intNumber);
     calDate.getTimeInMillis();

     IValue value = new ConfigValue(new Double(calDate.getTimeInMillis()), 1);
     return value.doubleValue();
   }

   /**
    * Counts calendar days crossed and ignores the time of day. The count is negative when
    * startDate is later than endDate.
    */
   public static double daysBetween(double startDate, double endDate) {
     int swap = 1;

     long lStartDate = new Double(startDate).longValue();
     long lEndDate = new Double(endDate).longValue();

     Calendar calStart = Calendar.getInstance();
     Calendar calEnd = Calendar.getInstance();
     calStart.setTimeInMillis(lStartDate);
     calEnd.setTimeInMillis(lEndDate);

     // Putting the dates in order keeps the year loop below moving forward so that it ends, and
     // swap carries the sign back to the result.
     if (calStart.after(calEnd)){
       Calendar swapDate = calStart;
       calStart = calEnd;
       calEnd = swapDate;
       swap = -1;
     }

     int days = calEnd.get(Calendar.DAY_OF_YEAR) -
            calStart.get(Calendar.DAY_OF_YEAR);
     // Adds the full length of each year from the start year up to, but not including, the end
     // year. Example: Dec 30 2023 (day 364) to Jan 2 2024 (day 2) gives 2 - 364 + 365 = 3.
     if (calStart.get(Calendar.YEAR) != calEnd.get(Calendar.YEAR)) {
       calStart = (Calendar)calStart.clone();
       do {
         days += calStart.getActualMaximum(Calendar.DAY_OF_YEAR);
         calStart.add(Calendar.YEAR, 1);
       } while (calStart.get(Calendar.YEAR) != calEnd.get(Calendar.YEAR));
     }

     IValue value = new ConfigValue(new Double(days*swap), 1);
     return value.doubleValue();
   }

  /**
   * Builds the same signed day count as daysBetween and then turns it into weeks.
   */
  public static double weeksBetween(double startdate, double enddate) {
    int swap = 1;

    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();

    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.setTimeInMillis(lStartDate);
    endDate.setTimeInMillis(lEndDate);

    if (startDate.after(endDate)){
      Calendar swapDate = startDate;
      startDate = endDate;
      endDate = swapDate;
      swap = -1;
    }

    int days = endDate.get(Calendar.DAY_OF_YEAR) -
            startDate.get(Calendar.DAY_OF_YEAR);
    if (startDate.get(Calendar.YEAR) != endDate.get(Calendar.YEAR)) {
      startDate = (Calendar)startDate.clone();
      do {
        days += startDate.getActualMaximum(Calendar.DAY_OF_YEAR);
        startDate.add(Calendar.YEAR, 1);
      } while (startDate.get(Calendar.YEAR) != endDate.get(Calendar.YEAR));
    }
    // days/7 is integer division done before the cast, so 13 days gives 1. The sign is applied
    // afterwards, so -13 days gives -1.
    int weeks = (int)Math.ceil((double)(days/7));

    IValue value = new ConfigValue(new Double(weeks*swap), 1);
    return value.doubleValue();
  }

  public static double weeksBetweenDaysRemainder(double startdate, double enddate) {
    int swap = 1;

    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();

    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.setTimeInMillis(lStartDate);
    endDate.setTimeInMillis(lEndDate);

    if (startDate.after(endDate)){
      Calendar swapDate = startDate;
      startDate = endDate;
      endDate = swapDate;
      swap = -1;
    }

    int days = endDate.get(Calendar.DAY_OF_YEAR) -
            startDate.get(Calendar.DAY_OF_YEAR);
    if (startDate.get(Calendar.YEAR) != endDate.get(Calendar.YEAR)) {
      startDate = (Calendar)startDate.clone();
      do {
        days += startDate.getActualMaximum(Calendar.DAY_OF_YEAR);
        startDate.add(Calendar.YEAR, 1);
      } while (startDate.get(Calendar.YEAR) != endDate.get(Calendar.YEAR));
    }

    // Days left after the whole weeks: 13 days gives 6. The sign from the argument order is
    // applied below.
    int daysRemaining = days%7;


    IValue value = new ConfigValue(new Double(daysRemaining*swap), 1);
    return value.doubleValue();
  }

  /**
   * Counts whole months by stepping the earlier date forward. A step counts only when it lands on
   * or before the later date, down to the exact millisecond.
   */
  public static double monthsBetween(double startdate, double enddate) {
     int swap = 1;
    int numofMths = 0;

    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();

    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.setTimeInMillis(lStartDate);
    endDate.setTimeInMillis(lEndDate);

    if (startDate.after(endDate)){
      Calendar swapDate = startDate;
      startDate = endDate;
      endDate = swapDate;
      swap = -1;
    }

    // Example: Jan 15 to Mar 20 reaches Feb 15 (1), then Mar 15 (2), then Apr 15, which is past
    // the end and not counted, giving 2. Because Calendar.add clamps, a Jan 31 start steps to Feb
    // 28 and then to Mar 28.
    while(endDate.after(startDate)){
      startDate.add(Calendar.MONTH, 1);
      if (startDate.equals(endDate) || (endDate.after(startDate)))
        numofMths++;
    }

    IValue value = new ConfigValue(new Double(numofMths*swap), 1);
    return value.doubleValue();
  }

  /**
   * Returns the days left after the whole months counted as in monthsBetween, signed by the
   * argument order.
   */
  public static double monthsBetweenDaysRemainder(double startdate, double enddate)  {
    int swap = 1;

    int numofMths = 0;
    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.setTimeInMillis(lStartDate);
    endDate.setTimeInMillis(lEndDate);

   if (startDate.after(endDate)){
     Calendar swapDate = startDate;
     startDate = endDate;
     endDate = swapDate;
     swap = -1;
   }

    while(endDate.after(startDate)){
      startDate.add(Calendar.MONTH, 1);
      if (startDate.equals(endDate) || (endDate.after(startDate)))
        numofMths++;
    }

    // The loop leaves startDate past endDate unless it landed exactly on it. Stepping back one
    // month gives the last monthly anniversary on or before endDate.
    if(startDate.after(endDate)){
       startDate.add(Calendar.MONTH,-1);
    }

    int days = 0;
    // Across a year end, the remainder is the rest of the start month plus the end day of month:
    // Dec 15 to Jan 10 gives 31 - 15 + 10 = 26.
    if(startDate.get(Calendar.YEAR)!= endDate.get(Calendar.YEAR) ){
      days = (startDate.getActualMaximum(Calendar.DAY_OF_MONTH) - startDate.get(Calendar.DAY_OF_MONTH)) + endDate.get(Calendar.DAY_OF_MONTH);
    }else{
      days = endDate.get(Calendar.DAY_OF_YEAR) -
                      startDate.get(Calendar.DAY_OF_YEAR);
    }


    IValue value = new ConfigValue(new Double(days*swap), 1);
    return value.doubleValue();
  }

  /**
   * Years come from monthsBetween, so they follow the same month-stepping rules. The long values
   * widen back to double for that call.
   */
  public static double yearsBetween(double startdate, double enddate) {
    int swap = 1;

    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();

    double numOfMths = monthsBetween(lStartDate,lEndDate);
    if(numOfMths<0){
      swap = -1;
      numOfMths = numOfMths*-1;
    }

    // intValue truncates, so 25 months gives 2 years. The sign is removed before the division and
    // applied again after it.
    int years = (Double.valueOf(numOfMths/12)).intValue();
    IValue value = new ConfigValue(new Double(years*swap), 1);
    return value.doubleValue();
  }

  public static double yearsBetweenMonthsRemainder(double startdate, double enddate) {
    int swap = 1;

    int numofMths = 0;
    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.setTimeInMillis(lStartDate);
    endDate.setTimeInMillis(lEndDate);

    if (startDate.after(endDate)){
      Calendar swapDate = startDate;
      startDate = endDate;
      endDate = swapDate;
      swap = -1;
    }

    while(endDate.after(startDate)){
      startDate.add(Calendar.MONTH, 1);
      if (startDate.equals(endDate) || (endDate.after(startDate)))
        numofMths++;
    }

    // Months past the last whole year: 14 months gives 2.
    int remainingMths = numofMths%12;

    IValue value = new ConfigValue(new Integer(remainingMths*swap), 3);
    return value.doubleValue();
  }

  public static double yearsBetweenDaysRemainder(double startdate, double enddate) {
    int swap = 1;

    long lStartDate = new Double(startdate).longValue();
    long lEndDate = new Double(enddate).longValue();

    int numofMths = 0;
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    startDate.setTimeInMillis(lStartDate);
    endDate.setTimeInMillis(lEndDate);

    if (startDate.after(endDate)){
      Calendar swapDate = startDate;
      startDate = endDate;
      endDate = swapDate;
      swap = -1;
    }

    while(endDate.after(startDate)){
      startDate.add(Calendar.MONTH, 1);
      if (startDate.equals(endDate) || (endDate.after(startDate)))
        numofMths++;
    }
    // Steps back to the last monthly anniversary on or before endDate, as
    // monthsBetweenDaysRemainder does.
    if(startDate.after(endDate)){
       startDate.add(Calendar.MONTH,-1);
    }

    int days = endDate.get(Calendar.DAY_OF_YEAR) -
                    startDate.get(Calendar.DAY_OF_YEAR);
    // After the step back the dates are less than a month apart, so they are at most one year
    // apart and adding the start year's length once is enough. Example: Dec 20 2023 (day 354) to
    // Jan 5 2024 (day 5) gives 5 - 354 + 365 = 16.
    if (startDate.get(Calendar.YEAR) != endDate.get(Calendar.YEAR)) {
      days += startDate.getActualMaximum(Calendar.DAY_OF_YEAR);
    }


    IValue value = new ConfigValue(new Integer(days*swap), 3);
    return value.doubleValue();
  }

  /**
   * Returns the current system time in epoch milliseconds, as the same kind of double the other
   * methods take.
   */
  public static double getCurrentDate() {
    IValue value = new ConfigValue(new Double(System.currentTimeMillis()), 1);
    return value.doubleValue();
  }
}
