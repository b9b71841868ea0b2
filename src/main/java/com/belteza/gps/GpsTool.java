/*
 * Loads GPX or XML files as GPSObjects and rebuilds them from saved DB nodes. Each object is
 * registered as an OSGi DataObject service and its path is added to one shared layer. The
 * constructor adds that layer to the globe, sets up a multi-select file chooser, and registers the
 * tool as a DataObjectHandlerInterface service. loadData builds the objects on a background
 * thread. unload removes an object's path from the layer, and close removes the layer itself.
 */
package com.belteza.gps;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LogHelper;

import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.osgi.framework.BundleContext;

/**
 * Tool that allows the loading XML files
 */
public class GpsTool extends DataObjectHandler {

  private final RenderableLayer gpsLayer = new RenderableLayer();

  public GpsTool(BundleContext context) {
    super(context);

    requiresFile = true;

    this.name = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "gps");
    // The English name is always looked up in the English locale, whatever the user's locale is.
    this.englishName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "gps", Locale.ENGLISH);
    this.icon = new ImageIcon(GpsTool.class.getClassLoader().getResource("icons/gps.png"));

    // One layer for the whole tool; every GPS path must be added to it to be rendered, and removed
    // from it on unload. The layer is taken off the view on close.
    Api.getWorldWindow().getModel().getLayers().add(this.gpsLayer);

    this.fileFilter = new GpsFileFilter();
    this.fileChooser = new BeltezaFileChooser("", this.getClass());
    this.fileChooser.setMultiSelectionEnabled(true);
    this.fileChooser.setFileFilter(new GpsFileFilter());
    this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    // The tool is registered last, after its layer and chooser are ready.
    context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
  }

  protected void loadData(final File[] files, final Vec4 selectedPosition) {

    // All files load one after another on a single background thread, with loading set on around
    // the batch. A file that fails is logged, and the remaining files still load.
    Thread loader = new Thread(new Runnable() {
      @Override
      public void run() {
        setLoading(true);
        for (File file : files) {
          try {
            GPSObject obj = new GPSObject(context, file.getName(), file);
            objects.put(obj, context.registerService(DataObject.class.getName(), obj, null));
            // A path is rendered only once it is in this layer.
            gpsLayer.addRenderable(obj.getPath());
            // History tracking is switched on only after the object is fully built and registered.
            obj.enableHistoryTracking(true);
          } catch (Exception e) {
            LogHelper.logError(getClass(), e.getStackTrace());
          }
        }
        setLoading(false);
      }
    });
    loader.start();
  }

  public void open() {
  }

  @Override
  public void close() {

    super.close();
    Api.getWorldWindow().getModel().getLayers().remove(this.gpsLayer);
  }

  @Override
  public void unload(DataObject object) {
    // Objects that are not GPSObjects are ignored.
    if (supports(object)) {
      super.unload(object);
      this.gpsLayer.removeRenderable(((GPSObject) object).getPath());
    }
  }

  public boolean supports(DataObject object) {
    if (object instanceof GPSObject) {
      return true;
    }
    return false;
  }

  public DataObject createObjectDBNode(DBNode node) {
    GPSObject object;
    // The tag is matched as a substring, so any tag containing "GPS" is accepted; any other tag
    // returns null.
    if (node.getTagID().contains(GPSObject.getXMLTag())) {
      // The object is created without a file; fromDBNode restores its fields and then builds the
      // path.
      object = new GPSObject(context, this.name, null);
      object.fromDBNode(node);
      objects.put(object, context.registerService(DataObject.class.getName(), object, null));
      this.gpsLayer.addRenderable(object.getPath());
      object.enableHistoryTracking(true);
      return object;
    }
    return null;
  }

  /**
   * Accepts directories so the chooser can move through folders. Files are matched by a
   * case-insensitive name ending, with no dot required; for example, "Track.GPX" becomes
   * "track.gpx" and matches "gpx".
   */
  public class GpsFileFilter extends FileFilter {

    private final String[] okFileExtensions = new String[]{
      "gpx", "xml"};

    @Override
    public boolean accept(File file) {
      for (String extension : okFileExtensions) {
        if (file.getName().toLowerCase().endsWith(extension)
                || file.isDirectory()) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String getDescription() {
      return "GPS File (*.gpx, *.xml)";
    }
  }
}
