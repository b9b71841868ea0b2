/*
 * A GPX track is drawn on the globe as one directed path, with colour, clamp and height-offset
 * properties that a bean-bound property sheet edits and that are saved to and restored from DB
 * nodes. generatePath reads the object's first resource file and rebuilds the path's positions and
 * attributes in place. The offset and clamp setters rebuild the path, while setColour changes only
 * its materials. Each setter takes a history snapshot first and, when peer notification is on,
 * passes the same value on to the other selected GPS objects. The object's location is taken from
 * the path's first point.
 */
package com.belteza.gps;

import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.ui.BeltezaColourPropertyEditor;
import com.belteza.api.ui.helpers.LogHelper;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.tracks.Track;
import gov.nasa.worldwind.tracks.TrackPoint;
import gov.nasa.worldwind.tracks.TrackSegment;
import gov.nasa.worldwindx.applications.sar.tracks.GPXTrackReader;
import gov.nasa.worldwindx.examples.util.DirectedPath;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.osgi.framework.BundleContext;

/**
 * GPS objects plotted onto the 3D View
 */
public class GPSObject extends DataObject {

  /**
   * Default colour, which generatePath applies each time it builds the attributes.
   */
  private Color colour = Color.GREEN;
  /**
   * A single final path that GpsTool adds to its layer, so rebuilds change this instance in place
   * rather than replacing it.
   */
  private final Path path = new DirectedPath();
  /**
   * Kept in internal units; the setter converts from display units and the getter converts back.
   * It is used as the altitude of every point only while clamped is true.
   */
  private double offset = 0;
  private boolean clamped = false;

  public static String getXMLTag() {
    return "GPS";
  }

  /**
   * A null file leaves the object with no resource and an empty path; restoring from a DB node
   * uses this and then builds the path in fromDBNode.
   */
  public GPSObject(BundleContext context, String name, File file) {
    super(context, new ImageIcon(GPSObject.class.getClassLoader().getResource("icons/gps.png")), false, true, false, false);
    this.name = name;

    if (file != null) {
      resources.add(new DBResource(file.toURI()));
      generatePath();
    }

    new BeanBinder(this, this.sheet, new GPSBeanInfo());
  }

  public void deactivate() {

  }

  /**
   * Straight-line 3D distance between the first and last path positions, using the globe's
   * Cartesian points. Points in between are ignored. A path with fewer than two points has a
   * diameter of 0.
   */
  public double getDiameter() {
    Position start = null;
    Position end = null;
    if (this.path.getPositions() == null) {
      return 0;
    }
    // The first point is kept in start and end is overwritten each time, so a single-point path
    // leaves end null and returns 0.
    for (Position p : this.path.getPositions()) {
      if (start == null) {
        start = p;
      } else {
        end = p;
      }
    }
    if (end == null) {
      return 0;
    }

    return wwd.getModel().getGlobe().computePointFromPosition(start).distanceTo3(wwd.getModel().getGlobe().computePointFromPosition(end));
  }

  public void setOffset(double offset) {
    // The snapshot is taken before the value changes so that undo restores the previous offset.
    this.historySnapshot();
    this.offset = SystemSettings.convertMeasurement(offset, false);
    generatePath();
    if (getNotifySelectedPeers()) {
      for (DataObject object : this.selectedObjects) {
        if (!object.equals(this) && object instanceof GPSObject) {
          ((GPSObject) object).setOffset(offset);
        }
      }
    }
    firePropertyChanged();
  }

  public double getOffset() {
    return SystemSettings.convertMeasurement(this.offset, true);
  }

  public void setColour(Color colour) {
    if (colour != null) {
      this.historySnapshot();
      this.colour = colour;
      // A path that was never built has no attributes yet; it takes the colour when it is built.
      if (this.path.getAttributes() != null) {
        this.path.getAttributes().setOutlineMaterial(new Material(colour));
        this.path.getAttributes().setInteriorMaterial(new Material(colour));
      }
      // Fired with an empty string as the old value.
      pcs.firePropertyChange("colour", "", colour);
      if (getNotifySelectedPeers()) {
        for (DataObject object : this.selectedObjects) {
          if (!object.equals(this) && object instanceof GPSObject) {
            ((GPSObject) object).setColour(colour);
          }
        }
      }
    } else {
      // A null colour changes nothing; the sheet is refreshed so that it shows the current colour
      // again.
      updatePropertySheet();
    }
    firePropertyChanged();
  }

  public Color getColour() {
    return this.colour;
  }

  public void setClamped(boolean clamped) {
    this.historySnapshot();
    this.clamped = clamped;
    generatePath();
    if (getNotifySelectedPeers()) {
      for (DataObject object : this.selectedObjects) {
        if (!object.equals(this) && object instanceof GPSObject) {
          ((GPSObject) object).setClamped(clamped);
        }
      }
    }
    firePropertyChanged();
  }

