import java.util.ResourceBundle;

/**
 * The query's messages, read from the resource bundle OiQueryFileRes.properties.
 */
public class OiQueryFileRes {
    public static String getString(String key) {
        return ResourceBundle.getBundle("OiQueryFileRes").getString(key);
    }
}
