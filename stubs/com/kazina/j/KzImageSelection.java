/*
 * Replacement of the maker's com.kazina.j library, written for this project from its callers:
 * an image handed to the clipboard.
 */
package com.kazina.j;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** クリップボードに渡す画像。 */
public class KzImageSelection implements Transferable, ClipboardOwner {
    private final Image image;

    public KzImageSelection(Image image) {
        this.image = image;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
        return image;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
