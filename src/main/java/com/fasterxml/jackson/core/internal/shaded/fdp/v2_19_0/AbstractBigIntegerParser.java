package com.fasterxml.jackson.core.internal.shaded.fdp.v2_19_0;

/**
 * Offers methods for parsing an {@link java.math.BigInteger}.
 */
abstract class AbstractBigIntegerParser extends AbstractNumberParser {

    /**
     * Checks preconditions for parsing a hexadecimal BigInteger.
     *
     * @param digitCount     number of digits
     * @throws NumberFormatException if the preconditions are not met.
     */
    protected static void checkHexBigIntegerBounds(int digitCount) {
        // Up to 536870912 hexadecimal digits are accepted; one more throws.
        if (digitCount > 536870912) {
            throw new NumberFormatException("value exceeds limits");
        }
    }

    /**
     * Checks preconditions for parsing a decimal BigInteger.
     *
     * @param digitCount     number of digits
     * @throws NumberFormatException if the preconditions are not met.
     */
    protected static void checkDecBigIntegerBounds(int digitCount) {
        // Same decimal digit limit as the BigDecimal check, 646456993.
        if (digitCount > 646456993) {
            throw new NumberFormatException("value exceeds limits");
        }
    }

    /**
     * Checks whether the number of digits (of the significand)
     * is more than 18.
     *
     * @param digitCount number of digits (of the significand)
     * @return {@code true} if there are many digits.
     */
    protected static boolean hasManyDigits(int digitCount) {
        // Strictly more than 18: 18 digits return false, 19 return true.
        return digitCount > 18;
    }

}
