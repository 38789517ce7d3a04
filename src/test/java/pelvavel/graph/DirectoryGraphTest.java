package pelvavel.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.geom.Point2D;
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
		final boolean[] canceled = { false };
		DirectoryScanner s = new DirectoryScanner(dir.getPath(), new DirectoryScanListener() {
			public void onScanFinished(DirectoryScanner sender) {
			}
			public void onScanCanceled(DirectoryScanner sender) {
				canceled[0] = true;
			}
		});
		if (cancel) s.cancel();
		s.run();
		assertEquals(cancel, canceled[0]);
		return s.getFinished();
	}

	/** The piece at the angle (degrees, counter-clockwise from 3 o'clock) and radius, diameter 1000. */
	private static String at(DirectoryGraph g, double angle, double radius) {
		double a = Math.toRadians(angle);
		DirectoryGraphPiece p = g.getDirectoryAt(new Point2D.Double(500 + radius * Math.cos(a), 500 - radius * Math.sin(a)), 0, 0, 1000);
		return p == null ? null : new File(p.fullPath).getName();
	}

	@Test
	public void scanTotalsAndGraphArcsLargestFirst() {
		ScannedDirectory dir = scan(root, false);
		assertEquals(450, dir.totalSize);
		DirectoryGraph g = dir.buildDirectoryGraph(5);
		g.centerHoleSize = 0.4f;
		assertEquals(2, g.getMaxDepth());
		assertEquals(450, g.rootDirectory.fileSize);
		assertEquals(3, g.rootDirectory.directoryCount);
		assertEquals(1, g.rootDirectory.fileCount);

		// ring 1 lies 200 to 350 from the centre, ring 2 350 to 500; b takes 240 degrees from 0
		assertNull(at(g, 10, 100));
		assertEquals("b", at(g, 10, 300));
		assertEquals("b", at(g, 235, 300));
		assertEquals("a", at(g, 245, 300));
		assertEquals("a", at(g, 315, 300));
		assertNull(at(g, 325, 300));
		assertEquals("c", at(g, 100, 400));
		assertNull(at(g, 250, 400));
		assertNull(at(g, 10, 510));

		assertEquals(1, dir.buildDirectoryGraph(1).getMaxDepth());
	}

	/** The cancel stops the scan inside a, after its first file. */
	@Test
	public void canceledScanGivesNothingAndLeavesLaterScansWhole() throws IOException {
		File one = tmp.newFolder("one");
		file(one, "a/x", 100);
		file(one, "a/y", 100);
		assertNull(scan(one, true));
		assertEquals(200, scan(one, false).totalSize);
	}
}
