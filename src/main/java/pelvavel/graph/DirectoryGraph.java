/*
 * Keeps directory pieces in one ring per level and draws them as concentric annuli. Level maxDepth
 * is the outer edge, and each lower level sits one ring width further in, so level 0 lies exactly
 * over the centre hole. add records pieces, maxDepth and counts. Every drawing and hit-testing
 * method derives the ring width from maxDepth and centerHoleSize, so all pieces should be added
 * before drawing.
 */
package pelvavel.graph;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.logging.Logger;

/** ディレクトリグラフオブジェクト。 */
public class DirectoryGraph {
	
	/** 中心円の直径の比率。 */
	public float centerHoleSize;
	
	/** すべてのディレクトリの数。 */
	public int totalDirectoryCount;
	
	/** すべてのファイル数。 */
	public int totalFileCount;
	
	/**
	 * Level to ring. A ring exists only once add has been called for its level, and the loops
	 * below skip missing levels.
	 */
	private final HashMap<Integer, DirectoryGraphRing> rings;
	private int maxDepth;
	
	public DirectoryGraphPiece rootDirectory;
	
	/** 新しく DirectoryGraph オブジェクトを生成します。 */
	public DirectoryGraph() {
		rings = new HashMap<Integer, DirectoryGraphRing>();
	}
	
	/** 中心の円以外のすべてのオブジェクトを消去します。 */
	public void clear() {
		// Each ring is destroyed first to drop its pieces' parent links. Putting null under an
		// existing key does not structurally change the HashMap during the key iteration.
		for (Integer key : rings.keySet()) {
			rings.get(key).destroy();
			rings.put(key, null);
		}
		rings.clear();
		maxDepth = 0;
		totalFileCount = 0;
		totalDirectoryCount = 0;
	}
	
	/** 中心の円からlevel番目の円周上にある円弧としてpieceを追加します。 */
	public DirectoryGraphPiece add(final DirectoryGraphPiece piece, final int level) {
		DirectoryGraphRing ring = rings.get(level);
		if (ring == null) {
			ring = new DirectoryGraphRing();
			rings.put(level, ring);
		}
		ring.add(piece);
		if (level > maxDepth) maxDepth = level;
		
		totalDirectoryCount += piece.directoryCount;
		totalFileCount += piece.fileCount;
		return piece;
	}
	
	/** 現在の最大のレベルを取得します。 */
	public int getMaxDepth() { return maxDepth; }
	
	private double getRingWidth(final int diameter) {
		// The radius left outside the hole is split evenly over maxDepth rings. Example: diameter
		// 1000, centerHoleSize 0.2 and maxDepth 4 give (1000 - 200) / 2 / 4 = 100.
		return (diameter - diameter * centerHoleSize) / 2f / maxDepth;
	}
	
	/** 中心に空ける穴を取得します。 */
	public Ellipse2D getCenterHole(final int x, final int y, final int diameter) {
		// With the same numbers d is 400, so the hole is 200 wide, which is the same disk that
		// level 0 gets in draw.
		final double d = diameter * (1.0 - centerHoleSize) / 2.0;
		return new Ellipse2D.Double(x + d, y + d, diameter - d * 2.0, diameter - d * 2.0);
	}
	
	/**
		パイ全体を描画します。
		@param sStart 開始状態の彩度
		@param sDelta 1レベルごとの彩度の変化量
		@param brigtness 明度
	 */
	public void draw(final Graphics2D g, final int x, final int y, final int diameter, final float sStart, final float sDelta, final float brigtness) {
		int drawCount = 0;
		final double ringWidth = this.getRingWidth(diameter);
		float saturation = sStart;
		// Outermost first, because each ring fills whole wedges and then clears its inner disk for
		// the rings inside to paint. Saturation begins at sStart on the outer ring.
		for (int level = maxDepth; level >= 0; level--) {
			final double d = (maxDepth - level) * ringWidth;
			final double subx = x + d;
			final double suby = y + d;
			final double subDiameter = diameter - d * 2.0;
			DirectoryGraphRing ring = rings.get(level);
			if (ring != null) drawCount = drawCount + ring.draw(g, subx, suby, subDiameter, ringWidth, saturation, brigtness);
			saturation += sDelta;
		}
		// A transparent colour under the Src composite replaces pixels rather than blending, so
		// the level 0 root pie is erased back to transparent.
		g.setColor(new Color(0x00ffffff, true));
		g.setComposite(AlphaComposite.Src);
		g.fill(this.getCenterHole(x, y, diameter));
		Logger.getLogger(DirectoryGraph.class.getName()).info("描画した弧: " + drawCount + "個");
	}
	
