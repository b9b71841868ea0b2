// Stand-in for the host application's project resource: a file referred to by URI.
package com.belteza.api.data.management;

import java.io.File;
import java.net.URI;

/**
 * A file that an object of the project was loaded from.
 */
public class DBResource {

  private final URI uri;

  public DBResource(URI uri) {
    this.uri = uri;
  }

  public File getFile() {
    return new File(uri);
  }
}
