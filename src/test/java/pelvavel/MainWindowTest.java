/*
 * Starts the real program on a temporary home directory and drives MainWindow as a user would: it
 * clicks buttons and menus, types into the directory box, sends mouse events to the graph panel
 * and answers dialogs. Helpers turn clock angles and ring numbers into panel points. Colours are
 * then checked on images painted from the panel, so the tests tie the panel's layout to what is
 * drawn.
 */
package pelvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import pelvavel.graph.DirectoryGraph;
import pelvavel.graph.DirectoryGraphPiece;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;
import javax.swing.JToolBar;

import org.junit.Before;
import org.junit.Test;

/** One test for each thing the user does, through Main and MainWindow. */
public class MainWindowTest extends WindowTest {
  private File root;
  private File big;

  /** big (3000 bytes, in big/inner) takes three quarters of root, small the rest. */
  @Before
  public void makeTree() throws Exception {
    // 3000 and 1000 bytes give big 270 degrees and small 90 degrees of the 4000-byte total.
    root = tmp.newFolder("tree");
    big = new File(root, "big");
    file(root, "big/inner/a", 3000);
    file(root, "small/b", 1000);
  }

  private ShowGraphPanel panel() {
    return field(window, "pnlDonut");
  }

  private void click(String button) {
    // later is needed because several of these buttons open modal dialogs, which would block run.
    later(() -> ((AbstractButton)field(window, button)).doClick());
  }

  private BufferedImage paint() throws Exception {
    return call(() -> {
      BufferedImage img = new BufferedImage(panel().getWidth(), panel().getHeight(), BufferedImage.TYPE_INT_RGB);
      panel().paint(img.getGraphics());
      return img;
    });
  }

  /** A point on the panel at the clock angle (degrees from 12, clockwise), in ring 1 or 2 of two. */
  private Point at(double clock, int ring) throws Exception {
    paint();
    // The usable diameter is the smaller side minus 16, and radii of 0.27 and 0.42 of it fall in
    // rings 1 and 2 of a two-ring graph. For a 400 by 300 panel, size is 284 and ring 1 gives r =
    // 76.7.
    double size = Math.min(panel().getWidth(), panel().getHeight()) - 16;
    double r = size * (ring == 1 ? 0.27 : 0.42);
    double a = Math.toRadians(clock);
    // Clock angles run clockwise from 12, so x adds the sine and y subtracts the cosine; 90
    // degrees gives the point straight right of the centre.
    return new Point((int)(panel().getWidth() / 2.0 + r * Math.sin(a)), (int)(panel().getHeight() / 2.0 - r * Math.cos(a)));
  }

  private void mouse(int id, Point p, int clicks) {
    // Modifiers are 0 and there is no popup trigger; clicks is the click count, 2 for a
    // double-click.
    panel().dispatchEvent(new MouseEvent(panel(), id, System.currentTimeMillis(), 0, p.x, p.y, clicks, false));
  }

  /** The directory that hovering at the clock angle in ring 1 focuses. */
  private String hover(double clock) throws Exception {
    Point p = at(clock, 1);
    return call(() -> {
      mouse(MouseEvent.MOUSE_MOVED, p, 0);
      DirectoryGraphPiece d = field(panel(), "focusDirectory");
      return d == null ? null : new File(d.fullPath).getName();
    });
  }

  private void outputSize(int size) throws Exception {
    ImageSizeDialog dlg = waitFor(() -> showing(ImageSizeDialog.class));
    run(() -> {
      find(dlg, JSpinner.class).setValue(size);
      ((JButton)field(dlg, "btnOk")).doClick();
    });
  }

