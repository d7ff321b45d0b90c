/*
 * Edits one row of tblPPE: a four-by-four grid of free-text cells, with rows L, M, H and X and
 * columns 1 to 4, each cell paired with a pictogram panel, plus a workplace and a route of
 * exposure for the whole row. init fills the workplace combo and two parallel vectors, then clears
 * the screen. find loads a row and its tblPPEPictogram entries into the cells. modified compares
 * the screen with the stored row, and save validates, inserts or updates, saves every cell's
 * pictograms and commits as one unit. The record ID and the found flag are shared by find, save
 * and modified, and the previous and next buttons hand saving and moving to the parent object by
 * reflection.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextArea;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Panel to handle the PPE matrix of a workplace and route of exposure, tblPPE and tblPPEPictogram
 */

class ProtectiveEquipmentMatrix extends JPanel {
  /**
   * Index 0 is a blank placeholder that checkMand treats as "nothing chosen". The combo's selected
   * index is what is stored in RouteOfExposure, so the constants 1 to 4 match both the combo
   * positions and the stored values, and getRouteOfExposure maps a stored index back to its text.
   */
  public static final String[] routesOfExposure = {"", "Skin", "Inhalation", "Eyes", "Ingestion"};
  public static final int routeOfExposure_SKIN = 1;
  public static final int routeOfExposure_INHALATION = 2;
  public static final int routeOfExposure_EYES = 3;
  public static final int routeOfExposure_INGESTION = 4;

  /**
   * Any object can be the parent, but the navigation buttons look up public no-argument methods
   * named actionSave, previousRecord and nextRecord on its runtime class. A parent without them
   * makes those buttons raise NoSuchMethodException, which the listeners show as an error dialog.
   */
  private Object parent = null;
  private JFrame parentFrame = null;
  /**
   * The ID is 0 after clear, set by find(long, boolean, boolean), and replaced by a newly
   * generated ID when save inserts. find, save and modified all build their SQL from this one
   * value, so it must always match the record on screen.
   */
  private long protectiveEquipmentMatrixID = 0;

  /**
   * Both buttons are disabled by clear and enabled only through the flags passed to find(long,
   * boolean, boolean), so the caller decides whether a neighbouring record exists.
   */
  private JButton previous = new JButton(Images.upIcon);
  private JButton next = new JButton(Images.downIcon);

  /**
   * The workplace combo holds trimmed workplace names in the same order as workplaceIDs and
   * workplaceNames, with a blank first item that stands for no workplace.
   */
  private JComboBox workplace = new JComboBox();
  private JComboBox routeOfExposure = new JComboBox(routesOfExposure);
  /**
   * The cell names are the grid position, row letter then column number. The same strings are the
   * tblPPE column names and the ElementName values in tblPPEPictogram, so find and save depend on
   * this naming.
   */
  private TextArea L1 = new TextArea(3, 15);
  private TextArea L2 = new TextArea(3, 15);
  private TextArea L3 = new TextArea(3, 15);
  private TextArea L4 = new TextArea(3, 15);
  private TextArea M1 = new TextArea(3, 15);
  private TextArea M2 = new TextArea(3, 15);
  private TextArea M3 = new TextArea(3, 15);
  private TextArea M4 = new TextArea(3, 15);
  private TextArea H1 = new TextArea(3, 15);
  private TextArea H2 = new TextArea(3, 15);
  private TextArea H3 = new TextArea(3, 15);
  private TextArea H4 = new TextArea(3, 15);
  private TextArea X1 = new TextArea(3, 15);
  private TextArea X2 = new TextArea(3, 15);
  private TextArea X3 = new TextArea(3, 15);
  private TextArea X4 = new TextArea(3, 15);

  /**
   * These stay null until the constructor creates them, because each one needs the parent frame.
   * matrixPanel adds them to the layout, so they must exist before setupPanel runs.
   */
  private PictogramPanel L1Pictograms = null;
  private PictogramPanel L2Pictograms = null;
  private PictogramPanel L3Pictograms = null;
  private PictogramPanel L4Pictograms = null;
  private PictogramPanel M1Pictograms = null;
  private PictogramPanel M2Pictograms = null;
  private PictogramPanel M3Pictograms = null;
  private PictogramPanel M4Pictograms = null;
  private PictogramPanel H1Pictograms = null;
  private PictogramPanel H2Pictograms = null;
  private PictogramPanel H3Pictograms = null;
  private PictogramPanel H4Pictograms = null;
  private PictogramPanel X1Pictograms = null;
  private PictogramPanel X2Pictograms = null;
  private PictogramPanel X3Pictograms = null;
  private PictogramPanel X4Pictograms = null;

