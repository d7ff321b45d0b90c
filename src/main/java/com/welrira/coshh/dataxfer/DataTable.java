package com.welrira.coshh.dataxfer;

/**
 * One table of the data transfer list (Params.getDataTables()): its name, a description for
 * display, and the key columns that identify a row.
 */
public class DataTable
{
	private String tableName;
	private String description;
	private String[] keyColumns;

	public DataTable(String table, String description, String[] keyColumns)
	{
		this.tableName = table;
		this.description = description;
		// The array is kept as given, not copied, so later changes to it by the caller show in
		// getKeyColumns().
		this.keyColumns = keyColumns;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getDescription()
	{
		return description;
	}

	public String[] getKeyColumns()
	{
		return keyColumns;
	}
}
