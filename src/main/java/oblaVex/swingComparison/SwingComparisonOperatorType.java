/*
 * Operators SwingComparison evaluates; Unknown has no case there, so it always yields false.
 */
package oblaVex.swingComparison;

public enum SwingComparisonOperatorType
{
    Unknown, Equals, NotEquals, StartWith, EndWith, Contains,
    LessThan, GreaterThan, LessThanOrEquals, GreaterThanOrEquals,
    Like, NotLike, IsNull, IsNotNull;

    public boolean isNotUnknown()
    {
        return this != Unknown;
    }
}
