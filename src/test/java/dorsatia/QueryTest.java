/*
 * Runs statements with F9 against the started program and checks the result table, the status
 * line, the word an error selects in the editor and the text Ctrl+C puts on the clipboard.
 * runQuery returns only once the table's items have been replaced, so the table can be read right
 * after it. The expected values show two customer rows, with a null city displayed as "(null)" in
 * the table but copied as an empty field.
 */
package dorsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

class QueryTest extends ProgramTest {
  /**
   * Raw TableView, so its columns are cast to TableColumn where they are read.
   */
  final TableView table = DorsaTia.resultsPane.table;

  /**
   * Header texts of the current columns in order; it reads the table, so callers run it through
   * onFx.
   */
  List<String> columnNames() {
    return ((List<TableColumn>) table.getColumns()).stream().map(TableColumn::getText).collect(Collectors.toList());
  }

  @Test
  void f9RunsTheStatementIntoTheTable() throws Exception {
    runQuery("select * from customers order by id");
    assertEquals(List.of("ID", "NAME", "CITY"), onFx(this::columnNames));
    assertEquals(2, table.getItems().size());
    TableColumn city = (TableColumn) table.getColumns().get(2);
    assertEquals("Köln", onFx(() -> city.getCellObservableValue(0).getValue()));
    // Bernd's null city shows as the text "(null)" in its cell.
    assertEquals("(null)", onFx(() -> city.getCellObservableValue(1).getValue()));
    // A successful run leaves the help text in the status line.
    assertEquals(DorsaTia.helpText, DorsaTia.resultsPane.statusField.getText());
  }

  @Test
  void wrongStatementShowsTheErrorInTheStatusLine() throws Exception {
    String sql = "select nme from customers";
    // The same error straight from the driver, to compare with what the status line shows.
    String message = assertThrows(SQLException.class,
        () -> DorsaTia.connection.createStatement().executeQuery(sql)).getMessage();
    // A good query fills the table first, so the check below proves the failure emptied it.
    runQuery("select * from customers");
    runQuery(sql);
    // the status line is a TextField, which drops line breaks
    assertEquals(message.replace("\n", ""), DorsaTia.resultsPane.statusField.getText());
    // After the failed statement the table has neither columns nor rows.
    assertTrue(table.getColumns().isEmpty() && table.getItems().isEmpty());
    assertEquals(List.of(), fxErrors);
  }

  @Test
  void errorPositionFromTheDriverSelectsThatWord() throws Exception {
    // The position is in the cause's text; "select " is 7 characters, so offset 7 is where nme
    // starts, and the whole word gets selected.
    SQLException error = new SQLException("ORA-00904: invalid identifier",
        new SQLException("ORA-00904: \"NME\": invalid identifier\nError Position: 7"));
    String selected = onFx(() -> {
      DorsaTia.sqlEditor.codeArea.replaceText("select nme from customers");
      // The handler is run directly on the FX thread with a QueryTask holding the shared runner, a
      // null statement and empty SQL.
      new QueryErrorHandler(new QueryTask(DorsaTia.queryRunner, null, ""), error).run();
      return DorsaTia.sqlEditor.codeArea.getSelectedText();
    });
    assertEquals("nme", selected);
  }

  @Test
  void ctrlCCopiesTheSelectedRows() throws Exception {
    runQuery("select * from customers order by id");
    onFx(() -> {
      table.requestFocus();
      table.getSelectionModel().selectAll();
      // Cleared first so the check cannot pass on text left from before.
      Clipboard.getSystemClipboard().clear();
      return null;
    });
    press(KeyCode.C, true);
    // Every field quoted and followed by a tab, the last one too; the header row comes first, rows
    // end with \n, and the null city is copied as empty.
    assertEquals("\"ID\"\t\"NAME\"\t\"CITY\"\t\n\"1\"\t\"Anna\"\t\"Köln\"\t\n\"2\"\t\"Bernd\"\t\t\n",
        onFx(() -> Clipboard.getSystemClipboard().getString()));
    // quotes inside a field are doubled
    runQuery("select 'say \"hi\"' as \"A \"\"B\"\"\" from dual");
    onFx(() -> {
      table.requestFocus();
      table.getSelectionModel().selectAll();
      return null;
    });
    press(KeyCode.C, true);
    // One column and one row: header and value each quoted, doubled quotes kept, each followed by
    // a tab.
    assertEquals("\"A \"\"B\"\"\"\t\n\"say \"\"hi\"\"\"\t\n", onFx(() -> Clipboard.getSystemClipboard().getString()));
  }
}
