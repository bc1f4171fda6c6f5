/*
 * Callback contract that execProcess uses to report output lines, the exit code and the start
 * status.
 */
package com.elnevo.videotoimageconverter;

public class ShellCallbacks {
    public static interface ShellCallback {
         void shellOut(String shellLine);
	     void processComplete(int exitValue);
         void processNotStartedCheck(boolean started);
    }
}
