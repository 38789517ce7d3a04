/*
 * Runs a directory scan behind a modal dialog and hands the rendered graph back to the caller.
 * execute stores the path, depth and hole size, then shows the dialog, which blocks until the
 * dialog is hidden. Opening the window starts scanThread, which creates the scanner, records the
 * start time and starts the progress monitor and the scanner. On completion the scanner callback
 * builds the graph, renders its two images into a ScanResult, stores it and hides the dialog;
 * cancellation or a missing finished result leaves null. The volatile scanning flag, cleared by
 * either callback, stops the monitor loop.
 */
package pelvavel;

import pelvavel.graph.DirectoryGraph;
import pelvavel.graph.DirectoryScanListener;
import pelvavel.graph.DirectoryScanner;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * ファイルのスキャン中に表示するダイアログ
 */
public class ScanningDialog extends javax.swing.JDialog {
  /** スキャンモニタの更新間隔(ミリ秒) */
  private static final int SCAN_MONITER_INTERVAL = 150;

  private String path;
  /**
   * Depth limit handed to buildDirectoryGraph once the scan finishes.
   */
  private byte maxDepth;
  /**
   * Copied onto the built graph's centerHoleSize before rendering, so both images reflect it.
   */
  private float centerHoleSize;
  /**
   * Set just before the monitor starts; setCurrentMessage measures elapsed time from it.
   */
  private long startTime;
  /**
   * Written by a scanner callback and read by execute after the modal setVisible returns; stays
   * null when the scan is canceled or yields no finished result.
   */
  private ScanResult result;


