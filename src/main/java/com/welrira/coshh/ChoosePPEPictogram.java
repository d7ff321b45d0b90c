/*
 * A non-modal dialog shows sixteen PPE pictures in a 4x4 grid, lets the user highlight one by
 * clicking, and on Ok passes the chosen file name back to a parent object by reflection. Building
 * the dialog lays it out and centres it but does not show it; selectPPEPictogram optionally
 * pre-highlights a file name and then makes the dialog visible. selectedFilename is the state
 * shared by clicks, pre-selection and the Ok handler, and it stays null if nothing was chosen.
 * Closing the window through its close control calls choosePPEPictogramClosed on the parent.
 */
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

class ChoosePPEPictogram {

    /**
     * Parallel to labels: filenames[i] names the image resource and labels[i] its tooltip, and the
     * order also fixes each picture's component index in ppePanel, which selectPPEPictogram relies
     * on.
     */
    private final static String[] filenames = {
            "apron.jpg",
            "chemical suit.jpg",
            "disposable overalls.jpg",
            "dust mask.jpg",
            "face shield.jpg",
            "gloves.jpg",
            "goggles.jpg",
            "hard hat.jpg",
            "hi visibility vest or jacket.jpg",
            "impervious sleeves.jpg",
            "lab coat.jpg",
            "protective clothing.jpg",
            "respirator.jpg",
            "safety footwear.jpg",
            "safety glasses.jpg",
            "wellington boots.jpg"
    };

    private final static String[] labels = {
            "Apron",
            "Chemical Suit",
            "Disposable Overalls",
            "Dust Mask",
            "Face Shield",
            "Gloves",
            "Goggles",
            "Hard Hat",
            "Hi Visibility Vest or Jacket",
            "Impervious Sleeves",
            "Lab Coat",
            "Protective Clothing",
            "Respirator",
            "Safety Footwear",
            "Safety Glasses",
            "Wellington Boots"
    };

    private Object parent;
    private JFrame parentFrame;
    private EscapeDialog dialog;

    private JButton okay = new JButton("Ok");
    private JPanel ppePanel = new JPanel();

    private String selectedFilename;

    /**
     * 4 x 4 gives 16 cells, one for each entry in filenames.
     */
    private final static int numRows = 4;
    private final static int numColumns = 4;

    /**
     * Selected pictures get a 4-pixel border in this colour, others a 4-pixel white border, so
     * selecting never changes the layout.
     */
    private static final Color highlightColour = new Color(0xB0, 0xC4, 0xDE);

    ChoosePPEPictogram(Object parent) {
        this.parent = parent;
        this.parentFrame = Params.frame;
        createDialog();
    }

    ChoosePPEPictogram(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(parentFrame, "PPE Pictograms", false);

        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                dialog.requestFocus();
            }

            public void windowClosing(WindowEvent e) {
                choosePPEPictogramClosed();
            }
        });

        init();

        // Replaces the panel made by the field initialiser before any pictures are added.
        ppePanel = new JPanel();
        ppePanel.setLayout(new GridLayout(numRows, numColumns, 10, 10));

        for (int i = 0; i < filenames.length; i++) {
            PPEPictogram pictogram = new PPEPictogram(filenames[i], labels[i]);
            ppePanel.add(pictogram.getImageLabel());
        }

        ppePanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        okay.setMnemonic('O');
        okay.setToolTipText("Accept the currently selected PPE pictogram");
        okay.setPreferredSize(new java.awt.Dimension(65, 25));
        okay.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Sends selectedFilename even when it is still null because nothing was picked.
                showPPEPictogram();
                dialog.dispose();
            }
        });

        JPanel okayButtonPanel = new JPanel();
        okayButtonPanel.setLayout(new BorderLayout(0, 0));
        okayButtonPanel.add(okay, "North");
        okayButtonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

        dialog.getContentPane().add(ppePanel, "Center");
        dialog.getContentPane().add(okayButtonPanel, "East");

        dialog.pack();

        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        // Same centring as the OEL dialog: frame width 800 and dialog width 400 give an x offset
        // of 200.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);

        dialog.setLocation(point);
        // The dialog is not shown here; selectPPEPictogram makes it visible.
        dialog.pack();
    }

    /**
     * Highlights the picture matching a file name given by the caller and selects it, so pressing
     * Ok without clicking sends that name. An unknown, null or empty name just opens the dialog
     * with nothing highlighted.
     */
    public void selectPPEPictogram(String filename) {
        if (filename != null && !filename.equals("")) {
            for (int i = 0; i < filenames.length; i++) {
                // The match is exact and case-sensitive, extension included, and stops at the
                // first hit.
                if (filenames[i].equals(filename)) {
                    ((JLabel) ppePanel.getComponent(i)).setBorder(new LineBorder(highlightColour, 4));
                    selectedFilename = filenames[i];
                    break;
                }
            }
        }

        dialog.setVisible(true);
    }

    private void showPPEPictogram() {
        try {
            // The parent must have a public showPPEPictogram(String) method; errors are printed
            // and the dialog still closes.
            Class[] parameterTypes = {String.class};
            Object[] arguments = {selectedFilename};

            Method showPPEPictogramMethod = parent.getClass().getMethod("showPPEPictogram", parameterTypes);
            showPPEPictogramMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void choosePPEPictogramClosed() {
        try {
            // Null types and arguments look up and invoke the parent's no-argument
            // choosePPEPictogramClosed.
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method choosePPEPictogramClosedMethod = parent.getClass().getMethod("choosePPEPictogramClosed", parameterTypes);
            choosePPEPictogramClosedMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void init() {
    }

    public void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Holds one picture label and the file name that a click on it selects.
     */
    class PPEPictogram {
        private JLabel imageLabel;
        private String filename;
        private String labelText;

        PPEPictogram(String file, String labelText) {

            this.filename = file;
            this.labelText = labelText;

            // Loaded through the class loader relative to this class, so the directory must be on
            // the class path.
            URL imageURL = ChoosePPEPictogram.class.getResource(Params.ppePictogramDirectory + "/" + filename);

            Image image = Toolkit.getDefaultToolkit().getImage(imageURL);
            // Scaled to 80x80 regardless of the source aspect ratio.
            image = image.getScaledInstance(80, 80, Image.SCALE_SMOOTH);

            imageLabel = new JLabel();
            imageLabel.setIcon(new ImageIcon(image));
            imageLabel.setToolTipText(this.labelText);
            imageLabel.setBorder(new LineBorder(Color.WHITE, 4));

            imageLabel.addMouseListener(new MouseAdapter() {

                // Resets every label to the white border first, so after a click only this picture
                // is highlighted.
                public void mouseClicked(MouseEvent e) {
                    // clear border around previously selected image
                    for (int i = 0; i < ppePanel.getComponentCount(); i++) {
                        ((JLabel) ppePanel.getComponent(i)).setBorder(new LineBorder(Color.WHITE, 4));
                    }

                    imageLabel.setBorder(new LineBorder(highlightColour, 4));
                    // The captured file name becomes the value Ok will send.
                    selectedFilename = filename;
                }
            });
        }

        public JLabel getImageLabel() {
            return imageLabel;
        }

        public String getFilename() {
            return filename;
        }

        public String getLabelText() {
            return labelText;
        }
    }

}
