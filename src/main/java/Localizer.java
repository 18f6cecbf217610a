import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Utility class for lookup of localized strings.
 * Please note #init() must be called before any lookup is attempted.
*/
public final class Localizer {

    private static Hashtable strings = new Hashtable();
    private static GameMIDlet midlet = null;

    /**
     * Initializes unicode lookup tables.
     * Default to English language in case of errors.
     *
     * @param midlet
     * @param language
     */
    public static final void init(GameMIDlet midlet, String language) {
        // save reference to midlet (for loading of localization files)
        Localizer.midlet = midlet;

        // determine file to load
        // NOTE: language codes are 2 chars long
        String lang = "en";
        if (language != null) {
            // This needs at least two characters; a shorter non-null code throws
            // StringIndexOutOfBoundsException.
            lang = language.substring(0, 2);
        }

        // load unicode table corresponding to language
        if (loadFile(Resources.langPath(lang + ".res")) == false) {
            // default to english
            loadFile(Resources.langPath("en.res"));
        }
    }

    /**
     * Loads a localization strings table.
     *
     * @param file
     */
    private static final boolean loadFile(String file) {
        // load file from JAR
        InputStream is = midlet.getClass().getResourceAsStream(file);
        if (is == null) {
            return false;
        }

        try {
            DataInputStream ds = new DataInputStream(is);
            String key, value;

            // readUTF never returns null, so the loop normally ends with the EOFException at the
            // end of the file.
            while ((key = ds.readUTF()) != null && (value = ds.readUTF()) != null) {
                // localized string data is a sequence of UTF-encoded strings
                // file format is presented in the following way (repeated):
                // Key1, Value1, Key2, Value2, ...
                strings.put(key, value);
            }
        } catch (EOFException e) {
            // all right, no need to do anything
            return true;
        } catch (IOException e) {
            // After a read error the pairs already loaded stay in the table, and the failure lets
            // init fall back to English.
            e.printStackTrace();
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        // A true result suppresses the English fallback in init.
        return true;
    }

    /**
     * Performs the unicode lookup for a specified localizable string.
     *
     * @param key
     */
    public static final String lookup(String key) {
        // look up the localized string
        String value = (String) strings.get(key);

        if (value == null) {
            System.err.println("Key not found: " + key);
            // A missing key yields the visible "NOTFOUND" instead of null, so callers can draw the
            // result directly.
            value = "NOTFOUND";
        }

        return value;
    }
}
