// Stand-in for the host application's log: writes to standard error.
package com.belteza.api.ui.helpers;

/**
 * Logs errors of plug-ins.
 */
public class LogHelper {

  public static void logError(Class<?> source, StackTraceElement[] trace) {
    System.err.println("Error in " + source.getName());
    for (StackTraceElement element : trace) {
      System.err.println("\tat " + element);
    }
  }
}
