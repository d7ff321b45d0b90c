/*
 * Stand-in for the moyosoft COM connector: an object of the stand-in Outlook, answering from its
 * own plain state. A getter answers the property of that name (nothing when unset); the method
 * "Item" answers the n-th element (from 1) and a getter "Count" their number; any other method
 * keeps its argument as the property of the method's name (so "SendUsingAccount" records the
 * account a mail goes out through).
 */
package com.moyosoft.connector.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dispatch
{
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final List<Dispatch> items = new ArrayList<Dispatch>();

    public Dispatch()
    {
    }

    /**
     * Sets a property that invokeGetter answers (the stand-in's own state).
     */
    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    /**
     * Adds an element for "Item" and "Count" (the stand-in's own state).
     */
    public void addItem(Dispatch item)
    {
        items.add(item);
        properties.put("Count", Integer.valueOf(items.size()));
    }

    public Variant invokeGetter(String name)
    {
        return new Variant(properties.get(name));
    }

    public Variant invokeMethod(String name, Variant[] arguments)
    {
        if (name.equals("Item"))
        {
            int index = arguments[0].getInt();
            return new Variant(index >= 1 && index <= items.size() ? items.get(index - 1) : null);
        }
        properties.put(name, arguments.length == 1 ? arguments[0].getValue() : null);
        return new Variant(null);
    }
}
