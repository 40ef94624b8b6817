/*
 * Menu item that, when chosen, inserts its own label text into the given code area.
 */
package dorsatia;

import javafx.scene.control.MenuItem;

import org.fxmisc.richtext.CodeArea;

final class InsertTextMenuItem extends MenuItem {

    public InsertTextMenuItem(CodeArea area) {
        this.setOnAction(new InsertTextHandler(this, area));
    }

}
