package pelvavel;

import com.kazina.j.KzUtils;

import pelvavel.graph.DirectoryGraph;
import pelvavel.graph.DirectoryGraphPiece;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/** 
 * グラフ表示パネル。
 */
public final class ShowGraphPanel extends JComponent implements MouseListener, MouseMotionListener {

//*****************************************
// 固定値
//*****************************************
  /** 画像描画時のマージン。 */
  private static final int MARGIN = 8;


//*****************************************
// 変数
//*****************************************
  /** 描画開始角 */
  public double startAngle;
  
  /** 反時計回りに回転するか */
  public boolean counterClockWise;
  
  /** 元データ */
  private DirectoryGraph arcs = null;
  
  // 描画データ
  /** Drawing position: X coordinate. */
  private int imageX;
  /** Drawing size. */
  private int imageSize;
  /** Drawing position: Y coordinate. */
  private int imageY;
  
  /** Angle of clicked point. */
  private double dragStartTheta;
  /** Drawing start angle when dragging started. */
  private double dragStartAngle;

  /** 変更通知イベントを受け取るリスナ。 */
  private ShowGraphPanelListener listener = null;
  
  /** The directory under the mouse cursor. */
  private DirectoryGraphPiece focusDirectory = null;

  /** メインバッファ */
  private BufferedImage buffer = null;
  /** Buffer shown while a directory is focused. */
  private BufferedImage bufferForMouseMove = null;

//*****************************************
// コンストラクタ
//*****************************************
  public ShowGraphPanel() {
    addMouseListener(this);
    addMouseMotionListener(this);
  }

//*****************************************
// セッタ & ゲッタ
//*****************************************
  /** イベントを受け取るリスナを登録する。 */
  public void setListener(ShowGraphPanelListener _listener) {
    listener = _listener;
  }

  /** Sets the data object to be displayed and redraws it. */
  public void set(ScanningDialog.ScanResult result) {
    // The previous graph is cleared and its buffers flushed before the new ones are taken. This
    // assumes both buffers are non-null whenever arcs is, and result itself must not be null.
    if (arcs != null) {
      arcs.clear();
      arcs = null;
      buffer.flush();
      bufferForMouseMove.flush();
      bufferForMouseMove = null;
      buffer = null;
    }
    // The focused piece belongs to the previous graph.
    focusDirectory = null;
    this.arcs = result.graph;
    this.buffer = result.buffer;
    this.bufferForMouseMove = result.bufferForMouseMove;
    repaint();
  } // end of public void set(ScanningDialog.ScanResult result)

//*****************************************
// pravateメソッド
//*****************************************
  /**
   * パネル上の位置をバッファ上の位置に変換して実数で返す。
   */
  private Point2D clientToBuffer(Point client) {
    // Inverse of the transform in paint. The panel point is first scaled to buffer pixels: with
    // imageSize 400 and an 800-pixel buffer, an offset of 100 maps to 200.
    double x = client.x - imageX;
    double y = client.y - imageY;

    x = x / imageSize * buffer.getWidth();
    y = y / imageSize * buffer.getHeight();
    
    AffineTransform t = new AffineTransform();
    
    double dx = buffer.getWidth() / 2.0;
    double dy = buffer.getHeight() / 2.0;

    // Undoes paint's steps in reverse order. The point is rotated by -startAngle about the buffer
    // center first, then mirrored (the mirror is its own inverse).
    if (!counterClockWise) {
      t.translate(dx, dy);
      t.scale(1, -1);
      t.translate(-dx, -dy);
    }
    t.rotate(Math.toRadians(-startAngle), dx, dy);
    
    return t.transform(new Point2D.Double(x, y), null);
  }  
  
  /**
   * 白フチのある文字列を表示する。
   */
  private void drawOutlineText(Graphics g, String s, int x, int y) {
    // Four white copies offset by one pixel form a halo that keeps the text readable over the
    // graph.
    g.setColor(Color.WHITE);
    g.drawString(s, x - 1, y    );
    g.drawString(s, x + 1, y    );
    g.drawString(s, x    , y - 1);
    g.drawString(s, x    , y + 1);
    
    g.setColor(focusDirectory == null ? Color.BLACK : Color.RED);
    g.drawString(s, x, y);
  }
  
  
//*****************************************
// Overridden methods
//*****************************************
  /** 描画処理。 */
  @Override
  public void paint(Graphics g) {
    // 背景を白で塗りつぶす。
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());

