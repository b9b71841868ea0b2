/*
 * Runs the GPS plug-in's Activator inside a real Felix framework, started afresh for each test
 * with the professional setting on, metres shown and an empty selection. The load helper starts
 * the activator, takes the tool from the service registry, loads files, waits for loading to end
 * and returns the registered objects sorted by name. The tests then check the shared World Wind
 * window from Api: its layers, each object's Path and property sheet, and the nodes that toDBNode
 * builds. A test must call load, or start the activator itself, before it uses tool.
 */
package com.belteza.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belteza.api.Api;
import com.belteza.api.Host;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The plug-in's jobs, run through a real Felix framework as the host runs them.
 */
public class GpsToolTest {

  /**
   * The path is resolved against the working directory. The tests expect this file to hold three
   * points: the first at 51.5, -0.12, 10 m and the last at 51.502, -0.122, 15 m.
   */
  private static final File TRACK = new File("src/test/resources/track.gpx");

  /**
   * JUnit 4 creates a new instance for each test method, so each test starts its own Activator.
   */
  private final Activator activator = new Activator();
  private Felix framework;
  private BundleContext context;
  /**
   * Only load sets this field, so it is null in a test that never calls load.
   */
  private GpsTool tool;

  @Before
  public void startFramework() throws Exception {
    // Host.startFramework keeps each framework's storage in a fresh temporary folder, so no
    // service registered by an earlier test is left over.
    framework = Host.startFramework();
    context = framework.getBundleContext();
    // These settings and the selection are static and outlive a test. Some tests change them, so
    // they are reset here to keep the tests independent of their order.
    SystemSettings.setProfessional(true);
    SystemSettings.setFeet(false);
    DataObject.setSelectedObjects(new ArrayList<DataObject>());
  }

  @After
  public void stopFramework() throws Exception {
    framework.stop();
    // Under OSGi, a timeout of 0 waits until the framework has fully stopped.
    framework.waitForStop(0);
  }

  private List<GPSObject> load(File... files) throws Exception {
    // load starts the activator itself, so a test that calls load must not start it again.
    activator.start(context);
    // With no tool registered, references returns an empty array and this line throws
    // ArrayIndexOutOfBoundsException.
    tool = (GpsTool) context.getService(references(DataObjectHandlerInterface.class)[0]);
    tool.load(files, null);
    // The base class raises the loading flag before it hands files to loadData. This loop polls
    // until the tool lowers the flag and has no timeout.
    while (tool.isLoading()) {
      Thread.sleep(10);
    }
    List<GPSObject> objects = new ArrayList<GPSObject>();
    // Every registered DataObject service is cast to GPSObject, so a service of any other type
    // would throw ClassCastException.
    for (ServiceReference<?> reference : references(DataObject.class)) {
      objects.add((GPSObject) context.getService(reference));
    }
    // Sorting makes the indexes predictable. For example, "broken.gpx" and "other.gpx" both sort
    // before "track.gpx", so TRACK ends up at index 1.
    objects.sort((a, b) -> a.getName().compareTo(b.getName()));
    return objects;
  }

  private ServiceReference<?>[] references(Class<?> type) throws Exception {
    ServiceReference<?>[] references = context.getServiceReferences(type.getName(), null);
    // getServiceReferences returns null when no service matches. Mapping that to an empty array
    // lets callers compare length with 0.
    return references == null ? new ServiceReference<?>[0] : references;
  }

  private static File copy(String name) throws Exception {
    // Each call makes a new temporary folder, so the same name can be used again. The copy holds
    // TRACK's content, so only its name decides where it sorts.
    File file = new File(Files.createTempDirectory("tracks").toFile(), name);
    Files.copy(TRACK.toPath(), file.toPath());
    return file;
  }

  private static boolean onLayer(GPSObject object) {
    for (Layer layer : Api.getWorldWindow().getModel().getLayers()) {
      // Every layer in the model is cast to RenderableLayer. Paths are matched by identity, not by
      // equality.
      for (Renderable renderable : ((RenderableLayer) layer).getRenderables()) {
        if (renderable == object.getPath()) {
          return true;
        }
      }
    }
    return false;
  }

  private static List<Position> points(GPSObject object) {
    // Copies the positions the Path iterates over into a list, so tests can count them and read
    // them by index.
    List<Position> points = new ArrayList<Position>();
    ((Path) object.getPath()).getPositions().forEach(points::add);
    return points;
  }

  private static Property property(GPSObject object, String name) {
    for (Property property : ((PropertySheetPanel) object.getEditor()).getProperties()) {
      if (property.getName().equals(name)) {
        return property;
      }
    }
    // Returns null when the name is absent, so the caller then fails with a NullPointerException.
    return null;
  }

