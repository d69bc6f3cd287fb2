package abs.pa.dao.rest;

/**
 * Answer of the print server; the app reads only whether the call succeeded.
 */
public class PrinterResponseDTO {
}
