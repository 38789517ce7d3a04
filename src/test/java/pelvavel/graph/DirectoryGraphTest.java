/*
 * Tests scanning and the donut graph on small trees in a temporary folder. It covers totals and
 * depth limits, hit testing by angle and radius, cancelling, and which pixels are drawn for narrow
 * pieces.
 */
package pelvavel.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryGraphTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File root;

	private static void file(File dir, String path, int size) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	/** b/c holds 300 bytes, a 100 and the root's own file 50. */
	@Before
	public void makeTree() throws IOException {
		root = tmp.newFolder("root");
		file(root, "a/x", 100);
		file(root, "b/c/y", 300);
		file(root, "f", 50);
		new File(root, "empty").mkdir();
	}

	private static ScannedDirectory scan(File dir, boolean cancel) {
		// The array lets the listener record the cancel, and the assert after run expects it to
		// have been called by then.
		final boolean[] canceled = { false };
		DirectoryScanner s = new DirectoryScanner(dir.getPath(), new DirectoryScanListener() {
			public void onScanFinished(DirectoryScanner sender) {
			}
			public void onScanCanceled(DirectoryScanner sender) {
				canceled[0] = true;
			}
		});
		// Cancelling before run makes the test expect a cancel callback and no finished result.
		if (cancel) s.cancel();
		s.run();
		assertEquals(cancel, canceled[0]);
		return s.getFinished();
	}

	/** The piece at the angle (degrees, counter-clockwise from 3 o'clock) and radius, diameter 1000. */
	private static String at(DirectoryGraph g, double angle, double radius) {
		double a = Math.toRadians(angle);
		// Points are built around the centre (500, 500); screen y grows downward, so the sine is
		// subtracted to keep angles counter-clockwise.
		DirectoryGraphPiece p = g.getDirectoryAt(new Point2D.Double(500 + radius * Math.cos(a), 500 - radius * Math.sin(a)), 0, 0, 1000);
		return p == null ? null : new File(p.fullPath).getName();
	}

	@Test
	public void scanTotalsAndGraphArcsLargestFirst() {
		ScannedDirectory dir = scan(root, false);
		// 450 is 100 in a plus 300 in b/c plus the root's own 50; the empty directory adds
		// nothing.
		assertEquals(450, dir.totalSize);
		DirectoryGraph g = dir.buildDirectoryGraph(5);
		g.centerHoleSize = 0.4f;
		assertEquals(2, g.getMaxDepth());
		assertEquals(450, g.rootDirectory.fileSize);
		// Three counts a, b and the empty directory.
		assertEquals(3, g.rootDirectory.directoryCount);
		assertEquals(1, g.rootDirectory.fileCount);

		// ring 1 lies 200 to 350 from the centre, ring 2 350 to 500; b takes 240 degrees from 0
		assertNull(at(g, 10, 100));
		assertEquals("b", at(g, 10, 300));
		assertEquals("b", at(g, 235, 300));
		// a takes 100/450 of 360, 80 degrees, so it spans 240 to 320: 315 hits it, and 325 finds
		// no directory.
		assertEquals("a", at(g, 245, 300));
		assertEquals("a", at(g, 315, 300));
		assertNull(at(g, 325, 300));
		assertEquals("c", at(g, 100, 400));
		// 250 degrees in ring 2 is under a, which holds only a file, so nothing is hit.
		assertNull(at(g, 250, 400));
		assertNull(at(g, 10, 510));

		// A depth limit of 1 keeps only ring 1.
		assertEquals(1, dir.buildDirectoryGraph(1).getMaxDepth());
	}

	/** The cancel stops the scan inside a, after its first file; a file added later counts. */
	@Test
	public void canceledScanGivesNothingAndLeavesLaterScansWhole() throws IOException {
		File one = tmp.newFolder("one");
		file(one, "a/x", 100);
		file(one, "a/y", 100);
		assertNull(scan(one, true));
		assertEquals(200, scan(one, false).totalSize);
		file(one, "a/z", 100);
		// Each scan reads the tree again, so the new file raises the total to 300.
		assertEquals(300, scan(one, false).totalSize);
	}

	/**
	 * Ring 1: big to 215.1 degrees, mid to 358.6, tiny to 360. Ring 2: p and q to 322.7, then
	 * mid's own file.
	 */
	@Test
	public void drawFillsNarrowLastPiecesAndKeepsChildrenInTheirShare() throws IOException {
		File t = tmp.newFolder("t");
		file(t, "big/x", 600);
		file(t, "mid/p/x", 200);
		file(t, "mid/q/x", 100);
		file(t, "mid/f", 100);
		file(t, "tiny/x", 4);
		DirectoryGraph g = scan(t, false).buildDirectoryGraph(5);
		g.centerHoleSize = 0.4f;
		BufferedImage img = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_ARGB);
		g.draw(img.createGraphics(), 0, 0, 1000, 0.5f, -0.2f, 1f);

		double a = Math.toRadians(359.3);
		// 359.3 degrees at radius 275 is inside tiny's piece in ring 1, about 1.4 degrees wide,
		// which must still be painted.
		assertTrue(img.getRGB((int)(500 + 275 * Math.cos(a)), (int)(500 - 275 * Math.sin(a))) >>> 24 > 0);
		for (int y = 0; y < 1000; y++) {
			for (int x = 0; x < 1000; x++) {
				double r = Math.hypot(x + 0.5 - 500, 500 - y - 0.5);
				double angle = (Math.toDegrees(Math.atan2(500 - y - 0.5, x + 0.5 - 500)) + 360) % 360;
				// Ring 2 from 322.73 to 358.5 degrees, kept 5 inside the ring's edges, must stay
				// transparent, so no child of mid is drawn past its share.
				if (r > 355 && r < 495 && angle > 322.73 && angle < 358.5) {
					assertEquals(0, img.getRGB(x, y) >>> 24);
				}
			}
		}
	}
}
