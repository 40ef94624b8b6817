/*
 * Holds the SQL code area and its editing support: the shortcut combinations and zoom sizes read
 * by ShortcutHandler, syntax highlighting, marking of unmatched brackets and a table-name
 * completion menu. After each text change and a 500 ms pause, the text is handed to a
 * HighlightTask on a single-thread executor. Only the newest result is kept, and applyHighlighting
 * sets its spans, checks whether to show completion and then marks unmatched brackets. Completion
 * items come from common_tables.txt, and if that file cannot be read, completionMenu stays null
 * and completion is off.
 */
package dorsatia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCharacterCombination;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.model.StyleSpans;

class SqlEditor {
  Scene scene;
  EventHandler shortcutHandler;
  CodeArea codeArea;
  /**
   * ShortcutHandler matches each key press against these; the copy and save pair compare the typed
   * character, the zoom pair the key code.
   */
  KeyCharacterCombination copyShortcut = new KeyCharacterCombination("c", KeyCombination.CONTROL_DOWN);
  KeyCharacterCombination saveShortcut = new KeyCharacterCombination("s", KeyCombination.CONTROL_DOWN);
  KeyCombination zoomInShortcut = new KeyCodeCombination(KeyCode.PLUS, KeyCombination.CONTROL_DOWN);
  KeyCombination zoomOutShortcut = new KeyCodeCombination(KeyCode.MINUS, KeyCombination.CONTROL_DOWN);
  /**
   * Sizes in em, changed by 0.2 per zoom press; a menu item's size is set from editorFontSize only
   * when the item is created.
   */
  double editorFontSize = 1;
  double tableFontSize = 1;
  private static final String[] keywords = new String[] {
      "select", "from", "where", "order", "by", "asc", "desc", "as", "and", "or", "between", "is", "null",
      "not", "in", "like", "exists", "delete", "distinct", "except", "group", "having", "insert",
      "intersect", "join", "minus", "limit", "offset", "top", "percent", "truncate", "table",
      "union", "all", "update", "set", "avg", "count", "max", "min", "sum",
      "alter", "create", "drop", "rownum", "global", "temporary", "unique", "index", "local", "constraint",
      "primary", "key", "view", "inner", "left", "right", "full", "outer", "on"
  };
  /**
   * The word boundaries keep keywords inside longer names unstyled, so "selected" or "my_table"
   * get no match. Matching is case-sensitive, so only lowercase keywords are styled.
   */
  private static final String keywordRegex    = "\\b(" + String.join("|", keywords) + ")\\b";
  /**
   * At each position the alternatives are tried in order and the first that matches wins. STRING
   * is lazy and does not cross a line break. The inline (?m) lets $ match at each line end, so a
   * comment runs from -- to the end of its line, and a -- inside a quoted literal stays part of
   * the string.
   */
  static final Pattern syntaxPattern = Pattern.compile("(?<KEYWORD>" + keywordRegex + ")" +
      "|(?<PAREN>\\(|\\)" + ")" +
      "|(?<BRACE>\\{|\\}" + ")" +
      "|(?<BRACKET>\\[|\\]" + ")" +
      "|(?<SEMICOLON>\\;" + ")" +
      "|(?<STRING>'.*?'" + ")" +
      "|(?<COMMENT>(?m)--.*?$" + ")");
  /**
   * Matches exactly six characters, a whitespace, "from" and another whitespace, because it is
   * tested against the six characters just before the caret.
   */
  private Pattern fromPattern = Pattern.compile("\\sfrom\\s"); // pattern for code completion popup trigger
  /**
   * One thread, so highlight tasks run one at a time in the order they were submitted.
   */
  ExecutorService executor;
  ContextMenu completionMenu;
  private List<String> commonTables;
  private List<MenuItem> completionItems;
  private BufferedReader reader;
  
