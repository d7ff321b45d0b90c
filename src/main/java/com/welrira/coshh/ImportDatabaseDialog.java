/*
 * Shows a modal dialog in which the user picks an import file and starts an ImportDatabase worker,
 * which reports back through the public progress, label and completion methods. The constructor
 * builds the panel, zeroes the progress bar, then blocks in setVisible until the dialog is
 * disposed. The importDatabase field is shared by the Start button, the Stop button and the window
 * listener, so every cancel path reaches the same worker. The message and exception methods queue
 * their dialogs on the event thread, so the worker can call them.
 */
package com.welrira.coshh;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ZipFileFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ImportDatabaseDialog {

	private EscapeDialog importDialog;
	private TextField importFilename = new TextField(30);
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton startImport;
	private JButton cancelImport;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Null until Start is pressed; the window listener checks for null, while the Stop button
	 * relies on staying disabled until then.
	 */
	private ImportDatabase importDatabase = null;

	ImportDatabaseDialog(){

		createDialog();
		init();
		// Because the dialog is modal, this call returns only after the dialog is closed or
		// disposed.
		importDialog.setVisible(true);

	}

	private void createDialog(){
		importDialog = new EscapeDialog(Params.frame, "COSHH - Import Database", true);
		importDialog.addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(WindowEvent e){
				importFilename.requestFocus();
			}
			@Override
			public void windowClosing(WindowEvent e){
				// Closing the window while an import runs cancels the worker, so it does not keep
				// running without its dialog.
				if(importDatabase != null){
					importDatabase.cancel();
				}
			}
			@Override
			public void windowClosed(WindowEvent e){
				// windowClosed also fires when the completion, abort or error callbacks call
				// dispose, so cancel can be called after the worker has already reported its
				// result.
				if(importDatabase != null){
					importDatabase.cancel();
				}
			}
		});
		importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		importDialog.getContentPane().add(setupPanel());
		importDialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = importDialog.getSize();
		// Only the position uses these clamped sizes; the dialog keeps its packed size. For
		// example, a 1080-high screen and a 1200-high dialog give a height of 540 and a top edge
		// at (1080 - 540) / 2 = 270.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		importDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

	}

	private JPanel setupPanel(){

		getFilename.setPreferredSize(new Dimension(25, 22));
		getFilename.setToolTipText("Select an import file");
		getFilename.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){

				chooseFilename();

			}
		});

		startImport = new JButton("Start");
		startImport.setPreferredSize(new Dimension(75, 25));
		startImport.setToolTipText("Import the database");
		startImport.setMnemonic('A');
		startImport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				startProcess();
			}
		});

		cancelImport = new JButton("Stop");
		cancelImport.setPreferredSize(new Dimension(75, 25));
		cancelImport.setToolTipText("Cancel the database import");
		cancelImport.setMnemonic('O');
		// Stays disabled until startProcess creates a worker, so stopProcess never sees a null
		// importDatabase.
		cancelImport.setEnabled(false);
		cancelImport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				stopProcess();
			}
		});

		// Horizontal bar from 0 to 100, matching the whole percentage computed in setProgress.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(420, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel filePanel = new JPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filePanel.add(new JLabel("Filename:"));
		filePanel.add(importFilename);
		filePanel.add(getFilename);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		// The file, progress and status rows stack vertically on the left, with Start and Stop
		// stacked on the right.
		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		Box fileBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		fileBox.add(filePanel);

		progressBox.add(progressPanel);

		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(fileBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		buttonBox.add(Box.createVerticalStrut(3));
		buttonBox.add(startImport);
		buttonBox.add(Box.createVerticalStrut(12));
		buttonBox.add(cancelImport);
		buttonBox.add(Box.createVerticalStrut(20));

		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);

		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);

		return detailPanel;

	}

	private void chooseFilename(){

		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Enter An Import File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		// Added as an extra choice; the chooser's accept-all filter stays available.
		fc.addChoosableFileFilter(new ZipFileFilter());

		if(fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION){
			// The full path goes into the text field that startProcess reads; the user may also
			// type a path there directly.
			importFilename.setText(fc.getSelectedFile().getPath());
		}
	}

	private void init(){
		progressBar.setValue(0);
	}

	private void startProcess(){

		// Only an exactly empty field is rejected; the file is handed to the worker without
		// further checks here.
		if(importFilename.getText().equals("")){
			JOptionPane.showMessageDialog(Params.frame, "Please enter an import filename", "COSHH - Import Database", JOptionPane.ERROR_MESSAGE);
			importFilename.requestFocus();
			return;
		}

		File importFile = new File(importFilename.getText());


		// Swapping the buttons stops a second worker from being started and enables Stop for this
		// one.
		startImport.setEnabled(false);
		cancelImport.setEnabled(true);

		importDatabase = new ImportDatabase(this, importFile);
		importDatabase.start();
	}

	private void stopProcess(){
		importDatabase.cancel();
	}

	public void setProgressLabel(String text){
		progressLabel.setText(text);
	}

	/**
	 * Converts the counts to a whole percentage: 3 of 8 items gives 37.5, which rounds to 38 and
	 * is shown as "38%".
	 */
	public void setProgress(Long itemCountParam, Long numberOfItemsParam){
    	long itemCount = itemCountParam;
    	long numberOfItems = numberOfItemsParam;
		Double progressPct = new Double(Math.round((double)itemCount / (double)numberOfItems * 100.0));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
	}

	/**
	 * The message is queued on the event thread while the dialog is disposed at once, which also
	 * lets the constructor's setVisible call return.
	 */
	public void processAborted(){
		importDatabaseMessage("Process aborted", "COSHH - Import Database");
		importDialog.dispose();
	}

	public void processCompleted(){
		importDatabaseMessage("The database has been imported", "COSHH - Import Database");
		importDialog.dispose();
	}

	/**
	 * The worker can call this because the error dialog and dispose both run later on the event
	 * thread.
	 */
	public void importDatabaseException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
            @Override
            public void run(){
        		JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
        				JOptionPane.ERROR_MESSAGE);
        		importDialog.dispose();
            }
		});
	}

	public void importDatabaseMessage(final String messageText, final String messageTitle) {
		EventQueue.invokeLater(new Runnable() {
            @Override
            public void run(){
        		JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle,
        				JOptionPane.INFORMATION_MESSAGE);
            }
		});
	}

}
