/*
 * Opens the table-name completion menu at the lower-right corner of the caret's bounds.
 */
package dorsatia;

final class ShowCompletionRunnable implements Runnable {
  public final void run() {
    DorsaTia.sqlEditor.completionMenu.show(DorsaTia.sqlEditor.codeArea,
        DorsaTia.sqlEditor.codeArea.getCaretBounds().get().getMaxX(),
        DorsaTia.sqlEditor.codeArea.getCaretBounds().get().getMaxY());
  }
}
