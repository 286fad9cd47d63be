/*
 * Tests the excel2csv endpoint end to end through MockMvc, with the configured folder pointed at a
 * temporary directory. Each test writes real workbooks with Apache POI and posts JSON naming an
 * input and output path. It then checks the JSON status body and whether a CSV file appears. The
 * tests cover conversion of the first sheet, a missing input file, and paths outside the folder.
 */
package com.fentalin.poiexcel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class Excel2csvTest {

  @Autowired MockMvc mvc;
  /**
   * Static so the static property source can read it before the shared Spring context starts;
   * every test in the class shares this directory.
   */
  @TempDir static Path dir;
  /**
   * A fresh directory for each test that lies outside the configured folder.
   */
  @TempDir Path outside;

  @DynamicPropertySource
  static void folder(DynamicPropertyRegistry registry) {
    registry.add("excel2csv.folder", dir::toString);
  }

  private String convert(Path excel, Path csv) throws Exception {
    // The JSON is built by string concatenation, so each path is inserted as raw text.
    String body = "{\"excelPath\":\"" + excel + "\",\"csvPath\":\"" + csv + "\"}";
    return mvc.perform(post("/services/excel2csv").contentType("application/json").content(body))
        .andReturn().getResponse().getContentAsString();
  }

  @Test
  void convertsFirstSheetOfXlsxAndXls() throws Exception {
    for (Workbook workbook : List.of(new XSSFWorkbook(), new HSSFWorkbook())) {
      Path excel = dir.resolve(workbook instanceof HSSFWorkbook ? "in.xls" : "in.xlsx");
      Sheet sheet = workbook.createSheet("first");
      sheet.createRow(0).createCell(0).setCellValue("name");
      sheet.getRow(0).createCell(1).setCellValue("qty");
      sheet.createRow(1).createCell(0).setCellValue("apple");
      // B2 is left empty, so the row should come out as "apple,,3" with an empty middle field.
      sheet.getRow(1).createCell(2).setCellValue(3);
      // The second sheet must not appear in the output.
      workbook.createSheet("second").createRow(0).createCell(0).setCellValue("other");
      try (FileOutputStream out = new FileOutputStream(excel.toFile())) {
        workbook.write(out);
      }
      // For example, "in.xlsx" gives "in.xlsx.csv", so the two formats never share an output file.
      Path csv = dir.resolve(excel.getFileName() + ".csv");

      assertThat(convert(excel, csv)).isEqualTo("{\"status\":200,\"message\":\"successful\"}");
      // Every row has 49 fields: "name,qty" plus 47 commas, and "apple,,3" (3 fields) plus 46
      // commas.
      assertThat(Files.readAllLines(csv)).containsExactly(
          "name,qty" + ",".repeat(47), "apple,,3" + ",".repeat(46));
    }
  }

  @Test
  void missingWorkbookAnswers500AndWritesNoCsv() throws Exception {
    Path csv = dir.resolve("out.csv");
    assertThat(convert(dir.resolve("missing.xlsx"), csv)).startsWith("{\"status\":500,\"message\":\"")
        .contains("missing.xlsx");
    // A failed read must leave no partial CSV behind.
    assertThat(csv).doesNotExist();
  }

  @Test
  void pathsOutsideTheFolderAnswer500AndWriteNoCsv() throws Exception {
    Path excel = outside.resolve("in.xlsx");
    try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(excel.toFile())) {
      workbook.createSheet();
      workbook.write(out);
    }
    assertThat(convert(excel, dir.resolve("outside.csv"))).startsWith("{\"status\":500,");
    assertThat(dir.resolve("outside.csv")).doesNotExist();
    // With a valid input copied inside the folder, the next call can only fail because its CSV
    // path is outside.
    Files.copy(excel, dir.resolve("inside.xlsx"));
    assertThat(convert(dir.resolve("inside.xlsx"), outside.resolve("out.csv"))).startsWith("{\"status\":500,");
    assertThat(outside.resolve("out.csv")).doesNotExist();
  }
}