	/** グラフの境界線を引きます。 */
	public void drawLines(final Graphics2D g, final int x, final int y, final int diameter, final Color c) {
		final double ringWidth = this.getRingWidth(diameter);
		for (int level = maxDepth; level > 0; level--) {
			final double d = (maxDepth - level) * ringWidth;
			final double subx = x + d;
			final double suby = y + d;
			final double subDiameter = diameter - d * 2.0;
			DirectoryGraphRing dgr = rings.get(level);
			if (dgr != null) {
				// The clip is the square minus the ring's inner disk, so radial lines from the
				// centre show only from this ring's inner edge outward.
				Area ra = new Area();
				ra.add(new Area(new Rectangle2D.Double(subx, suby, subDiameter, subDiameter)));
				Ellipse2D.Double inner = new Ellipse2D.Double();
				inner.setFrame(subx + ringWidth, suby + ringWidth, subDiameter - ringWidth * 2.0, subDiameter - ringWidth * 2.0);
				ra.subtract(new Area(inner));
				g.setClip(ra);
				dgr.drawLines(g, subx, suby, subDiameter, c);
				g.setClip(null);
				// Level 1's inner edge is the hole's rim, so it gets no circle. The stroke scales
				// with diameter: 1.5 pixels at diameter 1000.
				if (level > 1) {
					// 円環の内側の境界円
					final Ellipse2D.Double doughnutCut
						= new Ellipse2D.Double(subx + ringWidth - 0.5, suby + ringWidth - 0.5,
						subDiameter - ringWidth * 2.0 + 1.0, subDiameter - ringWidth * 2.0 + 1.0);
					g.setColor(c);
					g.setStroke(new BasicStroke(1.5f * diameter / 1000, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
					g.draw(doughnutCut);
				}
			}
		}
	}
	
	/**
	 * 指定されたディレクトリ一つだけを描画します。
	 * @param startAngle 開始角度
	 * @param counterClockWise 反時計回りで描画を行うかどうか。
	 */
	public void drawPiece(final Graphics2D g, final int x, final int y, final int diameter, final double startAngle, final boolean counterClockWise, final DirectoryGraphPiece focusedPiece, final Color c) {
		final double ringWidth = this.getRingWidth(diameter);
		for (int level = maxDepth; level >= 0; level--) {
			final double d = (maxDepth - level) * ringWidth;
			final double _x = x + d;
			final double _y = y + d;
			final double _diameter = diameter - d * 2.0;
			
			final DirectoryGraphRing dgr = this.rings.get(level);
			// Stops at the first ring, searched outside-in, that holds and fills the piece.
			if ((dgr != null) && (dgr.drawPiece(g, _x, _y, _diameter, startAngle, counterClockWise, focusedPiece, c))) {
				return;
			}
		}
	}
	
	/** 図形内にPoint2Dが存在すれば、その図形のDirectoryPieceを返します。 */
	public DirectoryGraphPiece getDirectoryAt(final Point2D pt, final int x, final int y, final int diameter) {
		final double ringWidth = this.getRingWidth(diameter);
		DirectoryGraphPiece result = null;
		
		// Points inside the hole hit nothing, not even the root.
		if (!this.getCenterHole(x, y, diameter).contains(pt)) {
			// Innermost first: rings test wedges reaching the centre, and a point in an inner
			// annulus also lies in outer wedges, so the first hit is the point's own ring.
			for (int level = 0; level <= maxDepth; level++) {
				final double _x = x + (maxDepth - level) * ringWidth;
				final double _y = y + (maxDepth - level) * ringWidth;
				final double _diameter = diameter - (maxDepth - level) * ringWidth * 2.0;
				
				DirectoryGraphRing dgr = this.rings.get(level);
				if (dgr != null) {
					result = dgr.getDirectoryAt(pt, _x, _y, _diameter);
					if (result != null) break;
				}
			}
		}
		return result;
	}
}
