package com.welrira.coshh;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Hands out new IDs from tblNextID (TableName, FieldName, NextID), one sequence for each table and
 * field pair; NextID is the next ID to hand out.
 * <p>
 * The counters live on their own connection, Params.nextID_db, and every ID drawn is committed
 * there at once, so a caller that rolls back its own work on Params.db never gets the same ID
 * again: a drawn ID is spent, used or not. The counter is raised by an UPDATE before it is read,
 * in one transaction, so the row stays locked until the commit and two clients cannot draw the
 * same value.
 * <p>
 * A missing counter row is created. Its first ID is one more than the highest value already in the
 * field, so tables filled without counters (an import, rows written by other means) do not collide.
 * That highest value is read on the caller's connection, Params.db, not on nextID_db: the caller
 * may hold the table's uncommitted CREATE (DatabaseVersion update 4), and a read from another
 * connection would wait on that lock. The read runs inside a savepoint so that a failure leaves
 * the caller's transaction usable; if it fails the sequence starts at 1.
 */
class IDGenerator
{
	/**
	 * Returns the next ID (greater than 0) for the field of the table, committed on nextID_db.
	 * On any error the counter change is rolled back and the error is thrown.
	 */
	public static synchronized long getID(String table, String field) throws Exception
	{
		// The method is synchronized, so draws from one program never overlap on the shared
		// nextID_db connection.
		Connection con = Params.nextID_db;
		PreparedStatement statement = null;
		long id = 0;

		try
		{
			statement = con.prepareStatement(
				" update tblNextID set" +
				"\t NextID = NextID + 1" +
				" where\t TableName = ?" +
				" and\t FieldName = ?");
			statement.setString(1, table);
			statement.setString(2, field);
			int rows = statement.executeUpdate();
			statement.close();

			// No row was updated, which means this table and field have no counter yet.
			if (rows > 0)
			{
				statement = con.prepareStatement(
					" select NextID" +
					" from\t tblNextID" +
					" where\t TableName = ?" +
					" and\t FieldName = ?");
				statement.setString(1, table);
				statement.setString(2, field);
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
					id = resultSet.getLong(1) - 1;
				resultSet.close();
				statement.close();
			}
			else
			{
				// For example, if the highest value in the field is 41, the ID handed out is 42
				// and the counter is stored as 43.
				id = getFirstID(table, field);

				statement = con.prepareStatement(
					" insert into tblNextID" +
					"\t(TableName,\t FieldName,\t NextID)" +
					" values (?, ?, ?)");
				statement.setString(1, table);
				statement.setString(2, field);
				statement.setLong(3, id + 1);
				statement.executeUpdate();
				statement.close();
			}

			// Only the counter connection is committed here; the caller's work on Params.db is
			// left untouched.
			con.commit();
		}
		catch(SQLException ex)
		{
			try { if (statement != null) statement.close(); } catch(SQLException e) { }
			try { con.rollback(); } catch(SQLException e) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}

		return id;
	}

	/**
	 * The first ID of a new counter: max(field) + 1 of the table as the caller's connection sees
	 * it, or 1 when the table is empty or cannot be read.
	 */
	private static long getFirstID(String table, String field)
	{
		long firstID = 1;
		Connection db = Params.db;
		Savepoint savepoint = null;

		try
		{
			savepoint = db.setSavepoint();
			PreparedStatement statement = db.prepareStatement(
				" select max(" + field + ") from " + table);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
				firstID = Math.max(1, resultSet.getLong(1) + 1);
			resultSet.close();
			statement.close();
			db.releaseSavepoint(savepoint);
		}
		catch(SQLException ex)
		{
			// Rolling back to the savepoint undoes only this failed select, not the caller's own
			// work.
			try { if (savepoint != null) db.rollback(savepoint); } catch(SQLException e) { }
		}

		return firstID;
	}
}
