package com.velnodex.util;

import android.text.TextUtils;

public abstract class ConversionUtils
{
  private static final char[] HEX_CHAR;
  static
  {
    // @formatter:off
    HEX_CHAR = new char[]
    {
      '0',
      '1',
      '2',
      '3',
      '4',
      '5',
      '6',
      '7',
      '8',
      '9',
      'a',
      'b',
      'c',
      'd',
      'e',
      'f'
    };
    // @formatter:on
  }

  public static String millisToTimeString(final long millis)
  {
    // Each field wraps at its unit, so hours wrap at 24; e.g. 90061001 ms gives "01:01:01:001".
    final long milliseconds = millis % 1000;
    final long seconds = (millis / 1000) % 60;
    final long minutes = (millis / (1000 * 60)) % 60;
    final long hours = (millis / (1000 * 60 * 60)) % 24;

    return String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, milliseconds);
  }

  /**
   * Convert string containing HH:MM:SS[.ddd] time format into milliseconds.
   * 
   * @param time
   *        string containing time in HH:MM:SS[.ddd] format
   * 
   * @return the number of milliseconds in the input string.
   */
  public static int timeStringtoMillis(String time)
  {
    int milliseconds = 0;

    if (!TextUtils.isEmpty(time))
    {
      String[] timecode = time.split(":");

      if (timecode.length == 3)
      {
        Integer hour = toInteger(timecode[0]);
        Integer minute = toInteger(timecode[1]);
        Integer second = 0;
        Integer millisecond = 0;

        // The dot is escaped because split takes a regular expression.
        String[] sec = timecode[2].split("\\.");

        // if more than two elements, we have an unexpected format
        // otherwise, we continue to build the timestamp, compensating for
        // the case where no milliseconds are present.

        if (sec.length == 2)
        {
          second = toInteger(sec[0]);
          // The fraction is read as a whole integer, so "1.5" gives 5 ms, not 500.
          millisecond = toInteger(sec[1]);
        }
        else
        {
          // With no fraction, millisecond stays 0 and the whole field is read as seconds.
          YoLog.w(Constant.getLogTag(), "no milliseconds in time string in VAST/VMAP:" + time);
          second = toInteger(timecode[2]);
        }

        if (hour == null || minute == null || second == null || millisecond == null)
        {
          YoLog.w(Constant.getLogTag(), "Badly formed time string in VAST/VMAP:" + time);
          return 0;
        }

        // Integer arithmetic; e.g. "01:02:03.004" gives 3600000 + 120000 + 3000 + 4 = 3723004.
        milliseconds = (hour * 3600 * 1000) + (minute * 60 * 1000) + (second * 1000) + millisecond;
      }
      else
      {
        YoLog.w(Constant.getLogTag(), "Badly formed time string in VAST/VMAP:" + time);
        // assume that we've simply got a float in seconds; missing the split on ":" gives a single element.
        Double seconds = toDouble(time);
        if (seconds != null)
        {
          seconds *= 1000.0;
          milliseconds = seconds.intValue();
        }
      }
    }

    return milliseconds;
  }
  
  public static Boolean toBoolean(final String string)
  {
    Boolean retval = null;

    try
    {
      // parseBoolean does not throw; any text other than "true", in any case, gives false, so null
      // is never returned.
      retval = Boolean.parseBoolean(string);
    }
    catch (final Exception e)
    {
      retval = null;
    }

    return retval;
  }

  public static Double toDouble(final String string)
  {
    Double retval = null;

    try
    {
      retval = Double.parseDouble(string);
    }
    catch (final Exception e)
    {
      retval = null;
    }

    return retval;
  }

  public static Float toFloat(final String string)
  {
    Float retval = null;

    try
    {
      retval = Float.parseFloat(string);
    }
    catch (final Exception e)
    {
      retval = null;
    }

    return retval;
  }
  
  public static Integer toInteger(final String string)
  {
    Integer retval = null;

    try
    {
      // Null, empty or out-of-range input throws and is returned as null.
      retval = Integer.parseInt(string);
    }
    catch (final Exception e)
    {
      retval = null;
    }

    return retval;
  }
}
