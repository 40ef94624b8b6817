/*
 * Turns a snapshot of the editor text into style spans on a worker thread, for SqlEditor to apply.
 * Each match of the shared syntax pattern yields an unstyled span for the gap before it and a span
 * styled by the group that matched. A final unstyled span runs to the end, so the span lengths add
 * up to the text length.
 */
package dorsatia;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;

import javafx.concurrent.Task;

import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

final class HighlightTask extends Task {
  private String text;
  HighlightTask(SqlEditor editor, String text) {
    this.text = text;
  }
  protected final StyleSpans call() {
    Matcher matcher = SqlEditor.syntaxPattern.matcher(text);
    int lastKwEnd = 0;
    StyleSpansBuilder<Collection<String>> spansBuilder
        = new StyleSpansBuilder<Collection<String>>();
    String styleClass = null;
    while(matcher.find()) {
      if(matcher.group("KEYWORD") != null) {
        styleClass = "keyword";
      } else if(matcher.group("PAREN") != null) {
        styleClass = "paren";
      } else if(matcher.group("BRACE") != null) {
        styleClass = "brace";
      } else if(matcher.group("BRACKET") != null) {
        styleClass = "bracket";
      } else if(matcher.group("SEMICOLON") != null) {
        styleClass = "semicolon";
      } else if(matcher.group("STRING") != null) {
        styleClass = "string";
      } else if (matcher.group("COMMENT") != null) {
        styleClass = "comment";
      }
      assert styleClass != null;
      // For "select x", the keyword match at 0 to 6 gives a gap of 0 and a keyword span of 6, and
      // the trailing span covers 2.
      spansBuilder.add(Collections.emptyList(), matcher.start() - lastKwEnd);
      spansBuilder.add(Collections.singleton(styleClass),
          matcher.end() - matcher.start());
      lastKwEnd = matcher.end();
    }
    spansBuilder.add(Collections.emptyList(),
        text.length() - lastKwEnd);
    return spansBuilder.create();
  }
}