    if (arcs != null) {
      // 短い辺に合わせて描画位置とサイズを計算する。
      if (getWidth() > getHeight()) {
        // A square fitted to the shorter side with MARGIN on both ends and centered on the other
        // axis: 600x400 gives size 384 at (108, 8). The image center is therefore the panel
        // center, which the drag code relies on.
        imageSize = getHeight() - 2 * MARGIN;
        imageX = (getWidth() - imageSize) / 2;
        imageY = MARGIN;
      } else {
        imageSize = getWidth() - 2 * MARGIN;
        imageX = MARGIN;
        imageY = (getHeight() - imageSize) / 2;
      } // end of if
    

      Graphics2D g2 = (Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      // Saved so the text below is drawn without the mirror and rotation.
      AffineTransform current = g2.getTransform();
      
      double dx = imageX + imageSize / 2.0;
      double dy = imageY + imageSize / 2.0;

      // In clockwise mode the image is mirrored vertically about its center, and the rotation is
      // applied after the mirror, so the graph starts at startAngle in both directions.
      g2.rotate(Math.toRadians(startAngle), dx, dy);

      if (!counterClockWise) {
        g2.translate(dx, dy);
        g2.scale(1, -1);
        g2.translate(-dx, -dy);
      }

      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      if (focusDirectory == null) {
        g2.drawImage(buffer, imageX, imageY, imageSize, imageSize, null);
      } else {
        g2.drawImage(bufferForMouseMove, imageX, imageY, imageSize, imageSize, null);
        DirectoryGraphPiece ds = focusDirectory;
        float s = 1.0f;
        // The highlight fades from the focused piece up through its parents. Level 3 gives a step
        // of 0.5, so the saturations are 1.0, 0.5, 0.0.
        float sd = 1.0f / (ds.getLevel() - 1);

        while (ds != null) {
          Color c = Color.getHSBColor(0, s, 1.0f);
          arcs.drawPiece(g2, imageX, imageY, imageSize, 0.0, true, ds, c);
          ds = ds.parent;
          s -= sd;
        }
      }

      g2.setTransform(current);
      
      // 四行分表示する
      String texts[] = new String[4];
      
      DirectoryGraphPiece ds = focusDirectory == null ? arcs.rootDirectory : focusDirectory;
      texts[0] = ds.fullPath;
      texts[1] = focusDirectory == null ? formatCountLabel(arcs.totalDirectoryCount, arcs.totalFileCount) 
          : formatCountLabel(focusDirectory.directoryCount, focusDirectory.fileCount);
      texts[2] = KzUtils.smartByteSize(ds.fileSize);
      texts[3] = focusDirectory == null ? "" 
          : KzUtils.smartPercentage((double)focusDirectory.fileSize / arcs.rootDirectory.fileSize) + " %";
      
      
      FontMetrics fm = g.getFontMetrics();
      
      // 間隔は 4px 空ける
      int space = 4;

      // Centers four lines of font height with 4px spacing. A 400px panel with 16px lines gives ty
      // = (400 - 80 - 4) / 2 = 158, and each line is drawn at its baseline, ty plus ascent.
      int ty = (getHeight() - (fm.getHeight() + space) * texts.length - space) / 2;

      g.setColor(Color.BLACK);
      for (String s : texts) {
        drawOutlineText(g, s, (getWidth() - fm.stringWidth(s)) / 2, ty + fm.getAscent());
        ty += space + fm.getHeight();
      }
    } // end of if (arcs != null)
  } // end of public void paint(Graphics g)

  private static String formatCountLabel(int dirCount, int fileCount) {
    StringBuffer sb = new StringBuffer("");
    
    // For example, (0, 1) gives "no directories, 1 file".
    if (dirCount == 0) {
      sb.append("no directories");
    } else if (dirCount == 1) {
      sb.append("1 directory");
    } else {
      sb.append(dirCount + " directories");
    }
    sb.append(", ");
    if (fileCount == 0) {
      sb.append("no files");
    } else if (fileCount == 1) {
      sb.append("1 file");
    } else {
      sb.append(fileCount + " files");
    }
    
    return sb.toString();
  }
  
  /** Rotates the graph while dragging. */
  public void mouseDragged(MouseEvent e) {
    if (arcs != null) {
      // Angles are measured around the panel center, which paint keeps equal to the image center.
      // The change since the press is added to the angle at press time. The rotation is applied
      // after the mirror, so the graph follows the cursor in both directions.
      int x = e.getPoint().x - getWidth() / 2;
      int y = e.getPoint().y - getHeight() / 2;

      double theta = Math.atan2(y, x) - dragStartTheta;
      
      startAngle = dragStartAngle + Math.toDegrees(theta);
      repaint();
    }// end of if (arcs != null)
  } 

  /** Focuses the directory under the mouse cursor. */
  public void mouseMoved(MouseEvent e) {
    if (arcs != null) {
      DirectoryGraphPiece ds = null; // if mouse is outside, the directory to focus upon will be null.
      Ellipse2D graphCircle = new Ellipse2D.Double(imageX, imageY, imageSize, imageSize);
      // Hit-tests only inside the drawn circle. Outside it, focus is cleared and the listener
      // receives null.
      if (graphCircle.contains(e.getPoint())) {
        Point2D pt2 = clientToBuffer(e.getPoint());
        ds = arcs.getDirectoryAt(pt2, 0, 0, buffer.getWidth());
      }
      
      focusDirectory = ds;
      repaint();
      
      // The listener is notified on every move, even when the focus is unchanged.
      if (listener != null) listener.mouseMoved(ds);
    }
  }

  /** Notifies the listener of a double-clicked directory. */
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2 && arcs != null) {
      Point2D pt2 = clientToBuffer(e.getPoint());

      DirectoryGraphPiece ds = arcs.getDirectoryAt(pt2, 0, 0, buffer.getWidth());
      if (ds != null && listener != null) {
        listener.onDoubleClickDirectory(ds);
      }
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /** Remembers the start of a drag. */
  public void mousePressed(MouseEvent e) {
    // Takes keyboard focus even when no graph is set.
    requestFocusInWindow();
    if (arcs != null) {
      int x = e.getPoint().x - getWidth() / 2;
      int y = e.getPoint().y - getHeight() / 2;

      dragStartTheta = Math.atan2(y, x);
      dragStartAngle = startAngle;
    }
  }

  public void mouseReleased(MouseEvent e) {
    // Drag events never reach mouseMoved, so focus is recomputed for the release point.
    mouseMoved(e);
  }

}
