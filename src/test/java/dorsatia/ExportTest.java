/*
 * Exports query results to CSV by chaining the program's own tasks, then checks the file text and
 * the status line. The export helper builds an ExportQueryTask on the FX thread and runs it on a
 * new thread; on success a CsvExportTask writes the given file on another thread, and on its
 * success the notifier and then the future's completion are queued. A wrong statement must show
 * the driver's message, leave no file and throw nothing on the FX thread.
 */
package dorsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 Export as QueryRunner.exportToCsv joins it once its file dialog is answered,
 which no test can do.
 */
class ExportTest extends ProgramTest {
  /**
   * JUnit gives each test a fresh temporary folder, so files do not carry over between tests.
   */
  @TempDir
  Path folder;

  static void export(String sql, File file) throws Exception {
    // Completed on the FX thread only after CsvExportTask succeeds; the caller waits at most 10
    // seconds.
    CompletableFuture<Void> done = new CompletableFuture<>();
    onFx(() -> {
      // Built on the FX thread, where its handlers later run, with a new Statement from the shared
      // connection.
      ExportQueryTask queryTask = new ExportQueryTask(DorsaTia.queryRunner, DorsaTia.connection.createStatement(), sql);
      queryTask.setOnSucceeded(e -> {
        CsvExportTask fetchSaveTask = new CsvExportTask(DorsaTia.queryRunner, file);
        fetchSaveTask.setOnSucceeded(event -> {
          // runLater runs in order, so done completes only after the notifier has run and set the
          // status line.
          Platform.runLater(new ExportDoneNotifier(DorsaTia.queryRunner));
          Platform.runLater(() -> done.complete(null));
        });
        new Thread(fetchSaveTask).start();
      });
      new Thread(queryTask).start();
      return null;
    });
    done.get(10, TimeUnit.SECONDS);
  }

  @Test
  void exportWritesTheResultAsCsv() throws Exception {
    File file = folder.resolve("customers.csv").toFile();
    export("select * from customers order by id", file);
    // ISO-8859-1, semicolon separated, every field quoted, lines ended by \n, and Bernd's null
    // city written as nothing after the last semicolon.
    assertEquals("\"ID\";\"NAME\";\"CITY\"\n\"1\";\"Anna\";\"Köln\"\n\"2\";\"Bernd\";\n",
        Files.readString(file.toPath(), StandardCharsets.ISO_8859_1));
    // 3 is the header line plus the two customer rows.
    assertEquals("written out 3 lines, export finished", DorsaTia.resultsPane.statusField.getText());
    // quotes inside a field are doubled
    export("select 'say \"hi\"; bye' as \"A \"\"B\"\"\" from dual", file);
    // The semicolon inside the value stays within its quotes and does not split the field.
    assertEquals("\"A \"\"B\"\"\"\n\"say \"\"hi\"\"; bye\"\n", Files.readString(file.toPath(), StandardCharsets.ISO_8859_1));
  }

  @Test
  void wrongStatementShowsTheErrorAndWritesNoFile() throws Exception {
    String sql = "select nme from customers";
    // The driver's own message for the same statement, to compare with the status line.
    String message = assertThrows(SQLException.class,
        () -> DorsaTia.connection.createStatement().executeQuery(sql)).getMessage();
    File file = folder.resolve("wrong.csv").toFile();
    export(sql, file);
    // Line breaks are stripped because the status field shows the message on one line.
    assertEquals(message.replace("\n", ""), DorsaTia.resultsPane.statusField.getText());
    assertFalse(file.exists());
    assertEquals(List.of(), fxErrors);
  }
}
