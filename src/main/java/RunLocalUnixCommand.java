import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Runs a command on this machine with the given environment and keeps each line it writes to
 * standard output, in order, in outStore. When the command can't be run, outStore is empty.
 */
public class RunLocalUnixCommand {
    public String[] outStore = new String[0];

    public RunLocalUnixCommand(String command, String[] envp) {
        Vector store = new Vector();
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command, envp);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                store.addElement(line);
            }
            p.waitFor();
        } catch (IOException ioe) {
            return;
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } finally {
            if (p != null)
                p.destroy();
        }
        outStore = new String[store.size()];
        store.copyInto(outStore);
    }
}
