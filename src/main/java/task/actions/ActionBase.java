/*
 * Evaluates one comparison item: execute reads the target variable's current text and either the
 * fixed compareValue or the other variable's text, applies the relation chosen by state, and
 * records the outcome in itemState. toJson reports that outcome for playback and then clears
 * itemState to 0, so each report shows what was evaluated since the previous one.
 */
package task.actions;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares a variable with a fixed value or with another variable. state: 0 equal, 1 not equal,
 * 2 greater, 3 smaller (as numbers), 4 contains, 5 does not contain.
 */
public class ActionBase implements ActionResult {
    public int relation;
    public int state;
    public boolean isVariableCompare;
    public String compareValue;
    public AEVariable target;
    public AEVariable compareVariable;
    public int itemState;

    /**
     * With isVariableCompare set, the text comes from compareVariable and is null when that
     * variable is unset; otherwise compareValue is used as given.
     */
    public final String compareText() {
        if (isVariableCompare) {
            return compareVariable != null ? compareVariable.getValue() : null;
        }
        return compareValue;
    }

    @Override
    public boolean execute(AETask task) {
        String value = target != null ? target.getValue() : null;
        String other = compareText();
        // Null on either side compares as "", so a missing target equals an empty compare text,
        // and state 4 with an empty compare text holds for any value, since every string contains
        // "".
        if (value == null) value = "";
        if (other == null) other = "";
        boolean result;
        switch (state) {
            case 0:
                result = value.equals(other);
                break;
            case 1:
                result = !value.equals(other);
                break;
            case 2:
            case 3:
                // Both sides are trimmed before parsing, so " 10" against "9" gives 10 > 9 and
                // state 2 holds; if either side is not a number, such as "abc", both state 2 and
                // state 3 fail.
                try {
                    double a = Double.parseDouble(value.trim());
                    double b = Double.parseDouble(other.trim());
                    result = state == 2 ? a > b : a < b;
                } catch (NumberFormatException e) {
                    result = false;
                }
                break;
            case 4:
                result = value.contains(other);
                break;
            case 5:
                result = !value.contains(other);
                break;
            // Any state outside 0 to 5 makes the item fail.
            default:
                result = false;
        }
        // Holding gives 1 and failing gives 2, the same value getFailState returns.
        itemState = result ? 1 : 2;
        return result;
    }

    @Override
    public int getFailState() {
        return 2;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 2);
            result.put("name", target != null ? target.label : "");
            result.put("value", target != null ? target.getValue() : "");
            result.put("compare", compareText());
            result.put("state", state);
            result.put("item_state", itemState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared only after the JSON is built, so the report still carries this round's result.
        itemState = 0;
        return result;
    }

    @Override
    public void reset() {
        itemState = 0;
    }
}