  @Test
  public void startOpensTheWindowWithDefaults() throws Exception {
    assertEquals("pelvavel", window.getTitle());
    JToolBar bar = field(window, "jToolBar1");
    for (String c : new String[] { "btnGoUp", "cmbDirectory", "btnBrowse", "btnScan" }) {
      assertSame(bar, ((java.awt.Component)field(window, c)).getParent());
    }
    assertEquals(3, window.getJMenuBar().getMenuCount());
    // Starting must not write the settings file.
    assertFalse(new File(Main.appli.getApplicationConfigFileName()).exists());
    // -90 puts the first piece at 12 o'clock, the same value the 12 o'clock menu item sets below.
    assertEquals(-90.0, panel().startAngle, 0);
    assertFalse(panel().counterClockWise);
    JMenu depth = field(window, "mnuScanDepth");
    // Depth items start at depth 2 (item 0 sets scanDepth 2), so index 5 - 2 is depth 5.
    assertTrue(depth.getItem(5 - 2).isSelected());
    assertEquals(0, combo().getItemCount());

    // A settings file that cannot be read gives the same defaults.
    run(() -> window.dispose());
    // A directory at the settings path makes reading it fail, and the defaults must still apply.
    assertTrue(new File(Main.appli.getApplicationConfigFileName()).mkdir());
    window = start();
    assertTrue(((JMenu)field(window, "mnuScanDepth")).getItem(5 - 2).isSelected());
    assertEquals(1024, (int)field(window, "outImageSize"));
  }

  @Test
  public void scanDrawsTheGraphAndReportsBadPaths() throws Exception {
    click("btnScan");
    // Each bad input shows a message box; answer returns its text and closes it.
    assertEquals("スキャンするディレクトリを指定して下さい。", answer(JOptionPane.OK_OPTION));
    type(new File(root, "none").getPath());
    assertTrue(answer(JOptionPane.OK_OPTION).startsWith("ディレクトリが存在しません。"));
    type(new File(root, "small/b").getPath());
    assertTrue(answer(JOptionPane.OK_OPTION).startsWith("ディレクトリではありません。"));
    assertNull(graph());

    DirectoryGraph g = scan(root);
    // 4000 bytes come from both files, and directoryCount 2 counts big and small.
    assertEquals(4000, g.rootDirectory.fileSize);
    assertEquals(2, g.rootDirectory.directoryCount);
    assertTrue(((JMenu)field(window, "mnuOutput")).isEnabled());
    BufferedImage img = paint();
    Point p = at(45, 1);
    // big covers 0 to 270 degrees clockwise from 12, so 45 degrees in ring 1 must be painted with
    // blue below 255, unlike a white background.
    assertTrue(new Color(img.getRGB(p.x, p.y)).getBlue() < 255);

    File small = new File(root, "small");
    // A path in the editor plus the Scan button scans it and puts it first in the history.
    run(() -> combo().getEditor().setItem(small.getPath()));
    click("btnScan");
    waitForGraph(small);
    assertEquals(small.getPath(), combo().getItemAt(0));
  }

  @Test
  public void cancelKeepsThePreviousGraph() throws Exception {
    DirectoryGraph g = scan(root);
    File many = tmp.newFolder("many");
    // 10,000 directories keep the scan running long enough for the cancel to land.
    for (int i = 0; i < 100; i++) {
      for (int j = 0; j < 100; j++) new File(many, i + "/" + j).mkdirs();
    }
    type(many.getPath());
    ScanningDialog dlg = waitFor(() -> showing(ScanningDialog.class));
    run(() -> ((JButton)field(dlg, "btnCancel")).doClick());
    waitFor(() -> !dlg.isShowing());
    // Cancelling keeps the earlier graph object itself rather than producing any new one.
    assertSame(g, graph());

    click("btnScan");
    ScanningDialog dlg2 = waitFor(() -> showing(ScanningDialog.class));
    run(() -> dlg2.dispatchEvent(new WindowEvent(dlg2, WindowEvent.WINDOW_CLOSING)));
    waitFor(() -> !dlg2.isShowing());
    assertSame(g, graph());
    // Only the completed scan of root entered the history.
    assertEquals(1, combo().getItemCount());
  }

  @Test
  public void browseScansTheChosenDirectory() throws Exception {
    click("btnBrowse");
    JFileChooser chooser = waitFor(() -> {
      JDialog d = showing(JDialog.class);
      return d == null ? null : find(d, JFileChooser.class);
    });
    run(() -> {
      chooser.setSelectedFile(big);
      chooser.approveSelection();
    });
    waitForGraph(big);
  }

