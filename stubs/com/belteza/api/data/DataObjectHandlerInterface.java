// Stand-in for the host application's service interface of data tools.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;

/**
 * The calls that the host makes on a data tool.
 */
public interface DataObjectHandlerInterface {

  void load(File[] files, Vec4 position);

  boolean isLoading();

  boolean supports(DataObject object);

  DataObject createObjectDBNode(DBNode node);

  void unload(DataObject object);
}
