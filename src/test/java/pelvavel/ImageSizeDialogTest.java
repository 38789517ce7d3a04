/*
 * Runs ImageSizeDialog.execute on the event thread and answers the modal dialog from the test
 * thread. It checks the values OK returns, and the -1 returned by Cancel and by closing the
 * window.
 */
package pelvavel;

import static org.junit.Assert.assertEquals;

import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JSpinner;

import org.junit.Test;

public class ImageSizeDialogTest extends WindowTest {
  /** Opens the dialog at 1024, lets the action answer it, and gives what execute returned. */
  private int ask(java.util.function.Consumer<ImageSizeDialog> action) throws Exception {
    // 0 means no answer yet. execute can only return -1 or a value of at least 16, so waitFor can
    // poll for any non-zero result.
    AtomicInteger result = new AtomicInteger(0);
    later(() -> result.set(ImageSizeDialog.execute(window, 1024)));
    ImageSizeDialog dlg = waitFor(() -> showing(ImageSizeDialog.class));
    assertEquals(1024, ((JSpinner)field(dlg, "spnSize")).getValue());
    run(() -> action.accept(dlg));
    waitFor(() -> result.get() != 0);
    return result.get();
  }

  private static void typeAndOk(ImageSizeDialog dlg, String text) {
    JSpinner spinner = field(dlg, "spnSize");
    ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setText(text);
    ((JButton)field(dlg, "btnOk")).doClick();
  }

  @Test
  public void okGivesTheTypedSizeWithinBounds() throws Exception {
    assertEquals(300, ask(d -> typeAndOk(d, "300")));
    // 3001 is above the maximum, so the spinner keeps the 1024 it was opened with.
    assertEquals(1024, ask(d -> typeAndOk(d, "3001")));
    assertEquals(16, ask(d -> typeAndOk(d, "16")));
  }

  @Test
  public void cancelOrClosingGivesMinusOne() throws Exception {
    assertEquals(-1, ask(d -> ((JButton)field(d, "btnCancel")).doClick()));
    assertEquals(-1, ask(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING))));
  }
}