  @Test
  public void upScansTheParent() throws Exception {
    scan(root);
    run(() -> combo().getEditor().setItem(new File(big, "inner").getPath()));
    // Up goes to the parent of the path in the editor, not of the shown graph: root is shown, but
    // inner's parent big is scanned.
    click("btnGoUp");
    waitForGraph(big);
  }

  @Test
  public void historyListsScansNewestFirstAndScansAChoice() throws Exception {
    File small = new File(root, "small");
    scan(root);
    scan(small);
    scan(root);
    // Scanning root, small, root leaves two entries, with root first and selected.
    assertEquals(2, combo().getItemCount());
    assertEquals(root.getPath(), combo().getItemAt(0));
    assertEquals(root.getPath(), combo().getSelectedItem());
    // Choosing a history entry scans it and moves it to the front.
    later(() -> combo().setSelectedIndex(1));
    waitForGraph(small);
    assertEquals(small.getPath(), combo().getItemAt(0));
  }

  @Test
  public void hoverHighlightsTheDirectoryAndItsParents() throws Exception {
    scan(root);
    // At 45 degrees, ring 2 falls in inner, big's only child.
    Point inner = at(45, 2);
    run(() -> mouse(MouseEvent.MOUSE_MOVED, inner, 0));
    DirectoryGraphPiece focus = field(panel(), "focusDirectory");
    assertEquals(new File(big, "inner").getPath(), focus.fullPath);
    BufferedImage img = paint();
    Point parent = at(45, 1);
    Point other = at(315, 1);
    // The focused piece is pure red, its parent big a pink with full red, and the unrelated small
    // a grey of 204.
    assertEquals(Color.RED.getRGB(), img.getRGB(inner.x, inner.y));
    Color pink = new Color(img.getRGB(parent.x, parent.y));
    assertTrue(pink.getRed() == 255 && pink.getGreen() > 100 && pink.getGreen() < 160);
    assertEquals(new Color(204, 204, 204).getRGB(), img.getRGB(other.x, other.y));
  }

  @Test
  public void doubleClickScansTheDirectory() throws Exception {
    scan(root);
    Point p = at(45, 1);
    later(() -> {
      mouse(MouseEvent.MOUSE_MOVED, p, 0);
      // Both events go in one event-thread task: the move focuses big, then the double click scans
      // it.
      mouse(MouseEvent.MOUSE_CLICKED, p, 2);
    });
    waitForGraph(big);
    assertNull(call(() -> field(panel(), "focusDirectory")));
  }

  @Test
  public void dragTurnsTheGraph() throws Exception {
    scan(root);
    Point from = at(90, 1);
    Point to = at(180, 1);
    run(() -> {
      // Dragging from 3 o'clock to 6 o'clock turns the graph 90 degrees clockwise. startAngle goes
      // from -90 to 0, so big covers 90 to 360 and small 0 to 90.
      mouse(MouseEvent.MOUSE_PRESSED, from, 1);
      mouse(MouseEvent.MOUSE_DRAGGED, to, 0);
    });
    assertEquals(0.0, panel().startAngle, 1);
    assertEquals("small", hover(45));
    assertEquals("big", hover(135));
  }

  @Test
  public void scanDepthIsKeptAndRescans() throws Exception {
    JMenu depth = field(window, "mnuScanDepth");
    // Item 0 is depth 2; choosing it while no graph is shown must not scan.
    later(() -> depth.getItem(0).doClick());
    waitFor(() -> (Byte)field(window, "scanDepth") == 2);
    assertNull(graph());
    // x and y put a directory at depth 4 below root, so depth 2 cuts it off and depth 4 (item 2)
    // reaches it.
    file(root, "big/inner/x/y/z", 10);
    assertEquals(2, scan(root).getMaxDepth());
    DirectoryGraph g = graph();
    later(() -> depth.getItem(2).doClick());
    // Choosing a depth while a graph is shown rescans, giving a new graph object.
    assertEquals(4, waitFor(() -> graph() != g ? graph() : null).getMaxDepth());
  }

