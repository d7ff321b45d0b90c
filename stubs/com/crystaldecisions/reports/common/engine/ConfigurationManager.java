/*
 * Stand-in for the Crystal Reports engine configuration: the plain-text renderer needs none of
 * the settings given to it, so none are kept.
 */
package com.crystaldecisions.reports.common.engine;

public class ConfigurationManager
{
    ConfigurationManager()
    {
    }

    public void setProperty(String name, String value)
    {
    }
}
