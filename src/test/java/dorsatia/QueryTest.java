package dorsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

class QueryTest extends ProgramTest {
  final TableView table = DorsaTia.resultsPane.table;

  List<String> columnNames() {
    return ((List<TableColumn>) table.getColumns()).stream().map(TableColumn::getText).collect(Collectors.toList());
  }

  @Test
  void f9RunsTheStatementIntoTheTable() throws Exception {
    runQuery("select * from customers order by id");
    assertEquals(List.of("ID", "NAME", "CITY"), onFx(this::columnNames));
    assertEquals(2, table.getItems().size());
    TableColumn city = (TableColumn) table.getColumns().get(2);
    assertEquals("Köln", onFx(() -> city.getCellObservableValue(0).getValue()));
    assertEquals("(null)", onFx(() -> city.getCellObservableValue(1).getValue()));
    assertEquals(DorsaTia.helpText, DorsaTia.resultsPane.statusField.getText());
  }
}
