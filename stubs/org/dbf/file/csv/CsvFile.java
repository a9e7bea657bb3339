// Stand-in for the org.dbf library's CSV reader (not served by any registry): a file whose first line names the columns.
package org.dbf.file.csv;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CsvFile {
    private final List<String> columns;
    private final List<String[]> rows = new ArrayList<String[]>();

    public CsvFile(String path) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(path));
        columns = lines.isEmpty() ? new ArrayList<String>() : Arrays.asList(lines.get(0).split(","));
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (!line.isEmpty()) {
                rows.add(line.split(",", -1));
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getValueAt(int row, String column) {
        int index = columns.indexOf(column);
        String[] values = rows.get(row);
        return index < 0 || index >= values.length ? null : values[index];
    }
}
