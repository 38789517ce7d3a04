/*
 * Holds one level's pieces in insertion order and paints them as wedges of the ring's bounding
 * circle. draw merges runs of neighbouring narrow wedges into single fills through Arcs, colours
 * each fill by its angle, and clears the disk inside the ring. drawLines adds radial borders,
 * getDirectoryAt hit-tests wedges, and drawPiece fills one chosen piece under a temporary
 * transform.
 */
package pelvavel.graph;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
	円環（ドーナツ）の中身を表すだけのオブジェクトです。
	同じレベルにあるパイ（0-360度）のすべてのピースを格納します。
*/
final class DirectoryGraphRing {
	/** グループの始点が直前の円弧の終点からこの角度より離れている場合に、蓄積した円弧を描画します。 */
	private final static double DRAW_SKIP_MINIMUM_SPACE_ANGLE = 0.5;
	
	/** 蓄積した円弧の合計角度がこの角度より大きくなったら描画します。 */
	private final static double DRAW_SKIP_MINIMUM_ANGLE = 2.0;
	
	/** 直前の線の終点からこの距離以上離れている場合のみ線を引きます。pixels */
	private final static double DRAW_SKIP_MINIMUM_LINE_DISTANCE = 4.0;
	
	private ArrayList<DirectoryGraphPiece> bands;
	
	/** インデックス番目を見つける。 */
	DirectoryGraphPiece getDirectory(int index) {
		return this.bands.get(index);
	}
	
	/** 新しく DirectoryGraphRing オブジェクトを新しい配列で生成します。 */
	DirectoryGraphRing() {
		this.bands = new ArrayList<DirectoryGraphPiece>();
	}
	
	/** このインスタンスを破棄できるように、他の DirectoryGraph オブジェクトへの参照を消去します。 */
	public void destroy() {
		for (final DirectoryGraphPiece band : this.bands) {
			band.destroy();
		}
		this.bands.clear();
		this.bands = null;
	}
	
	/** ピースを最後の要素の後に追加します。 */
	void add(final DirectoryGraphPiece piece) {
		this.bands.add(piece);
	}
	
	/** グラフを描く。 */
	int draw(final Graphics2D g, final double x, final double y, final double diameter, final double ringWidth, final float saturation, final float brightness) {
		// Degrees per pixel of circumference, about 0.115 at diameter 1000; each wedge is widened
		// by this so adjacent fills meet without hairline gaps.
		final double onePixelArc = 360.0 / (diameter * Math.PI);
		final int drawCount = drawBands(this.bands, g, x, y, diameter, onePixelArc, saturation, brightness);
		g.setColor(new Color(0x00ffffff, true));
		g.setComposite(AlphaComposite.Src);
		// The cleared disk is one pixel inside the ring's inner edge, leaving a band that the next
		// ring inward paints over.
		final double d = ringWidth + 1.0;
		g.fill(new Ellipse2D.Double(x + d, y + d, diameter - d * 2.0, diameter - d * 2.0));
		return drawCount;
	}
	
