/*
 * Holds the results table and status field, fills the table from a JDBC result set, and saves the
 * loaded table contents to a semicolon-delimited CSV file. loadResults appends columns and string
 * rows to lists the caller supplies. saveToFile later reads the query runner's columns and rows
 * lists, so it writes whatever was last loaded there. The lineCount and finished fields are
 * written by the streaming export task and read by its notifiers.
 */
package dorsatia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

final class ResultPanel {

    // fields
    boolean finished = false;
    /**
     * Lines written by the streaming export, header included.
     */
    int lineCount;
    /**
     * Disabled in the constructor, so it only displays messages.
     */
    TextField statusField = new TextField(DorsaTia.helpText);
    private int bufferLimit; // buffer length at which the buffer is written out to file
    TableView table;

    // constructor

    ResultPanel() {
        statusField.setDisable(true);
        lineCount = 0;
        // 10 * 1024 * 1024 = 10,485,760 characters. With ISO 8859-1 each character is one byte, so
        // chunks are about 10 MiB.
        bufferLimit = 10 * 1024 * 1024;

        table = new TableView();
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    final void loadResults(ResultSet resultSet, ObservableList columns, ObservableList rows) {

        try {
            TableColumn column;
            ResultSetMetaData rsMetaData = resultSet.getMetaData();
            // Column j is named from JDBC column j + 1; the value factory gets the zero-based j to
            // index the row lists.
            for (int j = 0; j < rsMetaData.getColumnCount(); j++) {
                column = new TableColumn(rsMetaData.getColumnName(j + 1));
                column.setCellValueFactory(new ColumnValueFactory(this, j));
                columns.add(column);
            }

            // Rows are read only if the cursor is still before the first row; an empty or
            // already-read result set adds just the columns.
            if (resultSet.isBeforeFirst()) {
                while (resultSet.next()) {
                    ObservableList row = FXCollections.observableList(new LinkedList<String>());

                    for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
                        // getString may return null. The null is kept in the row and is later
                        // shown as (null) or saved as an empty field.
                        row.add(resultSet.getString(i));
                    }
                    rows.add(row);
                }
            }
            DorsaTia.resultsPane.setStatus(DorsaTia.helpText);

        } catch (SQLException e) {
            DorsaTia.resultsPane.setStatus(e.toString());
        }
    }

    final void setStatus(String message) {
        statusField.setText(message);
    }

    final void saveToFile() {

        // Nothing happens unless a result with at least one column has been loaded.
        if (DorsaTia.queryRunner.columns != null && DorsaTia.queryRunner.rows != null && !DorsaTia.queryRunner.columns.isEmpty()) {
            DorsaTia.resultsPane.setStatus("saving to file");

            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("save to file");

            //Set extension filter for text files
            fileChooser.getExtensionFilters().addAll(new ExtensionFilter("CSV Files", "*.csv"), new ExtensionFilter("All Files", "*.*"));

            // show save file dialog
            File destinationFile = fileChooser.showSaveDialog(DorsaTia.stage);

            // A null file means the dialog was cancelled, so nothing is written.
            if (destinationFile != null) {
                try {
                    // use a BufferedWriter with ISO 8859-1 charset to write to file
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destinationFile), StandardCharsets.ISO_8859_1));
                    StringBuilder writerBuffer = new StringBuilder();

                    Iterator it = DorsaTia.queryRunner.columns.iterator();

                    // write out table columns
                    while (it.hasNext()) {
                        TableColumn column = (TableColumn) it.next();
                        writerBuffer.append("\"" + column.getText().replace("\"", "\"\"") + '"');
                        // append delimiter unless at end
                        if (it.hasNext()) {
                            writerBuffer.append(';');
                        }
                    }
                    // append newline char
                    writerBuffer.append('\n');
                    // write out to file
                    bw.write(writerBuffer.toString(), 0, writerBuffer.length());
                    bw.flush();
                    writerBuffer.setLength(0);

                    // write out table contents
                    if (!DorsaTia.queryRunner.rows.isEmpty()) {
                        // for each table row
                        for (Object rowEntry : DorsaTia.queryRunner.rows) {
                            ObservableList row = (ObservableList) rowEntry;
                            Iterator<String> iterator = row.iterator();
                            // for each table row column
                            while (iterator.hasNext()) {
                                // Cells are written in the row list's order, which matches the
                                // column order from loadResults.
                                String cellValue = iterator.next();
                                // if table cell is not null
                                if (cellValue != null) {
                                    // append table column value
                                    writerBuffer.append("\"" + cellValue.replace("\"", "\"\"") + '"');
                                }
                                // append delimiter unless at end
                                if (iterator.hasNext()) {
                                    writerBuffer.append(';');
                                }
                            }
                            writerBuffer.append('\n');
                            // if buffer got too long
                            if (writerBuffer.length() >= bufferLimit) {
                                // write out chunk and reset buffer
                                bw.write(writerBuffer.toString(), 0, writerBuffer.length());
                                bw.flush();
                                writerBuffer.setLength(0);
                            }
                        }
                    }
                    // write out final contents of table
                    bw.write(writerBuffer.toString(), 0, writerBuffer.length());
                    bw.flush();

                    bw.close();
                    DorsaTia.resultsPane.setStatus("saved");
                } catch (Exception e) {
                    // Any I/O failure shows the exception text in the status field.
                    DorsaTia.resultsPane.setStatus(e.toString());
                }
            }
        }
    }

}
