/*
 * Drives a three-card Swing wizard whose page index, together with the pageNames array, decides
 * which buttons are enabled and which check runs on Next. Finish copies the field values on the
 * event thread and hands them to a SwingWorker. The worker's published step messages are appended
 * to the confirm page's text area. The type combo and the databaseTypes copy share indices, so the
 * visible name chosen maps back to the stored type code. The running flag is shared between the
 * worker and cancel, so connections are not closed while a setup run is still using them.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.derby.drda.NetworkServerControl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class SetupWizard<p>
 * <p>
 * The setup wizard shown by Setup (/setup). Its pages (a CardLayout): a welcome page, the database
 * page (type, server, port, name, user, password, environment) and the confirm page. Finish then
 * writes the definition file (Params.definitionFile), starts the Derby network server for the
 * Internal database, connects with Params.OpenDBConnections(true), creates the tables and first
 * rows from the schema file (Params.databaseSchemaFile) unless the database already holds them,
 * creates the shortcuts on Windows, and launches the application. A failing step shows its error
 * and the user can go back and change the details.
 **/
class SetupWizard extends JPanel implements ActionListener
{
   /**
    * Order matters: the index into this array is the page number used by showPage, while Next
    * compares against the names themselves to decide when to validate and when to refresh the
    * summary.
    */
   private static final String[] pageNames = {"Welcome", "Database", "Confirm"};

   private Setup setup;
   private CardLayout pageLayout = new CardLayout();
   private JPanel pages = new JPanel(pageLayout);
   /**
    * Always an index into pageNames, from 0 to pageNames.length - 1; Back and Next move it by one
    * and the button states keep it in range.
    */
   private int page = 0;
   /**
    * True from the moment Finish starts the worker until done() runs on the event thread; cancel
    * reads it to leave the connections alone while the worker may hold them.
    */
   private boolean running = false;

   // Copies taken before OpenDBConnections sorts Params.supportedDatabases in place, which would
   // break its pairing with Params.supportedDatabaseNames.
   private String[] databaseTypes;
   /**
    * Same length and order as databaseTypes, so index i of the combo names the type stored at
    * databaseTypes[i].
    */
   private String[] databaseTypeNames;

   /**
    * Its selected index, not its text, is what getDatabaseType uses to pick the type code.
    */
   private JComboBox<String> databaseType;
   private JTextField server = new JTextField(20);
   private JTextField port = new JTextField(6);
   private JTextField name = new JTextField(20);
   private JTextField username = new JTextField(20);
   private JPasswordField password = new JPasswordField(20);
   private JTextField environment = new JTextField(20);
   private JTextArea summary = new JTextArea(12, 40);

   private JButton back = new JButton("< Back");
   private JButton next = new JButton("Next >");
   private JButton finish = new JButton("Finish");
   private JButton cancel = new JButton("Cancel");

//------------------------------------------------------------------------------

   SetupWizard(Setup setup)
   {
      this.setup = setup;
      databaseTypes = Params.supportedDatabases.clone();
      databaseTypeNames = Params.supportedDatabaseNames.clone();

      setLayout(new BorderLayout());
      add(new JLabel(Images.setupTitleIcon), BorderLayout.NORTH);

      // Each card's name must equal its pageNames entry, because showPage selects cards by that
      // name.
      pages.add(createWelcomePage(), pageNames[0]);
      pages.add(createDatabasePage(), pageNames[1]);
      pages.add(createConfirmPage(), pageNames[2]);
      pages.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      add(pages, BorderLayout.CENTER);

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(back);
      buttons.add(next);
      buttons.add(finish);
      buttons.add(cancel);
      back.addActionListener(this);
      next.addActionListener(this);
      finish.addActionListener(this);
      cancel.addActionListener(this);
      add(buttons, BorderLayout.SOUTH);

      setPreferredSize(new Dimension(560, 440));
      // Page 0 leaves Back and Finish disabled and Next enabled, so the only way forward is
      // through the Database page check.
      showPage(0);
   }

//------------------------------------------------------------------------------

