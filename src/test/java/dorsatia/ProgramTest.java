package dorsatia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;

/**
 Starts the program as its launcher does, once a test class (each runs in a
 JVM of its own), with stubs/ as the working directory, and keeps what is
 thrown on the FX thread.
 */
abstract class ProgramTest {
  static DorsaTia program;
  /**
   * This is a concurrent list because the FX thread adds to it while the test thread reads it.
   */
  static final List<Throwable> fxErrors = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void startProgram() throws Exception {
    // Platform.startup may run only once per JVM, which is why each test class gets a JVM of its
    // own.
    Platform.startup(() -> {});
    onFx(() -> {
      // This is set on the FX thread itself, so exceptions escaping runLater actions are recorded.
      Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> fxErrors.add(e));
      program = new DorsaTia();
      program.start(new Stage());
      return null;
    });
  }

  /**
   * An exception from the action comes back wrapped in an ExecutionException. A stuck FX thread
   * gives a TimeoutException after 10 seconds.
   */
  static <T> T onFx(Callable<T> action) throws Exception {
    FutureTask<T> task = new FutureTask<>(action);
    Platform.runLater(task);
    return task.get(10, TimeUnit.SECONDS);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    // The condition is checked on the FX thread every 50 ms, for 10 seconds at most.
    while (! onFx(condition)) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(50);
    }
  }

  // a key press at the stage, where start installs the shortcut handler
  static void press(KeyCode code, boolean control) throws Exception {
    onFx(() -> {
      Event.fireEvent(DorsaTia.stage, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, control, false, false));
      return null;
    });
  }

  // F9 on the given statement; returns once the table has been set anew
  static void runQuery(String sql) throws Exception {
    // This is a fresh marker list that is compared by identity. An empty result would equal it but
    // is not the same list.
    ObservableList before = FXCollections.observableArrayList();
    onFx(() -> {
      DorsaTia.sqlEditor.codeArea.replaceText(sql);
      DorsaTia.resultsPane.table.setItems(before);
      return null;
    });
    press(KeyCode.F9, false);
    waitFor(() -> DorsaTia.resultsPane.table.getItems() != before);
  }
}
