/*
 * Carries an int status and a message; Lombok generates the accessors and an all-arguments
 * constructor.
 */
package com.fentalin.poiexcel.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Response {
  private int status;
  private String message;
}