  SqlEditor() {
    codeArea = new CodeArea();
    // DorsaTia installs this handler on the stage only when a connection exists.
    shortcutHandler = new ShortcutHandler(this);
    executor = Executors.newSingleThreadExecutor();
    // Line numbers are drawn as each paragraph's graphic. The chain below drops changes whose
    // inserted text equals the removed text, which are style-only changes such as the spans set in
    // applyHighlighting, so highlighting does not trigger itself. awaitLatest drops a task's
    // result when a newer change arrives before it finishes.
    codeArea.setParagraphGraphicFactory(LineNumberFactory.get(codeArea));
    
    // call syntax highlighting task and code block matcher whenever code changes
    codeArea.richChanges()
        .filter(ch -> ! ch.toPlainTextChange().getInserted().equals(ch.toPlainTextChange().getRemoved()))
        .successionEnds(Duration.ofMillis(500))
        .supplyTask(this::createHighlightTask)
        .awaitLatest(codeArea.richChanges())
        .filterMap(t -> {
          // A failed task is printed and skipped, so the subscription keeps running for later
          // changes.
          if(t.isSuccess()) {
            return Optional.of(t.get());
          } else {
            t.getFailure().printStackTrace();
            return Optional.empty();
          }
        })
        .subscribe(this::applyHighlighting);
    
    // sample query shown on startup
    codeArea.replaceText(0, 0, "select to_char(sysdate, 'DD.MM.YYYY HH24:MI:SS','NLS_DATE_LANGUAGE = German') as akt_datum,\n" +
        "(sysdate - to_date('03.10.1990','DD.MM.YYYY','NLS_DATE_LANGUAGE = German')) as wiederver_in_tagen_ora,\n" +
        "to_char(sysdate - to_date('03.10.1990','DD.MM.YYYY','NLS_DATE_LANGUAGE = German'),'9999999999D9999999999', " +
        "'NLS_NUMERIC_CHARACTERS = '',.''') as wiederver_in_tagen_de\n" +
        "from dual\n" +
        "where rownum < '50'");
    
    try { // read common table names from file for code completion popup
      // A relative path, resolved against the working directory.
      reader = new BufferedReader(new FileReader("common_tables.txt"));
      // Each line becomes one item, including any empty lines.
      String common_table = reader.readLine();
      commonTables = new LinkedList<>();
      while (common_table != null) { // read rest of table names
        commonTables.add(common_table);
        common_table = reader.readLine();
      }
      reader.close();
      // convert those to MenuItem instances, add to menu and make clickable
      completionItems = new LinkedList<>();
      commonTables.forEach(commonTable -> {
        MenuItem completionItem = new InsertTextMenuItem(codeArea);
        completionItem.setText(commonTable);
        completionItem.setStyle("-fx-font-size: " + editorFontSize + "em;");
        // With mnemonic parsing off, underscores in table names are shown as written instead of
        // being taken as mnemonic markers.
        completionItem.setMnemonicParsing(false);
        completionItems.add(completionItem);
      });
      // Built only after every line was read; because the catch below is empty, any failure leaves
      // completionMenu null, which applyHighlighting checks.
      completionMenu = new ContextMenu();
      completionMenu.getItems().addAll(completionItems);
    } catch (Exception e) {
    }
  }
  
