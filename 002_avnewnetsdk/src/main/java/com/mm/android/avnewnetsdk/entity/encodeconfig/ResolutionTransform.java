/*
 * Converts between resolution names, size indices and pixel dimensions through one table, whose
 * index order matches the resolution mask order in LocalConfigCapUtil. Each entry carries a PAL
 * and an NTSC size. Lookups by name or index pick one of them by the standard argument, while the
 * reverse lookup by width and height accepts either. A lookup that finds nothing returns 0, a
 * zeroed pair or the D1 name, but an index outside 0 to 29 throws ArrayIndexOutOfBoundsException.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

public class ResolutionTransform {

    /**
     * Only D1, HD1, 2CIF, CIF, QCIF and 960H have different PAL and NTSC sizes; every other entry
     * repeats one size twice.
     */
    private static DHResolution[] allDHResolution = {
            new DHResolution("D1", new Resolution(704, 576), new Resolution(704, 480)),
            new DHResolution("HD1", new Resolution(352, 576), new Resolution(352, 480)),
            new DHResolution("2CIF", new Resolution(704, 288), new Resolution(704, 240)),
            new DHResolution("CIF", new Resolution(352, 288), new Resolution(352, 240)),
            new DHResolution("QCIF", new Resolution(176, 144), new Resolution(176, 120)),
            new DHResolution("VGA", new Resolution(640, 480), new Resolution(640, 480)),
            new DHResolution("QVGA", new Resolution(320, 240), new Resolution(320, 240)),
            new DHResolution("SVCD", new Resolution(480, 480), new Resolution(480, 480)),
            new DHResolution("QQVGA", new Resolution(160, 128), new Resolution(160, 128)),
            new DHResolution("SVGA", new Resolution(800, 592), new Resolution(800, 592)),
            new DHResolution("XVGA", new Resolution(1024, 768), new Resolution(1024, 768)),
            new DHResolution("WXGA", new Resolution(1280, 800), new Resolution(1280, 800)),
            new DHResolution("SXGA", new Resolution(1280, 1024), new Resolution(1280, 1024)),
            new DHResolution("WSXGA", new Resolution(1600, 1024), new Resolution(1600, 1024)),
            new DHResolution("UXGA", new Resolution(1600, 1200), new Resolution(1600, 1200)),
            new DHResolution("WUXGA", new Resolution(1920, 1200), new Resolution(1920, 1200)),
            new DHResolution("LFT", new Resolution(240, 192), new Resolution(240, 192)),
            new DHResolution("720P", new Resolution(1280, 720), new Resolution(1280, 720)),
            new DHResolution("1080P", new Resolution(1920, 1080), new Resolution(1920, 1080)),
            new DHResolution("1_3M", new Resolution(1280, 960), new Resolution(1280, 960)),
            new DHResolution("2M", new Resolution(1872, 1408), new Resolution(1872, 1408)),
            new DHResolution("5M", new Resolution(3744, 1408), new Resolution(3744, 1408)),
            new DHResolution("3M", new Resolution(2048, 1536), new Resolution(2048, 1536)),
            new DHResolution("5_0M", new Resolution(2432, 2050), new Resolution(2432, 2050)),
            new DHResolution("1_2M", new Resolution(1216, 1024), new Resolution(1216, 1024)),
            new DHResolution("1408*1024", new Resolution(1408, 1024), new Resolution(1408, 1024)),
            new DHResolution("8M", new Resolution(3296, 2472), new Resolution(3296, 2472)),
            new DHResolution("5_1M(2560*1920)", new Resolution(2560, 1920), new Resolution(2560, 1920)),
            new DHResolution("960H", new Resolution(960, 576), new Resolution(960, 480)),
            new DHResolution("960*720", new Resolution(960, 720), new Resolution(960, 720))};

    /**
     * Finds the first entry with this name and delegates to the index overload. An unknown name
     * returns 0, and a null name throws NullPointerException.
     */
    public static int GetFenbianLv(String resName, int m_nVideoStandard) {
        for (int i = 0; i < allDHResolution.length; i++) {
            if (resName.equals(allDHResolution[i].getName())) {
                return GetFenbianLv(i, m_nVideoStandard);
            }

        }
        return 0;
    }

    /**
     * Returns the getSize value of the entry's PAL or NTSC size. A standard other than those two
     * gives 0.
     */
    public static int GetFenbianLv(int wImageSize, int m_nVideoStandard) {
        if (m_nVideoStandard == VideoStandar.PAL) {
            return allDHResolution[wImageSize].getResolutionPAL().getSize();
        } else if (m_nVideoStandard == VideoStandar.NTSC) {
            return allDHResolution[wImageSize].getResolutionNTSC().getSize();
        }
        return 0;
    }


    /**
     * Returns {width, height} for the named entry; for example, "CIF" with NTSC gives {352, 240}.
     * An unknown name, or a standard other than PAL or NTSC, leaves {0, 0}.
     */
    public static int[] GetWidthHeight(String resName, int videoStandard) {
        int[] ret = new int[2];
        for (int i = 0; i < allDHResolution.length; i++) {
            if (resName.equals(allDHResolution[i].getName())) {
                if (videoStandard == VideoStandar.PAL) {
                    ret[0] = allDHResolution[i].getResolutionPAL().getWidth();
                    ret[1] = allDHResolution[i].getResolutionPAL().getHeight();
                } else if (videoStandard == VideoStandar.NTSC) {
                    ret[0] = allDHResolution[i].getResolutionNTSC().getWidth();
                    ret[1] = allDHResolution[i].getResolutionNTSC().getHeight();
                }
                break;
            }

        }
        return ret;
    }

    /**
     * Index variant of the lookup above. It gives the same {0, 0} for an unknown standard, but the
     * index must be within the table.
     */
    public static int[] GetWidthHeight(int wImageSize, int m_nVideoStandard) {
        int[] ret = new int[2];
        if (m_nVideoStandard == VideoStandar.PAL) {
            ret[0] = allDHResolution[wImageSize].getResolutionPAL().getWidth();
            ret[1] = allDHResolution[wImageSize].getResolutionPAL().getHeight();
        } else if (m_nVideoStandard == VideoStandar.NTSC) {
            ret[0] = allDHResolution[wImageSize].getResolutionNTSC().getWidth();
            ret[1] = allDHResolution[wImageSize].getResolutionNTSC().getHeight();
        }
        return ret;
    }

    /**
     * Searches PAL and NTSC sizes together, so no standard is needed: 960x576 and 960x480 both
     * give 28, and 640x480 gives 5. An unmatched size returns 0, the same as D1.
     */
    public static int getImageSize(int width, int height) {
        int i = 0;
        for (i = 0; i < allDHResolution.length; i++) {
            if (allDHResolution[i].getResolutionPAL().equals(width, height)
                    || allDHResolution[i].getResolutionNTSC().equals(width, height)) {
                break;
            }
        }
        if (i >= allDHResolution.length) {
            return 0;
        } else {
            return i;
        }
    }

    /**
     * Because getImageSize falls back to 0, an unmatched size is named "D1" instead of failing.
     */
    public static String getImageSizeStr(int width, int height) {
        return allDHResolution[getImageSize(width, height)].getName();
    }
}
