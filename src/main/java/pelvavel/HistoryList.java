/*
 * Keeps a most-recent-first list of path strings with no repeats. It fills a combo box with the
 * first entries of that list. It saves and loads the list as a count key plus numbered keys under
 * one prefix in a settings file.
 */
package pelvavel;

import com.kazina.j.KzIniFile;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * スキャンしたディレクトリの履歴。新しいものが先頭。
 */
public class HistoryList {
  private final ArrayList<String> paths = new ArrayList<String>();

  /** パスを先頭に加える。すでにあるパスは先頭に移す。 */
  public void add(String path) {
    // Removing first keeps one copy of each path, e.g. adding "/a" to [/b, /a] gives [/a, /b].
    paths.remove(path);
    paths.add(0, path);
  }

  /** 新しい順に最大 count 個をコンボボックスに入れ、最新のものを選択する。 */
  public void assignTo(JComboBox<String> combo, int count) {
    combo.removeAllItems();
    for (int i = 0; i < paths.size() && i < count; i++) {
      combo.addItem(paths.get(i));
    }
    if (!paths.isEmpty()) combo.setSelectedIndex(0);
  }

  /** 設定ファイルから読み込む。 */
  public void iniRead(KzIniFile ini, String ident) {
    paths.clear();
    int count = ini.readInt(ident + ".Count", 0);
    for (int i = 0; i < count; i++) {
      String path = ini.readString(ident + "." + i, null);
      // A skipped index leaves no gap, because later paths simply move up.
      if (path != null) paths.add(path);
    }
  }

  /** 設定ファイルに書き込む。 */
  public void iniWrite(KzIniFile ini, String ident) {
    ini.writeInt(ident + ".Count", paths.size());
    for (int i = 0; i < paths.size(); i++) {
      ini.writeString(ident + "." + i, paths.get(i));
    }
  }
}
