/*
 * Starts the GPS plug-in only when SystemSettings reports a professional setup, by building and
 * opening a GpsTool. stop closes the tool only if start built one.
 */
package com.belteza.gps;

import com.belteza.api.SystemSettings;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGi bundle activator, which is used to initialize the GPS plug-in.
 */
public class Activator implements BundleActivator {

  /**
   * Name of the language file that the plug-in's classes pass to Language to look up their
   * translated text.
   */
  public static final String LANGUAGE_FILE_NAME = "GPS";
  
  private GpsTool gpsTool;

  public void start(BundleContext context) throws Exception {

    if (SystemSettings.isProfessional()) {
      gpsTool = new GpsTool(context);
      gpsTool.open();
    }
  }

  public void stop(BundleContext context) throws Exception {
    if (gpsTool != null) {
      gpsTool.close();
    }
  }
}
