package abs.pa.dao;

/**
 * REST answer of fullyShortUniqueItem; the app reads only whether the call succeeded.
 */
public class FullyShortUniqueItemDTO {
}
