package dorsatia;

import java.sql.SQLException;
import java.sql.Statement;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Executes the query whose results are to be
 * exported and stores its result set.
 */
final class ExportQueryTask extends Task {
  private Statement statement;
  private String sql;
  final QueryRunner owner;

  ExportQueryTask(QueryRunner queryRunner, Statement statement, String sql) {
    super();
    owner = queryRunner;
    this.statement = statement;
    this.sql = sql;
  }

  // executes query and stores result set

  private Void fetchResultSetForExport() {
    // Runs on a background thread. A SQLException is handed to the FX thread and the task still
    // returns normally, so its onSucceeded handler starts the CSV export anyway.
    try {
      // execute query and fetch result
      owner.resultSet = statement.executeQuery(sql);
    } catch (SQLException e) {
      // publish error information to the
      // status area of results panel
      Platform.runLater(new ExportErrorHandler(this, e));
    }
    return null;
  }

  @Override
  protected final Object call() {
    return fetchResultSetForExport();
  }
}
