/*
 * Maps error codes from three sources into one int space by adding a per-source offset, so the
 * range of a result shows which source it came from.
 */
package com.mm.pc;

public class Err {
    public static final int OK = 1;
    public static final int NG = Define.CPP_FALSE;
    
    public static final int PLAYSDK = 1;
    public static final int NETSDK  = 2;
    public static final int DPSDK   = 3;
    
    
    /**
     * An unknown id matches no case and returns NG (0). For example, getErr(NETSDK, 5) gives
     * 20000005.
     */
    public static int getErr(int id,int err){
        int lastErr = NG;
        switch (id){
            case PLAYSDK:
                lastErr = getPlaySDKTranslatedError(err);
                
                break;
            case NETSDK:
                lastErr = getNetSDKTranslatedError(err);
                break;
            case DPSDK:
                lastErr = getDPSDKTranslatedError(err);
                break;
        }
        
        return lastErr;
    }
    
    private static int getPlaySDKTranslatedError(int err){
        return err + 10000000;
    }
    
    private static int getNetSDKTranslatedError(int err){
        return err + 20000000;
    }
    
    /**
     * Codes 0 and 1 become OK (1) and NG (0), so a raw 0 turns into 1. Other codes get the offset,
     * so 7 becomes 30000007.
     */
    private static int getDPSDKTranslatedError(int err){
        // 0 means success, 1 means failure
        if (0 == err || 1 == err){
            return (0 == err) ? OK : NG;
        }
        return err + 30000000;
    }
}