  @Test
  public void startAngleTurnsTheGraph() throws Exception {
    scan(root);
    String[] items = { "mnuStartAngle12", "mnuStartAngle3", "mnuStartAngle6", "mnuStartAngle9" };
    for (int i = 0; i < 4; i++) {
      click(items[i]);
      // start is the clock angle of the first piece, and startAngle is that minus 90. big begins
      // there and runs clockwise, while small ends there.
      double start = i * 90;
      waitFor(() -> panel().startAngle == start - 90);
      assertEquals("big", hover(start + 45));
      assertEquals("small", hover(start - 45));
    }
  }

  @Test
  public void counterClockwiseMirrorsTheGraph() throws Exception {
    scan(root);
    click("mnuCounterClockWise");
    waitFor(() -> panel().counterClockWise);
    assertTrue(((AbstractButton)field(window, "mnuCounterClockWise")).isSelected());
    // Counter-clockwise, big runs from 12 back through 9, so small sits on the right and big on
    // the left.
    assertEquals("small", hover(45));
    assertEquals("big", hover(315));
    BufferedImage img = paint();
    Point p = at(315, 1);
    // big is red at 315 because the last hover, at 315, left it focused.
    assertEquals(Color.RED.getRGB(), img.getRGB(p.x, p.y));
  }

