/*
 * Inserts the clicked menu item's label into the code area at the current caret position, so each
 * menu entry acts as a text snippet.
 */
package dorsatia;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

import org.fxmisc.richtext.CodeArea;

final class InsertTextHandler implements EventHandler {

    // fields

    private CodeArea area;

    // constructor

    InsertTextHandler(InsertTextMenuItem menuItem, CodeArea codeArea) {
        area = codeArea;
    }

    @Override
    public final void handle(Event event) {
        area.insertText(area.getCaretPosition(), ((MenuItem) event.getSource()).getText());
    }

}