  /**
   * The text is taken now, on the calling thread, and the task returned so the chain can wait for
   * its result.
   */
  private Task<StyleSpans<Collection<String>>> createHighlightTask() {
    final String text = codeArea.getText();
    Task<StyleSpans<Collection<String>>> task = new HighlightTask(this, text);
    executor.execute(task);
    return task;
  }
  
  
  // live check for unmatched brackets, parentheses, braces
  private void applyHighlighting(StyleSpans<Collection<String>> highlighting) {
    // Setting spans from offset 0 replaces every earlier style, including unmatched marks from the
    // previous pass, which are rebuilt below.
    codeArea.setStyleSpans(0, highlighting);
    // The caret must be at least 6 so the six-character window does not start before 0. For
    // "select * from " with the caret at 14, the window 8 to 14 is " from ", which matches and
    // shows the menu.
    if ((DorsaTia.sqlEditor.completionMenu != null) && (DorsaTia.sqlEditor.codeArea.getCaretPosition() >= 6)) {
      // cursor after 'from'? Show completion popup
      Matcher matcher = fromPattern.matcher(DorsaTia.sqlEditor.codeArea
          .getText().substring(DorsaTia.sqlEditor.codeArea.getCaretPosition() -6,
              DorsaTia.sqlEditor.codeArea.getCaretPosition()));
      
      if (matcher.matches()) { // display on-the-fly completion popup
        // Deferred with runLater, so the menu opens only after this highlighting pass has
        // finished.
        Platform.runLater(new ShowCompletionRunnable());
      }
    }
    // in case of unmatched braces, parens, or brackets, apply special style
    Stack<Character> unmatchedBraces = new Stack<>();
    // Each kind has a stack of characters and a matching stack of offsets, pushed and popped
    // together, and the three kinds are checked apart, so "(]" leaves both characters unmatched.
    // Characters inside quoted literals and comments are counted as well.
    Stack<Integer> unmatchedBraceOffsets = new Stack<>();
    Stack<Character> unmatchedParens = new Stack<>();
    Stack<Integer> unmatchedParenOffsets = new Stack<>();
    Stack<Character> unmatchedBrackets = new Stack<>();
    Stack<Integer> unmatchedBracketOffsets = new Stack<>();
    
    for (int i=0; i < DorsaTia.sqlEditor.codeArea.getText().length(); i++) {
      char ch = DorsaTia.sqlEditor.codeArea.getText().charAt(i);
      if (ch == '{') {
        unmatchedBraces.push(ch);
        unmatchedBraceOffsets.push(i);
      } else if (ch == '(') {
        unmatchedParens.push(ch);
        unmatchedParenOffsets.push(i);
      } else if (ch == '[') {
        unmatchedBrackets.push(ch);
        unmatchedBracketOffsets.push(i);
      } else if (ch == '}') {
        // A closer pops only when the top of the stack is an opener; otherwise the closer is
        // pushed as unmatched. In "(a))", the first pair pops and the ')' at offset 3 remains.
        if (! unmatchedBraces.isEmpty() && unmatchedBraces.peek() == '{') {
          unmatchedBraces.pop();
          unmatchedBraceOffsets.pop();
        } else {
          unmatchedBraces.push(ch);
          unmatchedBraceOffsets.push(i);
        }
      } else if (ch == ')') {
        if (! unmatchedParens.isEmpty() && unmatchedParens.peek() == '(') {
          unmatchedParens.pop();
          unmatchedParenOffsets.pop();
        } else {
          unmatchedParens.push(ch);
          unmatchedParenOffsets.push(i);
        }
      } else if (ch == ']') {
        if (! unmatchedBrackets.isEmpty() && unmatchedBrackets.peek() == '[') {
          unmatchedBrackets.pop();
          unmatchedBracketOffsets.pop();
        } else {
          unmatchedBrackets.push(ch);
          unmatchedBracketOffsets.push(i);
        }
      }
    }
    // What is left was never paired; each gets a one-character style on top of the spans set
    // above.
    while (! unmatchedBraceOffsets.isEmpty()) {
      int offset = unmatchedBraceOffsets.pop();
      DorsaTia.sqlEditor.codeArea.setStyle(offset, offset + 1, Collections.singleton("unmatched_brace"));
    }
    while (! unmatchedParenOffsets.isEmpty()) {
      int offset = unmatchedParenOffsets.pop();
      DorsaTia.sqlEditor.codeArea.setStyle(offset, offset + 1, Collections.singleton("unmatched_paren"));
    }
    while (! unmatchedBracketOffsets.isEmpty()) {
      int offset = unmatchedBracketOffsets.pop();
      DorsaTia.sqlEditor.codeArea.setStyle(offset, offset + 1, Collections.singleton("unmatched_bracket"));
    }
  }
}