  /**
   * This is true only after find located the row or save wrote it. It gates loading pictograms in
   * find and decides whether modified compares against the stored row or against blank defaults.
   */
  private boolean foundProtectiveEquipmentMatrix = false;
  /**
   * The two vectors are parallel: index i in each refers to the same workplace, and both match the
   * order of the combo items. Index 0 holds ID 0 and the empty name for the placeholder.
   * getWorkplaces rebuilds all three together so they never drift apart.
   */
  private Vector workplaceIDs = new Vector();
  private Vector workplaceNames = new Vector();

/*
 * constructor
 */
  ProtectiveEquipmentMatrix(Object parent, JFrame parentFrame)
  {
    // The frame must be stored before the pictogram panels are built because each receives it.
    // setupPanel comes last because the matrix layout adds those panels, and adding a null
    // component to a Swing container throws.
    this.parent = parent;
    this.parentFrame = parentFrame;

    // pictogram panels
    L1Pictograms = new PictogramPanel(this.parentFrame, true);
    L2Pictograms = new PictogramPanel(this.parentFrame, true);
    L3Pictograms = new PictogramPanel(this.parentFrame, true);
    L4Pictograms = new PictogramPanel(this.parentFrame, true);
    M1Pictograms = new PictogramPanel(this.parentFrame, true);
    M2Pictograms = new PictogramPanel(this.parentFrame, true);
    M3Pictograms = new PictogramPanel(this.parentFrame, true);
    M4Pictograms = new PictogramPanel(this.parentFrame, true);
    H1Pictograms = new PictogramPanel(this.parentFrame, true);
    H2Pictograms = new PictogramPanel(this.parentFrame, true);
    H3Pictograms = new PictogramPanel(this.parentFrame, true);
    H4Pictograms = new PictogramPanel(this.parentFrame, true);
    X1Pictograms = new PictogramPanel(this.parentFrame, true);
    X2Pictograms = new PictogramPanel(this.parentFrame, true);
    X3Pictograms = new PictogramPanel(this.parentFrame, true);
    X4Pictograms = new PictogramPanel(this.parentFrame, true);

    setupPanel();
  }

/*
 * build up the panel, setup actions
 */
  private void setupPanel()
  {
// setup navigation buttons
    previous.setPreferredSize(new Dimension(22, 22));
    previous.setMaximumSize(new Dimension(22, 22));
    previous.setToolTipText("Previous record");
    // Saving through the parent comes before moving. If actionSave throws, previousRecord is never
    // reached, so the user stays on the record that failed to save and sees the parent's own error
    // message.
    previous.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          actionSave();
          previousRecord();

        }catch(Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    next.setPreferredSize(new Dimension(22, 22));
    next.setMaximumSize(new Dimension(22, 22));
    next.setToolTipText("Next record");
    // This mirrors the previous button: it saves first, then moves to the next record only if the
    // save did not throw.
    next.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          actionSave();
          nextRecord();

        }catch(Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // The combos are not editable, so the only choices are list items. That lets checkMand use
    // index 0 as the "not selected" test and lets getWorkplaceID always find the chosen name.
    workplace.setEditable(false);
    workplace.setBackground(Color.white);
    workplace.setForeground(Params.titleColour);
    workplace.setFont(workplace.getFont().deriveFont(Font.PLAIN, 20.0f));

    routeOfExposure.setEditable(false);
    routeOfExposure.setBackground(Color.white);
    routeOfExposure.setForeground(Params.titleColour);
    routeOfExposure.setFont(routeOfExposure.getFont().deriveFont(Font.PLAIN, 20.0f));

    JPanel navigationPanel = new JPanel();
    navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    navigationPanel.add(previous);
    navigationPanel.add(next);
    navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row0Panel.add(new JLabel("Workplace:"));
    // The leading spaces push the second caption right, so it sits roughly above the route combo
    // in the row below. Changing the combo widths or the font would need this padding changed too.
    row0Panel.add(new JLabel("                                                                       Route of exposure:"));
    row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row1Panel.add(workplace);
    row1Panel.add(new JLabel("     "));
    row1Panel.add(routeOfExposure);
    row1Panel.add(navigationPanel);

    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.add(titleBox1);
    titlePanel.setBorder(new EmptyBorder(0, 30, 0, 0));

    // The title block with the two combos and the navigation buttons goes north, and the grid
    // built by matrixPanel fills the centre.
    this.setLayout(new BorderLayout(0, 0));
    this.add(titlePanel, BorderLayout.NORTH);
    this.add(matrixPanel(), BorderLayout.CENTER);

    this.setBorder(new EmptyBorder(5, 5, 10, 5));
  }

/**
 * Setup the matrix panel
 * @return JPanel
 */
  private JPanel matrixPanel()
  {
    // Each of the sixteen cells gets word-style wrapping here and line wrapping below. Long
    // entries then break at word boundaries inside the narrow 15-column cell rather than growing
    // sideways inside its scroll pane.
    L1.setWrapStyleWord(true);
    L2.setWrapStyleWord(true);
    L3.setWrapStyleWord(true);
    L4.setWrapStyleWord(true);
    M1.setWrapStyleWord(true);
    M2.setWrapStyleWord(true);
    M3.setWrapStyleWord(true);
    M4.setWrapStyleWord(true);
    H1.setWrapStyleWord(true);
    H2.setWrapStyleWord(true);
    H3.setWrapStyleWord(true);
    H4.setWrapStyleWord(true);
    X1.setWrapStyleWord(true);
    X2.setWrapStyleWord(true);
    X3.setWrapStyleWord(true);
    X4.setWrapStyleWord(true);

    L1.setLineWrap(true);
    L2.setLineWrap(true);
    L3.setLineWrap(true);
    L4.setLineWrap(true);
    M1.setLineWrap(true);
    M2.setLineWrap(true);
    M3.setLineWrap(true);
    M4.setLineWrap(true);
    H1.setLineWrap(true);
    H2.setLineWrap(true);
    H3.setLineWrap(true);
    H4.setLineWrap(true);
    X1.setLineWrap(true);
    X2.setLineWrap(true);
    X3.setLineWrap(true);
    X4.setLineWrap(true);

    // Each cell handles Tab itself and consumes it, so the key moves focus instead of inserting a
    // tab character into the text. Tab walks the grid in reading order, L1 to L4, then M1 to M4,
    // H1 to H4 and X1 to X4. Shift+Tab walks it backwards, and from L1 it wraps round to X4.
    L1.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              X4.requestFocus();
            else
              L2.requestFocus();
          }
      }
    });

    L2.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              L1.requestFocus();
            else
              L3.requestFocus();
          }
      }
    });

    L3.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              L2.requestFocus();
            else
              L4.requestFocus();
          }
      }
    });

    L4.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              L3.requestFocus();
            else
              M1.requestFocus();
          }
      }
    });

    // Tab in the last cell of a row moves to the first cell of the next row, for example from L4
    // to M1 here and back from M1 to L4 with Shift+Tab. Editing one listener in the chain without
    // its neighbour breaks the round trip.
    M1.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              L4.requestFocus();
            else
              M2.requestFocus();
          }
      }
    });

    M2.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              M1.requestFocus();
            else
              M3.requestFocus();
          }
      }
    });

    M3.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              M2.requestFocus();
            else
              M4.requestFocus();
          }
      }
    });

    M4.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              M3.requestFocus();
            else
              H1.requestFocus();
          }
      }
    });

    H1.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              M4.requestFocus();
            else
              H2.requestFocus();
          }
      }
    });

    H2.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              H1.requestFocus();
            else
              H3.requestFocus();
          }
      }
    });

    H3.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              H2.requestFocus();
            else
              H4.requestFocus();
          }
      }
    });

    H4.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              H3.requestFocus();
            else
              X1.requestFocus();
          }
      }
    });

    X1.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              H4.requestFocus();
            else
              X2.requestFocus();
          }
      }
    });

    X2.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              X1.requestFocus();
            else
              X3.requestFocus();
          }
      }
    });

    X3.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              X2.requestFocus();
            else
              X4.requestFocus();
          }
      }
    });

    // X4 closes the cycle: Tab wraps to L1, so focus never leaves the grid by Tab alone and the
    // combos and buttons have to be reached with the mouse.
    X4.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke)
      {
        if (ke != null)
          if (ke.getKeyChar() == '\t') {

            ke.consume();
            if (ke.isShiftDown())
              X3.requestFocus();
            else
              L1.requestFocus();
          }
      }
    });

