/*
 * Brings the database schema up to version 13 by reading a stored version number and replaying
 * each numbered upgrade step after it, in order. checkVersion reads the row with ID 1 from
 * tblDatabaseVersion, then calls applyDatabaseUpdate once per missing version; each call runs that
 * version's statements, records the version number and commits. Versions 4 and 10 hand their data
 * migration to createOELSubstances and setImageFiles. All work goes through the shared connection
 * and statements in Params, with db_statement2 used for outer result sets that stay open while
 * db_statement runs nested queries.
 */
package com.welrira.coshh;

import com.welrira.utils.StringManager;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseVersion {
	/**
	 * Last version read from tblDatabaseVersion; it starts at 0, so an empty table makes every
	 * step from 1 to 13 run. Being static, it keeps its value between calls, and a later read that
	 * finds no row leaves the earlier value in place.
	 */
	private static int databaseVersion = 0;

	/**
	 * Needs the Params connection and statements to be open. The first failing step ends the run,
	 * so later versions are not attempted.
	 */
	public static void checkVersion() throws Exception {
		String query = " select Version from	 tblDatabaseVersion where	 ID = 1";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// Only the first row is read; when the query returns none, databaseVersion is left
			// unchanged.
			if (resultSet.next()) {
				databaseVersion = resultSet.getInt(1);
			}
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// Steps run in ascending order, each one relying on the schema left by the one before.
		// Example: a stored version of 10 gives calls for 11, 12 and 13; a stored 13 or higher
		// runs nothing.
		if (databaseVersion < 13){
			for (int version = databaseVersion+1; version <= 13; version ++){
				try {
					applyDatabaseUpdate(version);
				} catch (Exception ex) {
					// Rethrowing ends the loop; the failed version's number was never recorded, so
					// the next call starts again at that same version.
					throw ex;
				}
			}
		}
		
	}
	
	/**
	 * Runs the statements for exactly one version, chosen by the matching if block, then records
	 * that version. A version with no block, such as 1, only records its number. Within a block,
	 * later statements depend on earlier ones, for example a primary key can only be added after
	 * its table exists.
	 */
	private static void applyDatabaseUpdate(int version) throws Exception{
		String update = "";
		System.out.println("Apply database changes for database version:" + version);
		
		if (version == 2){
			update = " ALTER TABLE tblAssessmentConcentration ALTER COLUMN EightHourTWAValue FLOAT NULL";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblAssessmentConcentration ALTER COLUMN STELValue FLOAT NULL";
			Params.db_statement.executeUpdate(update);
		}

		// Link table between reports and assessments: one index per column for lookups from either
		// side, and the pair as primary key so a report lists an assessment at most once.
		if (version == 3){
			update = " CREATE TABLE tblAssessmentReport"
					+ " ("
					+ "		ReportID	INT		NOT NULL,"
					+ "	AssessmentID	INT		NOT NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblAssessmentReportidx1 ON tblAssessmentReport(ReportID)";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblAssessmentReportidx2 ON tblAssessmentReport(AssessmentID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblAssessmentReport ADD CONSTRAINT PK_tblAssessmentReport PRIMARY KEY (ReportID,AssessmentID)";
			Params.db_statement.executeUpdate(update);
		}

		// Moves concentration data into a shared substance table plus a link table. Both new
		// tables must exist before createOELSubstances fills them, and the old table is dropped
		// only after that copy has read it.
		if (version == 4){
			update = " CREATE TABLE tblOELSubstance"
					+ " ("
					+ "		  ID					INT			NOT NULL,"
					+ "		Name					NVARCHAR(250)	NULL,"
					+ "	EightHourTWAValue			FLOAT		NULL,"
					+ "	EightHourTWAUnit			SMALLINT	NULL,"
					+ "		STELValue				FLOAT		NULL,"
					+ "		STELUnit				SMALLINT	NULL,"
					+ "		Regulator				SMALLINT	NULL,"
					+ "	SkinBMGVNotation			NVARCHAR(3)	NULL,"
					+ "		SenNotation				NVARCHAR(3)	NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblOELSubstanceidx1 ON tblOELSubstance(ID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblOELSubstance ADD CONSTRAINT PK_tblOELSubstance PRIMARY KEY (ID)";
			Params.db_statement.executeUpdate(update);

			update = " CREATE TABLE tblAssessmentOELSubstance"
					+ " ("
					+ "	AssessmentID			INT		NOT NULL,"
					+ "	OELSubstanceID			INT		NOT NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblAssessmentOELSubstanceidx1 ON tblAssessmentOELSubstance(AssessmentID)";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblAssessmentOELSubstanceidx2 ON tblAssessmentOELSubstance(OELSubstanceID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblAssessmentOELSubstance ADD CONSTRAINT PK_tblAssessmentOELSubstance PRIMARY KEY (AssessmentID,OELSubstanceID)";
			Params.db_statement.executeUpdate(update);

			// Reads every row of tblAssessmentConcentration, so it must run before the DROP below.
			createOELSubstances();
			
			update = " DROP TABLE tblAssessmentConcentration";
			Params.db_statement.executeUpdate(update);
			
			update = " ALTER TABLE tblAssessment ADD RiskToNewOrExpectantMothers CHAR(1) NULL";
			Params.db_statement.executeUpdate(update);

			// Existing assessments get 'F' in the new column instead of NULL; with no WHERE
			// clause, every row is set.
			update = " UPDATE tblAssessment SET "
					+ "   RiskToNewOrExpectantMothers = 'F'";
			Params.db_statement.executeUpdate(update);
		}

		// Adds four columns in one ALTER, then sets both flag columns to 'F' on every existing
		// row; the two detail columns stay NULL.
		if (version == 5){
			update = " ALTER TABLE tblAssessment ADD HealthSurveillanceReqd CHAR(1) NULL,"
					+ "	  HealthSurveillanceDetails NVARCHAR(250) NULL,"
					+ "	ExposurePrevention CHAR(1) NULL,"
					+ "	  ExposurePreventionDetails NVARCHAR(250) NULL";
			Params.db_statement.executeUpdate(update);
			update = " UPDATE tblAssessment SET "
					+ "   HealthSurveillanceReqd = 'F',"
					+ "	  ExposurePrevention = 'F'";
			Params.db_statement.executeUpdate(update);

			update = " ALTER TABLE tblParameters ADD PPETableFilename NVARCHAR(500) NULL";
			Params.db_statement.executeUpdate(update);
		}

		// Creates the workgroup lookup, the main task assessment table with one row per ID, and
		// three child tables keyed by AssessmentID with either a per-assessment ID or a ReportID
		// as the second key part.
		if (version == 6){
			update = " CREATE TABLE tblWorkgroup"
					+ " ("
					+ "		  ID					INT			NOT NULL,"
					+ "		Name					NVARCHAR(250)	NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblWorkgroupidx1 ON tblWorkgroup(ID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblWorkgroup ADD CONSTRAINT PK_tblWorkgroup PRIMARY KEY (ID)";
			Params.db_statement.executeUpdate(update);

			update = " CREATE TABLE tblTaskRiskAssessment"
					+ " ("
					+ "					  ID									INT						NOT NULL,"
					+ "					Reference								NVARCHAR(100)			NULL,"
					+ "					WorkgroupID								SMALLINT				NULL,"
					+ "					TaskName								NVARCHAR(250)			NULL,"
					+ "					TaskDescription							NVARCHAR(500)			NULL,"
					+ "					TaskLocation							NVARCHAR(250)			NULL,"
					+ "					EmployeesAtRisk							CHAR(1)					NULL,"
					+ "					ContractorsAtRisk						CHAR(1)					NULL,"
					+ "					PublicAtRisk							CHAR(1)					NULL,"
					+ "					NewOrExpectantMothersAtRisk				CHAR(1)					NULL,"
					+ "					NumPeopleAtRisk							SMALLINT				NULL,"
					+ "					AssessedByUserID						NVARCHAR(10)			NULL,"
					+ "					AssessmentDate							SMALLDATETIME			NULL,"
					+ "					ReviewDate								SMALLDATETIME			NULL,"
					+ "					ApprovedByUserID						NVARCHAR(10)			NULL,"
					+ "					ApprovedDate							SMALLDATETIME			NULL,"
					+ "					TimesPerformedPerDay					SMALLINT				NULL,"
					+ "					Duration								SMALLINT				NULL,"
					+ "					QuantityUsed							SMALLINT				NULL,"
					+ "					PhysicalForm							SMALLINT				NULL,"
					+ "					Operation								SMALLINT				NULL,"
					+ "					SkinRating								CHAR(1)					NULL,"
					+ "					InhalationRating						CHAR(1)					NULL,"
					+ "					EyesRating								CHAR(1)					NULL,"
					+ "					IngestionRating							CHAR(1)					NULL,"
					+ "					HandlingOfCarcinogens					NVARCHAR(3)				NULL,"
					+ "					PreventionOfExposureEvaluated			NVARCHAR(3)				NULL,"
					+ "					TotallyEnclosed							NVARCHAR(3)				NULL,"
					+ "					PartiallyEnclosed						NVARCHAR(3)				NULL,"
					+ "					LEVUsed									NVARCHAR(3)				NULL,"
					+ "					LEVIncludedInMaintenance				NVARCHAR(3)				NULL,"
					+ "					FumeCupboardAvailable					NVARCHAR(3)				NULL,"
					+ "					FumeCupboardIncludedInMaintenance		NVARCHAR(3)				NULL,"
					+ "					HighVentilation							NVARCHAR(3)				NULL,"
					+ "					InLineSamplePoint						NVARCHAR(3)				NULL,"
					+ "					TotallyEnclosedNote						NVARCHAR(200)			NULL,"
					+ "					PartiallyEnclosedNote					NVARCHAR(200)			NULL,"
					+ "					LEVUsedNote								NVARCHAR(200)			NULL,"
					+ "					LEVIncludedInMaintenanceNote			NVARCHAR(200)			NULL,"
					+ "					FumeCupboardAvailableNote				NVARCHAR(200)			NULL,"
					+ "					FumeCupboardIncludedInMaintenanceNote	NVARCHAR(200)			NULL,"
					+ "					HighVentilationNote						NVARCHAR(200)			NULL,"
					+ "					InLineSamplePointNote					NVARCHAR(200)			NULL,"
					+ "					EngineeringControlsNote					NVARCHAR(500)			NULL,"
					+ "					AuthorisedAccessOnly					NVARCHAR(3)				NULL,"
					+ "					SpecialContainment						NVARCHAR(3)				NULL,"
					+ "					SpecificTaskTraining					NVARCHAR(3)				NULL,"
					+ "					StandardOperatingProcedures				NVARCHAR(3)				NULL,"
					+ "					LocalRules								NVARCHAR(3)				NULL,"
					+ "					AuthorisedAccessOnlyNote				NVARCHAR(200)			NULL,"
					+ "					SpecialContainmentNote					NVARCHAR(200)			NULL,"
					+ "					SpecificTaskTrainingNote				NVARCHAR(200)			NULL,"
					+ "					StandardOperatingProceduresNote			NVARCHAR(200)			NULL,"
					+ "					LocalRulesNote							NVARCHAR(200)			NULL,"
					+ "					ProceduralControlsNote					NVARCHAR(200)			NULL,"
					+ "					EyeWashAvailable						CHAR(1)					NULL,"
					+ "					SafetyShowerCloseBy						CHAR(1)					NULL,"
					+ "					FirstAidAvailable						CHAR(1)					NULL,"
					+ "					FirstAidNotes							NVARCHAR(500)			NULL,"
					+ "					SpillKitAvailable						CHAR(1)					NULL,"
					+ "					EmergencyProcedureInPlace				CHAR(1)					NULL,"
					+ "					EmergencyProcedureReferences			NVARCHAR(500)			NULL,"
					+ "					SkinExposurePotential					SMALLINT				NULL,"
					+ "					InhalationExposurePotential				SMALLINT				NULL,"
					+ "					EyesExposurePotential					SMALLINT				NULL,"
					+ "					IngestionExposurePotential				SMALLINT				NULL,"
					+ "					PPEUsedForPrimaryProtection				NVARCHAR(3)				NULL,"
					+ "					PPEReasonID								SMALLINT				NULL,"
					+ "					PPEReasonOther							NVARCHAR(250)			NULL,"
					+ "					ExposureAdequatelyControlled			NVARCHAR(3)				NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentidx1 ON tblTaskRiskAssessment(ID)";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentidx2 ON tblTaskRiskAssessment(WorkgroupID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblTaskRiskAssessment ADD CONSTRAINT PK_tblTaskRiskAssessment PRIMARY KEY (ID)";
			Params.db_statement.executeUpdate(update);

			// The primary key (AssessmentID, ID) lets one assessment hold many numbered substance
			// lines; the action plan table below is keyed the same way.
			update = " CREATE TABLE tblTaskRiskAssessmentSubstance"
					+ " ("
					+ "	AssessmentID						INT			NOT NULL,"
					+ "		ID								SMALLINT	NOT NULL,"
					+ "		SubstanceID						INT			NULL,"
					+ "		SkinRating						CHAR(1)		NULL,"
					+ "		InhalationRating				CHAR(1)		NULL,"
					+ "		EyesRating						CHAR(1)		NULL,"
					+ "		IngestionRating					CHAR(1)		NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentSubstanceidx1 ON tblTaskRiskAssessmentSubstance(AssessmentID)";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentSubstanceidx2 ON tblTaskRiskAssessmentSubstance(SubstanceID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblTaskRiskAssessmentSubstance ADD CONSTRAINT PK_tblTaskRiskAssessmentSubstance PRIMARY KEY (AssessmentID,ID)";
			Params.db_statement.executeUpdate(update);

			update = " CREATE TABLE tblTaskRiskAssessmentActionPlan"
					+ " ("
					+ "	AssessmentID						INT				NOT NULL,"
					+ "		ID								SMALLINT		NOT NULL,"
					+ "		ActionToBeTaken					NVARCHAR(500)	NULL,"
					+ "		ByWhom							NVARCHAR(50)	NULL,"
					+ "		TargetDate						SMALLDATETIME	NULL,"
					+ "		CompletionDate					SMALLDATETIME	NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentActionPlanidx1 ON tblTaskRiskAssessmentActionPlan(AssessmentID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblTaskRiskAssessmentActionPlan ADD CONSTRAINT PK_tblTaskRiskAssessmentActionPlan PRIMARY KEY (AssessmentID,ID)";
			Params.db_statement.executeUpdate(update);

			// Same shape as tblAssessmentReport from version 3, but linking reports to task risk
			// assessments.
			update = " CREATE TABLE tblTaskRiskAssessmentReport"
					+ " ("
					+ "			ReportID	INT		NOT NULL,"
					+ "	AssessmentID	INT		NOT NULL"
					+ ")";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentReportidx1 ON tblTaskRiskAssessmentReport(ReportID)";
			Params.db_statement.executeUpdate(update);
			update = " CREATE INDEX tblTaskRiskAssessmentReportidx2 ON tblTaskRiskAssessmentReport(AssessmentID)";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblTaskRiskAssessmentReport ADD CONSTRAINT PK_tblTaskRiskAssessmentReport PRIMARY KEY (ReportID,AssessmentID)";
			Params.db_statement.executeUpdate(update);
		}

		if (version == 7){
			update = " ALTER TABLE tblTaskRiskAssessment ADD GenericAssessment NVARCHAR(3) NULL";
			Params.db_statement.executeUpdate(update);
		}

		if (version == 8){
			update = " ALTER TABLE tblTaskRiskAssessment ADD SkinExposurePotentialAfterPPE SMALLINT NULL,"
					+ "	InhalationExposurePotentialAfterPPE SMALLINT NULL,"
					+ "	EyesExposurePotentialAfterPPE SMALLINT NULL,"
					+ "	IngestionExposurePotentialAfterPPE SMALLINT NULL";
			Params.db_statement.executeUpdate(update);
		}

		// Adds a report-specific image file column beside the existing image column of three
		// tables; the new columns start as NULL.
		if (version == 9){
			update = " ALTER TABLE tblRiskPhrase ADD HazardSymbolReportFile	NVARCHAR(500)	NULL";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblAssessmentHazardSymbol ADD HazardSymbolReportFile	NVARCHAR(500)	NULL";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblPPEPictogram ADD PictogramReportFile	NVARCHAR(500)	NULL";
			Params.db_statement.executeUpdate(update);
		}

		if (version == 10){
			setImageFiles();
		}

		// Narrows the image columns to 50 characters. Version 10 runs before this, so by now those
		// columns hold base file names instead of full paths.
		if (version == 11){
			update = " ALTER TABLE tblRiskPhrase ALTER COLUMN HazardSymbolFile NVARCHAR(50) NULL";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblAssessmentHazardSymbol ALTER COLUMN HazardSymbolFile NVARCHAR(50) NULL";
			Params.db_statement.executeUpdate(update);
			update = " ALTER TABLE tblPPEPictogram ALTER COLUMN PictogramFile NVARCHAR(50) NULL";
			Params.db_statement.executeUpdate(update);
		}

		if (version == 12){
			update = " ALTER TABLE tblParameters ADD AssessmentIssueEmailTo NVARCHAR(250) NULL,"
					+ "	AssessmentIssueEmailCC NVARCHAR(250) NULL";
			Params.db_statement.executeUpdate(update);
		}

		// Renames two menu entries. Each UPDATE matches on the old name, so on a database already
		// holding the new names they change no rows.
		if (version == 13){
			update = " UPDATE tblMenuAccess SET "
					+ "   MenuItemName = 'Hazard statements',"
					+ "	MenuItemPath = 'Setup|Hazard statements'"
					+ " WHERE  MenuItemName = 'Risk phrases / hazard statements'";
			Params.db_statement.executeUpdate(update);
			update = " UPDATE tblMenuAccess SET "
					+ "   MenuItemName = 'Precautionary statements',"
					+ "	MenuItemPath = 'Setup|Precautionary statements'"
					+ " WHERE  MenuItemName = 'Safety phrases / precautionary statements'";
			Params.db_statement.executeUpdate(update);
		}
		
		// This runs only after every statement of the step has returned, so the number is recorded
		// only for a step whose statements all succeeded.
		update = " update tblDatabaseVersion set "
				+ "	Version = " + version
				+ " where  ID = 1";
		try {
			// executeUpdate returns the count of changed rows; 0 means tblDatabaseVersion has no
			// row with ID 1 yet, as on an empty table, so one is inserted instead.
			if (Params.db_statement.executeUpdate(update) == 0) {
				PreparedStatement ps = Params.db.prepareStatement(" insert into tblDatabaseVersion (ID, Version) values (1, ?)");
				ps.setInt(1, version);
				ps.executeUpdate();
				ps.close();
			}
			Params.db.commit();
		} catch (SQLException ex) {
			try {
				// A failing rollback is ignored so that the original SQLException is the one
				// reported.
				Params.db.rollback();
			} catch (SQLException ex2) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	}

	/**
	 * Copies each assessment's concentration rows into tblOELSubstance and
	 * tblAssessmentOELSubstance. Substances are matched by trimmed name, so each distinct name
	 * becomes one substance row holding the values of the first row read for it. Example: rows (5,
	 * Acetone, 500) and (7, Acetone, 750) give one substance row with 500 and links for
	 * assessments 5 and 7. The ordering by AssessmentID then Substance decides which row comes
	 * first.
	 */
	private static void createOELSubstances() throws Exception{
		String query2 = " select AssessmentID,"
				+ "		Substance,"
				+ "		EightHourTWAValue,"
				+ "		EightHourTWAUnit,"
				+ "		STELValue,"
				+ "		STELUnit,"
				+ "		Regulator,"
				+ "		SkinBMGVNotation,"
				+ "		SenNotation from   tblAssessmentConcentration order by AssessmentID,Substance";
		try {
			// Outer rows come from db_statement2 because executing another query on a JDBC
			// Statement closes that Statement's open ResultSet; the lookups and inserts below all
			// use db_statement.
			ResultSet	rs_2 = Params.db_statement2.executeQuery(query2);
			while (rs_2.next()) {
				long	assessmentID = rs_2.getLong(1);
				String	substance = rs_2.getString(2);
				// Numeric values stay Objects so a SQL NULL stays null; concatenated into the
				// insert below, null becomes the text null, which SQL reads as NULL.
				Object	twAValue = rs_2.getObject(3);
				Object	twAUnit = rs_2.getObject(4);
				Object	stelValue = rs_2.getObject(5);
				Object	stelUnit = rs_2.getObject(6);
				// getInt returns 0 for a SQL NULL, so a missing regulator is stored as 0, not
				// NULL.
				int		regulator = rs_2.getInt(7);
				String	skinBMGVNotation = rs_2.getString(8);
				String	senNotation = rs_2.getString(9);

				// Text values are trimmed, passed through StringManager.SQLStringFormat and
				// wrapped in single quotes because they are concatenated straight into the SQL
				// below; null values stay null.
				if (substance != null)
					substance = "'" + StringManager.SQLStringFormat(substance.trim()) + "'";
				if (skinBMGVNotation != null)
					skinBMGVNotation = "'" + StringManager.SQLStringFormat(skinBMGVNotation.trim()) + "'";
				if (senNotation != null)
					senNotation = "'" + StringManager.SQLStringFormat(senNotation.trim()) + "'";
				
				long	ID = 0;
				// ID stays 0 when no substance with this name exists yet, which selects the insert
				// branch below.
				String query = " select ID from   tblOELSubstance where  Name = " + substance;
				ResultSet rs = Params.db_statement.executeQuery(query);
				if (rs.next()) {
					ID = rs.getLong(1);
				}
				rs.close();

				if (ID == 0){
					try {
						ID = IDGenerator.getID("tblOELSubstance", "ID");
					} catch (Exception ex) {
						throw ex;
					}				
					String saveStatement = " insert into tblOELSubstance "
							+ " (ID,"
							+ "		Name,"
							+ "	EightHourTWAValue,"
							+ "	EightHourTWAUnit,"
							+ "		STELValue,"
							+ "		STELUnit,"
							+ "		Regulator,"
							+ "	SkinBMGVNotation,"
							+ "		SenNotation) values ("
							+ ID + ","
							+ substance + ","
							+ twAValue + ","
							+ twAUnit + ","
							+ stelValue + ","
							+ stelUnit + ","
							+ regulator + ","
							+ skinBMGVNotation + ","
							+ senNotation + ")";
					Params.db_statement.executeUpdate(saveStatement);
				}
				if (ID != 0) {
					boolean	found = false;
					// Looks for an existing link first, because the primary key on (AssessmentID,
					// OELSubstanceID) rejects a second one; that case arises when one assessment
					// has two concentration rows whose trimmed names match.
					query = " select 0 from   tblAssessmentOELSubstance where  AssessmentID = " + assessmentID
							+ " and    OELSubstanceID = " + ID;
					rs = Params.db_statement.executeQuery(query);
					if (rs.next()) {
						found = true;
					}
					rs.close();
					if (!found){
						String saveStatement = " insert into tblAssessmentOELSubstance "
								+ " (AssessmentID,"
								+ "		OELSubstanceID) values ("
								+ assessmentID + ","
								+ ID + ")";
						Params.db_statement.executeUpdate(saveStatement);
					}
				}
			
			}
			rs_2.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Replaces stored image paths with base file names in tblRiskPhrase, tblAssessmentHazardSymbol
	 * and tblPPEPictogram, one table per pass. Each pass reads through db_statement2 and writes
	 * with db_statement, as in createOELSubstances. A SQLException in any pass rolls back and is
	 * rethrown, so later passes do not run.
	 */
	private static void setImageFiles() throws Exception{
		String query2 = " select ID,"
				+ "		HazardSymbolFile from	 tblRiskPhrase";
		try {
			ResultSet rs_2 = Params.db_statement2.executeQuery(query2);
			while (rs_2.next()) {
				long	ID = rs_2.getLong(1);
				String	fileName = rs_2.getString(2);
	
				if (fileName != null && !fileName.equals("")) {
					File	imageFile = new File(fileName);
					// File.getName keeps only the part after the last separator, for example
					// images/flame.jpg becomes flame.jpg; a value with no separator is kept whole.
					// Null or empty values were skipped above.
					fileName = imageFile.getName();
					// Only an exact, case-sensitive match is renamed; every other name keeps its
					// base name as found.
					if (fileName.equals("environmental hazzard.jpg"))
						fileName = "environmental hazard.jpg";
					fileName = "'" + StringManager.SQLStringFormat(fileName) + "'";
					String saveStatement = " update tblRiskPhrase set "
							+ "	HazardSymbolFile = " + fileName
							+ " where  ID = " + ID;
					Params.db_statement.executeUpdate(saveStatement);
				}
			}
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (Exception ex2) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Rows in this table are keyed by AssessmentID and ID, so both go into the WHERE clause.
		query2 = " select AssessmentID,"
					+ "		ID,"
					+ "		HazardSymbolFile from   tblAssessmentHazardSymbol";
		try {
			ResultSet rs_2 = Params.db_statement2.executeQuery(query2);
			while (rs_2.next()) {
				long	assessmentID = rs_2.getLong(1);
				int		ID = rs_2.getInt(2);
				String	fileName = rs_2.getString(3);
	
				if (fileName != null && !fileName.equals("")) {
					File	imageFile = new File(fileName);
					fileName = imageFile.getName();
					if (fileName.equals("environmental hazzard.jpg"))
						fileName = "environmental hazard.jpg";
					fileName = "'" + StringManager.SQLStringFormat(fileName) + "'";
					String saveStatement = " update tblAssessmentHazardSymbol set "
							+ "	HazardSymbolFile = " + fileName
							+ " where  AssessmentID = " + assessmentID
							+ " and    ID = " + ID;
					Params.db_statement.executeUpdate(saveStatement);
				}
			}
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (Exception ex2) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Rows here are keyed by PPEID, ElementName and ID, so the element name is quoted as text
		// and all three parts restrict the update.
		query2 = " select PPEID,"
					+ "		ElementName,"
					+ "		ID,"
					+ "		PictogramFile from   tblPPEPictogram";
		try {
			ResultSet rs_2 = Params.db_statement2.executeQuery(query2);
			while (rs_2.next()) {
				long	ppeID = rs_2.getLong(1);
				String elementName = rs_2.getString(2);
				int		ID = rs_2.getInt(3);
				String	fileName = rs_2.getString(4);
	
				if (fileName != null && !fileName.equals("")) {
					File	imageFile = new File(fileName);
					fileName = imageFile.getName();
					if (fileName.equals("impervious sleevs.jpg"))
						fileName = "impervious sleeves.jpg";
					fileName = "'" + StringManager.SQLStringFormat(fileName) + "'";
					elementName = "'" + StringManager.SQLStringFormat(elementName) + "'";
					String saveStatement = " update tblPPEPictogram set "
							+ "	PictogramFile = " + fileName
							+ " where  PPEID = " + ppeID
							+ " and    ElementName = " + elementName
							+ " and    ID = " + ID;
					Params.db_statement.executeUpdate(saveStatement);
				}
			}
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (Exception ex2) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

	}
	

}
