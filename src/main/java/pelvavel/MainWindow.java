/*
 * Main frame of a tool that scans a directory tree to a chosen depth, draws it as a circular chart
 * in a ShowGraphPanel, and exports that chart as an image. Every scan request goes through scan,
 * which checks the path, runs ScanningDialog and, on success, stores the graph in currentArcs,
 * hands the result to the panel and records the path in the history; requests come from the combo
 * box, the toolbar buttons, a double click on a chart piece or a change of depth. currentArcs
 * stays null until the first successful scan, and rescans, repaints and both export commands check
 * it first. Export draws the graph again at a chosen size, using the panel's start angle and
 * direction, through getRenderedImage. Settings are read from the ini file in the constructor,
 * after the menus exist, and written back when the window is closing.
 */
package pelvavel;

import com.kazina.j.KzImageSelection;
import com.kazina.j.KzIniFile;
import com.kazina.j.KzUtils;

import pelvavel.graph.DirectoryGraph;
import pelvavel.graph.DirectoryGraphPiece;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The frame listens to its own path combo box as an ItemListener and to the chart panel as a
 * ShowGraphPanelListener, so both routes end in scan.
 */
public class MainWindow extends javax.swing.JFrame implements ItemListener, ShowGraphPanelListener {

    /**
     * A change of selection fires a DESELECTED event for the old item and a SELECTED event for the
     * new one. Only SELECTED scans, so each change triggers one scan.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == cmbDirectory) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                scan((String) cmbDirectory.getSelectedItem());
            }
        }
    }

    @Override
    public void mouseMoved(DirectoryGraphPiece ds) {

    }

    /**
     * Double-clicking a piece of the chart rescans with that piece as the new root, so the path
     * also goes into the history and the combo box.
     */
    @Override
    public void onDoubleClickDirectory(DirectoryGraphPiece ds) {
        scan(ds.fullPath);
    }


    /**
     * Keys for the settings file. configLoad and configSave must use the same spelling, because a
     * key that differs is simply read back as its default.
     */
    private static final String IDENT_WINDOW_POS = "Window";
    private static final String IDENT_STARTANGLE = "StartAngle";
    private static final String IDENT_COUNTERCLOCKWIZE= "CounterClockWize";
    private static final String IDENT_HISTORY = "History";

    // The initial values are the defaults: configLoad reads them for a missing key and keeps them
    // when the settings file cannot be read.
    private byte scanDepth = 5;
    private float centerHoleSize = 0.39655173f;

    /**
     * Upper bound for historyVisibleCount when it is read from the settings. For example, a stored
     * 50 becomes 32, and a stored 0 becomes 1.
     */
    private static final int HISTORY_VISIBLE_COUNT_MAX = 32;
    private int historyVisibleCount = 10;

    /**
     * Bounds for outImageSize when it is read from the settings. For example, a stored 8 becomes
     * 16, and a stored 5000 becomes 3000.
     */
    private static final int IMAGE_SIZE_MIN = 16;
    private static final int IMAGE_SIZE_MAX = 3000;
    private int outImageSize = 1024;

    /**
     * Graph of the last successful scan, or null before any scan succeeds. Repainting, rescanning
     * on a depth change, and clipboard or file export do nothing while it is null.
     */
    private DirectoryGraph currentArcs = null;
    private final HistoryList history = new HistoryList();

