// Stand-in for the host application's base class of data tools.
package com.belteza.api.data;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * A tool that loads files into objects and keeps each object's service registration.
 */
public abstract class DataObjectHandler implements DataObjectHandlerInterface {

  protected final BundleContext context;
  protected final Map<DataObject, ServiceRegistration<?>> objects = new ConcurrentHashMap<DataObject, ServiceRegistration<?>>();
  protected boolean requiresFile = false;
  protected String name;
  protected String englishName;
  protected ImageIcon icon;
  protected FileFilter fileFilter;
  protected JFileChooser fileChooser;
  private volatile boolean loading = false;

  public DataObjectHandler(BundleContext context) {
    this.context = context;
  }

  protected abstract void loadData(File[] files, Vec4 selectedPosition);

  /**
   * With no files and requiresFile set, asks through fileChooser. Only files that fileFilter
   * accepts reach loadData; the loading flag is up from here until the tool lowers it.
   */
  public void load(File[] files, Vec4 position) {
    if ((files == null || files.length == 0) && requiresFile) {
      if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      files = fileChooser.getSelectedFiles();
    }
    setLoading(true);
    List<File> accepted = new ArrayList<File>();
    for (File file : files) {
      if (!file.isDirectory() && fileFilter.accept(file)) {
        accepted.add(file);
      }
    }
    loadData(accepted.toArray(new File[0]), position);
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public boolean isLoading() {
    return loading;
  }

  public void unload(DataObject object) {
    ServiceRegistration<?> registration = objects.remove(object);
    if (registration != null) {
      registration.unregister();
    }
    object.deactivate();
  }

  public void close() {
    for (DataObject object : new ArrayList<DataObject>(objects.keySet())) {
      unload(object);
    }
  }
}
