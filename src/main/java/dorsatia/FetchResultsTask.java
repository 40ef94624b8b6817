package dorsatia;

import java.util.LinkedList;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;

/**
 * Creates fresh column and row containers and fills
 * them from the result set, if there is one.
 */
final class FetchResultsTask extends Task {
  QueryRunner owner;

  FetchResultsTask(QueryRunner queryRunner) {
    super();
    owner = queryRunner;
  }

  @Override
  protected final Object call() {
    // Fresh lists are made on every run, so a missing result set leaves the table empty rather
    // than showing the previous query. This runs off the FX thread.
    owner.columns = FXCollections.observableList(new LinkedList<>());
    owner.rows = FXCollections.observableList(new LinkedList<>());
    if (owner.resultSet != null) {
      DorsaTia.resultsPane.loadResults(owner.resultSet, owner.columns, owner.rows);
    }
    return null;
  }
}
