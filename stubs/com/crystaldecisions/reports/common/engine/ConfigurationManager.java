/*
 * Stand-in for the Crystal Reports engine configuration: keeps the settings given to it (the
 * plain-text renderer needs none of them).
 */
package com.crystaldecisions.reports.common.engine;

import java.util.Properties;

public class ConfigurationManager
{
    private final Properties properties = new Properties();

    ConfigurationManager()
    {
    }

    public void setProperty(String name, String value)
    {
        properties.setProperty(name, value);
    }
}
