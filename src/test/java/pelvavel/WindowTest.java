/*
 * Base class for GUI tests. Before each test it points user.home at a temporary folder, so there
 * is no settings file yet, and starts the program through Main.main; after each test it disposes
 * every window. Helpers poll with waitFor and run work on the event thread with call, run and
 * later. Others read private fields by reflection, and find or answer option panes in the windows
 * now showing.
 */
package pelvavel;

import static org.junit.Assert.fail;

import pelvavel.graph.DirectoryGraph;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the program as Main does, with a fresh home directory, and drives its window. */
public abstract class WindowTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  protected MainWindow window;

  @Before
  public void startProgram() throws Exception {
    // Must be set before start, since KzApplication builds the settings path from user.home.
    System.setProperty("user.home", tmp.newFolder("home").getPath());
    window = start();
  }

  @After
  public void closeWindows() throws Exception {
    run(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  protected static MainWindow start() {
    Main.main(new String[0]);
    return waitFor(() -> showing(MainWindow.class));
  }

  protected static <T extends Window> T showing(Class<T> type) {
    for (Window w : Window.getWindows()) {
      if (type.isInstance(w) && w.isShowing()) return type.cast(w);
    }
    return null;
  }

  protected static <T> T waitFor(Callable<T> condition) {
    // Polls every 20 ms for up to 20 seconds. A null or Boolean.FALSE result means keep waiting,
    // and any exception from the condition fails the test at once.
    long end = System.currentTimeMillis() + 20000;
    try {
      while (System.currentTimeMillis() < end) {
        T value = call(condition);
        if (value != null && !Boolean.FALSE.equals(value)) return value;
        Thread.sleep(20);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    fail("timed out");
    return null;
  }

  protected static <T> T call(Callable<T> c) throws Exception {
    // On the event thread the callable runs directly, since invokeAndWait cannot be called from
    // that thread.
    if (EventQueue.isDispatchThread()) return c.call();
    AtomicReference<T> result = new AtomicReference<T>();
    EventQueue.invokeAndWait(() -> {
      try {
        result.set(c.call());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return result.get();
  }

  protected static void run(Runnable r) throws Exception {
    EventQueue.invokeAndWait(r);
  }

  /** For actions that open a modal dialog. */
  protected static void later(Runnable r) {
    // Not waiting matters here: the queued action does not return until the modal dialog closes,
    // so run would hang.
    EventQueue.invokeLater(r);
  }

  @SuppressWarnings("unchecked")
  protected static <T> T field(Object o, String name) {
    try {
      // MainWindowTest creates an anonymous subclass of MainWindow, so fields are looked up on
      // MainWindow instead of the runtime class.
      Field f = (o instanceof MainWindow ? MainWindow.class : o.getClass()).getDeclaredField(name);
      f.setAccessible(true);
      return (T)f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  protected JComboBox<?> combo() {
    return field(window, "cmbDirectory");
  }

  protected DirectoryGraph graph() throws Exception {
    return call(() -> field(window, "currentArcs"));
  }

  /** Types the path into the directory box and presses Enter. */
  protected void type(String path) {
    later(() -> {
      combo().getEditor().setItem(path);
      ((JTextField)combo().getEditor().getEditorComponent()).postActionEvent();
    });
  }

  protected DirectoryGraph waitForGraph(File dir) {
    return waitFor(() -> {
      DirectoryGraph g = field(window, "currentArcs");
      // Only a graph rooted at exactly dir's path ends the wait, so an earlier graph does not
      // count.
      return g != null && g.rootDirectory.fullPath.equals(dir.getPath()) ? g : null;
    });
  }

  protected DirectoryGraph scan(File dir) {
    type(dir.getPath());
    return waitForGraph(dir);
  }

  /** The message of the option pane shown now, answered with the given value. */
  protected static String answer(Object value) throws Exception {
    JOptionPane pane = waitFor(() -> {
      Window w = showing(javax.swing.JDialog.class);
      return w == null ? null : find(w, JOptionPane.class);
    });
    // Concatenation turns a null message into the text "null" instead of failing.
    String message = "" + pane.getMessage();
    run(() -> pane.setValue(value));
    waitFor(() -> !pane.isShowing());
    return message;
  }

  protected static <T> T find(Component c, Class<T> type) {
    // Depth-first search that returns the first match, the starting component included.
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Writes a file of the given size under root, making its directories. */
  protected static File file(File root, String path, int size) throws IOException {
    File f = new File(root, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), new byte[size]);
    return f;
  }
}
