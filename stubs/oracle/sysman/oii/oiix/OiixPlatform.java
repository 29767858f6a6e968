// Stand-in for the installer program's class of this name: the installer can't be had here.
package oracle.sysman.oii.oiix;

public class OiixPlatform {
    public OiixPlatform() {
    }

    /**
     * 46, one of the IDs the query treats as Linux, on a Linux system; 0 on any other.
     */
    public int getCurrentPlatform() {
        if (System.getProperty("os.name").startsWith("Linux"))
            return 46;
        return 0;
    }
}