// matrix cells
    JPanel L1Panel = new JPanel();
    // Each cell panel puts its text area in a scroll pane in the centre and its pictogram panel in
    // the south slot with a 5-pixel gap. An etched border with a 2-pixel inset separates it from
    // the neighbouring cells.
    L1Panel.setBackground(Color.WHITE);
    L1Panel.setLayout(new BorderLayout(0, 5));
    L1Panel.add(new JScrollPane(L1), BorderLayout.CENTER);
    L1Panel.add(L1Pictograms, BorderLayout.SOUTH);
    L1Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel L2Panel = new JPanel();
    L2Panel.setBackground(Color.WHITE);
    L2Panel.setLayout(new BorderLayout(0, 5));
    L2Panel.add(new JScrollPane(L2), BorderLayout.CENTER);
    L2Panel.add(L2Pictograms, BorderLayout.SOUTH);
    L2Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel L3Panel = new JPanel();
    L3Panel.setBackground(Color.WHITE);
    L3Panel.setLayout(new BorderLayout(0, 5));
    L3Panel.add(new JScrollPane(L3), BorderLayout.CENTER);
    L3Panel.add(L3Pictograms, BorderLayout.SOUTH);
    L3Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel L4Panel = new JPanel();
    L4Panel.setBackground(Color.WHITE);
    L4Panel.setLayout(new BorderLayout(0, 5));
    L4Panel.add(new JScrollPane(L4), BorderLayout.CENTER);
    L4Panel.add(L4Pictograms, BorderLayout.SOUTH);
    L4Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel M1Panel = new JPanel();
    M1Panel.setBackground(Color.WHITE);
    M1Panel.setLayout(new BorderLayout(0, 5));
    M1Panel.add(new JScrollPane(M1), BorderLayout.CENTER);
    M1Panel.add(M1Pictograms, BorderLayout.SOUTH);
    M1Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel M2Panel = new JPanel();
    M2Panel.setBackground(Color.WHITE);
    M2Panel.setLayout(new BorderLayout(0, 5));
    M2Panel.add(new JScrollPane(M2), BorderLayout.CENTER);
    M2Panel.add(M2Pictograms, BorderLayout.SOUTH);
    M2Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel M3Panel = new JPanel();
    M3Panel.setBackground(Color.WHITE);
    M3Panel.setLayout(new BorderLayout(0, 5));
    M3Panel.add(new JScrollPane(M3), BorderLayout.CENTER);
    M3Panel.add(M3Pictograms, BorderLayout.SOUTH);
    M3Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel M4Panel = new JPanel();
    M4Panel.setBackground(Color.WHITE);
    M4Panel.setLayout(new BorderLayout(0, 5));
    M4Panel.add(new JScrollPane(M4), BorderLayout.CENTER);
    M4Panel.add(M4Pictograms, BorderLayout.SOUTH);
    M4Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel H1Panel = new JPanel();
    H1Panel.setBackground(Color.WHITE);
    H1Panel.setLayout(new BorderLayout(0, 5));
    H1Panel.add(new JScrollPane(H1), BorderLayout.CENTER);
    H1Panel.add(H1Pictograms, BorderLayout.SOUTH);
    H1Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel H2Panel = new JPanel();
    H2Panel.setBackground(Color.WHITE);
    H2Panel.setLayout(new BorderLayout(0, 5));
    H2Panel.add(new JScrollPane(H2), BorderLayout.CENTER);
    H2Panel.add(H2Pictograms, BorderLayout.SOUTH);
    H2Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel H3Panel = new JPanel();
    H3Panel.setBackground(Color.WHITE);
    H3Panel.setLayout(new BorderLayout(0, 5));
    H3Panel.add(new JScrollPane(H3), BorderLayout.CENTER);
    H3Panel.add(H3Pictograms, BorderLayout.SOUTH);
    H3Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel H4Panel = new JPanel();
    H4Panel.setBackground(Color.WHITE);
    H4Panel.setLayout(new BorderLayout(0, 5));
    H4Panel.add(new JScrollPane(H4), BorderLayout.CENTER);
    H4Panel.add(H4Pictograms, BorderLayout.SOUTH);
    H4Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel X1Panel = new JPanel();
    X1Panel.setBackground(Color.WHITE);
    X1Panel.setLayout(new BorderLayout(0, 5));
    X1Panel.add(new JScrollPane(X1), BorderLayout.CENTER);
    X1Panel.add(X1Pictograms, BorderLayout.SOUTH);
    X1Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel X2Panel = new JPanel();
    X2Panel.setBackground(Color.WHITE);
    X2Panel.setLayout(new BorderLayout(0, 5));
    X2Panel.add(new JScrollPane(X2), BorderLayout.CENTER);
    X2Panel.add(X2Pictograms, BorderLayout.SOUTH);
    X2Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel X3Panel = new JPanel();
    X3Panel.setBackground(Color.WHITE);
    X3Panel.setLayout(new BorderLayout(0, 5));
    X3Panel.add(new JScrollPane(X3), BorderLayout.CENTER);
    X3Panel.add(X3Pictograms, BorderLayout.SOUTH);
    X3Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

    JPanel X4Panel = new JPanel();
    X4Panel.setBackground(Color.WHITE);
    X4Panel.setLayout(new BorderLayout(0, 5));
    X4Panel.add(new JScrollPane(X4), BorderLayout.CENTER);
    X4Panel.add(X4Pictograms, BorderLayout.SOUTH);
    X4Panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2)));

// row and column labels
    JLabel label1 = new JLabel("1:");
    JLabel label2 = new JLabel("2:");
    JLabel label3 = new JLabel("3:");
    JLabel label4 = new JLabel("4:");
    JLabel labelL = new JLabel("L");
    JLabel labelM = new JLabel("M");
    JLabel labelH = new JLabel("H");
    JLabel labelX = new JLabel("X");
    // The row and column captions use the same 20-point plain font as the combos so the grid
    // labels stand out from the cell text.
    label1.setFont(label1.getFont().deriveFont(Font.PLAIN, 20.0f));
    label2.setFont(label2.getFont().deriveFont(Font.PLAIN, 20.0f));
    label3.setFont(label3.getFont().deriveFont(Font.PLAIN, 20.0f));
    label4.setFont(label4.getFont().deriveFont(Font.PLAIN, 20.0f));
    labelL.setFont(labelL.getFont().deriveFont(Font.PLAIN, 20.0f));
    labelM.setFont(labelM.getFont().deriveFont(Font.PLAIN, 20.0f));
    labelH.setFont(labelH.getFont().deriveFont(Font.PLAIN, 20.0f));
    labelX.setFont(labelX.getFont().deriveFont(Font.PLAIN, 20.0f));

    // The row-caption column has five rows to line up with the five rows of the matrix grid. The
    // blank first entry sits beside the heading row, so L, M, H and X fall beside their cell rows.
    // The 35-pixel vertical gap is a spacing value that has to be tuned by eye against the cell
    // heights.
    JPanel matrixSIEIPanel = new JPanel();
    matrixSIEIPanel.setLayout(new GridLayout(5, 0, 5, 35));
    matrixSIEIPanel.add(new JLabel(""));
    matrixSIEIPanel.add(labelL);
    matrixSIEIPanel.add(labelM);
    matrixSIEIPanel.add(labelH);
    matrixSIEIPanel.add(labelX);
    matrixSIEIPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

// column headings
    JPanel label1DetailPanel = new JPanel();
    // Each column heading is centred in its own flow panel and then placed in the south slot of a
    // border panel. The heading therefore sits at the bottom of the grid's first row, just above
    // its column of cells rather than floating in the middle of that row.
    label1DetailPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    label1DetailPanel.add(label1);

    JPanel label2DetailPanel = new JPanel();
    label2DetailPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    label2DetailPanel.add(label2);

    JPanel label3DetailPanel = new JPanel();
    label3DetailPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    label3DetailPanel.add(label3);

    JPanel label4DetailPanel = new JPanel();
    label4DetailPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    label4DetailPanel.add(label4);

    JPanel label1Panel = new JPanel();
    label1Panel.setLayout(new BorderLayout());
    label1Panel.add(label1DetailPanel, BorderLayout.SOUTH);

    JPanel label2Panel = new JPanel();
    label2Panel.setLayout(new BorderLayout());
    label2Panel.add(label2DetailPanel, BorderLayout.SOUTH);

    JPanel label3Panel = new JPanel();
    label3Panel.setLayout(new BorderLayout());
    label3Panel.add(label3DetailPanel, BorderLayout.SOUTH);

    JPanel label4Panel = new JPanel();
    label4Panel.setLayout(new BorderLayout());
    label4Panel.add(label4DetailPanel, BorderLayout.SOUTH);

