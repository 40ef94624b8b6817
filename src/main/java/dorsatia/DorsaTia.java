/*
 * Starts the JavaFX window and opens the one JDBC connection that the shared editor, query runner
 * and result panel use through static fields. Connection parameters come from conf.txt, which is
 * written with defaults when it cannot be opened. If reading the file or connecting with it fails,
 * built-in defaults are tried, and any later failure goes to the status field with its stack trace
 * in the editor. Shortcut keys work only when a connection exists, and stop releases the
 * connection, the highlight executor and the code area.
 */
package dorsatia;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javafx.application.Application;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import oracle.jdbc.driver.OracleDriver;

import org.fxmisc.flowless.VirtualizedScrollPane;

public class DorsaTia extends Application {
  static final String helpText = "press F9 to run SQL statement, " + "Ctrl-C to copy, Ctrl-S to save/export, " +
      "Ctrl+/Ctrl- to zoom in/out";
  /**
   * Created when the class loads, before start runs; the other classes reach these single
   * instances through DorsaTia.
   */
  static ResultPanel resultsPane = new ResultPanel();
  static QueryRunner queryRunner = new QueryRunner();
  static SqlEditor sqlEditor = new SqlEditor();
  /**
   * Stays null if no connection could be made; exportToCsv and stop check for that.
   */
  static Connection connection;
  /**
   * Kept so the export file dialog can use the window as its owner.
   */
  static Stage stage;
  private String windowTitle;
  private DatabaseMetaData metaData;
  private Properties connectionProperties = new Properties();
  
  public void start(Stage stage) {
    DorsaTia.stage = stage;
    
    try {
      Class.forName("oracle.jdbc.driver.OracleDriver");
      DriverManager.registerDriver(new OracleDriver());
      
      try {
        FileReader configReader;
        
        try { // try loading conf.txt file
          configReader = new FileReader("conf.txt");
        } catch (Exception e) { // create new conf.txt with defaults if it cannot be opened
          FileWriter configWriter = new FileWriter("conf.txt");
          Properties defaultProperties = new Properties();
          defaultProperties.setProperty("connection.url", "jdbc:oracle:thin:@127.0.0.1:1521:orcl");
          defaultProperties.setProperty("connection.user", "testuser");
          defaultProperties.setProperty("connection.password", "testpassword");
          defaultProperties.store(configWriter, "default connection parameters");
          configWriter.close();
          configReader = new FileReader("conf.txt");
        }
        connectionProperties.load(configReader);
        configReader.close();
        connection = DriverManager.getConnection(connectionProperties.getProperty("connection.url"),
            connectionProperties.getProperty("connection.user"),
            connectionProperties.getProperty("connection.password"));
        
      } catch (Exception e) { // try standard db connection if connection with conf.txt properties failed
        // Covers config file errors as well as a failed first connection attempt.
        resultsPane.setStatus(e.toString() + ", trying default db connection");
        connection = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:orcl",
            "testuser", "testpassword");
      }
      
      // get info from metadata
      metaData = connection.getMetaData();
      windowTitle = "DorsaTia, " + "JDBC driver version is " +
          metaData.getDriverVersion();
    } catch (Exception e) { // display exception stacktrace
      // Reached when driver setup, the fallback connection or the metadata call fails; the trace
      // is inserted at offset 0, ahead of the sample query.
      resultsPane.setStatus(e.toString() + ", something failed");
      StringWriter stringWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(stringWriter);
      e.printStackTrace(writer);
      sqlEditor.codeArea.replaceText(0, 0, stringWriter.toString());
    }
    
    SplitPane splitPane = new SplitPane(new VirtualizedScrollPane<>(sqlEditor.codeArea), resultsPane.table,
        resultsPane.statusField);
    splitPane.setOrientation(Orientation.VERTICAL);
    
    // create the main scene, set css stylesheet
    sqlEditor.scene = new Scene(splitPane, 800, 600);
    // Resolved relative to this class's package; it supplies the style classes set by
    // HighlightTask and applyHighlighting.
    String css = this.getClass().getResource("sql-keywords.css").toExternalForm();
    sqlEditor.scene.getStylesheets().add(css);
    
    if (connection != null) { // if connection established, add key shortcut handler event
      // A filter on the stage sees each key press before the focused control does, so handled
      // shortcuts can be consumed there.
      stage.addEventFilter(KeyEvent.KEY_PRESSED, sqlEditor.shortcutHandler);
    }
    
    stage.setTitle(windowTitle);
    stage.setScene(sqlEditor.scene);
    stage.show();
  }
  
  public static void main(String[] args) {
    launch(args);
  }
  
  public void stop() { // release resources (close connection and shutdown executor service)
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException e) {
        resultsPane.setStatus(e.toString());
      }
    }
    // The single-thread executor's worker is not a daemon thread, so it must be shut down for the
    // JVM to exit.
    sqlEditor.executor.shutdown();
    sqlEditor.codeArea.dispose();
  }
  
}
