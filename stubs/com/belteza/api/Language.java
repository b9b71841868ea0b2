// Stand-in for the host application's translations: reads the resource bundle lang/<file>.
package com.belteza.api;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up translated texts in a plug-in's language file.
 */
public class Language {

  public static String getTranslatedText(String file, String key) {
    return getTranslatedText(file, key, Locale.getDefault());
  }

  public static String getTranslatedText(String file, String key, Locale locale) {
    return ResourceBundle.getBundle("lang." + file, locale).getString(key);
  }
}
