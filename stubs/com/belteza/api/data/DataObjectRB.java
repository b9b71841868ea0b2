// Stand-in for the host application's labels of the properties that every object has.
package com.belteza.api.data;

import java.util.ListResourceBundle;

/**
 * Property sheet labels of DataObject.
 */
public class DataObjectRB extends ListResourceBundle {

  @Override
  protected Object[][] getContents() {
    return new Object[][]{{"name", "Name"}, {"enabled", "Visible"}};
  }
}