  @Test
  public void startRegistersToolAndStopUnloadsItsObjects() throws Exception {
    int layers = Api.getWorldWindow().getModel().getLayers().size();
    GPSObject object = load(TRACK).get(0);
    // Loading one file is expected to add exactly one layer to the model.
    assertEquals(layers + 1, Api.getWorldWindow().getModel().getLayers().size());
    activator.stop(context);
    assertEquals(0, references(DataObject.class).length);
    assertFalse(onLayer(object));
  }

  @Test
  public void standardInstallationCreatesNothing() throws Exception {
    // With the professional setting off, starting the activator must register no tool and add no
    // layer.
    SystemSettings.setProfessional(false);
    int layers = Api.getWorldWindow().getModel().getLayers().size();
    activator.start(context);
    assertEquals(0, references(DataObjectHandlerInterface.class).length);
    assertEquals(layers, Api.getWorldWindow().getModel().getLayers().size());
    activator.stop(context);
  }

  @Test
  public void loadsTrackFileAsRegisteredObject() throws Exception {
    List<GPSObject> objects = load(TRACK);
    GPSObject object = objects.get(0);
    assertEquals(1, objects.size());
    assertEquals("track.gpx", object.getName());
    assertEquals(3, points(object).size());
    assertTrue(onLayer(object));
    object.setClamped(true);
    // DataObject.historySnapshot records only while tracking is on. This assertion therefore
    // expects a loaded object to be tracked, with setClamped taking one snapshot.
    assertEquals(1, object.getHistory().size());
  }

  @Test
  public void fileFilterPassesOnlyTrackFiles() throws Exception {
    File notes = copy("notes.txt");
    // Three inputs give one object. notes.txt is refused by the filter. The folder is refused by
    // the base class's isDirectory check, even though the filter accepts folders.
    assertEquals(1, load(TRACK, notes, notes.getParentFile()).size());
    GpsTool.GpsFileFilter filter = tool.new GpsFileFilter();
    // The extension check ignores case: ".XML" passes.
    assertTrue(filter.accept(new File("a.gpx")) && filter.accept(new File("B.XML")) && filter.accept(notes.getParentFile()));
    assertFalse(filter.accept(notes));
  }

  @Test
  public void rejectedFileIsLoggedAndOthersStillLoad() throws Exception {
    File broken = copy("broken.gpx");
    Files.write(broken.toPath(), "not a track".getBytes());
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Standard error is captured because the LogHelper stub prints the failing class's name there.
    // The finally block restores it even if load throws.
    System.setErr(new PrintStream(log));
    List<GPSObject> objects;
    try {
      objects = load(broken, TRACK);
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains(GPSObject.class.getName()));
    // The broken file still becomes an object, sorted to index 0, and it is located at
    // Position.ZERO.
    assertEquals(Position.ZERO, objects.get(0).getLocationAsPosition());
    // Setting a colour on the object without points must not throw.
    objects.get(0).setColour(Color.RED);
    assertEquals(3, points(objects.get(1)).size());
  }

  @Test
  public void editorShowsLabelsAndHandsEditsToSelectedPeers() throws Exception {
    List<GPSObject> objects = load(copy("other.gpx"), TRACK);
    // Index 1 is track.gpx. As the first selected object, it is the one edited, and it passes
    // edits on to the rest of the selection.
    GPSObject first = objects.get(1);
    DataObject.setSelectedObjects(Arrays.<DataObject>asList(first, objects.get(0)));
    assertEquals("Clamp to ground Offset Colour Advanced", property(first, "clamped").getDisplayName() + " "
        + property(first, "offset").getDisplayName() + " " + property(first, "colour").getDisplayName() + " "
        + property(first, "colour").getCategory());
    // Setting a value in the sheet is expected to reach the object and, through it, the selected
    // peer.
    property(first, "colour").setValue(Color.RED);
    assertEquals(Color.RED, objects.get(0).getColour());
    assertEquals(new Material(Color.RED), ((Path) first.getPath()).getAttributes().getOutlineMaterial());
    // A null colour is ignored, so the red set above stays.
    first.setColour(null);
    assertEquals(Color.RED, first.getColour());
  }