   private JPanel createWelcomePage()
   {
      JTextArea text = new JTextArea(
         "Welcome to the " + Params.productName + " setup.\n\n" +
         "This wizard creates the " + Params.productName + " database, writes the definition " +
         "file " + Params.definitionFile + " for it and then starts " + Params.applicationTitle + ".\n\n" +
         "Choose Internal to keep the database on this computer, or give the details of an " +
         "existing database on a database server.");
      text.setEditable(false);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      text.setOpaque(false);
      text.setFocusable(false);

      JPanel panel = new JPanel(new BorderLayout());
      panel.add(text, BorderLayout.CENTER);
      return panel;
   }

//------------------------------------------------------------------------------

   private JPanel createDatabasePage()
   {
      // The listener is attached before the fields are filled, but setInternalDefaults only sets
      // text and fires no combo event; the fields therefore start with the Internal values
      // whatever item the combo shows first.
      databaseType = new JComboBox<String>(databaseTypeNames);
      databaseType.addActionListener(this);
      setInternalDefaults();

      JPanel panel = new JPanel(new GridBagLayout());
      addField(panel, 0, "Database", databaseType);
      addField(panel, 1, "Server", server);
      addField(panel, 2, "Port", port);
      addField(panel, 3, "Database name", name);
      addField(panel, 4, "User name", username);
      addField(panel, 5, "Password", password);
      addField(panel, 6, "Environment", environment);

      JPanel page = new JPanel(new BorderLayout());
      page.add(panel, BorderLayout.NORTH);
      return page;
   }

   /**
    * Puts the label in the row's first cell and the field in column 1. GridBagLayout keeps its own
    * copy of the constraints on each add, so changing gridx after the label affects only the
    * field.
    */
   private void addField(JPanel panel, int row, String label, java.awt.Component field)
   {
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = row;
      c.insets = new Insets(3, 3, 3, 3);
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(label), c);
      c.gridx = 1;
      panel.add(field, c);
   }

   /**
    * The Internal database: Derby's network server on this computer.
    */
   private void setInternalDefaults()
   {
      server.setText("localhost");
      port.setText("1527");
      name.setText(Params.internalDBName);
      username.setText("APP");
      password.setText("APP");
      environment.setText(Params.internalDBEnvironment);
   }

//------------------------------------------------------------------------------

   private JPanel createConfirmPage()
   {
      summary.setEditable(false);
      summary.setLineWrap(true);
      summary.setWrapStyleWord(true);

      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JScrollPane(summary), BorderLayout.CENTER);
      return panel;
   }

//------------------------------------------------------------------------------

   private void showPage(int newPage)
   {
      // Worked case: on page 2 of 3, Back is enabled, Next disabled and Finish enabled; on page 0
      // only Next and Cancel are enabled. done() also calls this with the current page to
      // re-enable the buttons after a failed run, which is why Cancel is switched on here.
      page = newPage;
      pageLayout.show(pages, pageNames[page]);
      back.setEnabled(page > 0);
      next.setEnabled(page < pageNames.length - 1);
      finish.setEnabled(page == pageNames.length - 1);
      cancel.setEnabled(true);
      (finish.isEnabled() ? finish : next).requestFocusInWindow();
   }

//------------------------------------------------------------------------------

   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();

      // Choosing the Derby type overwrites every field with the Internal values, including
      // anything typed. Choosing any other type keeps the current text.
      if (source == databaseType)
      {
         if ("DERBY".equals(getDatabaseType()))
            setInternalDefaults();
      }
      else if (source == back)
         showPage(page - 1);
      else if (source == next)
      {
         // Validation runs only when leaving the Database page; a failed check keeps the user on
         // that page.
         if (pageNames[page].equals("Database") && !checkDetails())
            return;
         // The summary is rebuilt each time the confirm page is entered, which also clears the
         // step log left by an earlier failed run.
         if (pageNames[page + 1].equals("Confirm"))
            showSummary();
         showPage(page + 1);
      }
      else if (source == finish)
         runSetup();
      else if (source == cancel)
         cancel(true);
   }

