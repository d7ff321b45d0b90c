/*
 * Creates the shared CrystalReport on a low-priority background thread, stores it in
 * Params.crystalReport and runs an initial report. Any exception is shown as an error dialog on
 * the event thread.
 */
package com.welrira.coshh;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

public class InitCrystalReports extends Thread {

	public InitCrystalReports(){
		this.setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run(){
		try {
			Params.crystalReport = new CrystalReport();
			Params.crystalReport.runInitReport(0, "");
		}
		catch(Exception ex){
			// The exception's message is appended below a fixed heading line.
			initException("Could Not Initialise Crystal Reports\n" + ex.getMessage(), "Error");
		}
	}

	private void initException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
            @Override
            public void run(){
        		JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
        				JOptionPane.ERROR_MESSAGE);
            }
		});
	}

}
