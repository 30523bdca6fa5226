/*
 * Formats a byte count as a short, readable size string.
 */
package com.mm.pc;

public class MMUtility {
    private static final int M_SIZE = 1024 * 1024;
    private static final int K_SIZE = 1024;
    /**
     * Below 1024 the plain number is returned with no unit, and negative input also lands there.
     * For example, 1536 gives "1.5Kb" and 1048576 gives "1.0Mb".
     */
    public static String getSizeDes(int sizeByByte) {
        String sizeDes = null;
        if (sizeByByte < K_SIZE) {
            sizeDes = String.valueOf(sizeByByte);
        } else if (sizeByByte >= K_SIZE && sizeByByte < M_SIZE) {
            sizeDes = (sizeByByte / (float) K_SIZE) + "Kb";
        } else if (sizeByByte >= M_SIZE) {
            sizeDes = (sizeByByte / (float) M_SIZE) + "Mb";
        }
        
        return sizeDes;
    }
}
