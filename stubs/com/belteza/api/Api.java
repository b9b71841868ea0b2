// Stand-in for the host application's API entry point: its 3D view, with no renderer.
package com.belteza.api;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.WorldWindowImpl;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.layers.LayerList;

import javax.media.opengl.GLContext;

/**
 * Gives plug-ins the host's 3D view.
 */
public class Api {

  private static WorldWindow worldWindow;

  public static synchronized WorldWindow getWorldWindow() {
    if (worldWindow == null) {
      WorldWind.setOfflineMode(true);
      worldWindow = new WorldWindowImpl() {
        public GLContext getContext() {
          return null;
        }
      };
      worldWindow.setModel(new BasicModel(new Earth(), new LayerList()));
    }
    return worldWindow;
  }
}
