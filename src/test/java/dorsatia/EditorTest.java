/*
 * Drives the editor's code area and checks three behaviours: syntax styling with a bracket left
 * open, the completion menu offered after "from" and what choosing an item inserts, and Ctrl+plus
 * and Ctrl+minus zoom on whichever control holds focus. Text is changed through onFx, and styling
 * and the menu are polled with waitFor because they appear after the change.
 */
package dorsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;

import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.Test;

class EditorTest extends ProgramTest {
  final CodeArea codeArea = DorsaTia.sqlEditor.codeArea;

  /**
   * Styles of the first character of the first occurrence of part; callers run it on the FX thread
   * through onFx or waitFor.
   */
  Collection<String> styleAt(String text, String part) {
    return codeArea.getStyleOfChar(text.indexOf(part));
  }

  @Test
  void highlightingMarksSyntaxAndUnmatchedBrackets() throws Exception {
    // The bracket after where is never closed, the one around 'x' is, and the line ends in a
    // comment.
    String text = "select ('x') from dual where (1 = 1 -- note";
    onFx(() -> {
      codeArea.replaceText(text);
      return null;
    });
    // Wait until the open bracket is marked before checking the rest, since styling arrives after
    // the text change.
    waitFor(() -> styleAt(text, "(1").contains("unmatched_paren"));
    onFx(() -> {
      assertEquals(List.of("keyword"), List.copyOf(styleAt(text, "select")));
      // indexOf finds the "(" of "('x')", the matched bracket, which must carry only paren.
      assertEquals(List.of("paren"), List.copyOf(styleAt(text, "('x')")));
      assertEquals(List.of("string"), List.copyOf(styleAt(text, "'x'")));
      assertEquals(List.of("comment"), List.copyOf(styleAt(text, "-- note")));
      return null;
    });
  }

  @Test
  void fromOffersTheCommonTablesAndAnItemInsertsItsName() throws Exception {
    onFx(() -> {
      // Focus plus the caret at the very end, right after "from ", before waiting for the menu.
      codeArea.requestFocus();
      codeArea.replaceText("select * from ");
      codeArea.moveTo(codeArea.getLength());
      return null;
    });
    waitFor(() -> DorsaTia.sqlEditor.completionMenu.isShowing());
    List<MenuItem> items = DorsaTia.sqlEditor.completionMenu.getItems();
    // Items must equal common_tables.txt line for line and in order, read from the working
    // directory.
    assertEquals(Files.readAllLines(Path.of("common_tables.txt")),
        items.stream().map(MenuItem::getText).collect(Collectors.toList()));
    assertEquals("select * from orders", onFx(() -> {
      // Item 1 is the file's second line; the expected text shows it inserts orders after "from ".
      items.get(1).fire();
      // Hidden so the menu is not left showing for the other tests that share the program.
      DorsaTia.sqlEditor.completionMenu.hide();
      return codeArea.getText();
    }));
  }

  @Test
  void ctrlPlusAndMinusZoomOnlyTheFocusedControl() throws Exception {
    onFx(() -> {
      codeArea.requestFocus();
      return null;
    });
    // Kept to prove the table's style stays unchanged while the code area has focus.
    String tableStyle = DorsaTia.resultsPane.table.getStyle();
    press(KeyCode.PLUS, true);
    assertEquals("-fx-font-size: 1.2em;", codeArea.getStyle());
    assertEquals(tableStyle, DorsaTia.resultsPane.table.getStyle());
    onFx(() -> {
      DorsaTia.resultsPane.table.requestFocus();
      return null;
    });
    press(KeyCode.MINUS, true);
    assertEquals("-fx-font-size: 0.8em;", DorsaTia.resultsPane.table.getStyle());
    // The code area keeps its 1.2em after focus has moved to the table.
    assertEquals("-fx-font-size: 1.2em;", codeArea.getStyle());
  }
}
