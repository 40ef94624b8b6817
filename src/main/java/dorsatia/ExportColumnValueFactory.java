/*
 * Returns a cell value for an export column: the entry at this column's index in the row's string
 * list, or the text (null) when that entry is null.
 */
package dorsatia;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.util.Callback;

final class ExportColumnValueFactory implements Callback {

    // fields

    private int columnIndex;

    // constructor

    ExportColumnValueFactory(ResultPanel resultPanel, int index) {
        // Zero-based, one less than the JDBC column number.
        columnIndex = index;
    }

    @Override
    public Object call(Object cellData) {
        if (((ObservableList) ((CellDataFeatures) cellData).getValue()).get(columnIndex) == null) {
            return new SimpleStringProperty("(null)");
        } else {
            return new SimpleStringProperty((String) ((ObservableList) ((CellDataFeatures) cellData).getValue()).get(columnIndex));
        }
    }
}
