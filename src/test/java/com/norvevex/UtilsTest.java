/*
 * Unit tests for the shared file and time helpers: size formatting, subdirectory listing,
 * recursive delete, file copy and time codes. The directory tests work in fresh temporary
 * directories. The last test checks a small example across the geometry, size and time helpers.
 */
package com.norvevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvevex.geometry.Point;
import com.norvevex.geometry.PolarPoint;
import com.norvevex.geometry.Rectangle;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class UtilsTest {
	static {
		// Fixing the locale makes formatted decimals use a dot, as in "1.00 kb", so the expected
		// strings do not depend on the machine running the test.
		Locale.setDefault(Locale.US);
	}

	// FileUtils

	@Test
	public void byteSizesAtEachThreshold() {
		// The thresholds are powers of 1024. 1023 stays in bytes while 1024 becomes kb. 1048575 is
		// one byte short of a megabyte, so it stays in kb and rounds to 1024.00.
		assertEquals("1023 b", FileUtils.byteSizeToString(1023, true));
		assertEquals("1.00 kb", FileUtils.byteSizeToString(1024, true));
		// Without decimals, 1536 bytes (1.5 kb) rounds up to 2.
		assertEquals("2 kb", FileUtils.byteSizeToString(1536, false));
		assertEquals("1024.00 kb", FileUtils.byteSizeToString(1048575, true));
		assertEquals("1.00 mb", FileUtils.byteSizeToString(1048576, true));
		assertEquals("1.00 gb", FileUtils.byteSizeToString(1073741824L, true));
		assertEquals("3 gb", FileUtils.byteSizeToString(3L * 1073741824L, false));
	}

	@Test
	public void directoriesAreListedAndDeletedWithTheirContents() throws Exception {
		File root = Files.createTempDirectory("fu").toFile();
		new File(root, "a/inner").mkdirs();
		new File(root, "b").mkdir();
		Files.write(new File(root, "c.raw").toPath(), new byte[] {1});
		Files.write(new File(root, "a/inner/d.raw").toPath(), new byte[] {2});
		// Only directories are listed, so the plain file c.raw is left out. The nested a/inner is
		// not listed either, because it is not a direct child.
		String[] names = FileUtils.getSubDirectoryNames(root.getPath());
		Arrays.sort(names);
		assertArrayEquals(new String[] {"a", "b"}, names);
		assertEquals(2, FileUtils.getSubDirectoryNameList(root.getPath()).size());
		// A path that does not exist and a path that names a file both give an empty result rather
		// than an error.
		assertEquals(0, FileUtils.getSubDirectoryNames(root + "/missing").length);
		assertTrue(FileUtils.getSubDirectoryNameList(root + "/c.raw").isEmpty());
		assertTrue(FileUtils.deleteDirWithAllContents(new File(root, "a").getPath()));
		assertFalse(new File(root, "a").exists());
		// Deleting a directory that is already gone still reports true, but a plain file reports
		// false.
		assertTrue(FileUtils.deleteDirWithAllContents(new File(root, "a")));
		assertFalse(FileUtils.deleteDirWithAllContents(new File(root, "c.raw")));
	}

	@Test
	public void copyFileCopiesOrReportsFalse() throws Exception {
		File root = Files.createTempDirectory("fu").toFile();
		File src = new File(root, "src.raw");
		Files.write(src.toPath(), new byte[] {1, 2, 3});
		assertTrue(FileUtils.copyFile(src.getPath(), root + "/dst.raw"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(root, "dst.raw").toPath()));
		// A missing source makes the copy report false rather than throw.
		assertFalse(FileUtils.copyFile(root + "/missing.raw", root + "/x.raw"));
	}

	// TimeUtils

	@Test
	public void timeCodes() {
		// 125450 ms is 2 minutes, 5 seconds and 450 ms. The millisecond part is padded to three
		// digits, as 7 becomes 007.
		assertEquals("2:05:450", TimeUtils.msToShortTimeCode(125450));
		assertEquals("0:00:007", TimeUtils.msToShortTimeCode(7));
		// 3661000 ms is 61 minutes and 1 second, so minutes are not carried into hours.
		assertEquals("61:01", TimeUtils.msToShortTimeCodeWithoutMs(3661000));
	}

	// The README's example, as written there.

	@Test
	public void readmeExample() {
		Rectangle r = new Rectangle(0, 0, 100, 50);
		Point c = r.getCenter();                                  // (50,25)
		Point side = r.findRayFromCenterSideIntersection(0);      // (100,25): the ray east meets the right side
		Point p = new PolarPoint(10, Math.PI / 2).toPoint();      // (0,10)
		String size = FileUtils.byteSizeToString(1536, true);     // "1.50 kb"
		String time = TimeUtils.msToShortTimeCode(125450);        // "2:05:450"
		assertEquals("(50,25)", c.toString());
		assertEquals("(100,25)", side.toString());
		assertEquals("(0,10)", p.toString());
		assertEquals("1.50 kb", size);
		assertEquals("2:05:450", time);
	}
}
