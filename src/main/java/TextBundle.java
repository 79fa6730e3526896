/*
 * Looks up localized strings by key in a binary resource at textResourcePath and keeps hits in a
 * Hashtable. On a cache miss, readTextFromFile reads the resource from the start, an int entry
 * count followed by key and value pairs in modified UTF-8, and stops at the first matching key.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class TextBundle {

    /**
     * Changing the path affects only keys not yet cached.
     */
    public static String textResourcePath = "/lang/en/text.txt";

    private Hashtable cache;

    TextBundle() {
        cache = new Hashtable();
    }

    private String readTextFromFile(String key) {

        InputStream is = null;
        DataInputStream dis = null;

        int numEntries = 0;

        try {
            is = getClass().getResourceAsStream(textResourcePath);
            dis = new DataInputStream(is);
            // The value is trimmed. Any read error, including a missing resource, is printed, and
            // the lookup ends with null.
            for (numEntries = dis.readInt(); numEntries > 0; numEntries--) {

                String readKey = dis.readUTF();
                String readValue = dis.readUTF();

                if (readKey.equals(key)) {
                    return readValue.trim();
                }
            }

        } catch (Throwable e) {
            System.out.println("ERROR executing getString: " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }

        System.out.println("WARNING getString(" + key + ") returns null!");
        return null;
    }

    /**
     * Found texts are kept in memory, so each is read from the resource at most once. Hashtable
     * takes no null, so an absent key is looked up again each time.
     */
    final String getText(String key) {

        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }

        String text = readTextFromFile(key);
        if (text != null)
            cache.put(key, text);
        return text;
    }

}
