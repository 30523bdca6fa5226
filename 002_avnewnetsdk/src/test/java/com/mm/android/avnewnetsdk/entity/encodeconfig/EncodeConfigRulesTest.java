/*
 * Checks the encode rules: bit rate ranges from a video format, conversions between sizes, size
 * indexes and names under PAL and NTSC, and encode mode names.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.company.NetSDK.CFG_VIDEO_FORMAT;

public class EncodeConfigRulesTest {

	/**
	 * Returns getImageBitRate's pair, minimum then maximum, for a format built from the arguments.
	 */
	private static int[] bitRate(int compression, int profile, int width, int height, int fps, int iFrames) {
		CFG_VIDEO_FORMAT format = new CFG_VIDEO_FORMAT();
		format.emCompression = compression;
		format.emProfile = profile;
		format.nWidth = width;
		format.nHeight = height;
		format.nFrameRate = fps;
		format.nIFrameInterval = iFrames;
		return LocalConfigCapUtil.getImageBitRate(format);
	}

	@Test
	public void bitRateRounding() {
		// H.264 at CIF, 25 fps and interval 50 gives 192 to 1024. Tripled or cut to 5/7, 192 would
		// be 576 or 137; after rounding these are expected as 512 and 128.
		assertArrayEquals(new int[] { 192, 1024 }, bitRate(7, 2, 352, 288, 25, 50));
		// MJPG triples the minimum, H.264 high profile takes 5/7 of it
		assertArrayEquals(new int[] { 512, 1024 }, bitRate(5, 0, 352, 288, 25, 50));
		assertArrayEquals(new int[] { 128, 1024 }, bitRate(7, 4, 352, 288, 25, 50));
		// an interval of 150 and over counts as GOP 50 at the given frame rate
		assertArrayEquals(new int[] { 80, 448 }, bitRate(7, 2, 352, 288, 10, 200));
		// A frame rate of 0 gives 0 at both ends.
		assertArrayEquals(new int[] { 0, 0 }, bitRate(7, 2, 352, 288, 0, 50));
		// under 4 the truncated value stays
		assertArrayEquals(new int[] { 1, 10 }, bitRate(7, 2, 32, 32, 25, 50));
	}

	@Test
	public void resolutionTables() {
		VideoStandar standard = new VideoStandar(VideoStandar.NTSC);
		// The standard is both input and output: a PAL size turns NTSC to PAL. 960x480 has no
		// index under PAL but 28 under NTSC, and a size in neither table gives 0 and keeps the
		// standard.
		assertEquals(3, LocalConfigCapUtil.resolutionInttoSize(352, 288, standard));
		assertEquals(VideoStandar.PAL, standard.videoStandar);
		assertEquals(28, LocalConfigCapUtil.resolutionInttoSize(960, 576, standard));
		assertEquals(0, LocalConfigCapUtil.resolutionInttoSize(960, 480, standard));
		standard.videoStandar = VideoStandar.NTSC;
		assertEquals(28, LocalConfigCapUtil.resolutionInttoSize(960, 480, standard));
		assertEquals(0, LocalConfigCapUtil.resolutionInttoSize(123, 45, standard));
		assertEquals(VideoStandar.NTSC, standard.videoStandar);

		// an index from one table works in the other
		int index = LocalConfigCapUtil.resolutionInttoSize(1872, 1408, standard);
		// The index is a bit position for getResolutionType, and GetWidthHeight and getImageSize
		// map it in both directions.
		assertEquals("2M", LocalConfigCapUtil.getResolutionType(1 << index).get(0));
		assertArrayEquals(new int[] { 1872, 1408 }, ResolutionTransform.GetWidthHeight(index, VideoStandar.PAL));
		assertEquals(index, ResolutionTransform.getImageSize(1872, 1408));

		// Unknown names or standards give 0, or 0 by 0; getImageSizeStr falls back to D1 for an
		// unknown size.
		assertEquals(352 * 240, ResolutionTransform.GetFenbianLv("CIF", VideoStandar.NTSC));
		assertEquals(0, ResolutionTransform.GetFenbianLv("CIF", 5));
		assertEquals(0, ResolutionTransform.GetFenbianLv("nothing", VideoStandar.PAL));
		assertArrayEquals(new int[] { 960, 480 }, ResolutionTransform.GetWidthHeight("960H", VideoStandar.NTSC));
		assertArrayEquals(new int[] { 0, 0 }, ResolutionTransform.GetWidthHeight("nothing", VideoStandar.PAL));
		assertEquals("QCIF", ResolutionTransform.getImageSizeStr(176, 120));
		assertEquals("D1", ResolutionTransform.getImageSizeStr(1, 1));
	}

	@Test
	public void encodeNames() {
		assertEquals("MJPG", LocalConfigCapUtil.getEncodeModeStr(5, null));
		assertEquals("H.264", LocalConfigCapUtil.getEncodeModeStr(7, null));
		assertEquals("H.264H", LocalConfigCapUtil.getEncodeModeStr(7, "High"));
		// Profile text is matched case-sensitively; getBaseEncode(0) gives an empty list.
		assertNull(LocalConfigCapUtil.getEncodeModeStr(7, "high"));
		assertEquals(0, LocalConfigCapUtil.getBaseEncode(0).size());
	}
}
