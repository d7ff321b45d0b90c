/*
 * Stand-in for the Crystal Reports engine (the report renderer is not available): the one engine
 * of the program, giving its configuration settings.
 */
package com.crystaldecisions.reports.common.engine;

public class Engine
{
    private static final Engine DEFAULT = new Engine();

    private final ConfigurationManager configurationManager = new ConfigurationManager();

    private Engine()
    {
    }

    public static Engine getDefault()
    {
        return DEFAULT;
    }

    public ConfigurationManager getConfigurationManager()
    {
        return configurationManager;
    }
}
