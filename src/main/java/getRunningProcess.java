/*
 * Finds which running processes hold a set of files open and reports them by throwing an
 * exception. performQuery picks an fuser path and arguments from the platform ID, runs fuser on
 * the input files that exist, and collects the PIDs it prints. It then runs ps and matches each
 * PID to a process line. It returns an empty string when no file, PID or match is found; otherwise
 * it throws OiilQueryException whose message lists the sorted, de-duplicated process names. The
 * static command fields are reassigned inside performQuery, so a value set on one call persists
 * into later calls and other instances.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import oracle.sysman.oii.oiil.OiilQueryException;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixVectorOps;

public class getRunningProcess implements OiilQuery {
    public static String command = "/bin/ps -ef -o pid -o comm";
    public static String fusercmd = "/usr/sbin/fuser";
    public static String suseFile = "/etc/SuSE-release";
    public static String redhatFile = "/etc/redhat-release";
    public static String linuxCommand = "ps -o pid,comm -p ";
    
    /**
     * The input vector must hold an element named "multiParamName" whose object is a String array
     * of file paths.
     */
    public Object performQuery(Vector inputs) throws OiilQueryException {
        OiixPlatform plat = new OiixPlatform();
        int platID = plat.getCurrentPlatform();
        Vector allProcesses = new Vector();
        String retVal = "";
        String[] files = (String[]) retItem(inputs, "multiParamName");
        Process fusr = null;
        String fuserArgs = "";
        String pidList = "";
        if (files.length < 1)
            return retVal;

        // Linux platforms: fuser location depends on the distribution
        if (platID == 46 || platID == 211 || platID == 110) {
            if (new File(suseFile).exists()) {
                fusercmd = "/bin/fuser";
            } else if (new File(redhatFile).exists()) {
                fusercmd = "/sbin/fuser";
            } else {
                fusercmd = "/bin/fuser";
            }
        }

        if (platID == 610) {
            fuserArgs = " -f -x";
        }

        if (platID == 30) {
            fusercmd = "/bin/fuser";
        }

        // Only paths that exist are appended. If none exist, fuser runs with no file operands, or
        // with only " -f -x" on platform 610.
        for (int f = 0; f < files.length; f++) {
            if ((new File(files[f])).exists()) {
                fuserArgs = fuserArgs + " " + files[f];
			}
		}
		try {
			fusr = Runtime.getRuntime().exec(fusercmd + fuserArgs);
		} catch (IOException ioex) {
			String ioName = "RuntimeException";
			String ioString = OiQueryFileRes
					.getString("RuntimeException_desc");
			throw new OiilQueryException(ioName, ioString);
        }
        InputStreamReader fusrIs = new InputStreamReader(fusr.getInputStream());
        BufferedReader fusrBr = new BufferedReader(fusrIs);
        try {
            // The process is waited on before its output is read, so the PID parsing below sees
            // fuser's complete output.
            fusr.waitFor();
        }
        catch (InterruptedException itse){
            fusr.destroy();
            String ioName = "RuntimeException";
			String ioString = OiQueryFileRes
					.getString("RuntimeException_desc");
			throw new OiilQueryException(ioName, ioString);
        }
        Vector sortedRunningPid = null;
        int sortlistsize;
        try {
            String[] runningPid;
            String fline;
            if (platID == 46
                    || platID == 211
                    || platID == 110) {
                Vector store = new Vector();
                while ((fline = fusrBr.readLine()) != null) {
                    // fuser writes only the PIDs to standard output; file names and access
                    // letters go to standard error, so each token is a whole PID.
                    StringTokenizer pidstrtok = new StringTokenizer(fline, " ");
                    while (pidstrtok.hasMoreTokens()) {
                        String tempStore = pidstrtok.nextToken().trim();
                        store.addElement(tempStore);
                        pidList = pidList + tempStore + " ";
                    }
                }
                runningPid = new String[store.size()];
                for (int i = 0; i < runningPid.length; i++) {
                    runningPid[i] = (String) store.elementAt(i);
                }
            } else {
                // Outside the Linux IDs only the first output line is parsed, and the PIDs on it
                // are split on tabs for platform 87 and on spaces elsewhere.
                fline = fusrBr.readLine();
                if (fline == null)
                    return retVal;
                StringTokenizer pidstrtok = null;
                if (platID == 87) {
                    pidstrtok = new StringTokenizer(fline, "\t");
                } else {
                    pidstrtok = new StringTokenizer(fline, " ");
                }
                // The array is sized from countTokens before any token is consumed, so each token
                // fills exactly one slot.
                runningPid = new String[pidstrtok.countTokens()];
                int i = 0;
                while (pidstrtok.hasMoreTokens()) {
                    runningPid[i] = pidstrtok.nextToken().trim();
                    i++;
                }
            }
            if (runningPid.length > 0) {
                // Duplicate PIDs, such as one process holding two of the files, are reduced to one
                // entry here.
                sortedRunningPid = (Vector) sortUnique(runningPid);
                sortlistsize = sortedRunningPid.size();
            } else {
                return retVal;
            }
        } catch (IOException ioe) {
            String ioName = "RuntimeException";
            String ioString = OiQueryFileRes
                    .getString ("RuntimeException_desc");
            throw new OiilQueryException(ioName, ioString);
        } finally {
            // Runs on every exit from the try block, including the early returns, so the fuser
            // process is destroyed once its output has been read.
            fusr.destroy();
        }

        RunLocalUnixCommand commandObject = null ;

        // These two IDs run the full "ps -ef" listing with UNIX95=1 in the environment. The others
        // run with an empty environment, and the Linux IDs pass ps only the PIDs fuser found.
        if (platID == 2 || platID == 197) {
            String[] envp = {"UNIX95=1"};
            commandObject = new RunLocalUnixCommand (command, envp);
        } else {
            if (platID == 46 || platID == 211
                    || platID == 110) {
                command = linuxCommand + pidList;
            }
            String[] envp = new String[0];
            commandObject = new RunLocalUnixCommand (command, envp);
        }
        String[] lines = commandObject.outStore;
        // ps writes at least its header line; no line at all means it could not be run.
        if (lines.length < 1) {
            String ioName = "RuntimeException";
            String ioString = OiQueryFileRes.getString("RuntimeException_desc");
            throw new OiilQueryException(ioName, ioString);
        }
        for(int lineIdx = 0 ; lineIdx < lines.length ; lineIdx ++ ) {
            allProcesses.addElement(lines[lineIdx]);
        }
        Vector found = new Vector();
        String expstr = "";
        for (int j = 0; j < sortlistsize; j++) {
            for (int all = 0; all < allProcesses.size(); all++) {
                String prostr = (String) allProcesses.elementAt(all);
                prostr = prostr.trim();
                // The first process line whose first field is the PID wins; the break stops further
                // matches for that PID.
                if ((prostr + " ").startsWith(sortedRunningPid.elementAt(j) + " ")) {
                    // On these IDs the whole ps line, PID included, is kept. Elsewhere the first
                    // field is dropped, so "4521 java" yields "java".
                    if (platID == 2
                            || platID == 197) {
                        found.addElement(prostr.trim());
                    } else {
                        found.addElement(prostr.substring(
                                prostr.indexOf(" ")).trim());
                    }
                    break;
                }
            }
        }
        // A PID with no ps line belongs to a process that ended after fuser ran; with none left,
        // nothing holds the files.
        if (found.size() < 1)
            return retVal;
        String[] runProcesses = new String[found.size()];
        found.copyInto(runProcesses);
        // The same command name can appear for several PIDs; sorting and de-duplicating lists each
        // name once.
        Vector sortRunProcesses = (Vector) sortUnique(runProcesses);
        for (int j = 0; j < sortRunProcesses.size(); j++) {
            // Each name is prefixed with a space, so expstr starts with a space, e.g. " java
            // oracle".
            expstr = expstr + " " + sortRunProcesses.elementAt(j);
        }
        String ioName = "RunningProcessException";
        String ioString = OiQueryFileRes
                .getString("RunningProcessException_desc")
                + "\n"
                + expstr;
        throw new OiilQueryException(ioName, ioString);
    }

    /**
     * Sorts the given array in place by String.compareTo with an exchange sort, then copies each
     * value that differs from its successor, plus the last element. The array must have at least
     * one element, since the last element is read unconditionally. Ordering is lexicographic:
     * ["30","100","30"] sorts to ["100","30","30"] and yields ["100","30"].
     */
    public Object sortUnique(String[] sortarr) {
        Vector sorted = new Vector();
        for (int i = 0; i < sortarr.length - 1; i++) {
            for (int j = i + 1; j < sortarr.length; j++) {
                if (sortarr[i].compareTo(sortarr[j]) > 0) {
                    String temp = sortarr[i];
                    sortarr[i] = sortarr[j];
                    sortarr[j] = temp;
                }
            }
        }
        for (int i = 0; i < sortarr.length - 1; i++) {
            if (!sortarr[i].equals(sortarr[i + 1]))
                sorted.addElement(sortarr[i]);
        }
        // After sorting, the last element ends its own run of equal values, and the loop above
        // stops before it, so it is always added.
        sorted.addElement(sortarr[sortarr.length - 1]);
        return sorted;
    }

    /**
     * Passes the command-line arguments as the file list, so each argument is treated as a path to
     * check.
     */
    public static void main(String[] args) {
		getRunningProcess gp = new getRunningProcess();
		String retVal = null;
		Vector inputs = new Vector();
		String[] filenames = new String[2];
		filenames[0] = new String("/private/jdoe/orahome/bin/oracle");
		filenames[1] = new String("/private/jdoe/orahome/bin/tnslsnr");
		inputs.addElement(new OiilActionInputElement("multiParamName", args));
		try {
			retVal = (String) gp.performQuery(inputs);
		} catch (OiilQueryException q) {
			System.out.println(q.getMessage());
		}

	}
	/**
	 * Finds the input element whose name matches param via OiixVectorOps.vectIndexOf and returns
	 * its object, or null when no element has that name.
	 */
	public Object retItem(Vector inputs, String param) {
        int pos = OiixVectorOps.vectIndexOf(inputs, param);
        if (pos == -1)
            return null;
        OiilActionInputElement aie = (OiilActionInputElement) inputs
                .elementAt(pos);
        return aie.getObject();
    }

}
