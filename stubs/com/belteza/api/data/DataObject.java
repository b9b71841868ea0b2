// Stand-in for the host application's base class of the objects shown in its 3D view.
package com.belteza.api.data;

import com.belteza.api.Api;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Position;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.osgi.framework.BundleContext;

/**
 * An object loaded by a data tool: its name, visibility, files, property sheet and undo history.
 */
public abstract class DataObject {

  protected static List<DataObject> selectedObjects = new ArrayList<DataObject>();

  protected String name;
  protected final List<DBResource> resources = new ArrayList<DBResource>();
  protected final PropertySheetPanel sheet = new PropertySheetPanel();
  protected final WorldWindow wwd = Api.getWorldWindow();
  protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  private final List<DBNode> history = new ArrayList<DBNode>();
  private boolean historyTracking = false;
  private boolean enabled = true;

  public DataObject(BundleContext context, ImageIcon icon, boolean a, boolean b, boolean c, boolean d) {
  }

  /**
   * Sets the host's selection, whose first object is the one being edited.
   */
  public static void setSelectedObjects(List<DataObject> objects) {
    selectedObjects = objects;
  }

  public abstract void deactivate();

  public abstract Position getLocationAsPosition();

  protected boolean getNotifySelectedPeers() {
    return !selectedObjects.isEmpty() && selectedObjects.get(0) == this;
  }

  public void enableHistoryTracking(boolean enable) {
    historyTracking = enable;
  }

  protected void historySnapshot() {
    if (historyTracking) {
      history.add(toDBNode());
    }
  }

  public List<DBNode> getHistory() {
    return history;
  }

  protected void firePropertyChanged() {
    pcs.firePropertyChange("changed", null, this);
  }

  protected void updatePropertySheet() {
    sheet.readFromObject(this);
  }

  public void setLocationAsPosition(Position position) {
    pcs.firePropertyChange("location", null, position);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Adds the properties that every object has.
   */
  public void populateBeanInfo(BaseBeanInfo info) {
    info.addProperty("name");
    info.addProperty("enabled");
  }

  public JPanel getEditor() {
    return sheet;
  }

  public DBNode toDBNode() {
    DBNode node = new DBNode();
    node.setProperty("Name", name);
    node.setProperty("Enabled", enabled + "");
    node.getResources().addAll(resources);
    return node;
  }

  public void fromDBNode(DBNode node) {
    name = node.getProperty("Name");
    setEnabled(Boolean.parseBoolean(node.getProperty("Enabled")));
    resources.clear();
    resources.addAll(node.getResources());
  }
}