    /**
     * Each read takes the field's initial value as its default for a missing key. An IOException
     * only prints a stack trace, and the fields keep those initial values.
     */
    private final void configLoad(){
        try{
            KzIniFile ini = new KzIniFile(Main.appli.getApplicationConfigFileName());
            ini.readWindowPos(IDENT_WINDOW_POS,this);
            pnlDonut.startAngle = ini.readDouble(IDENT_STARTANGLE,-90.0);
            pnlDonut.counterClockWise = ini.readBool(IDENT_COUNTERCLOCKWIZE,false);
            centerHoleSize = Math.max(0.0f,Math.min(90.0f,ini.readFloat("centerHoleSize",centerHoleSize)));
            scanDepth = (byte)Math.max(SCAN_DEPTH_MIN,Math.min(SCAN_DEPTH_MAX,ini.readByte("ScanDepth",scanDepth)));
            outImageSize = Math.max(IMAGE_SIZE_MIN,Math.min(IMAGE_SIZE_MAX,ini.readInt("ImageSize",outImageSize)));
            historyVisibleCount = Math.max(1,Math.min(ini.readInt("HistoryVisibleCount",historyVisibleCount),HISTORY_VISIBLE_COUNT_MAX));
            history.iniRead(ini,IDENT_HISTORY);
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Writes back the same keys configLoad reads, including the panel's angle and direction and
     * the history. The values reach disk through updateFile. An IOException only prints a stack
     * trace, so the settings are lost silently for that session.
     */
    private final void configSave(){
        try{
            KzIniFile ini = new KzIniFile(Main.appli.getApplicationConfigFileName());
            ini.writeWindowPos(IDENT_WINDOW_POS, this);
            ini.writeDouble(IDENT_STARTANGLE,pnlDonut.startAngle);
            ini.writeBool(IDENT_COUNTERCLOCKWIZE,pnlDonut.counterClockWise);
            ini.writeFloat("centerHoleSize",centerHoleSize);
            ini.writeByte("ScanDepth", scanDepth);
            ini.writeInt("ImageSize", outImageSize);
            ini.writeInt("HistoryVisibleCount", historyVisibleCount);
            history.iniWrite(ini,IDENT_HISTORY);
            ini.updateFile(Main.appli);
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Range of depths offered in the depth menu; the constructor creates one radio item for each
     * value from 2 to 8.
     */
    private static final byte SCAN_DEPTH_MIN = 2;
    private static final byte SCAN_DEPTH_MAX = 8;

    /**
     * Returns true and stores the size when the dialog gives a value. A return of -1 from the
     * dialog counts as a cancel: outImageSize is left unchanged and the caller abandons the
     * export. A stored size is also saved with the settings when the window closes.
     */
    private boolean showImageSizeDialog(){
        int s = ImageSizeDialog.execute(this,outImageSize);
        if(s!=-1){
            outImageSize = s;
            return true;
        }else{
            return false;
        }
    }
    /**
     * Keeps the check box in step with pnlDonut.counterClockWise after the field changes in code,
     * such as a value loaded from the settings. It repaints only when there is a graph to show.
     */
    private void applyProp(){
        if(currentArcs!=null)pnlDonut.repaint();
        mnuCounterClockWise.setSelected(pnlDonut.counterClockWise);
    }

    /**
     * An empty or missing path stops here with an error dialog. A path that does not exist or is
     * not a directory shows its own error and leaves result null, so the current graph, the
     * history and the combo box stay as they were.
     */
    private void scan(String path){
        if(path==null || path.isEmpty()){
            JOptionPane.showMessageDialog(this,
                    "スキャンするディレクトリを指定して下さい。",
                    "エラー",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        ScanningDialog.ScanResult result = null;

        File f = new File(path);
        if(!f.exists()){
            JOptionPane.showMessageDialog(this,
                    "ディレクトリが存在しません。\n"+f.getAbsolutePath(),
                    "エラー",
                    JOptionPane.ERROR_MESSAGE);
        }else if(!f.isDirectory()){
            JOptionPane.showMessageDialog(this,
                    "ディレクトリではありません。\n"+f.getAbsolutePath(),
                    "エラー",
                    JOptionPane.ERROR_MESSAGE);
        }else result = ScanningDialog.execute(this,path,scanDepth,centerHoleSize);

        // A null result also arrives from ScanningDialog itself, in which case nothing below runs.
        if(result!=null){
            currentArcs = result.graph;

            // The output menu starts disabled in initComponents and is enabled here on the first
            // successful scan.
            mnuOutput.setEnabled(true);
            pnlDonut.set(result);

            history.add(path);
            // Repopulating the combo box can change its selected item and fire SELECTED events,
            // which would call scan again. The listener is therefore detached while assignTo runs
            // and reattached afterwards.
            cmbDirectory.removeItemListener(this);
            history.assignTo(cmbDirectory,historyVisibleCount);
            cmbDirectory.addItemListener(this);
            // The result is disposed only after the panel has been given it.
            result.dispose();
            result = null;
        }
    }
    /**
     * Uses the selected item of the combo box, whereas the toolbar buttons read the text currently
     * in its editor.
     */
    private void rescan(){
        scan((String)cmbDirectory.getSelectedItem());
    }

    /**
     * Returns null when no graph exists. With alpha true, the image has a transparent background.
     * With alpha false, the same drawing is composited onto an opaque white image, so transparent
     * areas become white.
     */
    private BufferedImage getRenderedImage(int size, boolean alpha){
        if(currentArcs!=null){
            BufferedImage imgGraph = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D)imgGraph.getGraphics();

            // With the Src composite, the fill replaces every pixel with the fully transparent
            // colour rather than blending onto it. Src stays in force for the drawing calls below.
            g.setComposite(AlphaComposite.Src);
            g.setColor(new Color(0x00FFFFFF,true));
            g.fillRect(0,0,size,size);

            double tx = size/2.0d;
            double ty = size/2.0d;

            // The rotation pivots on the image centre, so the ring turns in place. As in the panel,
            // it is applied after the mirror.
            g.rotate(Math.toRadians(pnlDonut.startAngle),tx,ty);
            // mirror vertically around the center for clockwise drawing
            if(!pnlDonut.counterClockWise){
                g.translate(tx,ty);
                g.scale(1,-1);
                g.translate(-tx,-ty);
            }

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The third argument from the end is scaled by the graph's maximum depth; for example,
            // a depth of 5 gives -0.4 / 5 = -0.08.
            currentArcs.draw(g, 0, 0, size,0.5F,-0.4F/currentArcs.getMaxDepth(), 1.0F);
            // Because the composite is still Src, lines drawn in this fully transparent colour
            // replace the pixels under them with transparency instead of leaving them unchanged.
            // In the opaque variant those lines then show as white.
            currentArcs.drawLines(g, 0, 0, size, new Color(0x00FFFFFF,true));

            g.dispose();
            BufferedImage imgResult;
            if(alpha){
                imgResult = imgGraph;
            }else{
                imgResult = new BufferedImage(size,size, BufferedImage.TYPE_INT_RGB);
                Graphics2D gr = (Graphics2D)imgResult.getGraphics();
                gr.setColor(Color.WHITE);
                gr.fillRect(0,0,size,size);
                gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                gr.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                gr.drawImage(imgGraph,0,0,null);
                gr.dispose();

                // The intermediate ARGB image is needed only for the composite, so its resources
                // are released here. In the alpha case it is itself returned, so it is not
                // flushed.
                imgGraph.flush();
            }
            return imgResult;
        }else return null;

    }

    /**
     * The order of steps matters. initComponents creates pnlDonut before the listener is set. The
     * depth items must exist before configLoad and the group selection. The combo box listener is
     * added only after the history has filled it, so the start-up does not trigger a scan.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public MainWindow() {
        initComponents();
        setTitle(Main.appli.appName());
        setSize(500,500);
            pnlDonut.setListener(this);



        // The action command is the item's caption, "2" to "8", so parsing it gives the depth
        // directly. Rescanning happens only once a graph exists.
        ActionListener depthListener = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                scanDepth = Byte.parseByte(e.getActionCommand());
                if(currentArcs!=null)rescan();
            }
        };

        ButtonGroup group = new ButtonGroup();
        for(int i=SCAN_DEPTH_MIN;i<=SCAN_DEPTH_MAX;i++){
            String caption = ""+i;
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(caption);
            // Each caption is a single digit, so its first character serves as the mnemonic.
            item.setMnemonic(caption.charAt(0));
            item.setActionCommand(caption);
            item.addActionListener(depthListener);
            group.add(item);
            mnuScanDepth.add(item);
        }
        configLoad();

        // Items were added in order from SCAN_DEPTH_MIN, so the item for a depth sits at depth
        // minus 2. For example, depth 5 selects index 3, the item captioned "5". This relies on
        // configLoad having clamped scanDepth to the range from 2 to 8.
        group.setSelected(((JRadioButtonMenuItem)mnuScanDepth.getItem(scanDepth-SCAN_DEPTH_MIN)).getModel(),true);
        history.assignTo(cmbDirectory,historyVisibleCount);
        cmbDirectory.addItemListener(this);

        // initComponents marks the direction check box as selected, while the loaded default is
        // false. This call brings the box in line with the loaded value.
        applyProp();
    }

    /**
     * Builds the toolbar with the combo box and three buttons, the chart panel, and the menus.
     * Each listener forwards to a private handler method. The placeholder items in the combo box
     * are replaced when the constructor assigns the history.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButton1 = new javax.swing.JButton();
        jToolBar1 = new javax.swing.JToolBar();
        btnGoUp = new javax.swing.JButton();
        cmbDirectory = new javax.swing.JComboBox<String>();
        btnBrowse = new javax.swing.JButton();
        btnScan = new javax.swing.JButton();
        pnlDonut = new pelvavel.ShowGraphPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        mnuAbout = new javax.swing.JMenuItem();
        mnuKazinaCom = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        mnuExit = new javax.swing.JMenuItem();
        mnuOutput = new javax.swing.JMenu();
        mnuCopy = new javax.swing.JMenuItem();
        mnuSaveAsPNG = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        mnuScanDepth = new javax.swing.JMenu();
        jMenu4 = new javax.swing.JMenu();
        mnuStartAngle12 = new javax.swing.JMenuItem();
        mnuStartAngle3 = new javax.swing.JMenuItem();
        mnuStartAngle6 = new javax.swing.JMenuItem();
        mnuStartAngle9 = new javax.swing.JMenuItem();
        mnuCounterClockWise = new javax.swing.JCheckBoxMenuItem();

        jButton1.setText("jButton1");
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        // The window listener below still runs on closing before the exit, which is where the
        // settings are saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setMaximumSize(new java.awt.Dimension(32906, 40));
        jToolBar1.setMinimumSize(new java.awt.Dimension(240, 40));
        jToolBar1.setPreferredSize(new java.awt.Dimension(245, 40));

        btnGoUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pelvavel/goup.png")));
        btnGoUp.setToolTipText("ひとつ上のフォルダへ");
        btnGoUp.setFocusable(false);
        btnGoUp.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnGoUp.setMaximumSize(new java.awt.Dimension(40, 40));
        btnGoUp.setMinimumSize(new java.awt.Dimension(40, 40));
        btnGoUp.setPreferredSize(new java.awt.Dimension(40, 40));
        btnGoUp.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnGoUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGoUpActionPerformed(evt);
            }
        });
        jToolBar1.add(btnGoUp);

        cmbDirectory.setEditable(true);
        cmbDirectory.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cmbDirectory.setMaximumSize(new java.awt.Dimension(32767, 20));
        cmbDirectory.setMinimumSize(new java.awt.Dimension(101, 20));
        cmbDirectory.setPreferredSize(new java.awt.Dimension(106, 20));
        jToolBar1.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(4, 4)));
        jToolBar1.add(cmbDirectory);
        jToolBar1.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(4, 4)));

        btnBrowse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pelvavel/folder.png")));
        btnBrowse.setToolTipText("参照...");
        btnBrowse.setFocusable(false);
        btnBrowse.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnBrowse.setMaximumSize(new java.awt.Dimension(40, 40));
        btnBrowse.setMinimumSize(new java.awt.Dimension(40, 40));
        btnBrowse.setPreferredSize(new java.awt.Dimension(40, 40));
        btnBrowse.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });
        jToolBar1.add(btnBrowse);

        btnScan.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pelvavel/loupe.png")));
        btnScan.setToolTipText("スキャン");
        btnScan.setFocusable(false);
        btnScan.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnScan.setMaximumSize(new java.awt.Dimension(40, 40));
        btnScan.setMinimumSize(new java.awt.Dimension(40, 40));
        btnScan.setPreferredSize(new java.awt.Dimension(40, 40));
        btnScan.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnScan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnScanActionPerformed(evt);
            }
        });
        jToolBar1.add(btnScan);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);
        getContentPane().add(pnlDonut, java.awt.BorderLayout.CENTER);

        jMenu1.setMnemonic('F');
        jMenu1.setText("ファイル(F)");

        mnuAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        mnuAbout.setMnemonic('A');
        mnuAbout.setText("バージョン情報(A)...");
        mnuAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuAboutActionPerformed(evt);
            }
        });
        jMenu1.add(mnuAbout);

        mnuKazinaCom.setMnemonic('k');
        mnuKazinaCom.setText("author-site.exampleへ");
        mnuKazinaCom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuKazinaComActionPerformed(evt);
            }
        });
        jMenu1.add(mnuKazinaCom);
        jMenu1.add(jSeparator1);

        mnuExit.setMnemonic('X');
        mnuExit.setText("終了(X)");
        mnuExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuExitActionPerformed(evt);
            }
        });
        jMenu1.add(mnuExit);

        jMenuBar1.add(jMenu1);

        mnuOutput.setMnemonic('O');
        mnuOutput.setText("出力(O)");
        // Export commands stay unavailable until scan enables this menu after the first successful
        // scan.
        mnuOutput.setEnabled(false);

        mnuCopy.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_MASK));
        mnuCopy.setMnemonic('C');
        mnuCopy.setText("クリップボードにコピー(C)...");
        mnuCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuCopyActionPerformed(evt);
            }
        });
        mnuOutput.add(mnuCopy);

        mnuSaveAsPNG.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        mnuSaveAsPNG.setMnemonic('A');
        mnuSaveAsPNG.setText("名前を付けて保存(A)...");
        mnuSaveAsPNG.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuSaveAsPNGActionPerformed(evt);
            }
        });
        mnuOutput.add(mnuSaveAsPNG);

        jMenuBar1.add(mnuOutput);

        jMenu3.setMnemonic('P');
        jMenu3.setText("設定(P)");

        mnuScanDepth.setMnemonic('D');
        mnuScanDepth.setText("スキャンする深さ(D)");
        jMenu3.add(mnuScanDepth);

        jMenu4.setMnemonic('A');
        jMenu4.setText("開始角度(A)");

        mnuStartAngle12.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, java.awt.event.InputEvent.CTRL_MASK));
        mnuStartAngle12.setMnemonic('1');
        mnuStartAngle12.setText("12時方向");
        // The four start-angle items share one handler, which parses the action command as
        // degrees: -90, 0, 90 or 180.
        mnuStartAngle12.setActionCommand("-90.0");
        mnuStartAngle12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuStartAngle12ActionPerformed(evt);
            }
        });
        jMenu4.add(mnuStartAngle12);

        mnuStartAngle3.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, java.awt.event.InputEvent.CTRL_MASK));
        mnuStartAngle3.setMnemonic('3');
        mnuStartAngle3.setText("3時方向");
        mnuStartAngle3.setActionCommand("0.0");
        mnuStartAngle3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuStartAngle12ActionPerformed(evt);
            }
        });
        jMenu4.add(mnuStartAngle3);

        mnuStartAngle6.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, java.awt.event.InputEvent.CTRL_MASK));
        mnuStartAngle6.setMnemonic('6');
        mnuStartAngle6.setText("6時方向");
        mnuStartAngle6.setActionCommand("90.0");
        mnuStartAngle6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuStartAngle12ActionPerformed(evt);
            }
        });
        jMenu4.add(mnuStartAngle6);

        mnuStartAngle9.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT, java.awt.event.InputEvent.CTRL_MASK));
        mnuStartAngle9.setMnemonic('9');
        mnuStartAngle9.setText("9時方向");
        mnuStartAngle9.setActionCommand("180.0");
        mnuStartAngle9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuStartAngle12ActionPerformed(evt);
            }
        });
        jMenu4.add(mnuStartAngle9);

        jMenu3.add(jMenu4);

        mnuCounterClockWise.setMnemonic('C');
        mnuCounterClockWise.setSelected(true);
        mnuCounterClockWise.setText("反時計回りにする(C)");
        mnuCounterClockWise.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuCounterClockWiseActionPerformed(evt);
            }
        });
        jMenu3.add(mnuCounterClockWise);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        pack();
    }

    /**
     * Serves all four start-angle items. The angle is taken from whichever item fired, then
     * applyProp repaints.
     */
    private void mnuStartAngle12ActionPerformed(java.awt.event.ActionEvent evt) {
        pnlDonut.startAngle = Double.parseDouble(evt.getActionCommand());
        applyProp();
    }

    private void mnuAboutActionPerformed(java.awt.event.ActionEvent evt) {
        Main.appli.aboutDialog(this);
    }

    private void mnuKazinaComActionPerformed(java.awt.event.ActionEvent evt) {
        KzUtils.kazinaCom();
    }

    private void mnuExitActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    /**
     * The directory chooser opens at the text currently in the combo box's editor. A null return
     * means the dialog was dismissed, and nothing is scanned.
     */
    private void btnBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        File dir = KzUtils.directorySelectDialog(this, (String)cmbDirectory.getEditor().getItem());
        if(dir!=null){
            scan(dir.getAbsolutePath());
        }
    }

    private void btnScanActionPerformed(java.awt.event.ActionEvent evt) {
        scan((String)cmbDirectory.getEditor().getItem());
    }

    /**
     * Scans the parent of the typed path. For example, "/home/x/docs" scans "/home/x". A root or a
     * single-segment relative path has no parent, and the button then does nothing.
     */
    private void btnGoUpActionPerformed(java.awt.event.ActionEvent evt) {
        File f = new File((String)cmbDirectory.getEditor().getItem());
        if(f.getParentFile()!=null)scan(f.getParentFile().getAbsolutePath());
    }

    /**
     * Copies an opaque rendering, with a white background, at the size the user just confirmed.
     */
    private void mnuCopyActionPerformed(java.awt.event.ActionEvent evt) {
        if(currentArcs!=null){
            if(showImageSizeDialog()){
        		BufferedImage img = getRenderedImage(outImageSize,false);


                KzImageSelection selection = new KzImageSelection(img);
                getToolkit().getSystemClipboard().setContents(selection,selection);
                Logger.getLogger(MainWindow.class.getName()).info("クリップボードに画像をコピー サイズ:"+outImageSize);
                img.flush();
            }
        }
    }

    /**
     * Clicking the check box toggles its own state. The field is flipped here, and applyProp then
     * sets the box from the field, so the two cannot drift apart.
     */
    private void mnuCounterClockWiseActionPerformed(java.awt.event.ActionEvent evt) {
        pnlDonut.counterClockWise = !pnlDonut.counterClockWise;
        applyProp();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        configSave();
    }

    /**
     * The chosen filter decides both the extension and the rendering. PNG keeps transparency,
     * while BMP gets the opaque white-backed image, since the ImageIO BMP writer does not accept
     * images with alpha. Overwriting an existing file needs confirmation, and declining only logs
     * the cancel.
     */
    private void mnuSaveAsPNGActionPerformed(java.awt.event.ActionEvent evt) {
        if(currentArcs!=null){
            if(showImageSizeDialog()){
                // The empty starting path opens the chooser at its default directory.
                JFileChooser chooser = new JFileChooser("");
                FileNameExtensionFilter	fPng = new FileNameExtensionFilter("PNGファイル(*.png)","PNG");
                FileFilter				fBmp = new FileNameExtensionFilter("BMPファイル(*.bmp)","BMP");
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.addChoosableFileFilter(fPng);
                chooser.addChoosableFileFilter(fBmp);
                chooser.setFileFilter(fPng);
                if(chooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
                    File f = chooser.getSelectedFile();
                    // The comparison is by filter identity, so only the BMP filter yields "bmp";
                    // PNG is the other choice, because the accept-all filter is turned off.
                    String ext = chooser.getFileFilter()==fBmp ? "bmp" : "png";
                    // If the name lacks the extension, it is appended before the existence check,
                    // so the file asked about is the one written; for example, "graph" becomes
                    // "graph.png". A name like "a.PNG" is kept, because its extension is compared
                    // in lower case.
                    if(!KzUtils.lowerCaseFileName(KzUtils.extractFileExt(f.getName())).equals(ext)){
                        f = new File(f.getAbsolutePath()+"."+ext);
                    }
                    boolean ok=false;
                    if(!f.exists()){
                        ok = true;
                    }else{
                        String msg = "ファイル "+f.getAbsolutePath()+" は既に存在します。\n上書きしてもよろしいですか？";
                        if(JOptionPane.showConfirmDialog(this,msg,"上書きの確認",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION){
                            ok = true;
                        }else{
                            Logger.getLogger(MainWindow.class.getName()).info("ユーザーによる上書きのキャンセル");
                            ok = false;
                        }
                    }
                    if(ok){
                        try{
                            BufferedImage img = null;

                            if(chooser.getFileFilter()==fPng){
                                img = getRenderedImage(outImageSize,true);
                            }else if(chooser.getFileFilter()==fBmp){
                                img = getRenderedImage(outImageSize,false);
                            }
                            if(img!=null){
                                ImageIO.write(img, ext, f);
                                Logger.getLogger(MainWindow.class.getName()).info(ext+"形式で保存 サイズ:"+outImageSize+" ファイル名:"+f.getAbsolutePath());
                                img.flush();
                            }
                        }catch(IOException ex){
                            // A failed write is logged only; the user sees no dialog.
                            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE,null,ex);
                        }
                    }
                }
            }
        }
    }


    /**
     * Fields created by initComponents. pnlDonut holds the start angle and direction that
     * configLoad, configSave and getRenderedImage read.
     */
    private javax.swing.JButton btnBrowse;
    private javax.swing.JButton btnGoUp;
    private javax.swing.JButton btnScan;
    private javax.swing.JComboBox cmbDirectory;
    private javax.swing.JButton jButton1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JMenuItem mnuAbout;
    private javax.swing.JMenuItem mnuCopy;
    private javax.swing.JCheckBoxMenuItem mnuCounterClockWise;
    private javax.swing.JMenuItem mnuExit;
    private javax.swing.JMenuItem mnuKazinaCom;
    private javax.swing.JMenu mnuOutput;
    private javax.swing.JMenuItem mnuSaveAsPNG;
    private javax.swing.JMenu mnuScanDepth;
    private javax.swing.JMenuItem mnuStartAngle3;
    private javax.swing.JMenuItem mnuStartAngle6;
    private javax.swing.JMenuItem mnuStartAngle12;
    private javax.swing.JMenuItem mnuStartAngle9;
    private pelvavel.ShowGraphPanel pnlDonut;
}
