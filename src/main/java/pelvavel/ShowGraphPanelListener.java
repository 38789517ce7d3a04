package pelvavel;

import pelvavel.graph.DirectoryGraphPiece;

/**
 * A listener which receives change notification events of {@link ShowGraphPanel}.
 */
public interface ShowGraphPanelListener {
  /** Called when the mouse moves; receives the directory under the cursor, or null. */
  public void mouseMoved(DirectoryGraphPiece directory);
  /** Called when the directory is double-clicked. */
  public void onDoubleClickDirectory(DirectoryGraphPiece directory);
}
