package com.welrira.coshh;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * This is a non-modal picker of hazard symbols. The parent learns of the choice, or of the window
 * being closed, only through the reflective callbacks described in the constructors.
 */
class ChooseHazardSymbol
{
    /**
     *  The filenames of the images associated with the hazard symbols
     *  that are available to select.
     */
    private static final String[] filenames = {"compressed gas.jpg",
                                       "corrosive.jpg",
                                       "environmental hazard.jpg",
                                       "explosive.jpg",
                                       "flammable.jpg",
                                       "health hazard.jpg",
                                       "irritant harmful.jpg",
                                       "oxidizing.jpg",
                                       "toxic.jpg" };

    /**
     *  The labels associated with the hazard symbols.  The indexing corresponds to that
     *  in the filenames array.
     */
    private static final String[] labels = {"Compressed Gas",
                                    "Corrosive",
                                    "Environmental Hazard",
                                    "Explosive",
                                    "Flammable",
                                    "Health Hazard",
                                    "Irritant Harmful",
                                    "Oxidizing",
                                    "Toxic"
                                    };
    /**
     *  The object to which this ChooseHazardSymbol is linked.
     */
    private Object parent;

    /**
     *  The parent frame used when centering the dialog associated with this
     *  ChooseHazardSymbol
     */
    private JFrame parentFrame;

    /**
     * The dialog associated with this ChooseHazardSymbol
     */
    private EscapeDialog dialog;

    /**
     * The okay button.
     */
    private JButton okay = new JButton("Ok");

    /**
     * The panel in which the hazard symbols supplied are displayed.
     */
    private JPanel hazardSymbolPanel = new JPanel();

    /**
     *  The filename of the hazard symbol last clicked by the user or preselected.
     */
    private String selectedFilename;

    /**
     *  The number of rows and columns in which the hazard symbols are laid out.
     */
    private static final int numRows = 2;
    /**
     * The 2x5 grid holds ten cells for nine symbols, so one cell stays empty. Adding more than ten
     * symbols makes GridLayout add columns, because the row count is fixed.
     */
    private static final int numColumns = 5;

    /**
     *  The colour used to highlight the currently selected hazard symbol.
     */
    private static final Color highlightColour = new Color(176,196,222);

    /**
     *  Creates a new ChooseHazardSymbol.
     *
     *  @param parent The object that creates this ChooseHazardSymbol.  The state of this object will
     *         be updated as a result of the user's selection.  The object <b>must</b> have the following
     *         methods:
     *         <OL>
     *         <LI>public void showHazardSymbol(String filename)</LI>
     *             <DT>This method is called when the user presses  'Okay' button with the filename
     *             corresponding to the selected hazard symbol passed as a parameter.</DT>
     *         <LI>public void chooseHazardSymbolClosed()</LI>
     *             <DT>This method is invoked when the user closes this dialog.</DT>
     *         </OL>
     */
    ChooseHazardSymbol(Object parent)
    {
        this.parent = parent;
        this.parentFrame = Params.frame;
        createDialog();
    }

    /**
     *  Creates a new ChooseHazardSymbol for the JFrame supplied.
     *
     *  @param parent The object that creates this ChooseHazardSymbol.  The state of this object will
     *         be updated as a result of the user's selection.  The object <b>must</b> have the following
     *         methods:
     *         <OL>
     *         <LI>public void showHazardSymbol(String filename)</LI>
     *             <DT>This method is called when the user presses  'Okay' button with the filename
     *             corresponding to the selected hazard symbol passed as a parameter.</DT>
     *         <LI>public void chooseHazardSymbolClosed()</LI>
     *             <DT>This method is invoked when the user closes this dialog.</DT>
     *         </OL>
     *  @param parentFrame The frame which acts as the parent frame to this one.
     */
    ChooseHazardSymbol(Object parent, JFrame parentFrame)
    {

        this.parent = parent;
        this.parentFrame = parentFrame;
        createDialog();
    }

