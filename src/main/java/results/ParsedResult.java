package results;

import java.util.ArrayList;

import response.PortalResult;

public class ParsedResult extends ResultBase {

    /**
     * Stays null until the first addError, so getErrors returns null, not an empty list, when no
     * code was added.
     */
    private ArrayList errors;

    public ParsedResult(PortalResult response) {
        super(response);
    }

    /**
     * Duplicates are kept, and codes keep their insertion order.
     */
    public void addError(final Integer error) {
        if (this.errors == null) {
            this.errors = new ArrayList();
        }
        this.errors.add(error);
    }

    public ArrayList getErrors() {
        return this.errors;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("{");
        sb.append(this.errors);
        sb.append(", hasErrorCausedParsing ? ");
        sb.append(hasParseError());
        sb.append(", ");
        sb.append(getResponse().toString());
        sb.append("}");
        return sb.toString();
    }
}
