/*
 * Run through Platform.runLater; puts the runner's latest columns and rows into the result table.
 */
package dorsatia;

final class UpdateTableRunnable implements Runnable {
  QueryRunner owner;

  UpdateTableRunnable(QueryRunner queryRunner) {
    owner = queryRunner;
  }

  public final void run() {
    DorsaTia.resultsPane.table.getColumns().setAll(owner.columns);
    DorsaTia.resultsPane.table.setItems(owner.rows);
  }
}