//------------------------------------------------------------------------------

   private String getDatabaseType()
   {
      // Works only while the combo items and databaseTypes stay in the same order, which the
      // copies made in the constructor keep.
      return databaseTypes[databaseType.getSelectedIndex()];
   }

   /**
    * Shows the first failing rule as an error dialog and returns false. The database name is
    * required for every type; server and port are checked only for the Derby type.
    */
   private boolean checkDetails()
   {
      String message = null;

      if (name.getText().trim().equals(""))
         message = "Please enter the database name";
      else if (getDatabaseType().equals("DERBY"))
      {
         if (server.getText().trim().equals(""))
            message = "Please enter the server name";
         else
         {
            try
            {
               // Only whether the text parses as an int is checked: "1527" passes, while "" or
               // "15x" set the port message.
               Integer.parseInt(port.getText().trim());
            }
            catch (NumberFormatException ex)
            {
               message = "Please enter the port number";
            }
         }
      }

      if (message != null)
      {
         JOptionPane.showMessageDialog(setup, message, "Setup", JOptionPane.ERROR_MESSAGE);
         return false;
      }
      return true;
   }

   private void showSummary()
   {
      // The password is left out, so it never appears on screen.
      String text =
         "Database: " + databaseType.getSelectedItem() + "\n" +
         "Server: " + server.getText().trim() + "\n" +
         "Port: " + port.getText().trim() + "\n" +
         "Database name: " + name.getText().trim() + "\n" +
         "User name: " + username.getText().trim() + "\n" +
         "Environment: " + environment.getText().trim() + "\n" +
         "Definition file: " + Params.definitionFile + "\n\n" +
         "Press Finish to set up the database and start " + Params.applicationTitle + ".\n";
      summary.setText(text);
   }