// matrix
    JPanel matrixDetailsPanel = new JPanel();
    // GridLayout fills row by row, so the order of the adds decides each cell's position. The
    // first four components are the headings, then come four cells per row. For example, the fifth
    // component added, L1Panel, lands in row 2, column 1. Reordering these adds would put text
    // areas under the wrong headings without any error.
    matrixDetailsPanel.setLayout(new GridLayout(5, 4, 10, 10));
    matrixDetailsPanel.add(label1Panel);
    matrixDetailsPanel.add(label2Panel);
    matrixDetailsPanel.add(label3Panel);
    matrixDetailsPanel.add(label4Panel);
    matrixDetailsPanel.add(L1Panel);
    matrixDetailsPanel.add(L2Panel);
    matrixDetailsPanel.add(L3Panel);
    matrixDetailsPanel.add(L4Panel);
    matrixDetailsPanel.add(M1Panel);
    matrixDetailsPanel.add(M2Panel);
    matrixDetailsPanel.add(M3Panel);
    matrixDetailsPanel.add(M4Panel);
    matrixDetailsPanel.add(H1Panel);
    matrixDetailsPanel.add(H2Panel);
    matrixDetailsPanel.add(H3Panel);
    matrixDetailsPanel.add(H4Panel);
    matrixDetailsPanel.add(X1Panel);
    matrixDetailsPanel.add(X2Panel);
    matrixDetailsPanel.add(X3Panel);
    matrixDetailsPanel.add(X4Panel);

    JPanel matrixPanel = new JPanel();
    matrixPanel.setLayout(new BorderLayout());
    // Row captions go west of the grid so they share its vertical extent and line up with its five
    // rows.
    matrixPanel.add(matrixSIEIPanel, BorderLayout.WEST);
    matrixPanel.add(matrixDetailsPanel, BorderLayout.CENTER);

    return matrixPanel;
  }

/*
 * go through parent to save any changes
 */
  private void actionSave() throws Exception
  {
    // getMethod with null parameter types finds only a public no-argument method on the parent's
    // runtime class, and invoke with null arguments calls it with none. An exception thrown inside
    // the parent arrives wrapped in InvocationTargetException. It is unwrapped so callers see the
    // parent's own exception and message rather than the reflection wrapper.
    try{
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
      actionSaveMethod.invoke(parent, arguments);

    } catch(NoSuchMethodException e) {
      throw e;
    } catch(IllegalAccessException e) {
      throw e;
    } catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }

/*
 * go through parent to move to the previous record
 */
  private void previousRecord() throws Exception
  {
    // This uses the same reflective pattern as actionSave, here for the parent's public
    // no-argument previousRecord, rethrowing the parent's own exception unwrapped.
    try{
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);

    } catch(NoSuchMethodException e) {
      throw e;
    } catch(IllegalAccessException e) {
      throw e;
    } catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }

/*
 * go through parent to move to the next record
 */
  private void nextRecord() throws Exception
  {
    // This uses the same reflective pattern as actionSave, here for the parent's public
    // no-argument nextRecord.
    try{
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);

    } catch(NoSuchMethodException e) {
      throw e;
    } catch(IllegalAccessException e) {
      throw e;
    } catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }


/**
   * Get the associated workplace name given a specific workplace ID
   * @param workplaceID Long Workplace ID
   * @return String Workplace name
   */
  private String getWorkplaceName(Long workplaceID)
  {
    // The position of the ID in workplaceIDs is used to read the name at the same position in
    // workplaceNames. Long.equals compares values, so a freshly boxed ID still matches the stored
    // element. For example, ID 0 gives index 0 and the empty placeholder name.
    String workplaceName = null;

    int i = workplaceIDs.indexOf(workplaceID);
    workplaceName = (String)workplaceNames.elementAt(i);

    return workplaceName;
  }

/**
   * Get the associated workplace by name
   * @param workplaceName String Workplace name
   * @return workplaceID long Workplace ID
   */
  private long getWorkplaceID(String workplaceName)
  {
    // This is the reverse lookup. A name is searched in workplaceNames and the Long at the same
    // index is returned, unboxed. An unknown name leaves the default 0, the same value as the
    // blank placeholder, so both read as "no workplace". For example, selecting "" finds index 0
    // and returns 0.
    Long workplaceID = new Long(0);
    int i = workplaceNames.indexOf(workplaceName);

    if (i >= 0)
      workplaceID = (Long)workplaceIDs.elementAt(i);

    return workplaceID;
  }

/**
   * Get the workplaces for the combo box plus vector of IDs for processing
   */
  private void getWorkplaces() throws Exception
  {
    String query = "";
    ResultSet resultSet = null;
    long workplaceID = 0;
    String workplaceName = null;

    // The combo and both vectors are emptied together and then given the same placeholder at index
    // 0. From here on the three lists grow in step, which is what the index-based lookups above
    // rely on.
    workplace.removeAllItems();
    workplaceIDs.removeAllElements();
    workplaceNames.removeAllElements();

    workplace.addItem("");
    workplaceIDs.addElement(new Long(0));
    workplaceNames.addElement("");

    // Ordering by Name makes the combo alphabetical. The workplace IDs are not sorted, so only the
    // vectors, not the combo order, can give an item's ID.
    query = " select ID,"
          + "\t Name "
          + "from"
          + "\t tblWorkplace "
          + "order by Name";

    try {
      resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        workplaceID = resultSet.getLong(1);
        workplaceName = resultSet.getString(2);

        // Names are trimmed before going into both the combo and workplaceNames. A name read back
        // from the combo therefore matches its vector entry exactly.
        if (workplaceName != null)
          workplaceName = workplaceName.trim();

        workplace.addItem(workplaceName);
        workplaceIDs.addElement(new Long(workplaceID));
        workplaceNames.addElement(workplaceName);
      }

      resultSet.close();
    }
    catch(SQLException ex) {
      // The SQL error is turned into a plain Exception whose message carries the SQLState and
      // vendor code, because callers only show getMessage in a dialog.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The width is fixed after filling, so long workplace names do not resize the combo and shift
    // the route combo and captions.
    workplace.setPreferredSize(new Dimension(250, 30));
  }

