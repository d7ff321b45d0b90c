package com.welrira.coshh;

import com.crystaldecisions.reports.sdk.ReportClientDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Preview window for a report: shows the rendering of an open report document, read only. The
 * window owns the document and closes it when the window closes. It shows itself.
 */
class ReportViewerFrame extends JFrame {

	private ReportClientDocument reportClientDoc;

	ReportViewerFrame(ReportClientDocument reportClientDoc){

		super("COSHH - Report Preview");
		this.reportClientDoc = reportClientDoc;
		setIconImage(Images.iconImage);
		// windowClosed fires only after dispose, so disposing on close is what lets the listener
		// close the document.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosed(WindowEvent e){
				closeDocument();
			}
		});

		// The rendering is read once, when the window is built.
		JTextArea reportText = new JTextArea(reportClientDoc.getRendering());
		reportText.setEditable(false);
		reportText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Starts the view at the top of the report.
		reportText.setCaretPosition(0);

		JScrollPane scrollPane = new JScrollPane(reportText);
		scrollPane.setPreferredSize(new Dimension(700, 500));
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// Centred over the main window, like the detail windows.
		pack();
		setLocationRelativeTo(Params.frame);
		// Callers do not call setVisible; the constructor shows the window.
		setVisible(true);
	}

	/**
	 * Closes the document once; errors from the report engine are ignored, as the window is gone.
	 */
	private void closeDocument(){
		if(reportClientDoc != null){
			try{
				reportClientDoc.close();
			}
			catch(Exception ex){
			}
			// Set to null so a second windowClosed does not close the document again.
			reportClientDoc = null;
		}
	}

}