//------------------------------------------------------------------------------

   /**
    * Runs the setup steps away from the event thread, listing each step on the confirm page. On
    * success the application is launched and the setup frame disposed; on failure the error is
    * shown and the buttons are enabled again, so the user can go back.
    */
   private void runSetup()
   {
      // All field values are read here on the event thread, before the worker starts, so the
      // background steps never touch the Swing components.
      final String type = getDatabaseType();
      final String serverName = server.getText().trim();
      final String portNumber = port.getText().trim();
      final String databaseName = name.getText().trim();
      final String user = username.getText().trim();
      final String pass = new String(password.getPassword());
      final String env = environment.getText().trim();

      // Next needs no disabling here, because showPage already turned it off on the last page.
      running = true;
      back.setEnabled(false);
      finish.setEnabled(false);
      cancel.setEnabled(false);
      setup.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // publish() calls from doInBackground reach process() in batches on the event thread; an
      // exception thrown by any step ends the run and surfaces in done().
      new SwingWorker<Void, String>()
      {
         protected Void doInBackground() throws Exception
         {
            publish("Writing the definition file " + Params.definitionFile);
            writeDefinitionFile(Params.definitionFile, type, serverName, portNumber, databaseName,
               user, pass, env);
            // The file is read back at once, so the connection step below uses the values just
            // written.
            Params.OpenDefinitionFile();

            if (type.equals("DERBY"))
            {
               publish("Starting the database server");
               startDerbyServer(serverName, portNumber);
            }

            publish("Connecting to the database");
            // Closing first matters on a retry: a failure after OpenDBConnections skips the close
            // further down and leaves the earlier connections open.
            Params.CloseDBConnections();
            Params.OpenDBConnections(true);

            // An existing tblDatabaseVersion means the tables are left untouched; nothing is
            // altered or added.
            if (databaseExists(Params.db))
               publish("The database already holds the " + Params.productName + " tables; they are kept");
            else
            {
               publish("Creating the tables");
               createDatabase(Params.db);
            }
            Params.CloseDBConnections();

            if (System.getProperty("os.name").startsWith("Windows"))
            {
               publish("Creating the shortcuts");
               Shortcut.createShortcut(Shortcut.LOCATION_DESKTOP);
               Shortcut.createShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
               // The start and stop server shortcuts only make sense for the local Derby server,
               // so other types get only the two application shortcuts.
               if (type.equals("DERBY"))
               {
                  Shortcut.createStartDerbyServerShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
                  Shortcut.createStopDerbyServerShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
               }
            }
            return null;
         }

         protected void process(List<String> steps)
         {
            for (String step : steps)
               summary.append(step + "\n");
         }

         // Runs on the event thread after doInBackground ends, whether it returned or threw.
         protected void done()
         {
            running = false;
            setup.setCursor(Cursor.getDefaultCursor());
            try
            {
               get();
            }
            catch (Exception ex)
            {
               // get() wraps the step's exception in another exception, so its cause carries the
               // real message; a cause with no message is shown as "null".
               Throwable cause = (ex.getCause() != null) ? ex.getCause() : ex;
               summary.append("Failed: " + cause.getMessage() + "\n");
               JOptionPane.showMessageDialog(setup, cause.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               // Re-enables Back, Finish and Cancel on the confirm page, so the user can retry at
               // once or go back to change details.
               showPage(page);
               return;
            }

            summary.append("Starting " + Params.applicationTitle + "\n");
            // The setup frame is disposed only after the launch call returns.
            setup.launchApplication();
            setup.dispose();
         }
      }.execute();
   }

//------------------------------------------------------------------------------

   /**
    * Ends the setup and the program. With confirm, the user is asked first. Closing the window
    * (HIDE_ON_CLOSE) passes false, as the frame is hidden already.
    */
   void cancel(boolean confirm)
   {
      // Any answer other than Yes, including closing the dialog, keeps the wizard open.
      if (confirm && JOptionPane.showConfirmDialog(setup, "Cancel the setup?", "Setup",
         JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
         return;

      // While a worker is running, the connections are left to it and the JVM exits without
      // closing them here.
      if (!running)
         Params.CloseDBConnections();
      // Ends the whole JVM, not just the wizard window.
      System.exit(0);
   }

//------------------------------------------------------------------------------

   /**
    * Writes a definition file with the keys Params.OpenDefinitionFile reads. The folders and
    * brand are the current Params values.
    */
   static void writeDefinitionFile(String file, String database, String server, String port,
      String name, String username, String password, String environment) throws Exception
   {
      // The file is created anew or overwritten, one key=value line per setting, with every value
      // written exactly as passed.
      try
      {
         PrintWriter out = new PrintWriter(new FileWriter(file));
         out.println("Database=" + database);
         out.println("DBServer=" + server);
         out.println("DBPort=" + port);
         out.println("DBName=" + name);
         out.println("DBUsername=" + username);
         out.println("DBPassword=" + password);
         out.println("Environment=" + environment);
         out.println("Help=" + Params.helpDirectory);
         out.println("Reports=" + Params.reportDirectory);
         out.println("PPE Pictograms=" + Params.ppePictogramDirectory);
         out.println("Hazard Symbols=" + Params.hazardSymbolDirectory);
         out.println("Company Brand=" + Params.companyBrand);
         out.close();
         // PrintWriter does not throw on write failures, so checkError after close, which also
         // flushes, is the only way a failed write shows up.
         if (out.checkError())
            throw new Exception("");
      }
      catch (Exception e)
      {
         // Every failure, including FileWriter failing to open the file, is rethrown with the file
         // name. For the checkError case the inner message is empty, so the text ends after the
         // line break.
         throw new Exception("Error writing definition file " + file + "\n" + e.getMessage());
      }
   }

//------------------------------------------------------------------------------

   /**
    * Starts the Derby network server as Application does, unless it already answers a ping.
    */
   static void startDerbyServer(String server, String port) throws Exception
   {
      // The server name is resolved to an address and the port parsed here; a name that cannot be
      // resolved throws before any ping.
      NetworkServerControl serverControl =
         new NetworkServerControl(InetAddress.getByName(server), Integer.parseInt(port));
      try
      {
         // A successful ping means a server already answers on that address and port, so nothing
         // is started. Any ping exception is taken to mean no server is running.
         serverControl.ping();
         return;
      }
      catch (Exception e)
      {
      }

      System.out.println("Starting Derby network server");
      serverControl.start(null);
      // Waits for the server to answer, so the connection step does not race the server start-up.
      waitForDerbyServer(serverControl);
   }

   /**
    * start() returns before the server listens, so ping until it answers (up to 10 seconds).
    */
   static void waitForDerbyServer(NetworkServerControl serverControl) throws Exception
   {
      // Trace: attempts i = 0 to 49 each fail and sleep 200 ms, then attempt 50 rethrows its ping
      // exception. That is 51 pings and 50 sleeps, about 10 seconds in total.
      for (int i = 0; ; i++)
      {
         try
         {
            serverControl.ping();
            return;
         }
         catch (Exception e)
         {
            if (i >= 50)
               throw e;
            Thread.sleep(200);
         }
      }
   }

//------------------------------------------------------------------------------

   /**
    * True when the database already has tblDatabaseVersion.
    */
   private static boolean databaseExists(Connection db) throws SQLException
   {
      boolean exists = false;
      // Null catalog and schema patterns with "%" list ordinary tables in every schema. The name
      // is compared ignoring case because a database may report it in upper case.
      ResultSet tables = db.getMetaData().getTables(null, null, "%", new String[] {"TABLE"});
      while (tables.next())
         if ("tblDatabaseVersion".equalsIgnoreCase(tables.getString("TABLE_NAME")))
            exists = true;
      tables.close();
      return exists;
   }

//------------------------------------------------------------------------------

   /**
    * Creates every table of the schema file (Params.databaseSchemaFile) on db and inserts its first
    * rows, in one transaction: committed when all succeed, rolled back otherwise.
    * <p>
    * File format: &lt;database version="13"&gt; holding &lt;table name=".."&gt; elements with
    * &lt;column name=".." type=".." key="true"/&gt; (key columns are NOT NULL and form the primary
    * key), then &lt;row table=".."&gt; elements with &lt;value column=".."&gt;text&lt;/value&gt;.
    * Values are bound by the column's type: INT and SMALLINT as int, FLOAT as double, DATE and
    * TIMESTAMP in JDBC escape form, anything else as text.
    */
   static void createDatabase(Connection db) throws Exception
   {
      Document schema;
      // The class loader resolves the name from the classpath root, so the schema must be packaged
      // with the classes.
      InputStream in = SetupWizard.class.getClassLoader().getResourceAsStream(Params.databaseSchemaFile);
      if (in == null)
         throw new Exception("Schema file " + Params.databaseSchemaFile + " not found");
      try
      {
         schema = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      }
      finally
      {
         // The stream is closed whether or not parsing succeeds.
         in.close();
      }

      // column types by "table.column", for binding the row values
      Hashtable<String, String> columnTypes = new Hashtable<String, String>();
      // Holds the last SQL text built, so an SQL error message can show which statement failed; it
      // stays empty if the failure comes before the first statement.
      String current = "";

      try
      {
         Statement statement = db.createStatement();
         // getElementsByTagName returns tables in document order, so tables are created in the
         // order the file lists them.
         NodeList tables = schema.getElementsByTagName("table");
         for (int t = 0; t < tables.getLength(); t++)
         {
            Element table = (Element)tables.item(t);
            String tableName = table.getAttribute("name");
            String columns = "";
            String keys = "";

            NodeList columnList = table.getElementsByTagName("column");
            for (int c = 0; c < columnList.getLength(); c++)
            {
               Element column = (Element)columnList.item(c);
               String columnName = column.getAttribute("name");
               String type = column.getAttribute("type");
               // Only the exact value "true" marks a key; a missing attribute reads as "" and
               // gives a nullable, non-key column.
               boolean key = column.getAttribute("key").equals("true");

               // The upper-cased type is stored only for binding values later; the CREATE text
               // keeps the type exactly as written.
               columnTypes.put(tableName + "." + columnName, type.toUpperCase());
               columns += (c > 0 ? ", " : "") + columnName + " " + type + (key ? " NOT NULL" : "");
               if (key)
                  keys += (keys.equals("") ? "" : ", ") + columnName;
            }
            if (!keys.equals(""))
               columns += ", PRIMARY KEY (" + keys + ")";

            // Example: columns id INT key and name VARCHAR(40) in tblX give "create table tblX (id
            // INT NOT NULL, name VARCHAR(40), PRIMARY KEY (id))"; with no key column the PRIMARY
            // KEY clause is omitted.
            current = "create table " + tableName + " (" + columns + ")";
            statement.executeUpdate(current);
         }
         statement.close();

         // Rows are handled only after every table exists, so columnTypes is complete and a row
         // may target any table in the file.
         NodeList rows = schema.getElementsByTagName("row");
         for (int r = 0; r < rows.getLength(); r++)
         {
            Element row = (Element)rows.item(r);
            String tableName = row.getAttribute("table");
            NodeList values = row.getElementsByTagName("value");
            String columns = "";
            String markers = "";

            for (int v = 0; v < values.getLength(); v++)
            {
               columns += (v > 0 ? ", " : "") + ((Element)values.item(v)).getAttribute("column");
               markers += (v > 0 ? ", " : "") + "?";
            }

            // Example: values for columns a and b give "insert into T (a, b) values (?, ?)", with
            // parameters numbered in value order starting at 1.
            current = "insert into " + tableName + " (" + columns + ") values (" + markers + ")";
            PreparedStatement insert = db.prepareStatement(current);
            for (int v = 0; v < values.getLength(); v++)
            {
               Element value = (Element)values.item(v);
               String text = value.getTextContent();
               // The lookup key is built from the row's table attribute and the value's column
               // attribute, so both must be spelled exactly as in the table element.
               String type = columnTypes.get(tableName + "." + value.getAttribute("column"));
               if (type == null)
                  throw new Exception("Column " + value.getAttribute("column") + " of table " + tableName +
                     " is not in the schema file");

               // Prefix matching lets INTEGER bind as an int and FLOAT(8) as a double. Numbers and
               // dates are trimmed before parsing, while text values keep their whitespace. DATE
               // text must be yyyy-mm-dd and TIMESTAMP text yyyy-mm-dd hh:mm:ss, or valueOf
               // throws.
               if (type.startsWith("INT") || type.startsWith("SMALLINT"))
                  insert.setInt(v + 1, Integer.parseInt(text.trim()));
               else if (type.startsWith("FLOAT"))
                  insert.setDouble(v + 1, Double.parseDouble(text.trim()));
               else if (type.startsWith("DATE"))
                  insert.setDate(v + 1, java.sql.Date.valueOf(text.trim()));
               else if (type.startsWith("TIMESTAMP"))
                  insert.setTimestamp(v + 1, java.sql.Timestamp.valueOf(text.trim()));
               else
                  insert.setString(v + 1, text);
            }
            insert.executeUpdate();
            insert.close();
         }

         // Nothing is committed until every table and every row has succeeded.
         db.commit();
      }
      catch (SQLException ex)
      {
         // A rollback failure is ignored so the original SQL error is the one reported, together
         // with the statement held in current.
         try { db.rollback(); } catch (SQLException e) { }
         throw new Exception("Could not create the database\n" + current + "\n" + ex.getMessage() +
            " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
         // Non-SQL failures, such as a parse error or a column missing from the schema, also roll
         // back and are rethrown unchanged.
         try { db.rollback(); } catch (SQLException e) { }
         throw ex;
      }
   }

//------------------------------------------------------------------------------

}