/**
 * Check mandatory fields completed properly
 * @throws Exception
 */
  public void checkMand() throws Exception
  {
    // Both combos use index 0 as the blank choice. Focus moves to the offending combo before the
    // exception is thrown so the user lands on it. The workplace is checked first, so when neither
    // is chosen only the workplace message appears.
    if (workplace.getSelectedIndex() == 0)
    {
      workplace.requestFocus();
      throw new Exception ("Select a workplace");
    }

    if (routeOfExposure.getSelectedIndex() == 0)
    {
      routeOfExposure.requestFocus();
      throw new Exception ("Select a route of exposure");
    }
  }

/**
 * Initialise the panel
 */
  public void init()
  {
    // A load failure is reported but does not stop initialisation. The placeholder is added before
    // the query runs, so the combo still has an index 0 and clear can select it.
    try {
      getWorkplaces();
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // clear selects index 0 in the workplace combo, and JComboBox throws when asked to select an
    // index that does not exist. getWorkplaces must therefore have run at least once before clear
    // or find is called.
    clear();
    workplace.requestFocus();
  }

/*
 * clear screen
 */
  public void clear()
  {
    // Resetting the ID to 0 means a later save looks for row 0, and when that row is absent it
    // inserts a new record. The buttons are disabled because a cleared screen has no neighbours
    // until find enables them.
    protectiveEquipmentMatrixID = 0;
    previous.setEnabled(false);
    next.setEnabled(false);

    workplace.setSelectedIndex(0);
    routeOfExposure.setSelectedIndex(0);
    L1.setText("");
    L2.setText("");
    L3.setText("");
    L4.setText("");
    M1.setText("");
    M2.setText("");
    M3.setText("");
    M4.setText("");
    H1.setText("");
    H2.setText("");
    H3.setText("");
    H4.setText("");
    X1.setText("");
    X2.setText("");
    X3.setText("");
    X4.setText("");

    // Each pictogram panel is emptied as well. Otherwise find would add the next record's
    // pictograms on top of the previous record's.
    L1Pictograms.clear();
    L2Pictograms.clear();
    L3Pictograms.clear();
    L4Pictograms.clear();
    M1Pictograms.clear();
    M2Pictograms.clear();
    M3Pictograms.clear();
    M4Pictograms.clear();
    H1Pictograms.clear();
    H2Pictograms.clear();
    H3Pictograms.clear();
    H4Pictograms.clear();
    X1Pictograms.clear();
    X2Pictograms.clear();
    X3Pictograms.clear();
    X4Pictograms.clear();

    // With the flag false, modified compares the screen against blank defaults, so any entry on a
    // cleared screen counts as a change.
    foundProtectiveEquipmentMatrix = false;

    workplace.requestFocus();
  }

/**
   * Find a specific PPE record
   * @param protectiveEquipmentMatrixID long Protective equipment ID
   * @throws Exception
   */
  public void find(long protectiveEquipmentMatrixID, boolean enablePrevious, boolean enableNext) throws Exception
  {
    // clear runs first because it disables the buttons and zeroes the ID. The new ID and the
    // button states are set only after it, otherwise clear would wipe them.
    clear();

    this.protectiveEquipmentMatrixID = protectiveEquipmentMatrixID;
    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);

    find();
  }

