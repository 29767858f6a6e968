// Stand-in for the installer program's class of this name: the installer can't be had here.
package oracle.sysman.oii.oiil;

/**
 * Thrown by a query; the message is the description, the name is not kept.
 */
public class OiilQueryException extends Exception {
    public OiilQueryException(String name, String description) {
        super(description);
    }
}
