package dorsatia;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 Event handler class for shortcut keys that can either copy the query result
 selection into the system clipboard, save the result table or the results of
 the current query to a file, zoom the editor or result table, or run a query
 on a database.
 */
final class ShortcutHandler implements EventHandler {
  private SqlEditor editor;
  ShortcutHandler(SqlEditor sqlEditor) {
    editor = sqlEditor;
  }
  // Handles every key press in the stage
  public final void handle(Event event) {
    KeyEvent keyEvent = (KeyEvent) event;
    // Run query on f9
    if (keyEvent.getCode() == KeyCode.F9) {
      DorsaTia.queryRunner.runQuery(editor.codeArea.getText());
      return;
    }
    // Copy result table selection to clipboard on CTRL-C
    if (editor.copyShortcut.match(keyEvent)) {
      // Only a focused result table is copied. Elsewhere the event is left alone so the editor's
      // own copy works.
      if (editor.scene.getFocusOwner() == DorsaTia.resultsPane.table) {
        ObservableList columns = DorsaTia.resultsPane.table.getColumns();
        TableView.TableViewSelectionModel selectModel = DorsaTia.resultsPane.table.getSelectionModel();
        // copyable if result table is not empty
        if ((DorsaTia.queryRunner.columns != null) && (DorsaTia.queryRunner.rows != null) && ! DorsaTia.queryRunner.columns.isEmpty()) {
          final ClipboardContent clipboardContent = new ClipboardContent();
          StringBuilder stringBuilder = new StringBuilder();
          // add table headers
          for (Object column : columns) {
            // The output is tab-separated with a trailing tab on each line. Headers and non-null
            // cells are quoted with inner quotes doubled, so a"b becomes "a""b". A null cell
            // becomes an empty field.
            stringBuilder.append("\"" + ((TableColumn) column).getText().replace("\"", "\"\"") + '"');
            stringBuilder.append('\t');
          }
          stringBuilder.append('\n');
          // add table cells
          for (Object row : selectModel.getSelectedItems()) {
            for (String cell : (ObservableList<String>) row) {
              if (cell != null) {
                stringBuilder.append("\"" + cell.replace("\"", "\"\"") + '"');
              }
              stringBuilder.append('\t');
            }
            stringBuilder.append('\n');
          }
          // set system clipboard content to table
          clipboardContent.putString(stringBuilder.toString());
          Clipboard.getSystemClipboard().setContent(clipboardContent);
        }
        event.consume();
      }
      // Save results to a file on CTRL-S
    } else if (editor.saveShortcut.match(keyEvent)) {
      // Focus decides the action. The table saves what is displayed, the editor re-runs its text
      // and exports it to CSV, and with any other focus the key passes through.
      if (editor.scene.getFocusOwner() == DorsaTia.resultsPane.table) {
        DorsaTia.resultsPane.saveToFile();
        keyEvent.consume();
      } else if (editor.scene.getFocusOwner() == editor.codeArea) {
        // create CSV string from current query result and store to a file
        DorsaTia.queryRunner.exportToCsv(editor.codeArea.getText());
        keyEvent.consume();
      }
    } else if (editor.zoomInShortcut.match(keyEvent)) {      
      if (editor.scene.getFocusOwner() == editor.codeArea) {
        // Sizes are in em and change by 0.2 per press, so one zoom-in from 1 gives 1.2. No lower
        // bound is enforced, and the editor and table sizes change independently.
        editor.editorFontSize += 0.2;
        editor.codeArea.setStyle("-fx-font-size: " + editor.editorFontSize +  "em;");
        keyEvent.consume();
      } else if (editor.scene.getFocusOwner() == DorsaTia.resultsPane.table) {
        editor.tableFontSize += 0.2;
        DorsaTia.resultsPane.table.setStyle("-fx-font-size: " + editor.tableFontSize +  "em;");
        event.consume();
      }
    } else if (editor.zoomOutShortcut.match(keyEvent)) {      
      if (editor.scene.getFocusOwner() == editor.codeArea) {
        editor.editorFontSize -= 0.2;
        editor.codeArea.setStyle("-fx-font-size: " + editor.editorFontSize +  "em;");
        keyEvent.consume();
      } else if (editor.scene.getFocusOwner() == DorsaTia.resultsPane.table) {
        editor.tableFontSize -= 0.2;
        DorsaTia.resultsPane.table.setStyle("-fx-font-size: " + editor.tableFontSize +  "em;");
        event.consume();
      }
    }    
  }
}
