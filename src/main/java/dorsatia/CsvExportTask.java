/*
 * Writes the current query result set straight to a CSV file as a JavaFX task, without loading it
 * into the table. The metadata column names form a quoted header line, and each row follows,
 * delimited by semicolons. Progress goes through the results pane's lineCount and finished fields,
 * which the line-count and done notifiers read.
 */
package dorsatia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.LinkedList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.TableColumn;

final class CsvExportTask extends Task {

    // fields

    private File outputFile;
    private QueryRunner owner;

    CsvExportTask(QueryRunner queryRunner, File file) {
        owner = queryRunner;
        outputFile = file;
    }

    private Void export() {
        // Cleared first so that a done notifier reading it during or after a failed export reports
        // nothing.
        DorsaTia.resultsPane.finished = false;

        if (owner.resultSet != null) {
            try {
                ObservableList columns = FXCollections.observableList(new LinkedList<TableColumn>());
                TableColumn column;
                ResultSetMetaData rsMetaData = owner.resultSet.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                for (int j = 0; j < columnCount; j++) {
                    // JDBC numbers columns from 1, so column j takes its name from column j + 1.
                    column = new TableColumn(rsMetaData.getColumnName(j + 1));
                    column.setCellValueFactory(new ExportColumnValueFactory(DorsaTia.resultsPane, j));
                    columns.add(column);
                }

                // use a BufferedWriter with ISO 8859-1 charset to write to file
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.ISO_8859_1));
                StringBuilder writerBuffer = new StringBuilder();

                Iterator<TableColumn> it = columns.iterator();

                // write out table columns
                while (it.hasNext()) {
                    column = it.next();
                    // Each header is quoted with inner quotes doubled: a column named a"b is
                    // written as "a""b".
                    writerBuffer.append("\"" + column.getText().replace("\"", "\"\"") + '"');

                    // append delimiter unless at end
                    if (it.hasNext()) {
                        writerBuffer.append(';');
                    }
                }
                // append newline char
                writerBuffer.append('\n');
                // The header counts as the first line, so the count equals the number of lines
                // written.
                DorsaTia.resultsPane.lineCount = 1;
                // write out to file
                bw.write(writerBuffer.toString(), 0, writerBuffer.length());
                writerBuffer.setLength(0);

                // write out table contents
                if (owner.resultSet.isBeforeFirst()) {
                    while (owner.resultSet.next()) {
                        for (int i = 1; i <= columnCount; i++) {
                            // null values produce an empty field
                            if (owner.resultSet.getString(i) != null) {
                                writerBuffer.append("\"" + owner.resultSet.getString(i).replace("\"", "\"\"") + '"');
                            }
                            // append delimiter unless at end
                            if (i != columnCount) {
                                writerBuffer.append(';');
                            }
                        }
                        // write out record and append newline char
                        writerBuffer.append('\n');

                        bw.write(writerBuffer.toString(), 0, writerBuffer.length());
                        DorsaTia.resultsPane.lineCount += 1;
                        // The status update is posted to the FX thread once per row. The notifier
                        // reads lineCount when it runs, so it may show a later count.
                        Platform.runLater(new LineCountNotifier(DorsaTia.resultsPane));
                        writerBuffer.setLength(0);
                    }
                }
                bw.flush();
                bw.close();
                DorsaTia.resultsPane.finished = true;
            } catch (Exception e) {
                DorsaTia.resultsPane.setStatus(e.toString());
            }
        }
        return null;
    }

    protected Object call() {
        return export();
    }
}
