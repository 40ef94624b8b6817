package dorsatia;

import java.sql.SQLException;
import java.sql.Statement;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Executes a query and stores its result set.
 */
final class QueryTask extends Task {
  private Statement statement;
  private String sql;
  final QueryRunner owner;

  QueryTask(QueryRunner queryRunner, Statement statement, String sql) {
    super();
    owner = queryRunner;
    this.statement = statement;
    this.sql = sql;
  }

  // executes query and stores result set

  private Void fetchResultSet() {
    // A SQLException is reported on the FX thread and not rethrown. The task therefore always
    // succeeds and the fetch stage in QueryRunner always follows.
    try {
      // execute query and fetch result
      owner.resultSet = statement.executeQuery(sql);
    } catch (SQLException e) {
      // publish error information to the
      // status area of results panel
      Platform.runLater(new QueryErrorHandler(this, e));
    }
    return null;
  }

  @Override
  protected final Object call() {
    return fetchResultSet();
  }
}
