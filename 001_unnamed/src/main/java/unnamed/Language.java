/*
 * Loads translations from resources under /lang. An index of readUTF records, each a code and a
 * name split at the first space, lists the languages. The constructor opens the file named by the
 * code at the given position, keeps records whose key starts with the prefix or a dot, and stores
 * them by key, and translate falls back to the caller's default for keys not loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Language
{
  private Hashtable translations = new Hashtable();

  /**
   * Gives a List of available Languages
   * @param boolean getCodes
   */
  public static String[] listLanguages(boolean getCodes) {
    String index = "/lang/index";

    try {
      // List of language files is kept in index file
      InputStream fis = null;
      try {
        Vector languages = new Vector();

        if ((fis = index.getClass().getResourceAsStream(index)) == null)
          throw new IOException("File not found: " + index);

        DataInputStream dis = new DataInputStream(fis);

        while (dis.available() > 0) {
          String line;
          int splitAt;

          // Records without a space are skipped; the name keeps any later spaces, as only the
          // first one splits.
          if ((splitAt = (line = dis.readUTF()).indexOf(' ')) != -1) {
            String languageId = line.substring(0, splitAt).trim();
            String name = line.substring(splitAt, line.length()).trim();

            // add language id or name to list
            if (getCodes)
              languages.addElement(languageId);
            else
              languages.addElement(name);
          }
        }

        String[] outputArr = new String[languages.size()];
        languages.copyInto(outputArr);

        return outputArr;
      }
      finally {
        if (fis != null)
          fis.close();
      }
    }
    catch (IOException ex) {
      LogCollector.logError("WARNING: Can't load language list file: " + index, ex);
      return null;
    }
  }

  public Language(String prefix, int language, LogCollector errorLogger) {
    try {
      // A null language list or an out-of-range index throws here and is caught below, leaving the
      // table empty so translate returns defaults.
      String filename = "/lang/" + listLanguages(true)[language];
      InputStream fis = null;
      
      try {
        if ((fis = getClass().getResourceAsStream(filename)) == null)
          throw new IOException("File not found: " + filename);
        
        DataInputStream dis = new DataInputStream(fis);

        while (dis.available() > 0) {
          String line;

          if ((line = dis.readUTF()).startsWith(prefix) || line.startsWith(".")) {
            int splitAt;

            if ((splitAt = line.indexOf(' ')) == -1)
              continue;

            String key = line.substring(0, splitAt).trim();
            String message = line.substring(splitAt, line.length()).trim();
            // A later record with the same key replaces the earlier one.
            translations.put(key, message);
          }
        }
      }
      finally {
        if (fis != null)
          fis.close();
      }
    }
    catch (Exception ex) {
      errorLogger.log("Can't load translations for prefix: " + prefix + " language " + language, ex);
    }
  }

  /**
   * Translate a phrase
   * @param String key
   * @param String defaultMsg
   */
  public final String translate(String key, String defaultMsg) {
    String translated;
    // return the translated message in language table
    if ((translated = (String) translations.get(key)) == null)
      return defaultMsg;
    else
      return translated;
  }
}