    /**
     *  Creates the dialog from which the user may select a hazard symbol.
     */
    private void createDialog()
    {
        // The dialog is non-modal. Setting it visible returns at once, and the result arrives
        // later through showHazardSymbol.
        dialog = new EscapeDialog(parentFrame,"Hazard Symbols",false);

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                dialog.requestFocus();
            }
            // The close callback fires only when the user closes the window. Dismissing it with Ok
            // uses dispose, which does not raise windowClosing.
            public void windowClosing(WindowEvent e)
            {
                chooseHazardSymbolClosed();
            }
        });

        init();
        // This replaces the panel created with the field. The symbol mouse listeners read the
        // field when clicked, so they see this instance.
        hazardSymbolPanel = new JPanel();
        hazardSymbolPanel.setLayout(new GridLayout(numRows, numColumns, 10, 10));

        // Labels are added in array order, so component i of the panel is the label for
        // filenames[i].
        for(int i=0; i<filenames.length; i++)
        {
            HazardSymbol symbol = new HazardSymbol(filenames[i], labels[i]);
            hazardSymbolPanel.add(symbol.getImageLabel());

        }

        hazardSymbolPanel.setBorder(new EmptyBorder(10,10,10,10));

        okay.setMnemonic('O');
        okay.setToolTipText("Accept the currently selected hazard symbol");
        okay.setPreferredSize(new Dimension(65,25));

        // The dialog is disposed even if the callback fails, because reflection errors are only
        // printed.
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showHazardSymbol();
                dialog.dispose();
            }
        });

        JPanel okayButtonPanel = new JPanel();
        okayButtonPanel.setLayout(new BorderLayout(00,00));
        okayButtonPanel.add(okay, BorderLayout.NORTH);
        okayButtonPanel.setBorder(new EmptyBorder(10,10,0,10));

        dialog.getContentPane().add(hazardSymbolPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(okayButtonPanel, BorderLayout.EAST);

        // Make the dialog the right size and position it
        dialog.pack();
        // This centres the dialog over parentFrame, using the same half-width and half-height
        // arithmetic as the search window. When parentFrame is Params.frame, that frame must
        // already exist.
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth =  parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth/2) - (dialogWidth/2);
        int translateY = (frameHeight/2) - (dialogHeight/2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        dialog.pack();
    }

    /**
     *  Highlights the selected hazard symbol and shows the dialog.
     *
     *  @param  filename  The filename of the selected hazard symbol.
     */
    public void selectHazardSymbol(String filename)
    {
        if(filename != null && !filename.equals(""))
        {
            for(int i=0; i<filenames.length; i++)
            {
                if(filenames[i].equals(filename))
                {
                    ((JLabel) hazardSymbolPanel.getComponent(i)).setBorder(new LineBorder(highlightColour,4));
                    selectedFilename = filenames[i];
                    break;
                }
            }
        }
        dialog.setVisible(true);
    }

    /**
     *  Passes the filename of the selected hazard symbol to the parent's
     *  showHazardSymbol method.
     */
    private void showHazardSymbol()
    {
        try
        {
            /**
            * Call the showHazardSymbol method on the parent.
            */
            Class[] parameterTypes = { String.class };
            // selectedFilename changes on a click or a preselection. If neither happened, the
            // parent receives null.
            Object[] arguments = { selectedFilename };
            // The parent must have a public showHazardSymbol(String).
            Method showHazardSymbolMethod = parent.getClass().getMethod("showHazardSymbol", parameterTypes);
            showHazardSymbolMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    private void chooseHazardSymbolClosed()
    {
        try
        {
            /**
            * Call the chooseHazardSymbolClosed method on the parent.
            */
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method chooseHazardSymbolClosedMethod = parent.getClass().getMethod("chooseHazardSymbolClosed", parameterTypes);
            chooseHazardSymbolClosedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    public void init()
    {
    }

    public void close()
    {
        if(dialog != null)
        {
            dialog.dispose();
        }
    }

    /**
     *  Class to represent a hazard symbol to select from.
     */
    class HazardSymbol
    {
        /**
         *  The label used to display an image that corresponds to the hazard symbol.
         */
        private JLabel imageLabel;

        /**
         *  The filename of the image file which contains the hazard symbol.
         */
        private String filename;

        /**
         *  A description of the hazard symbol.
         */
        private String labelText;
        /**
         *  Creates a new HazardSymbol from the specified filename and label text.
         */
        HazardSymbol(String file, String labelText)
        {
            this.filename = file;
            this.labelText = labelText;

            // Get the image from the jar file and scale it.

            URL imageURL = ChooseHazardSymbol.class.getResource(Params.hazardSymbolDirectory + "/" + filename);
            Image image = Toolkit.getDefaultToolkit().getImage(imageURL);
            // Every symbol is scaled to 80x80 pixels, so the grid cells come out uniform whatever
            // the source image size.
            image = image.getScaledInstance(80, 80, Image.SCALE_SMOOTH);

            imageLabel = new JLabel();
            imageLabel.setIcon(new ImageIcon(image));
            imageLabel.setToolTipText(this.labelText);
            // Unselected symbols get a white border of the same 4-pixel width as the highlight, so
            // selecting one does not shift the layout.
            imageLabel.setBorder(new LineBorder(Color.WHITE,4));

            imageLabel.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // All borders are reset first, so only the clicked symbol stays highlighted.
                    for(int i=0; i<hazardSymbolPanel.getComponentCount(); i++)
                    {
                        ((JLabel) hazardSymbolPanel.getComponent(i)).setBorder(new LineBorder(Color.WHITE,4));
                    }
                    imageLabel.setBorder(new LineBorder(highlightColour,4));
                    selectedFilename = filename;
                }
            });
        }

        /**
         *  Returns the JLabel which contains the image.
         *
         *  @return  JLabel  The JLabel which contains the image which corresponds to this hazard symbol.
         */
        public JLabel getImageLabel()
        {
            return imageLabel;
        }

        /**
         *  Returns the filename associated with this hazard symbol.
         *
         *  @return  String  The filename associated with this hazard symbol.
         */
        public String getFilename()
        {
            return filename;
        }

        /**
         *  Returns the label text used to describe this hazard symbol.
         *
         *  @return  String  The label text describing this hazard symbol.
         */
        public String getLabelText()
        {
            return labelText;
        }

    }
}
