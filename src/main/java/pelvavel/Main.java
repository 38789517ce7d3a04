/*
 * Creates the shared application object first, then opens the main window on the Swing event
 * thread.
 */
package pelvavel;

import com.kazina.j.KzApplication;

/**
 * プログラムの開始点。
 */
public class Main {
    /** MainWindow が名前と設定ファイルを読むアプリケーション */
    public static KzApplication appli;

    public static void main(String[] args) {
        appli = new KzApplication("pelvavel", "1.0");
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainWindow().setVisible(true);
            }
        });
    }
}