	/** グラフの境界線を引きます。 */
	void drawLines(final Graphics2D g, final double x, final double y, final double diameter, final Color c) {
		if (this.bands.size() <= 1) return;
		
		// 線は常に中心から引くので始点は固定
		final Line2D.Double line = new Line2D.Double();
		line.x1 = x + diameter / 2.0;
		line.y1 = y + diameter / 2.0;
		
		g.setColor(c);
		g.setStroke(new BasicStroke((float) (0.8f * diameter / 1000f), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
		for (DirectoryGraphPiece band : this.bands) {
			// A zero-extent arc serves only to find the circle point at the piece's start angle.
			final Arc2D.Double arc = new Arc2D.Double(x, y, diameter, diameter, band.start, 0.0, Arc2D.PIE);
			final Point2D pt = arc.getStartPoint();
			// The end point starts at (0, 0) and then holds the last drawn end, so starts within 4
			// pixels of it are skipped.
			final double distance = line.getP2().distance(pt);
			if (distance >= DRAW_SKIP_MINIMUM_LINE_DISTANCE) {
				line.x2 = pt.getX();
				line.y2 = pt.getY();
				g.draw(line);
			}
		}
	}
	
	/** 図形内にPoint2Dが存在すれば、その図形のDirectoryPieceを返します。 */
	DirectoryGraphPiece getDirectoryAt(final Point2D pt, final double x, final double y, final double diameter) {
		DirectoryGraphPiece result = null;
		for (final DirectoryGraphPiece band : this.bands) {
			// Whole wedges to the centre are tested, and the first match in list order wins.
			final Arc2D.Double arc = new Arc2D.Double(x, y, diameter, diameter, band.start, band.length, Arc2D.PIE);
			if (arc.contains(pt)) {
				result = band;
				break;
			}
		}
		return result;
	}
	
	/** 指定されたディレクトリ一つだけを描画します。 */
	boolean drawPiece(final Graphics2D g, final double x, final double y, final double diameter, final double startAngle, final boolean counterClockWise, final DirectoryGraphPiece focus, final Color c) {
		final AffineTransform current = g.getTransform();
		// Rotates about the centre by startAngle. Without counterClockWise it also mirrors across
		// the horizontal centre line, reversing the direction the angles run. The saved transform
		// is restored afterwards.
		g.rotate(Math.toRadians(startAngle),
			x + diameter / 2.0, y + diameter / 2.0);
		if (!counterClockWise) {
			double tx = x + diameter / 2.0;
			double ty = y + diameter / 2.0;
			g.translate(tx, ty);
			g.scale(1.0, -1.0);
			g.translate(-tx, -ty);
		}
		
		boolean result = drawBandsFocused(this.bands, g, x, y, diameter, focus, c);
		g.setTransform(current);
		
		return result;
	}
	
	/**
	 * A run of arcs merged into one wedge, from the first arc's start to the furthest end seen.
	 * NaN marks an empty run.
	 */
	private static final class Arcs {
		
		private final double x, y, width, height;
		private double startAngle, maxArc;
		
		public Arcs(final double _x, final double _y, final double _width, final double _height) {
			this.x = _x;
			this.y = _y;
			this.width = _width;
			this.height = _height;
			
			this.reset();
		}
		
		public void reset() {
			this.maxArc = Double.NaN;
			this.startAngle = Double.NaN;
		}
		
		public void add(final Arc2D arc) {
			if (Double.isNaN(startAngle)) startAngle = arc.getAngleStart();
			final double d = arc.getAngleStart() + arc.getAngleExtent();
			if (Double.isNaN(maxArc)) maxArc = d;
			else if (d > maxArc) maxArc = d;
		}
		
		public Arc2D getShape() {
			if (this.isEmpty()) return null;
			return new Arc2D.Double(x, y, width, height, startAngle, this.getAngleExtent(), Arc2D.PIE);
		}
		
		public double getAngleExtent() {
			return this.isEmpty() ? 0 : maxArc - startAngle;
		}
		
		public boolean isEmpty() {
			return Double.isNaN(startAngle);
		}
	}
	
	private int drawBands(final ArrayList<DirectoryGraphPiece> bands, final Graphics2D g, final double x, final double y, final double diameter, final double onePixelArc, final float s, final float b) {
		int drawCount = 0;
		Arcs sumArea = new Arcs(x, y, diameter, diameter);
		
		g.setComposite(AlphaComposite.Src);
		for (int i = 0; i < bands.size(); i++) {
			final DirectoryGraphPiece band = bands.get(i);
			double widened = band.length + onePixelArc;
			final double len;
			// Widened by one pixel, but never past groupEnd, where the parent's subdirectory share
			// ends and its files' share begins.
			if (band.start + widened > band.groupEnd) len = band.groupEnd - band.start;
			else len = widened;
			double arcStart = band.start;
			Arc2D.Double arc = new Arc2D.Double(x, y, diameter, diameter, arcStart, len, Arc2D.PIE);
			if (bands.size() == 1) {
				sumArea.add(arc);
				drawArcs(g, sumArea, s, b);
				drawCount++;
			} else {
				// The pending run is flushed first when a group start, or the last piece, begins
				// over 0.5 degrees from the run's end, since a merged wedge would cover that gap.
				// An empty run's NaN maxArc makes this false. Example at 0.115 per pixel: 0.3
				// degree arcs at 10, 10.3 and 10.6 end at 11.015; a group start at 20 flushes that
				// run.
				if (((band.isGroupStart) || (i == bands.size() - 1)) //グループの先頭か、最後の要素
						&&
						(Math.abs(arcStart - sumArea.maxArc) > DRAW_SKIP_MINIMUM_SPACE_ANGLE) //始点が直前の円弧の終点から近すぎない
					) {
					drawArcs(g, sumArea, s, b);
					drawCount++;
				}
				sumArea.add(arc);
				// Runs wider than 2 degrees are filled at once, so merging joins only pieces that
				// stay small together.
				if (sumArea.getAngleExtent() > DRAW_SKIP_MINIMUM_ANGLE) {
					drawArcs(g, sumArea, s, b);
					drawCount++;
				}
			}
		}
		// The run still pending after the last piece is filled too, however narrow.
		if (!sumArea.isEmpty()) {
			drawArcs(g, sumArea, s, b);
			drawCount++;
		}
		return drawCount;
	}
	private void drawArcs(final Graphics2D g, final Arcs sum, final float s, final float b) {
		if (!sum.isEmpty()) {
			Arc2D shape = sum.getShape();
			// Hue follows the run's start angle, so 90 degrees gives 0.25, and all merged pieces
			// share their first piece's colour.
			float hue = (float) Math.abs(shape.getAngleStart()) / 360;
			int intcolor = Color.HSBtoRGB(hue, s, b);
			// Opaque, and drawBands set the Src composite, so the fill replaces the pixels
			// beneath.
			intcolor = intcolor | 0xff000000;
			Color color = new Color(intcolor, true);
			g.setPaint(color);
			g.fill(shape);
			sum.reset();
		}
	}
	
	private boolean drawBandsFocused(final ArrayList<DirectoryGraphPiece> bands, final Graphics2D g, final double x, final double y, final double diameter, final DirectoryGraphPiece focus, final Color c) {
		boolean result = false;
		for (final DirectoryGraphPiece band : bands) {
			// Matched by identity; the exact arc is filled without widening.
			if (focus != band) continue;
			Arc2D.Double arc = new Arc2D.Double(x, y, diameter, diameter, band.start, band.length, Arc2D.PIE);
			g.setPaint(c);
			g.fill(arc);
			result = true;
			break;
		}
		return result;
	}
}
