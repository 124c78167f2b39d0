/*
 * Decodes the integer default filter operator kept in column search metadata into named operators,
 * which getOperatorType then maps to comparison operator types.
 */
package oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields;

public enum SwingUniSearchCustomFieldsFilterOperator {
    Equal, NotEqual, Contains, DoesNotContain, StartsWith, EndsWith, Greater, Less, GreaterOrEqual, LessOrEqual, In, NotIn, Null, NotNull;

    /**
     * Codes 0 to 11 follow declaration order, but Null and NotNull use 14 and 15, so ordinal() is
     * not the stored code; 12, 13 and any other value return null.
     */
    public static SwingUniSearchCustomFieldsFilterOperator fromInteger(int value) {
        switch (value) {
            case 0:
                return Equal;
            case 1:
                return NotEqual;
            case 2:
                return Contains;
            case 3:
                return DoesNotContain;
            case 4:
                return StartsWith;
            case 5:
                return EndsWith;
            case 6:
                return Greater;
            case 7:
                return Less;
            case 8:
                return GreaterOrEqual;
            case 9:
                return LessOrEqual;
            case 10:
                return In;
            case 11:
                return NotIn;
            case 14:
                return Null;
            case 15:
                return NotNull;
        }
        return null;
    }
}
