package results;

import java.util.ArrayList;

import response.PortalResult;

public class ParsedResult extends ResultBase {

    /**
     * Stays null until the first addDangerLevel, so getDangerLevels returns null, not an empty
     * list, when no level was added.
     */
    private ArrayList dangerLevels;

    public ParsedResult(PortalResult response) {
        super(response);
    }

    /**
     * Duplicates are kept, and levels keep their insertion order.
     */
    public void addDangerLevel(final Integer level) {
        if (this.dangerLevels == null) {
            this.dangerLevels = new ArrayList();
        }
        this.dangerLevels.add(level);
    }

    public ArrayList getDangerLevels() {
        return this.dangerLevels;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("{");
        sb.append(this.dangerLevels);
        sb.append(", hasErrorCausedParsing ? ");
        sb.append(hasParseError());
        sb.append(", ");
        sb.append(getResponse().toString());
        sb.append("}");
        return sb.toString();
    }
}
