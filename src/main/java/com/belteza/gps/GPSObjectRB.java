/*
 * Resource bundle contents for GPS objects: the base DataObjectRB rows, followed by translated
 * labels for the clamped, offset and colour properties, keyed by their bean property names.
 */
package com.belteza.gps;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class GPSObjectRB extends DataObjectRB {

  /**
   * Static, so it is built on the first call and then shared by every instance.
   */
  private static Object[][] results = null;

  @Override
  protected Object[][] getContents() {

    if (results == null) {
      Object[][] dataArray = super.getContents();

      // Three rows more than the base contents, one for each GPS property label.
      results = new Object[dataArray.length + 3][2];

      for (int i = 0; i < dataArray.length; i++) {
        for (int j = 0; j < dataArray[i].length; j++) {
          results[i][j] = dataArray[i][j];
        }
      }

      results[dataArray.length][0] = "clamped";
      results[dataArray.length][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "clamp");

      results[dataArray.length + 1][0] = "offset";
      results[dataArray.length + 1][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "offset");

      results[dataArray.length + 2][0] = "colour";
      results[dataArray.length + 2][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "colour");
    }

    return results;
  }
}
