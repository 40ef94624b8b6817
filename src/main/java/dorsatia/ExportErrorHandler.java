package dorsatia;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Displays verbosely if error occurred while executing a query.
 */
final class ExportErrorHandler implements Runnable {
  private SQLException sqlException;
  private ExportQueryTask task;

  ExportErrorHandler(ExportQueryTask exportQueryTask, SQLException e) {
    task = exportQueryTask;
    sqlException = e;
  }

  /**
   * Runs on the FX thread through Platform.runLater. It shows the message, drops any stored result
   * set and moves the caret to the reported error position.
   */
  public final void run() {
    DorsaTia.resultsPane.setStatus(sqlException.getMessage());
    task.owner.resultSet = null;
    // get available info on cause of exception and parse, if possible,
    // for the position where the exception originated
    String sqlError = String.valueOf(sqlException.getCause());
    // (?s) lets .* cross line breaks. A cause text containing "Position : 17" reduces to "17", and
    // the caret moves to offset 17.
    Matcher sqlErrorMatcher = Pattern
        .compile("(?s).*\\s+Position\\s*:\\s*([\\d]+).*")
        .matcher(sqlError);
    String errorPosition = sqlErrorMatcher.replaceAll("$1");
    // the same instance comes back if no position was found;
    // otherwise the word at that position is selected
    if (errorPosition != sqlError) {
      DorsaTia.sqlEditor.codeArea.moveTo(Integer.parseInt(errorPosition));
      DorsaTia.sqlEditor.codeArea.selectWord();
    }
  }
}
