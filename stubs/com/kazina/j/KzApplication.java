/*
 * Replacement of the maker's com.kazina.j library, written for this project from its callers:
 * the application object that names the program and its settings file.
 */
package com.kazina.j;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/** アプリケーションの名前、バージョン、設定ファイルを持つ。 */
public class KzApplication {
    private final String name;
    private final String version;

    public KzApplication(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /** アプリケーション名 */
    public String appName() {
        return name;
    }

    /** ユーザーのホームディレクトリにある設定ファイルのパス */
    public String getApplicationConfigFileName() {
        return new File(System.getProperty("user.home"), "." + name + ".ini").getPath();
    }

    /** バージョン情報ダイアログを表示する。 */
    public void aboutDialog(Component owner) {
        JOptionPane.showMessageDialog(owner, name + "\nバージョン " + version,
                "バージョン情報", JOptionPane.INFORMATION_MESSAGE);
    }
}
