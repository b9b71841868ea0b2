// Stand-in for the host application's file chooser.
package com.belteza.api.ui;

import javax.swing.JFileChooser;

/**
 * A file chooser that opens at the given path.
 */
public class BeltezaFileChooser extends JFileChooser {

  public BeltezaFileChooser(String path, Class<?> owner) {
    super(path);
  }
}
