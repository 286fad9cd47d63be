/*
 * Boots the Spring application, which scans this package and its subpackages for the controller
 * and service.
 */
package com.fentalin.poiexcel;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PoiExcelApplication {

  public static void main(String[] args) {
    SpringApplication.run(PoiExcelApplication.class, args);
  }
}
