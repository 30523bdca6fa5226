/*
 * Turns device encode capabilities and settings into values for display. Bit masks become lists of
 * resolution or compression names, a width and height become a size index plus a video standard,
 * and a video format becomes a rounded minimum and maximum bitrate. The name tables are indexed by
 * bit position, so their order is the mask layout. getImageBitRate relies on log2i and Round_x to
 * snap its bounds to a coarse step, and getEncodeModeStr picks an H.264 variant from a profile
 * name. All members are static, and the class keeps only constant tables.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

import com.company.NetSDK.CFG_VIDEO_FORMAT;

import java.util.ArrayList;
import java.util.List;

public class LocalConfigCapUtil {

    /**
     * Entry j names the resolution for bit j of a size mask, in the same order as the names in
     * ResolutionTransform's table, so a position here is also an index there. With 30 entries,
     * mask bits 30 and 31 are never read.
     */
    private static final String[] RSNAME = {
            "D1",
            "HD1",
            "2CIF",
            "CIF",
            "QCIF",
            "VGA",
            "QVGA",
            "SVCD",
            "QQVGA",
            "SVGA",
            "XVGA",
            "WXGA",
            "SXGA",
            "WSXGA",
            "UXGA",
            "WUXGA",
            "LFT",
            "720P",
            "1080P",
            "1_3M",
            "2M",
            "5M",
            "3M",
            "5_0M",
            "1_2M",
            "1408*1024",
            "8M",
            "5_1M(2560*1920)",
            "960H",
            "960*720"
    };

    /**
     * Entry j names the compression for bit j of an encode mask. getImageBitRate and
     * getEncodeModeStr test positions 5 (MJPG) and 7 (H.264) directly, so the order must not
     * change.
     */
    private static final String[] ECNAME = {
            "MPEG4",
            "MS-MPEG4",
            "MPEG2",
            "MPEG1",
            "H.263",
            "MJPG",
            "FCC-MPEG4",
            "H.264"
    };

    /**
     * These are the per-frame factors of the bitrate bounds, scaled against the CIF area 352*288.
     * 7 sets the low bound and 40 the high one, and the quotient 3 enters both numerators as GOP +
     * 3 - 1, that is GOP + 2.
     */
    private static final int MIN_CIF_PFRAME_SIZE = 7;
    private static final int MAX_CIF_PFRAME_SIZE = 40;
    private static final int IFRAME_PFRAME_QUOTIENT = 3;

    /**
     * Tests bits 0 to 29 and appends the matching names in bit order. Mask 9 (bits 0 and 3) gives
     * [D1, CIF], and mask 0 gives an empty list, never null.
     */
    public static List<String> getResolutionType(int dwImageSizeMask) {

        List<String> resolutionType = new ArrayList<>();

        for (int j = 0; j < RSNAME.length; j++) {
            if ((dwImageSizeMask & (1 << j)) != 0) {
                resolutionType.add(RSNAME[j]);
            }
        }
        return resolutionType;
    }

    /**
     * Maps a width and height to a size index. The ten D1-to-QCIF sizes also fix the standard (PAL
     * for the 576/288/144 heights, NTSC for 480/240/120) and write it back into videoStandard. Any
     * other size keeps the caller's standard. An unmatched size returns 0, the same as D1, and
     * videoStandard must not be null.
     */
    public static int resolutionInttoSize(int nWidth, int nHeight, VideoStandar videoStandard) {
        int nResolution = 0;
        // The caller's standard is the default, and it is kept for every size outside the first
        // ten. It then picks which of the two tables below is searched; none of their sizes
        // overlaps the first ten, so a size matched above is not overridden.
        int standar = videoStandard.videoStandar;
        if (nWidth == 704 && nHeight == 576) {
            nResolution = 0;
            standar = VideoStandar.PAL;
        } else if (nWidth == 352 && nHeight == 576) {
            nResolution = 1;
            standar = VideoStandar.PAL;
        } else if (nWidth == 704 && nHeight == 288) {
            nResolution = 2;
            standar = VideoStandar.PAL;
        } else if (nWidth == 352 && nHeight == 288) {
            nResolution = 3;
            standar = VideoStandar.PAL;
        } else if (nWidth == 176 && nHeight == 144) {
            nResolution = 4;
            standar = VideoStandar.PAL;
        } else if (nWidth == 704 && nHeight == 480) {
            nResolution = 0;
            standar = VideoStandar.NTSC;
        } else if (nWidth == 352 && nHeight == 480) {
            nResolution = 1;
            standar = VideoStandar.NTSC;
        } else if (nWidth == 704 && nHeight == 240) {
            nResolution = 2;
            standar = VideoStandar.NTSC;
        } else if (nWidth == 352 && nHeight == 240) {
            nResolution = 3;
            standar = VideoStandar.NTSC;
        } else if (nWidth == 176 && nHeight == 120) {
            nResolution = 4;
            standar = VideoStandar.NTSC;
        }

        // Both tables are identical except index 28, which is 960x576 under PAL and 960x480
        // otherwise.
        if (standar == VideoStandar.PAL) {
            if (nWidth == 640 && nHeight == 480) {
                nResolution = 5;
            } else if (nWidth == 320 && nHeight == 240) {
                nResolution = 6;
            } else if (nWidth == 480 && nHeight == 480) {
                nResolution = 7;
            } else if (nWidth == 160 && nHeight == 128) {
                nResolution = 8;
            } else if (nWidth == 800 && nHeight == 592) {
                nResolution = 9;
            } else if (nWidth == 1024 && nHeight == 768) {
                nResolution = 10;
            } else if (nWidth == 1280 && nHeight == 800) {
                nResolution = 11;
            } else if (nWidth == 1280 && nHeight == 1024) {
                nResolution = 12;
            } else if (nWidth == 1600 && nHeight == 1024) {
                nResolution = 13;
            } else if (nWidth == 1600 && nHeight == 1200) {
                nResolution = 14;
            } else if (nWidth == 1920 && nHeight == 1200) {
                nResolution = 15;
            } else if (nWidth == 240 && nHeight == 192) {
                nResolution = 16;
            } else if (nWidth == 1280 && nHeight == 720) {
                nResolution = 17;
            } else if (nWidth == 1920 && nHeight == 1080) {
                nResolution = 18;
            } else if (nWidth == 1280 && nHeight == 960) {
                nResolution = 19;
            } else if (nWidth == 1872 && nHeight == 1408) {
                nResolution = 20;
            } else if (nWidth == 3744 && nHeight == 1408) {
                nResolution = 21;
            } else if (nWidth == 2048 && nHeight == 1536) {
                nResolution = 22;
            } else if (nWidth == 2432 && nHeight == 2050) {
                nResolution = 23;
            } else if (nWidth == 1216 && nHeight == 1024) {
                nResolution = 24;
            } else if (nWidth == 1408 && nHeight == 1024) {
                nResolution = 25;
            } else if (nWidth == 3296 && nHeight == 2472) {
                nResolution = 26;
            } else if (nWidth == 2560 && nHeight == 1920) {
                nResolution = 27;
            } else if (nWidth == 960 && nHeight == 576) {
                nResolution = 28;
            } else if (nWidth == 960 && nHeight == 720) {
                nResolution = 29;
            } else if (nWidth == 640 && nHeight == 360) {
                nResolution = 30;
            } else if (nWidth == 320 && nHeight == 180) {
                nResolution = 31;
            } else if (nWidth == 160 && nHeight == 90) {
                nResolution = 32;
            }
        } else {
            if (nWidth == 640 && nHeight == 480) {
                nResolution = 5;
            } else if (nWidth == 320 && nHeight == 240) {
                nResolution = 6;
            } else if (nWidth == 480 && nHeight == 480) {
                nResolution = 7;
            } else if (nWidth == 160 && nHeight == 128) {
                nResolution = 8;
            } else if (nWidth == 800 && nHeight == 592) {
                nResolution = 9;
            } else if (nWidth == 1024 && nHeight == 768) {
                nResolution = 10;
            } else if (nWidth == 1280 && nHeight == 800) {
                nResolution = 11;
            } else if (nWidth == 1280 && nHeight == 1024) {
                nResolution = 12;
            } else if (nWidth == 1600 && nHeight == 1024) {
                nResolution = 13;
            } else if (nWidth == 1600 && nHeight == 1200) {
                nResolution = 14;
            } else if (nWidth == 1920 && nHeight == 1200) {
                nResolution = 15;
            } else if (nWidth == 240 && nHeight == 192) {
                nResolution = 16;
            } else if (nWidth == 1280 && nHeight == 720) {
                nResolution = 17;
            } else if (nWidth == 1920 && nHeight == 1080) {
                nResolution = 18;
            } else if (nWidth == 1280 && nHeight == 960) {
                nResolution = 19;
            } else if (nWidth == 1872 && nHeight == 1408) {
                nResolution = 20;
            } else if (nWidth == 3744 && nHeight == 1408) {
                nResolution = 21;
            } else if (nWidth == 2048 && nHeight == 1536) {
                nResolution = 22;
            } else if (nWidth == 2432 && nHeight == 2050) {
                nResolution = 23;
            } else if (nWidth == 1216 && nHeight == 1024) {
                nResolution = 24;
            } else if (nWidth == 1408 && nHeight == 1024) {
                nResolution = 25;
            } else if (nWidth == 3296 && nHeight == 2472) {
                nResolution = 26;
            } else if (nWidth == 2560 && nHeight == 1920) {
                nResolution = 27;
            } else if (nWidth == 960 && nHeight == 480) {
                nResolution = 28;
            } else if (nWidth == 960 && nHeight == 720) {
                nResolution = 29;
            } else if (nWidth == 640 && nHeight == 360) {
                nResolution = 30;
            } else if (nWidth == 320 && nHeight == 180) {
                nResolution = 31;
            } else if (nWidth == 160 && nHeight == 90) {
                nResolution = 32;
            }
        }
        // Written back on every call, even when unchanged. Example: 352x240 returns 3 and sets
        // NTSC. 960x480 with a PAL caller stays PAL, misses index 28 in the PAL table and returns
        // 0.
        videoStandard.videoStandar = standar;
        return nResolution;
    }

    /**
     * Uses the same bit-to-name walk as getResolutionType, over the eight compression names. Mask
     * 0xA0 (bits 5 and 7) gives [MJPG, H.264], and bits above 7 are ignored.
     */
    public static List<String> getBaseEncode(int encodeModeMask) {
        List<String> baseEncode = new ArrayList<>();
        for (int j = 0, len = ECNAME.length; j < len; j++) {
            if ((encodeModeMask & (1 << j)) != 0) {
                baseEncode.add(ECNAME[j]);
            }
        }
        return baseEncode;
    }

    /**
     * Returns {min, max}, each computed as width*height*(GOP+2)*fps*k/GOP/(352*288) with k = 7 or
     * 40, then rounded. Example: CIF at 25 fps with interval 50 gives GOP 50. The minimum is
     * 52*25*7/50 = 182, rounded to 192, and the maximum is 52*25*40/50 = 1040, rounded to 1024.
     */
    public static int[] getImageBitRate(CFG_VIDEO_FORMAT videoFormat) {

        int Iframes = videoFormat.nIFrameInterval;
        // The frame rate is truncated to an int before any arithmetic.
        int frames = (int) videoFormat.nFrameRate;
        int videoWidth = videoFormat.nWidth;
        int videoHeight = videoFormat.nHeight;
        int encodeMode = videoFormat.emCompression;
        int profile = videoFormat.emProfile;

        // Any interval below 150, including one raised to 1 here, is then replaced by twice the
        // frame rate. Only 150 or more is kept, and the next step turns it into GOP 50.
        if (Iframes < 1) {
            Iframes = 1;
        }
        if (Iframes < 150) {
            Iframes = 2 * frames;
        }

        int[] minMax = new int[2];

        //大于149的I帧间隔按50处理
        int GOP = Iframes > 149 ? 50 : Iframes;

        int FPS = frames;

        //最小码率 = 宽*高*(GOP+2)*fps*7/GOP/(352*288)
        int llUP = (GOP + IFRAME_PFRAME_QUOTIENT - 1) * FPS * MIN_CIF_PFRAME_SIZE;
        if (encodeMode == 5) {
            llUP *= 3;//MJPEG编码，最小码率=MPEG4x3

        } else if (encodeMode == 7 && profile == 4) {
            llUP *= 5;
            llUP = llUP / 7;//最小码率=MPEG4/(7/5)
        }
        // With a frame rate of 0, GOP is also 0. The double division then yields NaN, and both
        // bounds cast to 0.
        int llDown = GOP;
        double llMin = videoWidth * videoHeight * 1.0 * llUP / llDown / (352 * 288);
        minMax[0] = (int) llMin;
        // Below 4 the quarter step (1 << log2i)/4 is 0 and Round_x would divide by zero, so small
        // values keep their truncated value.
        if (llMin >= 4) {
            llMin = Round_x((int) llMin, (1 << log2i((int) llMin)) / 4);
            minMax[0] = (int) llMin;
        }

        //最大码率 = 宽*高*(GOP+2)*fps*40/GOP/(352*288)
        llUP = (GOP + IFRAME_PFRAME_QUOTIENT - 1) * FPS * MAX_CIF_PFRAME_SIZE;
        llDown = GOP;
        double llMax = videoWidth * videoHeight * 1.0 * llUP / llDown / (352 * 288);
        minMax[1] = (int) llMax;
        if (llMax >= 4) {
            llMax = Round_x((int) llMax, (1 << log2i((int) llMax)) / 4);
            minMax[1] = (int) llMax;
        }

        return minMax;
    }

    /**
     * For protocol version 5 or later the value is already a frame rate and is returned unchanged.
     * Older versions send an index. Under PAL, 0 to 2 map to 1 to 3, and 3, 4 and 5 map to 6, 12
     * and 25. Under NTSC, 0 and 1 map to 1 and 2, and 2 to 6 map to 4, 7, 15, 20 and 30. Any other
     * index or standard returns 1.
     */
    private static int GetFramePerSec(int wFramePerSec, int nProtocolVersion, int videoStandard) {
        int dwRet = 1;
        if (nProtocolVersion >= 5) {
            dwRet = wFramePerSec;
            return dwRet;
        }
        if (VideoStandar.PAL == videoStandard) {//PAL制式
            switch (wFramePerSec) {
                case 0:
                case 1:
                case 2:
                    dwRet = wFramePerSec + 1;
                    break;
                case 3:
                    dwRet = 6;
                    break;
                case 4:
                    dwRet = 12;
                    break;
                case 5:
                    dwRet = 25;
                    break;
                default:
            }
        } else if (VideoStandar.NTSC == videoStandard) {//NTSC制式
            switch (wFramePerSec) {
                case 0:
                case 1:
                    dwRet = wFramePerSec + 1;
                    break;
                case 2:
                    dwRet = 4;
                    break;
                case 3:
                    dwRet = 7;
                    break;
                case 4:
                    dwRet = 15;
                    break;
                case 5:
                    dwRet = 20;
                    break;
                case 6:
                    dwRet = 30;
                    break;
                default:
            }
        }

        return dwRet;
    }

    /**
     * Returns floor(log2 x) for positive x by testing the top 16, 8, 4, 2 and 1 bits in turn,
     * shifting left and lowering r when they are all zero. Example: for 182 the first two tests
     * shift, giving r = 31 - 16 - 8 = 7. An x of 0 also gives 0, and a negative x gives 31.
     */
    private static int log2i(int x) {
        int r = 31;
        if ((x & 0xffff0000) == 0) {
            x <<= 16;
            r -= 16;
        }
        if ((x & 0xff000000) == 0) {
            x <<= 8;
            r -= 8;
        }
        if ((x & 0xf0000000) == 0) {
            x <<= 4;
            r -= 4;
        }
        if ((x & 0xc0000000) == 0) {
            x <<= 2;
            r -= 2;
        }
        if ((int) (x & 0x80000000) == 0) {
            x <<= 1;
            r -= 1;
        }
        return r;
    }

    /**
     * Rounds a non-negative value to the nearest multiple of a positive divisor, with an exact
     * half rounding up. Example: 182 with 32 has remainder 22, which is not below 16, so the
     * result is 182 + 32 - 22 = 192.
     */
    private static int Round_x(int value, int divisor) {
        int modulus = value % divisor;
        if (modulus < divisor / 2)
            return value - modulus;
        else
            return value + divisor - modulus;
    }

    /**
     * encodeMode indexes ECNAME directly, so a value outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException. For 7 the table name is replaced by a profile-specific
     * string.
     */
    public static String getEncodeModeStr(int encodeMode, String profile) {
        String mode = null;
        mode = ECNAME[encodeMode];
        if (encodeMode == 7) {
            mode = getEncodeModeEx(profile);
        }
        return mode;
    }

    /**
     * Null and "Main" both give plain "H.264", while Baseline, Extended and High add B, E or H.
     * Matching is case-sensitive, and any other non-null profile returns null, which
     * getEncodeModeStr passes on.
     */
    private static String getEncodeModeEx(String profile) {
        String mode = null;
        if (profile == null) {
            mode = "H.264";
        } else if (profile.equals("Baseline")) {
            mode = "H.264B";
        } else if (profile.equals("Main")) {
            mode = "H.264";
        } else if (profile.equals("Extended")) {
            mode = "H.264E";
        } else if (profile.equals("High")) {
            mode = "H.264H";
        }
        return mode;
    }

}
