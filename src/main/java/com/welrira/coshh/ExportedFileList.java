/*
 * Shows a dialog listing the given files by name and a readable size, and opens the selected file
 * through OpenFile.open when the user clicks the toolbar button or double-clicks a row. A
 * constructor stores the files and calls createDialog, which builds the toolbar and table and
 * fills the model through init and find. It then packs the dialog, centres it over Params.frame
 * and makes it visible. The inner model keeps two parallel vectors: rows holds the display
 * strings, and keys holds the File for the same row index. open reads the File from keys for the
 * selected table row. Errors from filling or opening are reported in message dialogs owned by
 * Params.frame.
 */
package com.welrira.coshh;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.OpenFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ExportedFileList
{
  /**
   * Created in createDialog before init runs, because find ends by packing it.
   */
  private EscapeDialog dialog;
  /**
   * The files to show, in table order; the inner model reads this field directly in listFiles.
   */
  private Vector<File> fileList;
  /**
   * Created at field initialisation so the table below can be built on it and exists before any
   * constructor body runs.
   */
  private ExportedFileListModel exportedFileListModel = new ExportedFileListModel();
  private JTable exportedFileListTable = new JTable(exportedFileListModel);
  
  ExportedFileList(Vector<File> fileList)
  {
    // The caller's vector itself is kept, not a copy.
    this.fileList = fileList;
    createDialog();
  }
  
  /**
   * Convenience form for a single file; it is wrapped in a one-element list so the rest of the
   * code handles one case.
   */
  ExportedFileList(File file)
  {
    fileList = new Vector<File>();
    fileList.addElement(file);
    createDialog();
  }
  
  private void createDialog()
  {
    dialog = new EscapeDialog(Params.frame, "Exported Files", true);

    // Gives the table keyboard focus once the window appears, so the selection made in find can be
    // used at once.
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened( WindowEvent e )
      {
        exportedFileListTable.requestFocus();
      }
    });

    JToolBar toolbar = createToolBar();
    JScrollPane resultsPane = resultsTable();
    // Must run after resultsTable and createToolBar, because find reapplies column widths and
    // renderers on the table and selects its first row.
    init();
        
    dialog.getContentPane().add(toolbar, BorderLayout.NORTH);
    dialog.getContentPane().add(resultsPane, BorderLayout.CENTER);
    // Packing first gives the dialog its real size, which the centring below needs.
    dialog.pack();
    Point point = Params.frame.getLocation();    
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Offsets that put the dialog's centre on the frame's centre; e.g. an 800x600 frame at
    // (100,50) and a 500x400 dialog give offsets 150 and 100, so the dialog goes to (250,150).
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);    
    dialog.setVisible(true);
  }

  private JToolBar createToolBar()
  {
    //--- Create Open Button ------------------------------------------------------------------
	JButton openButton = new JButton(Images.openIcon);
    // Fixed at 22x22 so the toolbar does not stretch the icon button.
    openButton.setMaximumSize(new Dimension(22,22));
    openButton.setPreferredSize(new Dimension(22,22));
    openButton.setToolTipText("Open");
    openButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Either failure from open is shown to the user and the dialog stays open.
          open();
        }
        catch (IOException ex)
        {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }      
        catch (InterruptedException ex)
        {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }      
      }  
    });
    
    //--- Create Toolbar ----------------------------------------------------------------------
    JToolBar toolBar = new JToolBar();
    toolBar.addSeparator(new Dimension(5,0));
    toolBar.add(openButton);
    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolBar.setFloatable(false);
    return toolBar;
  }
  
  private JScrollPane resultsTable()
  {
    JScrollPane scrollpane = new JScrollPane(exportedFileListTable);
    // 480 wide matches the 400 and 80 preferred widths of the two columns set next.
    exportedFileListTable.setPreferredScrollableViewportSize(new Dimension(480, 350));
    setColumnSizes();
    setColumnCells();
    exportedFileListTable.setShowHorizontalLines(false);
    
    exportedFileListTable.addMouseListener(new MouseAdapter() 
    {
      public void mouseClicked(MouseEvent e) 
      {
        // Only double-clicks open a file; single clicks just change the selected row that open
        // reads.
        if(e.getClickCount() == 2) 
        {
          try
          {
        	open();
          }
          catch (IOException ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);        	  
          }
          catch (InterruptedException ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);        	  
          }
        }
      }
    });                    
    return scrollpane;
  }  
  
  private void setColumnSizes()
  {
    TableColumn column = null;
    // Column 0 is the file name and column 1 the size, as ordered in the model's columnNames.
    column = exportedFileListTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(400);
    column = exportedFileListTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);
  }
  
  private void setColumnCells()
  {
    //--- Change header tooltip ----------------------------------------------------------------
    TableCellRenderer headerRenderer = exportedFileListTable.getTableHeader().getDefaultRenderer(); 
    // The tooltip is set only when the look and feel's header renderer is a
    // DefaultTableCellRenderer; otherwise the header keeps its default.
    if (headerRenderer instanceof DefaultTableCellRenderer) 
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Exported Files");
    }
    
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();         
    //--- Left justified -----------------------------------------------------------------------
    renderer = new DefaultTableCellRenderer(); 
    renderer.setToolTipText("Exported file name");
    renderer.setHorizontalAlignment(JLabel.LEFT);    
    exportedFileListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    //--- Right justified ----------------------------------------------------------------------
    renderer = new DefaultTableCellRenderer(); 
    renderer.setToolTipText("File size");
    // Sizes are right-aligned so the numbers line up at their unit.
    renderer.setHorizontalAlignment(JLabel.RIGHT);    
    exportedFileListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
  }  
  
  private void open() throws IOException, InterruptedException
  {  
    // The selected view row indexes straight into the model's keys, whose single element at index
    // 0 is the File behind that row.
    File exportFile = (File)exportedFileListModel.getKeyValueAt(exportedFileListTable.getSelectedRow(), 0);
    try
    {
      OpenFile.open(exportFile);
    }
    catch (IOException ex)
    {
      throw ex;
    }
    catch (InterruptedException ex)
    {
      throw ex;
    }
  }
  
  //--- initialise the result set ----------------------------------------------------------------
  public void init()
  {
	  // Fills the table; it is the same work as find.
	  find();
  }
  
  public void clear()
  {
    // The model fires a change with a null event, which makes JTable rebuild its columns, so the
    // widths and renderers are applied again after it.
    exportedFileListModel.clear();
    setColumnSizes();
    setColumnCells();
  }
  
  public void find()
  {
    try
    {
      // listFiles appends to the existing rows, so clear must come first if the list is to be
      // rebuilt rather than extended.
      exportedFileListModel.listFiles();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, 
                                    e.getMessage(), 
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }  
    // Reapplied because listFiles fires a null table change, which recreates the columns with
    // default widths and renderers.
    setColumnSizes();
    setColumnCells();
  
    // With no files the status bar says so and nothing is selected. Otherwise the first row is
    // selected so open has a row to act on straight away.
    if (exportedFileListModel.getRowCount() < 1)
    {
      exportedFileListModel.clear();
      exportedFileListModel.clear();
      setColumnSizes();
      setColumnCells();
      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      exportedFileListTable.addRowSelectionInterval(0, 0);
      exportedFileListTable.requestFocus();
    }
    // Repacked because the content may have changed since the first pack.
    dialog.pack();  
  }
  
  class ExportedFileListModel extends AbstractTableModel
  {
    /**
     * Two fixed columns; getColumnCount and the renderers rely on this order.
     */
    String[] columnNames = {"Filename", "Size"};
    /**
     * One inner Vector per file holding the name and the formatted size string, in the same order
     * as fileList.
     */
    Vector<Vector> rows = new Vector<Vector>();
    /**
     * Parallel to rows: index i holds a one-element Vector with the File shown in row i.
     */
    Vector<Vector> keys = new Vector<Vector>();
    //--- Constructor ------------------------------------------------------------------------------
    public ExportedFileListModel()
    {
    }
    
    public void listFiles() throws Exception
    {
      // Sizes under 1024 bytes are shown as a bare byte count. Larger ones are rounded up to whole
      // KB, and if that reaches 1024 the fractional KB value is divided again and rounded up to
      // MB.
      String size = null;
      double fsize = 0;
    	
      for (int row = 0; row < fileList.size(); row++)
      {
        File exportFile = fileList.elementAt(row);
        String filename = exportFile.getName();
        // File.length gives 0 for a file that does not exist, so such a file is listed with size
        // 0.
        long fileSize = exportFile.length();
        if (fileSize < 1024) 
        {
          size = "" + fileSize;
        }
        else 
        {
          // E.g. 1500 bytes gives 1.46, which rounds up to 2KB; 1047552 bytes is exactly 1023 KB
          // and stays as 1023KB.
          fsize = (double)fileSize/1024;
          fileSize = (long)Math.ceil(fsize);
          if (fileSize < 1024)
          {
            size =  fileSize + "KB";
          }
          else
          {
            // Uses the unrounded KB value; e.g. 3000000 bytes gives 2929.69 KB, then 2.86, which
            // rounds up to 3MB, and 1047553 bytes rounds to 1024 KB and shows as 1MB.
            fsize = (double)fsize/1024;
            fileSize = (long)Math.ceil(fsize);
            size =  fileSize + "MB";        	  
          }
        }
        
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(filename);
        newRow.addElement(size);
        rows.addElement(newRow);
        
        Vector newKey = new Vector();
        newKey.addElement(exportFile);
        keys.add(newKey);
      }
      try
      {
        // A null event makes JTable treat the whole table, including its columns, as changed; any
        // exception from listeners is ignored.
        fireTableChanged(null); //notify everyone that we have a new table.
      }
      catch (Exception e)
      {
      }
    }    
    public void clear()
    {
      // Fresh vectors are assigned, so references handed out earlier to the old rows are
      // unaffected.
      rows = new Vector<Vector>();
      keys = new Vector<Vector>();
      try
      {
        fireTableChanged(null); //notify everyone that we have a new table.
      }
      catch (Exception e)
      {
      }
    }
    public int getColumnCount()
    {
      return columnNames.length;
    }
    public int getRowCount()
    {
      return rows.size();
    }
    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
      {
        return columnNames[column];
      }
      else
      {
        return "";
      }
    }
    /**
     * Both columns are text; the size already carries its unit as a string.
     */
    public Class getColumnClass(int column) 
    {
      if (column == 0)
      {
        return String.class;
      }
      else if (column == 1)
      {
        return String.class;    	  
      }
      else
      {
        return Object.class;
      }
    }
    /**
     * The table is read-only; rows change only through listFiles, clear or setValueAt.
     */
    public boolean isCellEditable(int row, int column) 
    {
      return false;
    }
    /**
     * Only column 0 exists in a key; any other column index fails in elementAt.
     */
    public Object getKeyValueAt(int aRow, int aColumn) 
    {
      Vector key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }
    public Object getValueAt(int aRow, int aColumn) 
    {
      Vector row = (Vector)rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
    /**
     * Changes only the displayed string; the File in keys for that row stays as it was.
     */
    public void setValueAt(Object value, int row, int column) 
    {
      Vector dataRow = (Vector)rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row, column);
    }
  } 
}
