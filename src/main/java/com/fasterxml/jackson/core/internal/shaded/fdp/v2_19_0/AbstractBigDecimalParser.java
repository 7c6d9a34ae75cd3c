package com.fasterxml.jackson.core.internal.shaded.fdp.v2_19_0;

abstract class AbstractBigDecimalParser extends AbstractNumberParser {

    /**
     * Checks preconditions for parsing a BigDecimal value.
     *
     * @param hasError       has indicated an error
     * @param index          index after digits
     * @param endIndex       the end index of the string to be parsed plus one
     * @param digitCount     number of digits
     * @param decimalPoint   decimal point position
     *                       (at index, the decimal point is located after index many digits of the input)
     * @throws NumberFormatException if the preconditions are not met.
     */
    protected static void checkParsedBigDecimalBounds(
            boolean hasError, final int index, final int endIndex,
            final int digitCount, final long decimalPoint) {
        // Any error flag or unconsumed input (index short of endIndex) is a syntax error, checked
        // before the size limits.
        if (hasError
                || index < endIndex
        ) {
            throw new NumberFormatException("illegal syntax");
        }

        // decimalPoint is a long so the range test can happen here. It must be above
        // Integer.MIN_VALUE, so MIN_VALUE itself fails. At most 646456993 digits pass.
        if (decimalPoint <= Integer.MIN_VALUE
                || decimalPoint > Integer.MAX_VALUE
                || digitCount > 646456993) {
            throw new NumberFormatException("value exceeds limits");
        }
    }

    /**
     * Checks whether the number of digits (of the significand)
     * is at least 32.
     *
     * @param digitCount number of digits (of the significand)
     * @return {@code true} if there are many digits.
     */
    protected static boolean hasManyDigits(int digitCount) {
        // 32 or more digits count as many; 31 do not.
        return digitCount >= 32;
    }

}