  @Test
  public void copyPutsTheWhiteBackedImageOnTheClipboard() throws Exception {
    scan(root);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection before = new StringSelection("before");
    // A known text on the clipboard shows that Cancel leaves the clipboard untouched.
    clipboard.setContents(before, before);
    click("mnuCopy");
    ImageSizeDialog dlg = waitFor(() -> showing(ImageSizeDialog.class));
    run(() -> ((JButton)field(dlg, "btnCancel")).doClick());
    waitFor(() -> !dlg.isShowing());
    assertEquals("before", clipboard.getData(DataFlavor.stringFlavor));

    click("mnuCopy");
    outputSize(200);
    BufferedImage img = waitFor(() -> clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)
        ? (BufferedImage)clipboard.getData(DataFlavor.imageFlavor) : null);
    assertEquals(200, img.getWidth());
    assertEquals(Color.WHITE.getRGB(), img.getRGB(0, 0));
    // The 200-pixel image has its centre at (100, 100). 45 pixels up and right lies in big, and 45
    // up and left in small; the corner outside the donut is white.
    Color bigColor = new Color(img.getRGB(100 + 45, 100 - 45));
    Color smallColor = new Color(img.getRGB(100 - 45, 100 - 45));
    assertTrue(bigColor.getRed() > bigColor.getBlue());
    assertTrue(smallColor.getBlue() > smallColor.getRed());
  }

  private JFileChooser saveChooser(int size) throws Exception {
    click("mnuSaveAsPNG");
    outputSize(size);
    return waitFor(() -> {
      JDialog d = showing(JDialog.class);
      return d == null ? null : find(d, JFileChooser.class);
    });
  }

  @Test
  public void saveWritesPngOrBmpAndAsksBeforeOverwriting() throws Exception {
    scan(root);
    File out = tmp.newFolder("out");
    JFileChooser chooser = saveChooser(100);
    run(() -> {
      chooser.setSelectedFile(new File(out, "graph"));
      chooser.approveSelection();
    });
    File png = new File(out, "graph.png");
    waitFor(() -> png.length() > 0);
    BufferedImage img = ImageIO.read(png);
    assertEquals(100, img.getWidth());
    // The PNG keeps transparency, so the corner's alpha is 0, unlike the white-backed copy.
    assertEquals(0, img.getRGB(0, 0) >>> 24);

    long written = png.length();
    JFileChooser again = saveChooser(50);
    run(() -> {
      again.setSelectedFile(new File(out, "graph"));
      again.approveSelection();
    });
    // Saving over an existing file asks first and names the path; No leaves the file unchanged.
    assertTrue(answer(JOptionPane.NO_OPTION).contains(png.getPath()));
    assertEquals(written, png.length());

    // An upper-case extension chosen under the second filter must still trigger the overwrite
    // question.
    File bmp = file(out, "graph.BMP", 1);
    JFileChooser chooser2 = saveChooser(50);
    run(() -> {
      chooser2.setFileFilter(chooser2.getChoosableFileFilters()[1]);
      chooser2.setSelectedFile(bmp);
      chooser2.approveSelection();
    });
    assertTrue(answer(JOptionPane.NO_OPTION).contains(bmp.getPath()));
    assertEquals(1, bmp.length());

    JFileChooser chooser3 = saveChooser(50);
    run(() -> {
      chooser3.setFileFilter(chooser3.getChoosableFileFilters()[1]);
      chooser3.setSelectedFile(bmp);
      chooser3.approveSelection();
    });
    answer(JOptionPane.YES_OPTION);
    waitFor(() -> bmp.length() > 1);
    // BMP has no alpha channel, so the corner is read back as opaque white.
    assertEquals(Color.WHITE.getRGB(), ImageIO.read(bmp).getRGB(0, 0));
  }

  @Test
  public void aboutShowsNameAndVersion() throws Exception {
    click("mnuAbout");
    // The text comes from the name and version passed to KzApplication in Main.
    assertEquals("pelvavel\nバージョン 1.0", answer(JOptionPane.OK_OPTION));
  }

  @Test
  public void authorSiteIsLoggedWhereNoBrowserOpens() throws Exception {
    // With no browser to open, the link item logs under this logger, and the handler collects
    // those messages.
    Logger log = Logger.getLogger("com.kazina.j.KzUtils");
    List<String> messages = new ArrayList<String>();
    Handler h = new Handler() {
      public void publish(LogRecord r) {
        messages.add(r.getMessage());
      }
      public void flush() {
      }
      public void close() {
      }
    };
    log.addHandler(h);
    try {
      run(() -> ((AbstractButton)field(window, "mnuKazinaCom")).doClick());
      assertTrue(messages.toString().contains("https://author-site.example/"));
    } finally {
      // Removed in finally because loggers are global and outlive the test.
      log.removeHandler(h);
    }
  }

  @Test
  public void closingKeepsTheSettingsForTheNextStart() throws Exception {
    scan(root);
    DirectoryGraph g = graph();
    click("mnuStartAngle6");
    click("mnuCounterClockWise");
    JMenu depth = field(window, "mnuScanDepth");
    later(() -> depth.getItem(1).doClick());
    // Depth item 1 rescans, giving a new graph object.
    waitFor(() -> graph() != g);
    click("mnuCopy");
    outputSize(300);
    // The size given to the copy dialog becomes the remembered output size.
    waitFor(() -> (Integer)field(window, "outImageSize") == 300);
    Rectangle bounds = new Rectangle(30, 40, 600, 550);
    // Closed as the user does, in one step with the move; the frame's own exit is left out.
    run(() -> {
      window.setBounds(bounds);
      for (WindowListener l : window.getWindowListeners()) {
        // Each listener gets the closing event directly rather than through the event queue.
        l.windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      }
      window.dispose();
    });

    // The bounds are recorded as configLoad sets them: pack() gives the window a peer, and
    // with no window manager a late report of its packed place can overwrite them.
    Rectangle[] loaded = new Rectangle[1];
    run(() -> window = new MainWindow() {
      @Override
      public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        loaded[0] = new Rectangle(x, y, width, height);
      }
    });
    assertEquals(bounds, loaded[0]);
    assertEquals(90.0, panel().startAngle, 0);
    assertTrue(panel().counterClockWise);
    assertTrue(((JRadioButtonMenuItem)((JMenu)field(window, "mnuScanDepth")).getItem(1)).isSelected());
    assertEquals(300, (int)field(window, "outImageSize"));
    assertEquals(root.getPath(), combo().getSelectedItem());
    // Rescanning root at a new depth added no second history entry.
    assertEquals(1, combo().getItemCount());
  }
}
