// Stand-in for the host application's start: starts the plug-in and hands it the files named.
package com.belteza.api;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.gps.Activator;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

/**
 * Starts a Felix framework and the plug-in, loads the files given and prints each object loaded.
 */
public class Host {

  /**
   * Starts a Felix framework with its storage in a fresh temporary folder.
   */
  public static Felix startFramework() throws Exception {
    Map<String, String> config = new HashMap<String, String>();
    config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
    Felix framework = new Felix(config);
    framework.start();
    return framework;
  }

  public static void main(String[] args) throws Exception {
    Felix framework = startFramework();
    BundleContext context = framework.getBundleContext();
    Activator activator = new Activator();
    activator.start(context);

    File[] files = new File[args.length];
    for (int i = 0; i < args.length; i++) {
      files[i] = new File(args[i]);
    }
    ServiceReference<?>[] tools = context.getServiceReferences(DataObjectHandlerInterface.class.getName(), null);
    if (tools == null) {
      System.out.println("GPS needs a professional installation.");
    } else {
      for (ServiceReference<?> reference : tools) {
        DataObjectHandlerInterface tool = (DataObjectHandlerInterface) context.getService(reference);
        tool.load(files, null);
        while (tool.isLoading()) {
          Thread.sleep(20);
        }
      }
      ServiceReference<?>[] objects = context.getServiceReferences(DataObject.class.getName(), null);
      for (ServiceReference<?> reference : objects == null ? new ServiceReference<?>[0] : objects) {
        DataObject object = (DataObject) context.getService(reference);
        System.out.println(object.getName() + " " + object.getLocationAsPosition());
      }
    }
    activator.stop(context);
    framework.stop();
    framework.waitForStop(0);
  }
}
