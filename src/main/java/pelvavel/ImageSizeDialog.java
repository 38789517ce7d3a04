/*
 * Modal dialog that asks for the side length of an output image. execute puts the caller's size in
 * a spinner bounded to 16–3000 and shows the dialog, which blocks until it is disposed. It then
 * returns result. Only the OK handler writes result, so Cancel and the window's close box both
 * leave -1.
 */
package pelvavel;

import javax.swing.JFrame;
import javax.swing.SpinnerNumberModel;

/**
 * 出力する画像の大きさを尋ねるダイアログ
 */
public class ImageSizeDialog extends javax.swing.JDialog {
  /** 画像の一辺の最小値と最大値(ピクセル) */
  private static final int SIZE_MIN = 16;
  private static final int SIZE_MAX = 3000;

  /** OK で閉じた時の大きさ。キャンセルや閉じた時は -1 のまま。 */
  private int result = -1;

  /** Creates new form ImageSizeDialog */
  public ImageSizeDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  /**
   * 大きさを尋ねる。OK の場合は新しい大きさ、キャンセルされた場合は -1 を返す。
   */
  public static final int execute(JFrame owner, int size) {
    ImageSizeDialog dlg = new ImageSizeDialog(owner, true);
    dlg.spnSize.setValue(size);
    dlg.setLocationRelativeTo(owner);
    dlg.setVisible(true);
    return dlg.result;
  }

  private void initComponents() {
    lblSize = new javax.swing.JLabel();
    // The spinner starts at the minimum, and execute then replaces that with the caller's size.
    spnSize = new javax.swing.JSpinner(new SpinnerNumberModel(SIZE_MIN, SIZE_MIN, SIZE_MAX, 1));
    btnOk = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();

    // Closing from the title bar disposes without touching result, so execute returns -1.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("画像のサイズ");
    setResizable(false);

    lblSize.setText("画像の一辺の大きさ(ピクセル):");

    btnOk.setText("OK");
    btnOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnOkActionPerformed(evt);
      }
    });
    btnCancel.setText("キャンセル");
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
      }
    });
    getRootPane().setDefaultButton(btnOk);

    javax.swing.JPanel pnlButtons = new javax.swing.JPanel();
    pnlButtons.add(btnOk);
    pnlButtons.add(btnCancel);
    javax.swing.JPanel pnlSize = new javax.swing.JPanel();
    pnlSize.add(lblSize);
    pnlSize.add(spnSize);
    getContentPane().add(pnlSize, java.awt.BorderLayout.CENTER);
    getContentPane().add(pnlButtons, java.awt.BorderLayout.PAGE_END);

    pack();
  }

  private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
    try {
      // 入力中の値を確定する。範囲外の値は直前の値に戻る。
      spnSize.commitEdit();
    } catch (java.text.ParseException e) {
    }
    // The cast holds because the model was built from int arguments, so its values are Integers.
    // For example, typing 3001 while 1024 is shown leaves 1024 after commitEdit, and 1024 is
    // returned.
    result = (Integer)spnSize.getValue();
    dispose();
  }

  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnOk;
  private javax.swing.JLabel lblSize;
  private javax.swing.JSpinner spnSize;
}
