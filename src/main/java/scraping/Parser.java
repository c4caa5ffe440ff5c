/*
 * Turns a fetched portal response into a parsed result, typed as Object for the caller to cast.
 */
package scraping;

import response.PortalResult;

public interface Parser {
    Object parse(final PortalResult response);
}
