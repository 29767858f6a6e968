// Stand-in for the installer program's class of this name: the installer can't be had here.
package oracle.sysman.oii.oiil;

import java.util.Vector;

/**
 * A query the installer loads and runs with its input elements.
 */
public interface OiilQuery {
    public Object performQuery(Vector inputs) throws OiilQueryException;
}
