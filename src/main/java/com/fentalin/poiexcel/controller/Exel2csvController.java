/*
 * Exposes a JSON POST endpoint that passes both paths from the request to the service and reports
 * the outcome as a status and message in the response body. A random UUID prefixes every log line
 * of one call, so its input, output and error entries can be matched.
 */
package com.fentalin.poiexcel.controller;

import com.fentalin.poiexcel.dto.Excel2csvReq;
import com.fentalin.poiexcel.dto.Response;
import com.fentalin.poiexcel.services.Excel2csvService;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/services")
public class Exel2csvController {

  Logger logger = LoggerFactory.getLogger(Exel2csvController.class);

  @Autowired Excel2csvService excel2csvService;

  @PostMapping(value = "/excel2csv", consumes = "application/json", produces = "application/json")
  public Response excel2csv(@RequestBody Excel2csvReq req) {
    UUID uuid = UUID.randomUUID();
    logger.info(uuid.toString() + " -> input parameter " + req.getExcelPath() + " , " + req.getCsvPath());

    // These starting values are overwritten on both the success and the failure path before
    // returning.
    Response res = new Response(500, "first stage");
    try {
      excel2csvService.toCsv(req.getExcelPath(), req.getCsvPath());
      res.setStatus(200);
      res.setMessage("successful");
      logger.info(uuid.toString() + " -> output parameter " + res.getStatus() +  " , " + res.getMessage());
      return res;
    } catch (Exception e) {
      // Any exception, such as a path rejected as outside the folder or an unreadable workbook, is
      // returned as status 500 with its message.
      res.setStatus(500);
      res.setMessage(e.getMessage());
      logger.info(uuid.toString() + " -> output parameter " + res.getStatus() +  " , " + res.getMessage());
      logger.error(uuid + " -> ERROR : ", e);
      return res;
    }
  }
}
