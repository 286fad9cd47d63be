/*
 * Request body holding the workbook path to read and the CSV path to write.
 */
package com.fentalin.poiexcel.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Excel2csvReq {
  private String excelPath;
  private String csvPath;
}