  @Test
  public void offsetInFeetIsConvertedOnceForEachPeer() throws Exception {
    List<GPSObject> objects = load(copy("other.gpx"), TRACK);
    DataObject.setSelectedObjects(Arrays.<DataObject>asList(objects.get(1), objects.get(0)));
    SystemSettings.setFeet(true);
    objects.get(1).setOffset(10);
    assertEquals(10, objects.get(0).getOffset(), 1e-9);
    // 10 ft × 0.3048 = 3.048 m is what gets saved, while the peer still reads 10 ft. A second
    // conversion would give 0.9290304 m.
    assertEquals(3.048, Double.parseDouble(objects.get(1).toDBNode().getProperty("Offset")), 1e-9);
  }

  @Test
  public void clampUsesOffsetRelativeToGround() throws Exception {
    GPSObject object = load(TRACK).get(0);
    // The file's third point lies at 15 m, drawn at absolute altitude.
    assertEquals(15, points(object).get(2).elevation, 1e-9);
    assertEquals(WorldWind.ABSOLUTE, ((Path) object.getPath()).getAltitudeMode());
    object.setOffset(5);
    object.setClamped(true);
    for (Position point : points(object)) {
      // Once clamped, every point sits at the offset, 5 m above the ground, whatever its elevation
      // in the file.
      assertEquals(5, point.elevation, 1e-9);
    }
    assertEquals(WorldWind.RELATIVE_TO_GROUND, ((Path) object.getPath()).getAltitudeMode());
  }

  @Test
  public void locatesAndMeasuresFromFirstAndLastPoints() throws Exception {
    GPSObject object = load(TRACK).get(0);
    Globe globe = Api.getWorldWindow().getModel().getGlobe();
    Position first = Position.fromDegrees(51.5, -0.12, 10);
    assertEquals(first, object.getLocationAsPosition());
    // The Cartesian location is the globe's point for the first track point.
    assertEquals(globe.computePointFromPosition(first), object.getLocationAsVec4());
    double diameter = globe.computePointFromPosition(first).distanceTo3(globe.computePointFromPosition(Position.fromDegrees(51.502, -0.122, 15)));
    assertEquals(diameter, object.getDiameter(), 1e-6);
  }

  @Test
  public void savesSettingsIntoProjectNode() throws Exception {
    GPSObject object = load(TRACK).get(0);
    object.setColour(Color.BLUE);
    DBNode node = object.toDBNode();
    assertEquals("GPS", node.getTagID());
    assertEquals("track.gpx", node.getProperty("Name"));
    assertEquals("true", node.getProperty("Enabled"));
    assertEquals(TRACK.getAbsoluteFile(), node.getResources().get(0).getFile());
    // The colour is saved as its RGB integer in decimal. Color.BLUE gives -16776961.
    assertEquals(Color.BLUE.getRGB() + "", node.getProperty("Colour"));
    assertEquals("0.0", node.getProperty("Offset"));
    assertEquals("false", node.getProperty("Clamped"));
  }

  @Test
  public void restoresObjectFromProjectNode() throws Exception {
    GPSObject saved = load(TRACK).get(0);
    saved.setColour(Color.BLUE);
    saved.setOffset(7);
    saved.setClamped(true);
    saved.setEnabled(false);
    DBNode node = saved.toDBNode();
    GPSObject restored = (GPSObject) tool.createObjectDBNode(node);
    // Restoring registers a second object beside the saved one.
    assertEquals(2, references(DataObject.class).length);
    assertTrue(onLayer(restored));
    assertEquals("track.gpx", restored.getName());
    assertEquals(Color.BLUE, restored.getColour());
    assertEquals(7, restored.getOffset(), 1e-9);
    assertTrue(restored.getClamped());
    // A disabled object restores with its path hidden.
    assertFalse(((Path) restored.getPath()).isVisible());
    assertEquals(saved.getLocationAsPosition(), restored.getLocationAsPosition());
    node.setTagID("Model");
    // A node with any tag other than "GPS" gives null.
    assertNull(tool.createObjectDBNode(node));
  }

  @Test
  public void hidesAndUnloadsOnlyGpsObjects() throws Exception {
    GPSObject object = load(TRACK).get(0);
    object.setEnabled(false);
    assertFalse(((Path) object.getPath()).isVisible());
    // This object is not a GPS object, and its deactivate fails the test. The base class's unload
    // would call deactivate, so the tool must pass over objects it does not handle.
    DataObject other = new DataObject(context, null, false, false, false, false) {
      public void deactivate() {
        throw new AssertionError("unloaded");
      }

      public Position getLocationAsPosition() {
        return Position.ZERO;
      }
    };
    tool.unload(other);
    tool.unload(object);
    // Unloading the GPS object unregisters it and takes its path off the layers.
    assertEquals(0, references(DataObject.class).length);
    assertFalse(onLayer(object));
  }
}