  public boolean getClamped() {
    return this.clamped;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Keeps the path's visibility in step with the object's enabled state.
    this.path.setVisible(enabled);
  }

  /**
   * Only the first resource is read, and all tracks and segments are joined into one path. If the
   * reader cannot read the file or returns no tracks, the path is left as it was. When clamped,
   * each point's GPX elevation is replaced by the offset and drawn relative to the ground; for
   * example, an offset of 5 puts every point 5 units above the terrain under it. When not clamped,
   * the recorded elevations are drawn as absolute altitudes.
   */
  private void generatePath() {
    if (!this.resources.isEmpty()) {
      File file = ((DBResource) this.resources.get(0)).getFile();
      Track[] tracks = null;

      ShapeAttributes attrs = new BasicShapeAttributes();
      attrs.setOutlineMaterial(new Material(this.colour));
      attrs.setInteriorMaterial(new Material(this.colour));
      // The interior is the extruded wall under the line, drawn at a quarter opacity.
      attrs.setInteriorOpacity(0.25);
      attrs.setOutlineWidth(2.0);

      java.util.List<Position> pathPositions = new ArrayList<Position>();

      GPXTrackReader reader = new GPXTrackReader();
      if (reader.canRead(file)) {
        try {
          tracks = reader.read(file);
          if (tracks != null) {
            for (Track track : tracks) {
              for (TrackSegment segment : track.getSegments()) {
                for (TrackPoint point : segment.getPoints()) {
                  if (!this.clamped) {
                    pathPositions.add(point.getPosition());
                  } else {
                    pathPositions.add(new Position(point.getPosition().latitude, point.getPosition().longitude, this.offset));
                  }
                }
              }
            }

            this.path.setPositions(pathPositions);
            this.path.setAttributes(attrs);
            this.path.setVisible(getEnabled());
            if (!this.clamped) {
              this.path.setAltitudeMode(WorldWind.ABSOLUTE);
            } else {
              this.path.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
            }
            this.path.setPathType(AVKey.GREAT_CIRCLE);
            // Extrusion and verticals draw that wall from the line down to the ground.
            this.path.setExtrude(true);
            this.path.setDrawVerticals(true);
            this.path.setFollowTerrain(false);

            // Passes the rebuilt path's first point to setLocationAsPosition.
            this.setLocationAsPosition(this.getLocationAsPosition());
          }
        } catch (Exception e) {
          // A read failure is logged, and the path keeps whatever state it had before.
          LogHelper.logError(this.getClass(), e.getStackTrace());
        }
      }
    }
  }

  public Renderable getPath() {
    return this.path;
  }

  public Vec4 getLocationAsVec4() {
    // Gives Position.ZERO's Cartesian point when the path has no positions.
    return wwd.getModel().getGlobe().computePointFromPosition(this.getLocationAsPosition());
  }

  /**
   * The object's location is the first point of the path, or Position.ZERO when it has none.
   */
  public Position getLocationAsPosition() {
    if (this.path != null && this.path.getPositions() != null && this.path.getPositions().iterator().hasNext()) {
      return this.path.getPositions().iterator().next();
    }
    return Position.ZERO;
  }

  @Override
  public JPanel getEditor() {
    return super.getEditor();
  }

  /**
   * Puts all three GPS properties under the translated "advanced" category and gives colour its
   * own property editor.
   */
  public class GPSBeanInfo extends BaseBeanInfo {

    public GPSBeanInfo() {
      super(GPSObject.class);
      populateBeanInfo(this);

      addProperty("clamped").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
      addProperty("offset").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));

      ExtendedPropertyDescriptor colourDescriptor = addProperty("colour");
      colourDescriptor.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
      colourDescriptor.setPropertyEditorClass(BeltezaColourPropertyEditor.class);
    }
  }

  @Override
  public DBNode toDBNode() {
    DBNode node = super.toDBNode();

    node.setTagID(GPSObject.getXMLTag());
    // Colour is stored as its packed RGB integer, offset in internal units, and clamped as "true"
    // or "false".
    node.setProperty("Colour", this.colour.getRGB() + "");
    node.setProperty("Offset", this.offset + "");
    node.setProperty("Clamped", this.clamped + "");

    return node;
  }

  @Override
  public void fromDBNode(DBNode node) {
    super.fromDBNode(node);

    // The fields are set directly, so no history snapshot is taken and no peers are updated. A
    // null Colour or Offset value makes parsing throw, while a null Clamped value reads as false.
    this.colour = new Color(new Integer(node.getProperty("Colour")));
    this.offset = new Double(node.getProperty("Offset"));
    this.clamped = new Boolean(node.getProperty("Clamped"));

    // Rebuilds the path with the restored colour, offset and clamp.
    generatePath();
  }
}
