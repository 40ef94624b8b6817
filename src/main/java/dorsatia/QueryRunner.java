package dorsatia;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.stage.FileChooser;

/**
 * Holds the result set and the column and row lists. Background tasks write them and the FX thread
 * reads them.
 */
final class QueryRunner {
  ResultSet resultSet;
  ObservableList rows;
  ObservableList columns;

  // Run the given query and add its result rows
  // and columns to their respective holding objects.

  final void runQuery(String sql) {
    try {
      // show that something is happening in status area
      DorsaTia.resultsPane.setStatus("waiting for data...");
      Statement statement = DorsaTia.connection.createStatement();
      // Rows are fetched from the server 50 at a time.
      statement.setFetchSize(50);
      QueryTask queryTask = new QueryTask(this, statement, sql);

      // runs when query result is fetched by queryTask
      queryTask.setOnSucceeded(e -> {
        FetchResultsTask fetchTask = new FetchResultsTask(this);

        // actual fetching of query result takes place in new thread
        fetchTask.setOnSucceeded(event -> {
          Platform.runLater(new UpdateTableRunnable(this));
        });
        Thread fetchThread = new Thread(fetchTask);
        // Daemon threads keep a long-running query from blocking JVM exit.
        fetchThread.setDaemon(true);
        fetchThread.start();
      });
      Thread queryThread = new Thread(queryTask);
      queryThread.setDaemon(true);
      queryThread.start();
    } catch (SQLException e) {
      DorsaTia.resultsPane.setStatus(e.toString());
    }
  }

  // Run the given query, and
  // then export the results to a CSV file

  final void exportToCsv(String sql) {
    // Without a connection nothing happens, not even a status message.
    if (DorsaTia.connection != null) {
      DorsaTia.resultsPane.setStatus("exporting to file");
      FileChooser fileChooser = new FileChooser();
      fileChooser.setTitle("export to file");
      fileChooser.getExtensionFilters().addAll(
          new FileChooser.ExtensionFilter("CSV Files", "*.csv"),
          new FileChooser.ExtensionFilter("All Files", "*.*"));
      File fileToSave = fileChooser.showSaveDialog(DorsaTia.stage);
      // A null file means the dialog was cancelled, and the help text is shown again.
      if (fileToSave != null) {
        try {
          Statement statement = DorsaTia.connection.createStatement();
          statement.setFetchSize(50);
          ExportQueryTask queryTask = new ExportQueryTask(this, statement, sql);
          // ExportQueryTask also succeeds after an SQL error, so the CSV task starts in that case
          // too.
          queryTask.setOnSucceeded(e -> {
            // Now fetch records and write them to CSV file
            final CsvExportTask fetchSaveTask = new CsvExportTask(this, fileToSave);
            fetchSaveTask.setOnSucceeded(event -> {
              Platform.runLater(new ExportDoneNotifier(this));
            });
            Thread fetchThread = new Thread(fetchSaveTask);
            fetchThread.setDaemon(true);
            fetchThread.start();
          });
          Thread queryThread = new Thread(queryTask);
          queryThread.setDaemon(true);
          queryThread.start();
        } catch (Exception e) {
          DorsaTia.resultsPane.setStatus(e.toString());
        }
      } else {
        DorsaTia.resultsPane.setStatus(DorsaTia.helpText);
      }
    }
  }
}
