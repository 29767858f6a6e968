// Stand-in for the installer program's class of this name: the installer can't be had here.
package oracle.sysman.oii.oiil;

/**
 * One named input value handed to a query.
 */
public class OiilActionInputElement {
    private String name;
    private Object value;

    public OiilActionInputElement(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return value;
    }
}
