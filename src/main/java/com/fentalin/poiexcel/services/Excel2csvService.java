/*
 * Converts the first sheet of an .xls or .xlsx workbook into a CSV file. Both names are first
 * confined to a configured folder. The whole sheet is then read into memory as rows of 49
 * formatted strings before any CSV output is written.
 */
package com.fentalin.poiexcel.services;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class Excel2csvService {

  /**
   * Base folder for both paths, falling back to the JVM temporary directory when the property is
   * unset.
   */
  @Value("${excel2csv.folder:${java.io.tmpdir}}")
  private String folder;

  public void toCsv(String excelPath, String csvPath) throws Exception {
    excelPath = inFolder(excelPath);
    csvPath = inFolder(csvPath);
    List<String[]> aList = readExcel(excelPath);
    Path path = Paths.get(csvPath);
    csvWriterOneByOne(aList, path);
  }

  private void csvWriterOneByOne(List<String[]> rows, Path path) throws Exception {
    // Comma separator, double quote as both quote and escape character, CRLF line ends; passing
    // false to writeNext quotes a field only when it needs it.
    CSVWriter writer = new CSVWriter(new FileWriter(path.toString()), ',', '"', '"', "\r\n");
    for (String[] array : rows) {
      writer.writeNext(array, false);
    }
    writer.close();
  }

  private String inFolder(String name) {
    Path base = Paths.get(folder).toAbsolutePath().normalize();
    // With folder /data, "../etc/x" normalizes to /etc/x, which fails startsWith and is rejected;
    // an absolute name replaces the base and is checked the same way.
    Path path = base.resolve(name).normalize();
    if (!path.startsWith(base)) {
      throw new IllegalArgumentException(name + " is outside the folder " + base);
    }
    return path.toString();
  }

  private List<String[]> readExcel(String fileLocation) throws IOException {
    FileInputStream file = null;
    List<String[]> aList = new ArrayList<>();
    File excelFile = new File(fileLocation);
    file = new FileInputStream(excelFile);
    Workbook workbook = null;
    try {
      // Create Workbook instance holding reference to .xls or .xlsx file
      if (excelFile.getName().toLowerCase().endsWith(".xls")) {
        // Only names ending in ".xls", in any case, use the binary reader; "report.xlsx" goes to
        // the XML reader.
        workbook = new HSSFWorkbook(file);
      } else {
        workbook = new XSSFWorkbook(file);
      }

      Sheet sheet = workbook.getSheetAt(0);

      // Rows never stored in the file are not returned by the iterator and produce no CSV line.
      for (Row row : sheet) {
        // Each row is read as a fixed 49 columns, missing cells become blank
        String[] values = new String[49];
        for (int x = 0; x < 49; x++) {
          Cell cell = row.getCell(x, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
          DataFormatter formatter = new DataFormatter();
          values[x] = formatter.formatCellValue(cell);
        }
        aList.add(values);
      }
    } finally {
      file.close();
      if (workbook != null) {
        workbook.close();
      }
    }
    return aList;
  }
}
