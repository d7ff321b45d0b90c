/*
 * Stand-in for the moyosoft COM connector (Outlook is not available): a value answered by a
 * stand-in Dispatch (an object, a number, a text, or nothing).
 */
package com.moyosoft.connector.com;

public class Variant
{
    private final Object value;

    Variant(Object value)
    {
        this.value = value;
    }

    /**
     * The object held, or null when the value is not an object.
     */
    public Dispatch getDispatch()
    {
        return value instanceof Dispatch ? (Dispatch) value : null;
    }

    /**
     * The number held, or 0 when the value is not a number.
     */
    public int getInt()
    {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * The value as text, or null when there is none.
     */
    public String getString()
    {
        return value == null ? null : value.toString();
    }

    Object getValue()
    {
        return value;
    }
}
