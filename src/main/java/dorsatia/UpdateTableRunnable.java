package dorsatia;

import javafx.collections.ObservableList;

final class UpdateTableRunnable implements Runnable {
  QueryRunner owner;

  UpdateTableRunnable(QueryRunner queryRunner) {
    owner = queryRunner;
  }

  public final void run() {
    ResultPanel resultPanel = DorsaTia.resultsPane;
    ObservableList rows = owner.rows;
    ObservableList columns = owner.columns;
    resultPanel.table.getColumns().setAll(columns);
    resultPanel.table.setItems(rows);
  }
}
