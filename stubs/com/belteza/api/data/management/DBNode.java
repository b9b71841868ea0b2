// Stand-in for the host application's project node: a tag, string properties and resources.
package com.belteza.api.data.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object as saved in the project.
 */
public class DBNode {

  private String tagID;
  private final Map<String, String> properties = new HashMap<String, String>();
  private final List<DBResource> resources = new ArrayList<DBResource>();

  public String getTagID() {
    return tagID;
  }

  public void setTagID(String tagID) {
    this.tagID = tagID;
  }

  public String getProperty(String key) {
    return properties.get(key);
  }

  public void setProperty(String key, String value) {
    properties.put(key, value);
  }

  public List<DBResource> getResources() {
    return resources;
  }
}
