/*
 * Supplies shared constants: an error enum that maps each failure to a negative integer code, the
 * user agent read from the "http.agent" system property, and a log tag built from the caller's
 * stack frame.
 */
package com.velnodex.util;

/**
 * Application-wide constants.
 */
public abstract class Constant
{
  /** Error codes enumeration. */
  public enum ResponseErrorCode
  {
    NONE,
    ERR_MALFORMED_URL,
    ERR_CONNECTION_FAILED,
    ERR_UNRESOLVABLE_HOST,
    ERR_READ_TIMEOUT,
    ERR_READ_STREAM;

    /**
     * Malformed URLs give -3, connection and host failures -1, read failures -2; NONE falls
     * through to the empty default and keeps 0.
     */
    public int getValue()
    {
      int returnVal = 0;
      switch (this)
      {
        case ERR_MALFORMED_URL:
          returnVal = -3;
          break;

        case ERR_CONNECTION_FAILED:
        case ERR_UNRESOLVABLE_HOST:
          returnVal = -1;
          break;

        case ERR_READ_TIMEOUT:
        case ERR_READ_STREAM:
          returnVal = -2;
          break;

        case NONE:
        default:
        {
        }
      }

      return returnVal;
    }
  }

  /** User agent header. */
  public static final String USER_AGENT = System.getProperty("http.agent");

  public static String getLogTag()
  {
    Throwable t = new Throwable().fillInStackTrace();
    // Element 0 is getLogTag itself, so element 1 is its caller, whose file, method and line form
    // the tag.
    StackTraceElement[] stackTraceElements = t.getStackTrace();

    // dynamically build and return log tag of the following format:
    // "YoUtil:<filename>.<calling method>:<code_line>"
    return "YoUtil:" + stackTraceElements[1].getFileName() + "." + stackTraceElements[1].getMethodName() + ":" + stackTraceElements[1].getLineNumber();
  }
}
