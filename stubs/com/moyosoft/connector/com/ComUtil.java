/*
 * Stand-in for the moyosoft COM connector: makes Variants to pass to a stand-in Dispatch.
 */
package com.moyosoft.connector.com;

public class ComUtil
{
    private ComUtil()
    {
    }

    public static Variant createVariant(Dispatch dispatch)
    {
        return new Variant(dispatch);
    }

    /**
     * A number; the context object is not needed by the stand-in.
     */
    public static Variant createVariant(Dispatch context, int value)
    {
        return new Variant(Integer.valueOf(value));
    }
}
