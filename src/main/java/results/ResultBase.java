/*
 * Holds a fetched portal response together with a parse-error flag. isSuccess checks the response
 * status, and isValid requires both success and no parse error. The flag starts false and is set
 * by whatever parses the body.
 */
package results;

import response.PortalResult;

public abstract class ResultBase {

    private PortalResult response;
    private boolean parseError = false;

    public ResultBase(final PortalResult response) {
        this.response = response;
    }

    public PortalResult getResponse() {
        return this.response;
    }

    public boolean hasParseError() {
        return this.parseError;
    }

    public boolean isValid() {
        return isSuccess() && !this.parseError;
    }

    public boolean isSuccess() {
        // A null response counts as unsuccessful; comparing from the constant side also copes with
        // a null status.
        return this.response != null ? PortalResult.ResponseStatus.SUCCESS.equals
                (this.response.getStatus()) : false;
    }

    public void setParseError(final boolean parseError) {
        this.parseError = parseError;
    }
}
