import static org.junit.Assert.assertEquals;

import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import org.junit.Test;

public class getRunningProcessTest {

    @Test
    public void sortUniqueSortsInStringOrderAndKeepsEachValueOnce() {
        Vector sorted = (Vector) new getRunningProcess().sortUnique(new String[] {"30", "4", "30"});
        assertEquals(2, sorted.size());
        assertEquals("30", sorted.elementAt(0));
        assertEquals("4", sorted.elementAt(1));
    }

    @Test
    public void queryOnNoFilesAnswersFree() throws Exception {
        Vector inputs = new Vector();
        inputs.addElement(new OiilActionInputElement("multiParamName", new String[0]));
        OiilQuery query = new getRunningProcess();
        assertEquals("", query.performQuery(inputs));
    }
}
