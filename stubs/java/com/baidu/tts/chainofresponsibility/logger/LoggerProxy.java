// Stand-in for the Baidu speech synthesis SDK (served by no registry reachable here):
// switches the SDK's own logging.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    public static boolean printable;

    public static void printable(boolean enabled) {
        printable = enabled;
    }
}
