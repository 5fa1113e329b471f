/*
 * Tests a variable's current value against a given string with an operator chosen by opIndex.
 * There are text comparisons and numeric ones, where the given string's first number is taken out
 * by parseLeadingNumber. The numbers parsed during the last check are kept in fields for the
 * caller to read.
 */
package cn.alrolin.framework.base;

import cn.alrolin.framework.RegionOcrDetector;

public final class VariableCondition {
    public  RegionOcrDetector.RegionOcrParams ocrParams;
    public  int opIndex;
    public  AEVariable variable;

    // parses the first number found in the input, e.g. "abc12.5xyz" -> 12.5
    public static double parseLeadingNumber(String input) {
        boolean dotUsed = false;
        int start = -1;
        int end = input.length();
        for(int i=0; i< input.length(); i++){

            char c = input.charAt(i);
            if(Character.isDigit(c)){
                if(start == -1){
                    start = i;
                }
            }else {
                if(start != -1){
                    if(c == '.' && dotUsed == false){
                        dotUsed = true;
                    }else {
                        end = i;
                        break;
                    }
                }
            }
        }
        if(start == -1){
            throw new NumberFormatException(input);
        }

        String numStr = input.substring(start, end);
        return Double.parseDouble(numStr);
    }

    public String currentValue;
    /**
     * These are set by the numeric operators and become null when a parse fails.
     */
    public Double expectedNumber;
    public Double actualNumber;
    /**
     * Returns false when no variable is bound or opIndex is outside 0–6.
     */
    public final boolean matches(String value) {
        if(variable == null){
            return false;
        }
        currentValue = variable.getValue();
        switch (opIndex) {
            case 0://"equals"
                return currentValue.equals(value);
            case 1://"not equals"
                return currentValue.equals(value) == false;
            case 2://"greater than"
                try {
                    // The variable's value must be a plain number, while the given string only
                    // needs to contain one.
                    this.actualNumber = Double.parseDouble(currentValue);
                } catch (Exception e) {
                    this.actualNumber = null;
                    return false;
                }
                try {
                    this.expectedNumber = parseLeadingNumber(value);
                } catch (Exception e) {
                    this.expectedNumber = null;
                    return false;
                }

                // True when the number taken from value is larger than the variable's number.
                // Example: variable "3" with value "score 5" gives 5 > 3, which is true.
                return expectedNumber.doubleValue() > this.actualNumber.doubleValue();
            case 3://"less than"
                try {
                    this.actualNumber = Double.parseDouble(currentValue);
                } catch (Exception e) {
                    this.actualNumber = null;
                    return false;
                }
                try {
                    this.expectedNumber = parseLeadingNumber(value);
                } catch (Exception e) {
                    this.expectedNumber = null;
                    return false;
                }

                return expectedNumber.doubleValue() < this.actualNumber.doubleValue();
            case 4://"contains"
                // The containment runs from value toward the variable, so value "abcd" with
                // variable "bc" is true.
                return value.contains(currentValue);
            case 5://"not contains"
                return value.contains(currentValue) == false;
            case 6://"startsWith"
                return value.startsWith(currentValue);
            default:
                return false;
        }
    }
}