/**
   * Find a PPE record
   * @throws Exception
   */
  public void find() throws Exception
  {
    String query = "";
    ResultSet resultSet = null;
    long workplaceID = 0;
    int routeOfExposure = 0;

    // The flag is reset before querying. If no row matches the ID, it stays false, pictogram
    // loading is skipped and the cells keep whatever they held, which is blank after find(long,
    // boolean, boolean).
    foundProtectiveEquipmentMatrix = false;

// get protective equipment details
    query = " select WorkplaceID,"
          + "        RouteOfExposure,"
          + "        L1,"
          + "        L2,"
          + "        L3,"
          + "        L4,"
          + "        M1,"
          + "        M2,"
          + "        M3,"
          + "        M4,"
          + "        H1,"
          + "        H2,"
          + "        H3,"
          + "        H4,"
          + "        X1,"
          + "        X2,"
          + "        X3,"
          + "        X4 "
          + "from"
          + "\t tblPPE "
          + "where"
          + "\t ID = " + protectiveEquipmentMatrixID;

    try {
      resultSet = Params.db_statement.executeQuery(query);

      // Result columns follow the select list, so column number minus 2 gives the cell's position
      // in reading order. For example, getString(7) is the fifth cell text, M1, and getString(18)
      // is X4.
      if (resultSet.next())
      {
        workplaceID = resultSet.getLong(1);
        routeOfExposure = resultSet.getInt(2);
        L1.setText(resultSet.getString(3));
        L2.setText(resultSet.getString(4));
        L3.setText(resultSet.getString(5));
        L4.setText(resultSet.getString(6));
        M1.setText(resultSet.getString(7));
        M2.setText(resultSet.getString(8));
        M3.setText(resultSet.getString(9));
        M4.setText(resultSet.getString(10));
        H1.setText(resultSet.getString(11));
        H2.setText(resultSet.getString(12));
        H3.setText(resultSet.getString(13));
        H4.setText(resultSet.getString(14));
        X1.setText(resultSet.getString(15));
        X2.setText(resultSet.getString(16));
        X3.setText(resultSet.getString(17));
        X4.setText(resultSet.getString(18));

        // The stored workplace ID is turned back into its name to select the combo item. The route
        // is applied directly as a combo index, so stored routes must lie in 0 to 4.
        workplace.setSelectedItem(getWorkplaceName(new Long(workplaceID)));
        this.routeOfExposure.setSelectedIndex(routeOfExposure);

        // Only non-empty texts are trimmed, so leading and trailing spaces stored in the database
        // do not appear in the cells. modified also trims both sides, so this trimming alone does
        // not make a freshly loaded record look changed.
        if (!L1.getText().equals(""))
          L1.setText(L1.getText().trim());

        if (!L2.getText().equals(""))
          L2.setText(L2.getText().trim());

        if (!L3.getText().equals(""))
          L3.setText(L3.getText().trim());

        if (!L4.getText().equals(""))
          L4.setText(L4.getText().trim());

        if (!M1.getText().equals(""))
          M1.setText(M1.getText().trim());

        if (!M2.getText().equals(""))
          M2.setText(M2.getText().trim());

        if (!M3.getText().equals(""))
          M3.setText(M3.getText().trim());

        if (!M4.getText().equals(""))
          M4.setText(M4.getText().trim());

        if (!H1.getText().equals(""))
          H1.setText(H1.getText().trim());

        if (!H2.getText().equals(""))
          H2.setText(H2.getText().trim());

        if (!H3.getText().equals(""))
          H3.setText(H3.getText().trim());

        if (!H4.getText().equals(""))
          H4.setText(H4.getText().trim());

        if (!X1.getText().equals(""))
          X1.setText(X1.getText().trim());

        if (!X2.getText().equals(""))
          X2.setText(X2.getText().trim());

        if (!X3.getText().equals(""))
          X3.setText(X3.getText().trim());

        if (!X4.getText().equals(""))
          X4.setText(X4.getText().trim());

        foundProtectiveEquipmentMatrix = true;
      }

      resultSet.close();
    }
    catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

// get pictogram details
    if (foundProtectiveEquipmentMatrix)
    {
      // Pictograms are read only for a record that was found. Ordering by ElementName and then ID
      // adds each cell's pictograms in the order of their row IDs.
      query = " select ElementName,"
            + "        PictogramFile "
            + "from  "
            + " tblPPEPictogram "
            + "where "
            + " PPEID = " + protectiveEquipmentMatrixID
            + " order by ElementName, ID";

      try {
        resultSet = Params.db_statement.executeQuery(query);

        while (resultSet.next())
        {
          String elementName = resultSet.getString(1);
          String pictogramFile = resultSet.getString(2);

          // Both values are trimmed before use. The element name must then equal one of the
          // sixteen cell names exactly, for example "M3", and a row whose name matches none of
          // them is ignored.
          if (elementName != null)
            elementName = elementName.trim();

          if (pictogramFile != null)
            pictogramFile = pictogramFile.trim();

          if (elementName.equals("L1"))
            L1Pictograms.add(pictogramFile);

          if (elementName.equals("L2"))
            L2Pictograms.add(pictogramFile);

          if (elementName.equals("L3"))
            L3Pictograms.add(pictogramFile);

          if (elementName.equals("L4"))
            L4Pictograms.add(pictogramFile);

          if (elementName.equals("M1"))
            M1Pictograms.add(pictogramFile);

          if (elementName.equals("M2"))
            M2Pictograms.add(pictogramFile);

          if (elementName.equals("M3"))
            M3Pictograms.add(pictogramFile);

          if (elementName.equals("M4"))
            M4Pictograms.add(pictogramFile);

          if (elementName.equals("H1"))
            H1Pictograms.add(pictogramFile);

          if (elementName.equals("H2"))
            H2Pictograms.add(pictogramFile);

          if (elementName.equals("H3"))
            H3Pictograms.add(pictogramFile);

          if (elementName.equals("H4"))
            H4Pictograms.add(pictogramFile);

          if (elementName.equals("X1"))
            X1Pictograms.add(pictogramFile);

          if (elementName.equals("X2"))
            X2Pictograms.add(pictogramFile);

          if (elementName.equals("X3"))
            X3Pictograms.add(pictogramFile);

          if (elementName.equals("X4"))
            X4Pictograms.add(pictogramFile);
        }

        resultSet.close();
      }
      catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    // Focus returns to the workplace combo whether or not a record was found, so the user starts
    // at the top of the form.
    workplace.requestFocus();
  }

/*
 * add record
 */
  public void add()
  {
  }

/**
   * Save a record
   * @return protectiveEquipmentMatrixID
   * @throws Exception
   */
  public long save() throws Exception
  {
    // These locals share their names with the text-area fields, which is why the fields are
    // reached through this below. Each local ends up holding either a quoted SQL literal or null.
    String select = "";
    String saveStatement = "";
    boolean insert = true;
    ResultSet resultSet = null;
    String L1 = null;
    String L2 = null;
    String L3 = null;
    String L4 = null;
    String M1 = null;
    String M2 = null;
    String M3 = null;
    String M4 = null;
    String H1 = null;
    String H2 = null;
    String H3 = null;
    String H4 = null;
    String X1 = null;
    String X2 = null;
    String X3 = null;
    String X4 = null;

    try {
      // Validation runs before any database access, so nothing is written when the workplace or
      // route is still blank.
      checkMand();
    }
    catch(Exception me) {
      throw me;
    }

// record already exist ?
    select = "select 0 from tblPPE where ID = " + protectiveEquipmentMatrixID;

    try {
      // If a row with the current ID exists, the record is updated, otherwise it is inserted.
      // After clear the ID is 0, so a new record is inserted unless a row with ID 0 already
      // exists.
      resultSet = Params.db_statement.executeQuery(select);

      if (resultSet.next())
        insert = false;

      resultSet.close();
    }
    catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

// quote the texts for SQL, empty texts are saved as null
    if (!this.L1.getText().equals(""))
      L1 = "'" + StringManager.SQLStringFormat(this.L1.getText()) + "'";

    // A null local concatenates into the statement as the word null, which SQL reads as NULL. For
    // example, an empty L2 and an L1 holding text produce "'…',null," in the values list rather
    // than an empty quoted string.
    if (!this.L2.getText().equals(""))
      L2 = "'" + StringManager.SQLStringFormat(this.L2.getText()) + "'";

    if (!this.L3.getText().equals(""))
      L3 = "'" + StringManager.SQLStringFormat(this.L3.getText()) + "'";

    if (!this.L4.getText().equals(""))
      L4 = "'" + StringManager.SQLStringFormat(this.L4.getText()) + "'";

    if (!this.M1.getText().equals(""))
      M1 = "'" + StringManager.SQLStringFormat(this.M1.getText()) + "'";

    if (!this.M2.getText().equals(""))
      M2 = "'" + StringManager.SQLStringFormat(this.M2.getText()) + "'";

    if (!this.M3.getText().equals(""))
      M3 = "'" + StringManager.SQLStringFormat(this.M3.getText()) + "'";

    if (!this.M4.getText().equals(""))
      M4 = "'" + StringManager.SQLStringFormat(this.M4.getText()) + "'";

    if (!this.H1.getText().equals(""))
      H1 = "'" + StringManager.SQLStringFormat(this.H1.getText()) + "'";

    if (!this.H2.getText().equals(""))
      H2 = "'" + StringManager.SQLStringFormat(this.H2.getText()) + "'";

    if (!this.H3.getText().equals(""))
      H3 = "'" + StringManager.SQLStringFormat(this.H3.getText()) + "'";

    if (!this.H4.getText().equals(""))
      H4 = "'" + StringManager.SQLStringFormat(this.H4.getText()) + "'";

    if (!this.X1.getText().equals(""))
      X1 = "'" + StringManager.SQLStringFormat(this.X1.getText()) + "'";

    if (!this.X2.getText().equals(""))
      X2 = "'" + StringManager.SQLStringFormat(this.X2.getText()) + "'";

    if (!this.X3.getText().equals(""))
      X3 = "'" + StringManager.SQLStringFormat(this.X3.getText()) + "'";

    if (!this.X4.getText().equals(""))
      X4 = "'" + StringManager.SQLStringFormat(this.X4.getText()) + "'";

    saveStatement = "";
// insert
    if (insert)
    {
      try {
        // The new ID is stored in the field before the insert is built, so the insert, the sixteen
        // pictogram saves and any later find or modified all use it. If generation fails, nothing
        // has been written yet.
        protectiveEquipmentMatrixID  = IDGenerator.getID("tblPPE", "ID");
      }
      catch(Exception ex) {
        throw ex;
      }

      // The workplace is stored as the ID looked up from the selected name, and the route as the
      // combo index. For example, choosing "Eyes" stores 3.
      saveStatement = " insert into tblPPE"
                    + "\t(ID,"
                    + "    WorkplaceID,"
                    + "    RouteOfExposure,"
                    + "    L1,"
                    + "    L2,"
                    + "    L3,"
                    + "    L4,"
                    + "    M1,"
                    + "    M2,"
                    + "    M3,"
                    + "    M4,"
                    + "    H1,"
                    + "    H2,"
                    + "    H3,"
                    + "    H4,"
                    + "    X1,"
                    + "    X2,"
                    + "    X3,"
                    + "    X4)"
                    + " values "
                    + "(" + protectiveEquipmentMatrixID + ","
                    + getWorkplaceID((String)workplace.getSelectedItem()) + ","
                    + routeOfExposure.getSelectedIndex() + ","
                    + L1 + ","
                    + L2 + ","
                    + L3 + ","
                    + L4 + ","
                    + M1 + ","
                    + M2 + ","
                    + M3 + ","
                    + M4 + ","
                    + H1 + ","
                    + H2 + ","
                    + H3 + ","
                    + H4 + ","
                    + X1 + ","
                    + X2 + ","
                    + X3 + ","
                    + X4 + ")";
    }
    else
    {
      // The update rewrites every column, so cleared cells are set to NULL rather than keeping
      // their old text.
      saveStatement = " update tblPPE set"
                    + "    WorkplaceID = " + getWorkplaceID((String)workplace.getSelectedItem()) + ","
                    + "        RouteOfExposure = " + routeOfExposure.getSelectedIndex() + ","
                    + "        L1 = " + L1 + ","
                    + "        L2 = " + L2 + ","
                    + "        L3 = " + L3 + ","
                    + "        L4 = " + L4 + ","
                    + "        M1 = " + M1 + ","
                    + "        M2 = " + M2 + ","
                    + "        M3 = " + M3 + ","
                    + "        M4 = " + M4 + ","
                    + "        H1 = " + H1 + ","
                    + "        H2 = " + H2 + ","
                    + "        H3 = " + H3 + ","
                    + "        H4 = " + H4 + ","
                    + "        X1 = " + X1 + ","
                    + "        X2 = " + X2 + ","
                    + "        X3 = " + X3 + ","
                    + "        X4 = " + X4 + " "
                    + "where "
                    + " ID = " + protectiveEquipmentMatrixID;
    }

    try {
      // The row write and all sixteen pictogram saves are followed by a single commit. Any SQL or
      // other exception rolls back the uncommitted work and is rethrown. A rollback failure is
      // swallowed so that the original error is the one reported.
      Params.db_statement.executeUpdate(saveStatement);

      // Each panel is saved under its cell's name. These strings must match the names find
      // compares ElementName against, or saved pictograms would not load back into the right cell.
      L1Pictograms.save(protectiveEquipmentMatrixID, "L1");
      L2Pictograms.save(protectiveEquipmentMatrixID, "L2");
      L3Pictograms.save(protectiveEquipmentMatrixID, "L3");
      L4Pictograms.save(protectiveEquipmentMatrixID, "L4");
      M1Pictograms.save(protectiveEquipmentMatrixID, "M1");
      M2Pictograms.save(protectiveEquipmentMatrixID, "M2");
      M3Pictograms.save(protectiveEquipmentMatrixID, "M3");
      M4Pictograms.save(protectiveEquipmentMatrixID, "M4");
      H1Pictograms.save(protectiveEquipmentMatrixID, "H1");
      H2Pictograms.save(protectiveEquipmentMatrixID, "H2");
      H3Pictograms.save(protectiveEquipmentMatrixID, "H3");
      H4Pictograms.save(protectiveEquipmentMatrixID, "H4");
      X1Pictograms.save(protectiveEquipmentMatrixID, "X1");
      X2Pictograms.save(protectiveEquipmentMatrixID, "X2");
      X3Pictograms.save(protectiveEquipmentMatrixID, "X3");
      X4Pictograms.save(protectiveEquipmentMatrixID, "X4");

      Params.db.commit();
    }
    catch(SQLException ex) {

      try {
        Params.db.rollback();
      }
      catch(SQLException e) {}

      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch(Exception ex) {

      try {
        Params.db.rollback();
      }
      catch(SQLException e) {}

      throw ex;
    }

    // Once saved, the record counts as found, so modified now compares against the row just
    // written instead of blank defaults.
    foundProtectiveEquipmentMatrix = true;

    return protectiveEquipmentMatrixID;
  }

/**
 * Has this record been modified
 * @return true if modified otherwise false
 */
  public boolean modified()
  {
    // The defaults, 0 for IDs and "" for texts, stand in for a record that was not found. A blank
    // screen then counts as unmodified, while any selection or typed text does not. For example,
    // after clear, choosing a workplace gives a non-zero ID that differs from 0, so the result is
    // true.
    boolean modifiedFlag = false;
    ResultSet resultSet = null;
    long workplaceID = 0;
    int routeOfExposure = 0;
    String L1 = "";
    String L2 = "";
    String L3 = "";
    String L4 = "";
    String M1 = "";
    String M2 = "";
    String M3 = "";
    String M4 = "";
    String H1 = "";
    String H2 = "";
    String H3 = "";
    String H4 = "";
    String X1 = "";
    String X2 = "";
    String X3 = "";
    String X4 = "";

    if (foundProtectiveEquipmentMatrix)
    {
// get protective equipment details
      String query = " select WorkplaceID,"
                   + "        RouteOfExposure,"
                   + "        L1,"
                   + "        L2,"
                   + "        L3,"
                   + "        L4,"
                   + "        M1,"
                   + "        M2,"
                   + "        M3,"
                   + "        M4,"
                   + "        H1,"
                   + "        H2,"
                   + "        H3,"
                   + "        H4,"
                   + "        X1,"
                   + "        X2,"
                   + "        X3,"
                   + "        X4 "
                   + "from   "
                   + "tblPPE "
                   + "where  "
                   + "ID = " + protectiveEquipmentMatrixID;

      try {
        resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next()) {
          workplaceID = resultSet.getLong(1);
          routeOfExposure = resultSet.getInt(2);
          L1 = resultSet.getString(3);
          L2 = resultSet.getString(4);
          L3 = resultSet.getString(5);
          L4 = resultSet.getString(6);
          M1 = resultSet.getString(7);
          M2 = resultSet.getString(8);
          M3 = resultSet.getString(9);
          M4 = resultSet.getString(10);
          H1 = resultSet.getString(11);
          H2 = resultSet.getString(12);
          H3 = resultSet.getString(13);
          H4 = resultSet.getString(14);
          X1 = resultSet.getString(15);
          X2 = resultSet.getString(16);
          X3 = resultSet.getString(17);
          X4 = resultSet.getString(18);

          // Null columns become "" and stored texts are trimmed so they compare like the trimmed
          // screen text. For example, a stored " gloves " and a cell showing "gloves" count as
          // equal, and a NULL column equals an empty cell.
          if (L1 != null)
            L1 = L1.trim();
          else
            L1 = "";

          if (L2 != null)
            L2 = L2.trim();
          else
            L2 = "";

          if (L3 != null)
            L3 = L3.trim();
          else
            L3 = "";

          if (L4 != null)
            L4 = L4.trim();
          else
            L4 = "";

          if (M1 != null)
            M1 = M1.trim();
          else
            M1 = "";

          if (M2 != null)
            M2 = M2.trim();
          else
            M2 = "";

          if (M3 != null)
            M3 = M3.trim();
          else
            M3 = "";

          if (M4 != null)
            M4 = M4.trim();
          else
            M4 = "";

         if (H1 != null)
            H1 = H1.trim();
          else
            H1 = "";

          if (H2 != null)
            H2 = H2.trim();
          else
            H2 = "";

          if (H3 != null)
            H3 = H3.trim();
          else
            H3 = "";

          if (H4 != null)
            H4 = H4.trim();
          else
            H4 = "";

          if (X1 != null)
            X1 = X1.trim();
          else
            X1 = "";

          if (X2 != null)
            X2 = X2.trim();
          else
            X2 = "";

          if (X3 != null)
            X3 = X3.trim();
          else
            X3 = "";

          if (X4 != null)
            X4 = X4.trim();
          else
            X4 = "";
        }

        resultSet.close();
      }
      catch(Exception ex) {
        // A database error while reading the stored row is reported as "modified", so the
        // caller prompts to save in that case.
        return true;
      }
    }

    // The selected name is turned back into an ID before comparing, so choosing a different
    // workplace, or the blank one, registers as a change.
    if (workplaceID != getWorkplaceID((String)workplace.getSelectedItem()))
      modifiedFlag = true;

    // The route is compared by combo index, the same value save writes.
    if (routeOfExposure != this.routeOfExposure.getSelectedIndex())
      modifiedFlag = true;

    // Each cell is compared after trimming only the screen side, because the stored side was
    // already trimmed above. Adding or removing only surrounding spaces is not a change.
    if (!L1.equals(this.L1.getText().trim()))
      modifiedFlag = true;

    if (!L2.equals(this.L2.getText().trim()))
      modifiedFlag = true;

    if (!L3.equals(this.L3.getText().trim()))
      modifiedFlag = true;

    if (!L4.equals(this.L4.getText().trim()))
      modifiedFlag = true;

    if (!M1.equals(this.M1.getText().trim()))
      modifiedFlag = true;

    if (!M2.equals(this.M2.getText().trim()))
      modifiedFlag = true;

    if (!M3.equals(this.M3.getText().trim()))
      modifiedFlag = true;

    if (!M4.equals(this.M4.getText().trim()))
      modifiedFlag = true;

    if (!H1.equals(this.H1.getText().trim()))
      modifiedFlag = true;

    if (!H2.equals(this.H2.getText().trim()))
      modifiedFlag = true;

    if (!H3.equals(this.H3.getText().trim()))
      modifiedFlag = true;

    if (!H4.equals(this.H4.getText().trim()))
      modifiedFlag = true;

    if (!X1.equals(this.X1.getText().trim()))
      modifiedFlag = true;

    if (!X2.equals(this.X2.getText().trim()))
      modifiedFlag = true;

    if (!X3.equals(this.X3.getText().trim()))
      modifiedFlag = true;

    if (!X4.equals(this.X4.getText().trim()))
      modifiedFlag = true;

    // Each pictogram panel reports its own changes. Any one of them makes the whole record
    // modified even when all the texts match.
    if (L1Pictograms.modified())
      modifiedFlag = true;

    if (L2Pictograms.modified())
      modifiedFlag = true;

    if (L3Pictograms.modified())
      modifiedFlag = true;

    if (L4Pictograms.modified())
      modifiedFlag = true;

    if (M1Pictograms.modified())
      modifiedFlag = true;

    if (M2Pictograms.modified())
      modifiedFlag = true;

    if (M3Pictograms.modified())
      modifiedFlag = true;

    if (M4Pictograms.modified())
      modifiedFlag = true;

    if (H1Pictograms.modified())
      modifiedFlag = true;

    if (H2Pictograms.modified())
      modifiedFlag = true;

    if (H3Pictograms.modified())
      modifiedFlag = true;

    if (H4Pictograms.modified())
      modifiedFlag = true;

    if (X1Pictograms.modified())
      modifiedFlag = true;

    if (X2Pictograms.modified())
      modifiedFlag = true;

    if (X3Pictograms.modified())
      modifiedFlag = true;

    if (X4Pictograms.modified())
      modifiedFlag = true;

    return modifiedFlag;
  }

/*
 * add a key listener
 */
  public void addKeyListener(KeyListener l)
  {
    // Listeners are attached to both combos and all sixteen cells rather than to the panel,
    // because key events go to the focused child component. The cells' own Tab handlers were added
    // straight to each text area in matrixPanel, not through this method.
    workplace.addKeyListener(l);
    routeOfExposure.addKeyListener(l);
    L1.addKeyListener(l);
    L2.addKeyListener(l);
    L3.addKeyListener(l);
    L4.addKeyListener(l);
    M1.addKeyListener(l);
    M2.addKeyListener(l);
    M3.addKeyListener(l);
    M4.addKeyListener(l);
    H1.addKeyListener(l);
    H2.addKeyListener(l);
    H3.addKeyListener(l);
    H4.addKeyListener(l);
    X1.addKeyListener(l);
    X2.addKeyListener(l);
    X3.addKeyListener(l);
    X4.addKeyListener(l);
  }

/**
   * Delete a specific Protective Equipment Matrix record
   * @param protectiveEquipmentMatrixID long Protective Equipment Matrix ID
   * @throws Exception
   */
  public static void deleteProtectiveEquipmentMatrix(long protectiveEquipmentMatrixID) throws Exception
  {
    // Static, so a record can be removed without a panel. Pictogram rows referring to the record
    // through PPEID go first, then the tblPPE row, and a single commit covers both. On any failure
    // both deletes are rolled back together.
    String delete = "";

    try {
      delete = " delete from "
             + "tblPPEPictogram "
             + "where "
             + " PPEID = " + protectiveEquipmentMatrixID;

      Params.db_statement.executeUpdate(delete);

      delete = " delete from "
             + "tblPPE "
             + "where "
             + " ID = " + protectiveEquipmentMatrixID;

      Params.db_statement.executeUpdate(delete);
      Params.db.commit();
    }
    catch(SQLException ex) {

      // A failing rollback is ignored so that the SQL error that caused it, with its state and
      // code, is the one the caller sees.
      try {
        Params.db.rollback();
      }
      catch(SQLException e) {}

      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch(Exception ex) {

      try {
        Params.db.rollback();
      }
      catch(SQLException e) {}

      throw ex;
    }
  }

/*
 * request focus for this panel
 */
  public void dialogClosed()
  {
    // Callers use this after a dialog closes to hand focus back to the panel.
    requestFocus();
  }

/*
 * return selected workplace
 */
  public String getWorkplace()
  {
    // The selected workplace name is returned as shown in the combo, which is the empty string
    // while the placeholder is selected.
    return (String)workplace.getSelectedItem();
  }

/*
 * return selected route of exposure
 */
  public String getRouteOfExposure()
  {
    // The selected index maps back through routesOfExposure, so the result is "" when no route is
    // chosen and, for example, "Inhalation" for index 2.
    return routesOfExposure[routeOfExposure.getSelectedIndex()];
  }
}
