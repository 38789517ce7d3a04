/*
 * Checks HistoryList against a real combo box and a settings file in a temporary folder. It covers
 * ordering, dropping repeats, the visible limit, and a write-then-read round trip.
 */
package pelvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.kazina.j.KzIniFile;

import java.io.File;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistoryListTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void newestFirstWithoutRepeatsAndAtMostTheVisibleCount() {
    HistoryList history = new HistoryList();
    JComboBox<String> combo = new JComboBox<String>(new String[] { "Item 1" });
    // An empty history must still clear items the combo already held and leave nothing selected.
    history.assignTo(combo, 10);
    assertEquals(0, combo.getItemCount());
    assertNull(combo.getSelectedItem());

    // After /a, /b, /c, /a the list is [/a, /c, /b], so a limit of 2 shows /a then /c.
    for (String p : new String[] { "/a", "/b", "/c", "/a" }) history.add(p);
    history.assignTo(combo, 2);
    assertEquals(2, combo.getItemCount());
    assertEquals("/a", combo.getItemAt(0));
    assertEquals("/c", combo.getItemAt(1));
    assertEquals("/a", combo.getSelectedItem());
  }

  @Test
  public void settingsFileKeepsTheList() throws Exception {
    String name = new File(tmp.getRoot(), "settings.ini").getPath();
    HistoryList history = new HistoryList();
    history.add("/b");
    history.add("/a");
    KzIniFile ini = new KzIniFile(name);
    history.iniWrite(ini, "History");
    // The second KzIniFile below is opened by file name, so the written values must reach the file
    // first.
    ini.updateFile(new com.kazina.j.KzApplication("test", "0"));

    HistoryList read = new HistoryList();
    // This stale entry must be dropped by iniRead, leaving only the two paths read back.
    read.add("/old");
    read.iniRead(new KzIniFile(name), "History");
    JComboBox<String> combo = new JComboBox<String>();
    read.assignTo(combo, 10);
    assertEquals(2, combo.getItemCount());
    assertEquals("/a", combo.getItemAt(0));
    assertEquals("/b", combo.getItemAt(1));
  }
}
