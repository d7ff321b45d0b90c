/*
 * Builds a Swing search form for task risk assessments and turns what the user types or picks into
 * an SQL WHERE clause over tblTaskRiskAssessment. The constructor only lays out the fields. init
 * then loads workgroups and users through the shared Params.db_statement into parallel vectors and
 * combo boxes, each starting with a blank entry at index 0, and resets the form. getWhereClause
 * reads each field and maps a chosen workgroup or user name back to its ID through those vectors.
 * It reads operator prefixes or ranges from the three date fields and joins the conditions with
 * "and". Call init before clear or getWhereClause, since both depend on the loaded lists and their
 * blank first entries.
 */
package com.welrira.coshh;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class TaskRiskAssessmentSearch extends javax.swing.JPanel {

    /**
     * Choice list whose blank first entry is followed by "Yes" at index 1 and "No" at index 2,
     * which is the pairing the two index constants and two value constants below record.
     */
    public static final String[] booleanValues = {"","Yes","No"};
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO = 2;
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL = "No";
    private Object parent;
    private javax.swing.JFrame parentFrame;
    private com.welrira.textfields.TextField reference = new com.welrira.textfields.TextField(10);
    private com.welrira.textfields.AutoCompleteComboBox workgroup = new com.welrira.textfields.AutoCompleteComboBox(new java.util.Vector<String>());
    private com.welrira.textfields.TextField taskName = new com.welrira.textfields.TextField(30);
    private com.welrira.textfields.TextField taskLocation = new com.welrira.textfields.TextField(60);
    private com.welrira.textfields.TextField taskDescription = new com.welrira.textfields.TextField(60);
    private javax.swing.JComboBox assessedBy = new javax.swing.JComboBox();
    private com.welrira.textfields.TextField assessmentDate = new com.welrira.textfields.TextField(20);
    private com.welrira.textfields.TextField reviewDate = new com.welrira.textfields.TextField(20);
    private javax.swing.JComboBox approvedBy = new javax.swing.JComboBox();
    private com.welrira.textfields.TextField approvedDate = new com.welrira.textfields.TextField(20);
    /**
     * workgroupIDs and workgroupNames are parallel: element i of one belongs with element i of the
     * other. Index 0 holds the blank entry (ID 0, name ""), and getWorkgroups rebuilds both lists
     * together so they stay the same length.
     */
    private java.util.Vector<Long> workgroupIDs = new java.util.Vector<Long>();
    private java.util.Vector<String> workgroupNames = new java.util.Vector<String>();
    /**
     * userIDs and userNames are parallel in the same way, with a blank ID and name at index 0.
     * They also line up item for item with the assessedBy and approvedBy combo boxes, because
     * getUsers fills all four lists in one loop.
     */
    private java.util.Vector<String> userIDs = new java.util.Vector<String>();
    private java.util.Vector<String> userNames = new java.util.Vector<String>();

    /**
     * Only builds the components. No database data is loaded until init is called, so the combo
     * boxes are empty until then.
     */
    TaskRiskAssessmentSearch(Object parent, javax.swing.JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        setupPanel();
    }

    /**
     * Puts the title block at the top (north) and a tabbed pane with a single "Details" tab in the
     * centre. The tab title is HTML so that it renders in a smaller font.
     */
    private void setupPanel() {
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10, 0));
        detailsPanel.add(titlePanel(), BorderLayout.WEST);

        JTabbedPane taskRiskAssessmentPane = new JTabbedPane();
        taskRiskAssessmentPane.add("<html><small>Details</small></html>", detailsPanel());

        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        add(taskRiskAssessmentPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    /**
     * Styles the four title inputs in large type: reference, workgroup and task name at 20 points
     * and location at 18 points. It then stacks two label rows and two field rows in a vertical
     * Box with struts between them.
     */
    private JPanel titlePanel() {
        reference.setBackground(Color.white);
        reference.setForeground(Params.titleColour);
        reference.setFont(reference.getFont().deriveFont(Font.PLAIN, 20f));

        workgroup.setEditable(true);
        workgroup.setBackground(Color.white);
        workgroup.getAutoTextFieldEditor().setForeground(Params.titleColour);
        workgroup.setFont(workgroup.getFont().deriveFont(Font.PLAIN, 20f));
        workgroup.setStrict(true);

        taskName.setBackground(Color.white);
        taskName.setForeground(Params.titleColour);
        taskName.setFont(taskName.getFont().deriveFont(Font.PLAIN, 20f));

        taskLocation.setBackground(Color.white);
        taskLocation.setForeground(Params.titleColour);
        taskLocation.setFont(taskLocation.getFont().deriveFont(Font.PLAIN, 18f));

        // The flow layouts have zero gaps, so the runs of spaces in blank labels pad the headings.
        // This places "Workgroup:" and "Task name:" roughly above their fields in the row below;
        // changing a field's width or font means these spacers need adjusting.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Reference:"));
        row0Panel.add(new JLabel("                                        "));
        row0Panel.add(new JLabel("Workgroup:"));
        row0Panel.add(new JLabel("                                                                   "));
        row0Panel.add(new JLabel("Task name:"));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        row1Panel.add(reference);
        row1Panel.add(new JLabel("     "));
        row1Panel.add(workgroup);
        row1Panel.add(new JLabel("     "));
        row1Panel.add(taskName);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Location:"));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        row3Panel.add(taskLocation);

        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(10));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row3Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        return titlePanel;
    }

    /**
     * Builds the lower form as two side-by-side 4-row grids, one for labels and one for inputs.
     * The labels grid uses a 7-pixel vertical gap and the fields grid a 2-pixel gap, so each label
     * sits level with its taller input row. The order of labels must match the order of field
     * panels added to the fields grid.
     */
    private JPanel detailsPanel() {

        // The user pickers are not editable, so a search can only name a user who was loaded into
        // the list.
        assessedBy.setEditable(false);
        assessedBy.setBackground(Color.white);
        assessedBy.setFont(assessedBy.getFont().deriveFont(Font.PLAIN));

        approvedBy.setEditable(false);
        approvedBy.setBackground(Color.white);
        approvedBy.setFont(approvedBy.getFont().deriveFont(Font.PLAIN));

        JPanel taskDescriptionPanel = new JPanel();
        taskDescriptionPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        taskDescriptionPanel.add(taskDescription);

        JPanel assessedByPanel = new JPanel();
        assessedByPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        assessedByPanel.add(assessedBy);
        assessedByPanel.add(new JLabel("     Date: "));
        assessedByPanel.add(assessmentDate);

        JPanel reviewPanel = new JPanel();
        reviewPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        reviewPanel.add(reviewDate);

        JPanel approvedByPanel = new JPanel();
        approvedByPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
        approvedByPanel.add(approvedBy);
        approvedByPanel.add(new JLabel("     Date: "));
        approvedByPanel.add(approvedDate);

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
        labelsPanel.add(new JLabel("Description: "));
        labelsPanel.add(new JLabel("Assessed by: "));
        labelsPanel.add(new JLabel("Reviewed: "));
        labelsPanel.add(new JLabel("Approved by: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4, 0, 0, 2));
        fieldsPanel.add(taskDescriptionPanel);
        fieldsPanel.add(assessedByPanel);
        fieldsPanel.add(reviewPanel);
        fieldsPanel.add(approvedByPanel);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return detailsPanel;
    }

    /**
     * Returns the name stored at the same position as the given ID in the parallel workgroup
     * vectors.
     */
    private String getWorkgroupName(Long workgroupID) {
        String workgroupName = null;
        int i = workgroupIDs.indexOf(workgroupID);
        workgroupName = workgroupNames.elementAt(i);
        return workgroupName;
    }

    /**
     * Reverse lookup from a displayed name to its ID. A name that isn't found yields 0, the same
     * ID as the blank entry. With duplicate names, indexOf returns the first match, so the first
     * matching ID wins. The Long is unboxed to the long return type.
     */
    private long getWorkgroupID(String workgroupName) {
        Long workgroupID = new Long(0);
        int i = workgroupNames.indexOf(workgroupName);
        if (i >= 0) {
            workgroupID = workgroupIDs.elementAt(i);
        }
        return workgroupID;
    }

    /**
     * Reloads the workgroup lists from tblWorkgroup in name order. Both vectors are cleared first
     * and reseeded with the blank entry, so calling this again does not duplicate rows. Example:
     * rows (7, "Lab ") and (3, "Yard") give IDs [0, 7, 3] and names ["", "Lab", "Yard"].
     */
    private void getWorkgroups() throws Exception {
        workgroupIDs.removeAllElements();
        workgroupNames.removeAllElements();

        workgroupIDs.addElement(new Long(0));
        workgroupNames.addElement("");

        String query = " select ID," +
                "\t Name from" +
                "\t tblWorkgroup order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                long workgroupID = resultSet.getLong(1);
                String workgroupName = resultSet.getString(2);

                // Trimming strips padding such as that from fixed-width character columns, so
                // names shown in the combo box match the names later looked up by getWorkgroupID.
                // A null name is stored as null.
                if (workgroupName != null) {
                    workgroupName = workgroupName.trim();
                }

                workgroupIDs.addElement(new Long(workgroupID));
                workgroupNames.addElement(workgroupName);
            }

            resultSet.close();
        } catch (SQLException ex) {
            // Rewraps the database error as a plain Exception whose message carries the SQL state
            // and vendor error code. This lets init show everything in one dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The combo box receives the same names vector used for lookups, with the blank entry
        // first. That is what clear's setSelectedIndex(0) selects and what getWhereClause's "index
        // > 0" test treats as no filter.
        workgroup.setDataList(workgroupNames);
        workgroup.setPreferredSize(new Dimension(250, 30));
    }

    /**
     * Maps a user ID to its display name, treating null as "". The empty ID matches the blank
     * entry at index 0, so null, blank and unknown IDs all give "".
     */
    private String getUserName(String userID) {
        String userName = "";

        if (userID == null) {
            userID = "";
        }

        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }

        return userName;
    }

    /**
     * Maps a display name back to a user ID. It returns "" for null, blank or unknown names. When
     * two users share a name, the first one loaded (earliest in UserName order) is returned.
     */
    private String getUserID(String userName) {
        String userID = "";

        if (userName == null) {
            userName = "";
        }

        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }

        return userID;
    }

    /**
     * Rebuilds both user combo boxes and the parallel user vectors from tblUser in name order.
     * Everything is cleared and reseeded with a blank entry first, so item i in each combo box is
     * the user at index i in userIDs and userNames.
     */
    private void getUsers() throws Exception {

        assessedBy.removeAllItems();
        approvedBy.removeAllItems();
        userIDs.removeAllElements();
        userNames.removeAllElements();

        assessedBy.addItem("");
        approvedBy.addItem("");
        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID," +
                "\t UserName from" +
                "\t tblUser order by UserName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);

                // IDs and names are both trimmed, so an ID found by getUserID and quoted into the
                // WHERE clause has no trailing padding.
                if (userID != null) {
                    userID = userID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }

                assessedBy.addItem(userName);
                approvedBy.addItem(userName);
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }

            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Keeps the width the combo box computed from its loaded items but fixes the height at 21
        // pixels. This runs after loading, so the width reflects the longest name.
        assessedBy.setPreferredSize(new Dimension((int) assessedBy.getPreferredSize().getWidth(), 21));
        approvedBy.setPreferredSize(new Dimension((int) approvedBy.getPreferredSize().getWidth(), 21));

    }

    /**
     * Loads workgroups and then users; if loading workgroups fails, the users are not loaded. The
     * error is shown in a dialog over parentFrame rather than thrown, and the form is then cleared
     * and focus moved to the reference field.
     */
    public void init() {
        try {
            getWorkgroups();
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        clear();
        reference.requestFocus();
    }

    /**
     * Resets every input. The combo boxes go to index 0, which is the blank entry added during
     * loading, so this expects init's loading to have populated them.
     */
    public void clear() {
        reference.setText("");
        workgroup.setSelectedIndex(0);
        taskName.setText("");
        taskLocation.setText("");
        taskDescription.setText("");
        assessedBy.setSelectedIndex(0);
        assessmentDate.setText("");
        reviewDate.setText("");
        approvedBy.setSelectedIndex(0);
        approvedDate.setText("");
        reference.requestFocus();
    }

    /**
     * Attaches the listener to the individual input components instead of this panel. Key events
     * go to the focused child component, not to the containing panel, so this is how a caller's
     * key handling reaches the form.
     */
    @Override
    public void addKeyListener(java.awt.event.KeyListener l) {
        reference.addKeyListener(l);
        workgroup.addKeyListener(l);
        taskName.addKeyListener(l);
        taskDescription.addKeyListener(l);
        assessedBy.addKeyListener(l);
        assessmentDate.addKeyListener(l);
        reviewDate.addKeyListener(l);
        approvedBy.addKeyListener(l);
        approvedDate.addKeyListener(l);
    }

    @Override
    public void requestFocus() {
        reference.requestFocus();
    }

    /**
     * Returns null when no field holds a criterion. Otherwise it returns a string starting with "
     * where " followed by conditions joined with " and ", in field order from reference to
     * approved date. Example: reference "R1" and task name "weld" give " where
     * tblTaskRiskAssessment.Reference = '…' and tblTaskRiskAssessment.TaskName like '%…%'". Each
     * quoted part is the text after StringManager.SQLStringFormat.
     */
    public String getWhereClause() throws Exception {

        String whereClause = null;

        // Reference is an exact match, while the name, location and description text fields below
        // use LIKE with % on both sides, matching the text anywhere in the column.
        if (!reference.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.Reference = '" + StringManager.SQLStringFormat(reference.getText()) + "'";
            } else {
                whereClause += " and tblTaskRiskAssessment.Reference = '" + StringManager.SQLStringFormat(reference.getText()) + "'";
            }
        }

        // Index 0 is the blank "any workgroup" entry, so only a real selection adds a condition.
        // The selected name is turned back into its numeric ID, which is inserted unquoted.
        if (workgroup.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.WorkgroupID = " + getWorkgroupID((String) workgroup.getSelectedItem());
            } else {
                whereClause += " and tblTaskRiskAssessment.WorkgroupID = " + getWorkgroupID((String) workgroup.getSelectedItem());
            }
        }

        if (!taskName.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.TaskName like '%" + StringManager.SQLStringFormat(taskName.getText()) + "%'";
            } else {
                whereClause += " and tblTaskRiskAssessment.TaskName like '%" + StringManager.SQLStringFormat(taskName.getText()) + "%'";
            }
        }

        if (!taskLocation.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.TaskLocation like '%" + StringManager.SQLStringFormat(taskLocation.getText()) + "%'";
            } else {
                whereClause += " and tblTaskRiskAssessment.TaskLocation like '%" + StringManager.SQLStringFormat(taskLocation.getText()) + "%'";
            }
        }

        if (!taskDescription.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.TaskDescription like '%" + StringManager.SQLStringFormat(taskDescription.getText()) + "%'";
            } else {
                whereClause += " and tblTaskRiskAssessment.TaskDescription like '%" + StringManager.SQLStringFormat(taskDescription.getText()) + "%'";
            }
        }

        // The chosen user name is converted to its user ID, which is compared as a quoted string.
        if (assessedBy.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.AssessedByUserID = '" + getUserID((String) assessedBy.getSelectedItem()) + "'";
            } else {
                whereClause += " and tblTaskRiskAssessment.AssessedByUserID = '" + getUserID((String) assessedBy.getSelectedItem()) + "'";
            }
        }

        // Date fields accept a "<=", ">=", "<" or ">" prefix, a "from - to" range, or a single date
        if (!assessmentDate.getText().equals("")) {
            String assessmentDateSearch = null;

            // "<=" must be tested before "<" (and ">=" before ">") because "<=x" also starts with
            // "<". In the wrong order, "<=x" would take the "<" branch and pass "=x" on as the
            // date. The text after the prefix is passed to setDate without trimming.
            if (assessmentDate.getText().startsWith("<=")) {
                // Each date is parsed by a fresh LightDateField configured with the application's
                // display format, delimiter and database format. getDBQueryDate then supplies the
                // value placed in the SQL.
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(assessmentDate.getText().substring(2));
                assessmentDateSearch = "tblTaskRiskAssessment.AssessmentDate <= " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (assessmentDate.getText().startsWith(">=")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(assessmentDate.getText().substring(2));
                assessmentDateSearch = "tblTaskRiskAssessment.AssessmentDate >= " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (assessmentDate.getText().startsWith("<")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(assessmentDate.getText().substring(1));
                assessmentDateSearch = "tblTaskRiskAssessment.AssessmentDate < " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (assessmentDate.getText().startsWith(">")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(assessmentDate.getText().substring(1));
                assessmentDateSearch = "tblTaskRiskAssessment.AssessmentDate > " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (assessmentDate.getText().indexOf(" - ") > 0) {
                int i = assessmentDate.getText().indexOf(" - ");
                String assessmentDateFrom = assessmentDate.getText().substring(0, i).trim();
                String assessmentDateTo = assessmentDate.getText().substring(i + 3).trim();

                LightDateField taskRiskAssessmentDtFrom = new LightDateField();
                taskRiskAssessmentDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDtFrom.setDate(assessmentDateFrom);
                LightDateField taskRiskAssessmentDtTo = new LightDateField();
                taskRiskAssessmentDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDtTo.setDate(assessmentDateTo);

                // SQL BETWEEN includes both ends, so records on the from or to date match.
                assessmentDateSearch = "tblTaskRiskAssessment.AssessmentDate between " +
                        taskRiskAssessmentDtFrom.getDBQueryDate() + " and " + taskRiskAssessmentDtTo.getDBQueryDate();
            } else {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(assessmentDate.getText());
                assessmentDateSearch = "tblTaskRiskAssessment.AssessmentDate = " + taskRiskAssessmentDt.getDBQueryDate();
            }

            if (assessmentDateSearch != null) {
                if (whereClause == null) {
                    whereClause = " where " + assessmentDateSearch;
                } else {
                    whereClause += " and " + assessmentDateSearch;
                }
            }
        }

        // The review date field accepts the same forms as the assessment date and builds its
        // condition the same way on tblTaskRiskAssessment.ReviewDate.
        if (!reviewDate.getText().equals("")) {
            String reviewDateSearch = null;

            // Same ordering rule: the two-character operators are tested before their
            // one-character prefixes.
            if (reviewDate.getText().startsWith("<=")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(reviewDate.getText().substring(2));
                reviewDateSearch = "tblTaskRiskAssessment.ReviewDate <= " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (reviewDate.getText().startsWith(">=")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(reviewDate.getText().substring(2));
                reviewDateSearch = "tblTaskRiskAssessment.ReviewDate >= " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (reviewDate.getText().startsWith("<")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(reviewDate.getText().substring(1));
                reviewDateSearch = "tblTaskRiskAssessment.ReviewDate < " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (reviewDate.getText().startsWith(">")) {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(reviewDate.getText().substring(1));
                reviewDateSearch = "tblTaskRiskAssessment.ReviewDate > " + taskRiskAssessmentDt.getDBQueryDate();

            } else if (reviewDate.getText().indexOf(" - ") > 0) {
                int i = reviewDate.getText().indexOf(" - ");
                String reviewDateFrom = reviewDate.getText().substring(0, i).trim();
                String reviewDateTo = reviewDate.getText().substring(i + 3).trim();

                LightDateField taskRiskAssessmentDtFrom = new LightDateField();
                taskRiskAssessmentDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDtFrom.setDate(reviewDateFrom);
                LightDateField taskRiskAssessmentDtTo = new LightDateField();
                taskRiskAssessmentDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDtTo.setDate(reviewDateTo);

                reviewDateSearch = "tblTaskRiskAssessment.ReviewDate between " +
                        taskRiskAssessmentDtFrom.getDBQueryDate() + " and " + taskRiskAssessmentDtTo.getDBQueryDate();
            } else {
                LightDateField taskRiskAssessmentDt = new LightDateField();
                taskRiskAssessmentDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskAssessmentDt.setDate(reviewDate.getText());
                reviewDateSearch = "tblTaskRiskAssessment.ReviewDate = " + taskRiskAssessmentDt.getDBQueryDate();
            }

            if (reviewDateSearch != null) {
                if (whereClause == null) {
                    whereClause = " where " + reviewDateSearch;
                } else {
                    whereClause += " and " + reviewDateSearch;
                }
            }
        }

        // As with assessedBy, index 0 is the blank entry, and the selected name is mapped to its
        // user ID before quoting.
        if (approvedBy.getSelectedIndex() > 0) {
            if (whereClause == null) {
                whereClause = " where tblTaskRiskAssessment.ApprovedByUserID = '" + getUserID((String) approvedBy.getSelectedItem()) + "'";
            } else {
                whereClause += " and tblTaskRiskAssessment.ApprovedByUserID = '" + getUserID((String) approvedBy.getSelectedItem()) + "'";
            }
        }

        // The conditions for this field use the column tblTaskRiskAssessment.ApprovedDate. The
        // operator parsing follows the other date fields.
        if (!approvedDate.getText().equals("")) {
            String approvedDateSearch = null;

            // Two-character operators are again checked first, so "<=" and ">=" are not mistaken
            // for "<" and ">".
            if (approvedDate.getText().startsWith("<=")) {
                LightDateField taskRiskApprovedDt = new LightDateField();
                taskRiskApprovedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDt.setDate(approvedDate.getText().substring(2));
                approvedDateSearch = "tblTaskRiskAssessment.ApprovedDate <= " + taskRiskApprovedDt.getDBQueryDate();

            } else if (approvedDate.getText().startsWith(">=")) {
                LightDateField taskRiskApprovedDt = new LightDateField();
                taskRiskApprovedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDt.setDate(approvedDate.getText().substring(2));
                approvedDateSearch = "tblTaskRiskAssessment.ApprovedDate >= " + taskRiskApprovedDt.getDBQueryDate();

            } else if (approvedDate.getText().startsWith("<")) {
                LightDateField taskRiskApprovedDt = new LightDateField();
                taskRiskApprovedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDt.setDate(approvedDate.getText().substring(1));
                approvedDateSearch = "tblTaskRiskAssessment.ApprovedDate < " + taskRiskApprovedDt.getDBQueryDate();

            } else if (approvedDate.getText().startsWith(">")) {
                LightDateField taskRiskApprovedDt = new LightDateField();
                taskRiskApprovedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDt.setDate(approvedDate.getText().substring(1));
                approvedDateSearch = "tblTaskRiskAssessment.ApprovedDate > " + taskRiskApprovedDt.getDBQueryDate();

            } else if (approvedDate.getText().indexOf(" - ") > 0) {
                int i = approvedDate.getText().indexOf(" - ");
                String approvedDateFrom = approvedDate.getText().substring(0, i).trim();
                String approvedDateTo = approvedDate.getText().substring(i + 3).trim();

                LightDateField taskRiskApprovedDtFrom = new LightDateField();
                taskRiskApprovedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDtFrom.setDate(approvedDateFrom);
                LightDateField taskRiskApprovedDtTo = new LightDateField();
                taskRiskApprovedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDtTo.setDate(approvedDateTo);

                approvedDateSearch = "tblTaskRiskAssessment.ApprovedDate between " +
                        taskRiskApprovedDtFrom.getDBQueryDate() + " and " + taskRiskApprovedDtTo.getDBQueryDate();
            } else {
                LightDateField taskRiskApprovedDt = new LightDateField();
                taskRiskApprovedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                taskRiskApprovedDt.setDate(approvedDate.getText());
                approvedDateSearch = "tblTaskRiskAssessment.ApprovedDate = " + taskRiskApprovedDt.getDBQueryDate();
            }

            if (approvedDateSearch != null) {
                if (whereClause == null) {
                    whereClause = " where " + approvedDateSearch;
                } else {
                    whereClause += " and " + approvedDateSearch;
                }
            }
        }

        // Callers must allow for a null result when the form is empty, rather than an empty
        // string.
        return whereClause;
    }

}