  /** Creates new form ScanningDialog */
  public ScanningDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    prgBuild.setStringPainted(true);
  }
  
  
  private DirectoryScanner checker = null;
  /**
   * Set true before the monitor starts so that its loop runs, and cleared by whichever callback
   * ends the scan, which ends the loop. Volatile because the callbacks and the monitor run on
   * different threads.
   */
  private volatile boolean scanning;
  
  /** スキャン & グラフ作成待ちするスレッド */
  private Thread scanThread = new Thread() {
    @Override
    public void run() {
      scanning = true;
      
      // checker must be assigned before scanMonitor starts, because the monitor dereferences it on
      // every pass.
      checker = new DirectoryScanner(path, new DirectoryScanListener() {
        public void onScanFinished(DirectoryScanner scanner) {
          if (scanner.getFinished() != null) {
            ScanResult r = new ScanResult();
            r.graph = scanner.getFinished().buildDirectoryGraph(maxDepth);
            r.graph.centerHoleSize = centerHoleSize;
            // Renders an 800 by 800 pixel square before result is published, so execute's caller
            // receives finished images that the display only scales.
            r.render(800);
            result = r;
          } else {
            result = null;
          }
          scanning = false;
          // Hiding the modal dialog lets the setVisible(true) call in execute return.
          setVisible(false);
        }
        public void onScanCanceled(DirectoryScanner scanner) {
          result = null;
          scanning = false;
          setVisible(false);
        }
      });
      startTime = System.currentTimeMillis();
      scanMonitor.start();
      checker.start();
    }
  };
  
  /** 進捗表示用スレッド */
  private Thread scanMonitor = new Thread() {
    @Override
    public void run() {
      while (scanning) {
        // Once the scanner reports done, the remaining wait is the graph build and render in
        // onScanFinished, so the message switches to rendering.
        if (!checker.done()) {
          setCurrentMessage("下記のディレクトリをスキャンしています", checker.getCurrentPath());
        } else {
          setCurrentMessage("グラフをレンダリングしています", "");
        }

        try {
          Thread.sleep(SCAN_MONITER_INTERVAL);
        } catch (InterruptedException ex) {
          Logger.getLogger(ScanningDialog.class.getName()).log(Level.SEVERE, null, ex);
        } //end of catch
      } //end of while
    }
  };
  
  
  public static final class ScanResult {
    public DirectoryGraph graph;
    public BufferedImage buffer = null;
    /** マウスが乗ったとき用に、あらかじめグレーの絵もバッファしておく */
    public BufferedImage bufferForMouseMove = null;

    public void dispose() {
      graph = null;
      buffer = null;
      bufferForMouseMove = null;
    }
    
    private void render(int bufferSize) {
      // With no graph, both buffers stay null.
      if (graph == null) return;
      
      buffer = new BufferedImage(bufferSize, bufferSize, BufferedImage.TYPE_INT_ARGB);

      Graphics2D g = (Graphics2D)buffer.getGraphics();
      
      // Src makes the fill replace pixels, alpha included, so the image starts fully transparent:
      // the colour has RGB 0xffffff and alpha 0.
      g.setComposite(AlphaComposite.Src);
      g.setColor(new Color(0xffffff, true));
      g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


      long st = System.currentTimeMillis();
      graph.draw(g, 0, 0, bufferSize, 0.5f, -0.4f / graph.getMaxDepth(), 1.0f);
      graph.drawLines(g, 0, 0, bufferSize, new Color(0xffffff, true));

      Logger.getLogger(ScanningDialog.class.getName()).info(
          "メインバッファの描画にかかった時間: " + (System.currentTimeMillis() - st) + "msec");

      g.dispose();
      
      st = System.currentTimeMillis();
      int[] rgbArray = new int[bufferSize * bufferSize];
      buffer.getRGB(0, 0, bufferSize, bufferSize, rgbArray, 0, bufferSize);
      
      // Each pixel's gray level comes from its alpha alone: level = 255 - alpha * 0.2. An opaque
      // pixel (alpha 255) gives 255 - 51 = 204, a light gray, while a transparent one stays 255,
      // white. The same level goes into red, green and blue.
      for (int i=0; i<rgbArray.length; i++) {
        int value = (rgbArray[i] >>> 24) & 0xFF;
        value = (int)(value * 0.2f);
        value = 0xFF - value;
        rgbArray[i] = value | (value << 8) | (value << 16);
      }
      
      // An RGB image with no alpha channel, so the packed gray values need no alpha byte.
      bufferForMouseMove = new BufferedImage(bufferSize, bufferSize, BufferedImage.TYPE_INT_RGB);
      bufferForMouseMove.setRGB(0, 0, bufferSize, bufferSize, rgbArray, 0, bufferSize);

      Logger.getLogger(ScanningDialog.class.getName()).info(
          "マウス移動用バッファの作成にかかった時間: " + (System.currentTimeMillis() - st) + "msec");
    }
  }
  
  
  /** 
   * スキャンを実行する。成功した場合、戻り値がnon-nullとなる。
   * キャンセルされた場合は、戻り値がnullとなる。
   */
  public static final ScanResult execute(JFrame owner, String path, byte depth, float centerHoleSize) {
    ScanningDialog dlg = new ScanningDialog(owner, true);
    dlg.setLocationRelativeTo(owner);
    // Must run before setVisible, because showing the window starts the scan thread, which reads
    // path, maxDepth and centerHoleSize.
    dlg.setInfo(path, depth, centerHoleSize);
    // Blocks, since the dialog is modal, until a callback or the cancel button hides it or the
    // window is closed.
    dlg.setVisible(true);
    // Hiding keeps the dialog's native resources, so they are released here.
    dlg.dispose();
    return dlg.result;
  }
  
  /** 表示するスキャン情報をセットする */
  private void setInfo(String path, byte depth, float holeSize) {
    this.path = path;
    lblDirectory.setText("対象ディレクトリ: " + path);
    
    maxDepth = depth;
    lblDepth.setText("スキャンする深さ: " + depth);
    
    centerHoleSize = holeSize;
  }
  
  /** 表示するスキャン中のファイル情報をセットする */
  private void setCurrentMessage(String line1, String line2) {
    lblDescription.setText(line1);
    lblCurrentScan.setText(line2);
    // Whole seconds by integer division, so 2999 ms shows as 2.
    long time = (System.currentTimeMillis() - startTime) / 1000L;
    prgBuild.setString("経過時間: " + time + " 秒");
  }
  

  /** キャンセル要求をする */
  private void cancel() {
    // checker is still null if cancel comes before scanThread has created the scanner; there is
    // then nothing to stop.
    if (checker != null) checker.cancel();
  }

  
  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    lblDescription = new javax.swing.JLabel();
    lblCurrentScan = new javax.swing.JLabel();
    prgBuild = new javax.swing.JProgressBar();
    jPanel1 = new javax.swing.JPanel();
    btnCancel = new javax.swing.JButton();
    lblDirectory = new javax.swing.JLabel();
    lblDepth = new javax.swing.JLabel();

    // Closing the window disposes it, which also ends the modal wait in execute.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("スキャン実行中");
    setResizable(false);
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
      public void windowOpened(java.awt.event.WindowEvent evt) {
        formWindowOpened(evt);
      }
    });

    lblDescription.setText("下記のディレクトリをスキャンしています");

    lblCurrentScan.setText("ディレクトリ");
    lblCurrentScan.setMaximumSize(new java.awt.Dimension(430, 13));

    prgBuild.setIndeterminate(true);

    jPanel1.setPreferredSize(new java.awt.Dimension(100, 100));
    jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

    btnCancel.setText("キャンセル");
    btnCancel.setMaximumSize(new java.awt.Dimension(120, 32));
    btnCancel.setMinimumSize(new java.awt.Dimension(120, 32));
    btnCancel.setPreferredSize(new java.awt.Dimension(120, 32));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnCancelActionPerformed(evt);
      }
    });
    jPanel1.add(btnCancel);

    lblDirectory.setText("対象ディレクトリ:");

    lblDepth.setText("スキャンする深さ:");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(lblDirectory, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
          .addComponent(lblDepth, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
          .addComponent(prgBuild, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 430, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(lblCurrentScan, javax.swing.GroupLayout.PREFERRED_SIZE, 430, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
          .addComponent(lblDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 430, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(lblDirectory)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblDepth)
        .addGap(18, 18, 18)
        .addComponent(lblDescription)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblCurrentScan, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(prgBuild, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(18, 18, 18)
        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    // The scan starts only once the window is open, so the callbacks' setVisible(false) follows
    // the dialog being shown.
    scanThread.start();
  }//GEN-LAST:event_formWindowOpened

  private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
    // Asks the scanner to stop, then hides the dialog at once so execute returns without waiting
    // for the cancel callback.
    cancel();
    setVisible(false);
  }//GEN-LAST:event_btnCancelActionPerformed

  private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    // Closing through the window frame also stops the scanner.
    cancel();
  }//GEN-LAST:event_formWindowClosing



  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnCancel;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JLabel lblCurrentScan;
  private javax.swing.JLabel lblDepth;
  private javax.swing.JLabel lblDescription;
  private javax.swing.JLabel lblDirectory;
  private javax.swing.JProgressBar prgBuild;
  // End of variables declaration//GEN-END:variables

}
