/*
 * Replacement of the maker's com.kazina.j library, written for this project from its callers:
 * file name, size and percentage helpers, a directory chooser and the author's site.
 */
package com.kazina.j;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/** 共通のユーティリティ。 */
public final class KzUtils {
    /** 作者のサイト */
    private static final String KAZINA_COM = "https://author-site.example/";

    private static final String[] BYTE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

    private KzUtils() {
    }

    /** 作者のサイトをブラウザで開く。開けない時はその旨をログに出す。 */
    public static void kazinaCom() {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(KAZINA_COM));
                return;
            }
        } catch (Exception e) {
            Logger.getLogger(KzUtils.class.getName()).warning(e.toString());
        }
        Logger.getLogger(KzUtils.class.getName()).warning("ブラウザで開けませんでした: " + KAZINA_COM);
    }

    /** ディレクトリ選択ダイアログ。キャンセル時は null を返す。 */
    public static File directorySelectDialog(Component parent, String startPath) {
        JFileChooser chooser = new JFileChooser(startPath);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /** ドットを除いた拡張子。ない時は "" を返す。 */
    public static String extractFileExt(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String lowerCaseFileName(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** "1.5 MB" のような短いサイズ表記 */
    public static String smartByteSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < BYTE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) return size + " B";
        return String.format(Locale.ROOT, "%.1f %s", value, BYTE_UNITS[unit]);
    }

    /** 比率をパーセントの数値で返す。 */
    public static String smartPercentage(double ratio) {
        return String.format(Locale.ROOT, "%.1f", ratio * 100);
    }
}
