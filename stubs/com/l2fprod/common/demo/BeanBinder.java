// Stand-in for l2fprod's demo BeanBinder, which no registry serves.
package com.l2fprod.common.demo;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

/**
 * Shows a bean's properties, as its BeanInfo lists them, in a sheet, and writes edits back.
 */
public class BeanBinder {

  public BeanBinder(final Object bean, final PropertySheetPanel sheet, BeanInfo info) {
    sheet.setProperties(info.getPropertyDescriptors());
    sheet.readFromObject(bean);
    sheet.addPropertySheetChangeListener(event -> ((Property) event.getSource()).writeToObject(bean));
  }
}
