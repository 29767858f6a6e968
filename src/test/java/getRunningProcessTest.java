/*
 * The tests run getRunningProcess against a real `tail -f` process that holds one temporary file
 * open. They check the text main prints and what performQuery returns or throws for free, missing
 * and held files. Some tests swap the static fields linuxCommand and redhatFile to fake the ps
 * step or make a command fail to start, and restore them in finally blocks so later tests see the
 * real values. The last test checks sortUnique on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import oracle.sysman.oii.oiil.OiilQueryException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class getRunningProcessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Held open by the tail process for the whole test; free is a file no other process opens.
     */
    private File tailed;
    private File free;
    private Process tail;

    /** Starts `tail -f` on a file and waits until it has read it, so it holds the file open. */
    @Before
    public void holdFileWithTail() throws Exception {
        tailed = tmp.newFile("tailed.log");
        free = tmp.newFile("free.log");
        FileWriter w = new FileWriter(tailed);
        w.write("started\n");
        w.close();
        tail = new ProcessBuilder("tail", "-f", tailed.getPath()).start();
        // Blocks until tail has echoed "started", which proves tail has opened the file; without
        // this a test could query before tail holds it.
        new BufferedReader(new InputStreamReader(tail.getInputStream())).readLine();
    }

    @After
    public void stopTail() throws Exception {
        tail.destroy();
        // Waiting for tail to end means no process still holds the files when the TemporaryFolder
        // rule deletes them after this method.
        tail.waitFor();
    }

    private static Vector inputs(String[] files) {
        Vector inputs = new Vector();
        inputs.addElement(new OiilActionInputElement("multiParamName", files));
        return inputs;
    }

    @Test
    public void commandLineNamesEveryHoldingProcessOnceSorted() throws Exception {
        // The test's own JVM opens ownFile and tailed, so java holds both files and tail holds
        // tailed: holders java, java, tail become "java tail", each name once and sorted.
        File ownFile = tmp.newFile("own.log");
        FileInputStream own = new FileInputStream(ownFile);
        FileInputStream ownTailed = new FileInputStream(tailed);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes the captured text complete before System.out is restored.
        System.setOut(new PrintStream(out, true));
        try {
            getRunningProcess.main(new String[] {tailed.getPath(), ownFile.getPath()});
        } finally {
            System.setOut(stdout);
            own.close();
            ownTailed.close();
        }
        assertEquals(OiQueryFileRes.getString("RunningProcessException_desc") + "\n java tail"
                + System.lineSeparator(), out.toString());
    }

    @Test
    public void queryAnswersFreeOrNamesTheHolder() throws Exception {
        OiilQuery query = new getRunningProcess();
        // An empty file list yields "", and so does a list of only a free file and a file that
        // doesn't exist.
        assertEquals("", query.performQuery(inputs(new String[0])));
        assertEquals("", query.performQuery(inputs(new String[] {free.getPath(),
                new File(tmp.getRoot(), "missing.log").getPath()})));
        try {
            query.performQuery(inputs(new String[] {free.getPath(), tailed.getPath()}));
            fail("a held file must be reported");
        } catch (OiilQueryException e) {
            // The message ends with the holder's command name after a newline and a space.
            assertTrue(e.getMessage(), e.getMessage().endsWith("\n tail"));
        }
    }

    @Test
    public void queryNamesThePsLineStartingWithThePidAndSkipsEndedHolders() throws Exception {
        File ps = tmp.newFile("ps.sh");
        FileWriter w = new FileWriter(ps);
        // a line of a longer PID that holds the found PID's digits comes first
        w.write("echo 9$1 other\nexec ps -o pid,comm -p \"$@\"\n");
        w.close();
        String linuxCommand = getRunningProcess.linuxCommand;
        try {
            getRunningProcess.linuxCommand = "sh " + ps.getPath() + " ";
            try {
                new getRunningProcess().performQuery(inputs(new String[] {tailed.getPath()}));
                fail("a held file must be reported");
            } catch (OiilQueryException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith("\n tail"));
            }
            // ps then lists no line for the PID, as when the holder ends before ps runs
            getRunningProcess.linuxCommand = "ps -o pid,comm --ppid ";
            assertEquals("", new getRunningProcess().performQuery(
                    inputs(new String[] {tailed.getPath()})));
        } finally {
            getRunningProcess.linuxCommand = linuxCommand;
        }
    }

    @Test
    public void queryReportsWhenFuserOrPsCannotStart() throws Exception {
        String redhatFile = getRunningProcess.redhatFile;
        String linuxCommand = getRunningProcess.linuxCommand;
        // an existing release file makes the query use /sbin/fuser, which Debian doesn't have
        getRunningProcess.redhatFile = free.getPath();
        try {
            new getRunningProcess().performQuery(inputs(new String[] {tailed.getPath()}));
            fail("fuser can't be started");
        } catch (OiilQueryException e) {
            // A command that can't start is reported with the RuntimeException_desc message
            // instead of a holder list.
            assertEquals(OiQueryFileRes.getString("RuntimeException_desc"), e.getMessage());
        } finally {
            getRunningProcess.redhatFile = redhatFile;
        }
        // No file named ps exists in the temporary folder, so this command can't be started.
        getRunningProcess.linuxCommand = new File(tmp.getRoot(), "ps").getPath() + " ";
        try {
            new getRunningProcess().performQuery(inputs(new String[] {tailed.getPath()}));
            fail("ps can't be started");
        } catch (OiilQueryException e) {
            assertEquals(OiQueryFileRes.getString("RuntimeException_desc"), e.getMessage());
        } finally {
            getRunningProcess.linuxCommand = linuxCommand;
        }
    }

    @Test
    public void sortUniqueSortsInStringOrderAndKeepsEachValueOnce() {
        // String order puts "30" before "4", since '3' sorts before '4', and the repeated "30" is
        // kept once, leaving 2 elements.
        Vector sorted = (Vector) new getRunningProcess().sortUnique(new String[] {"30", "4", "30"});
        assertEquals(2, sorted.size());
        assertEquals("30", sorted.elementAt(0));
        assertEquals("4", sorted.elementAt(1));
    }
}
