// Stand-in for the host application's settings: a standard installation that shows metres.
package com.belteza.api;

/**
 * Installation type and display units of the host.
 */
public class SystemSettings {

  private static final double METRES_PER_FOOT = 0.3048;

  private static boolean professional = false;
  private static boolean feet = false;

  /**
   * The licence check: false, as on a standard installation.
   */
  public static boolean isProfessional() {
    return professional;
  }

  /**
   * For tests alone.
   */
  public static void setProfessional(boolean professional) {
    SystemSettings.professional = professional;
  }

  public static void setFeet(boolean feet) {
    SystemSettings.feet = feet;
  }

  /**
   * Converts between internal metres and display units, to display when toDisplay is set.
   */
  public static double convertMeasurement(double value, boolean toDisplay) {
    if (!feet) {
      return value;
    }
    return toDisplay ? value / METRES_PER_FOOT : value * METRES_PER_FOOT;
  }
}
