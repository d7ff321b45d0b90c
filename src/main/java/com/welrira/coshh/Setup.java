/*
 * Startup window that shows a splash image, loads the shared images, registers itself in Params
 * and hosts the setup wizard, centred on the screen. The splash is disposed once this frame opens,
 * and closing the frame cancels the wizard. launchApplication starts Application with the same
 * look-and-feel byte and definition file.
 */
package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class Setup extends JFrame

{
   private SplashWindow splashscreen;
   private String definitionFile = null;
   private byte applicationLF = 0;
   private SetupWizard setupWizard;

//------------------------------------------------------------------------------

   Setup(byte applicationLF, String definitionFile)

   {
      this.applicationLF = applicationLF;
      this.definitionFile = definitionFile;
      // Only a non-null definition file replaces the value already held in Params.
      if (definitionFile != null) Params.definitionFile = definitionFile;
      splashscreen = new SplashWindow(this, "Images/splash.jpg");
      addWindowListener(
      new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {
            splashscreen.dispose();
         }
         public void windowClosing(WindowEvent e)
         {
            // stop setup process//
            setupWizard.cancel(false);
         }
      });

      Images.loadImages();
      // Other windows, such as the safety phrase search, centre themselves on Params.frame.
      Params.frame = this;
      Params.applicationLF = applicationLF;
      setupWizard = new SetupWizard(this);
      setBackground(Color.white);
      setTitle("Welcome");
      setIconImage(Images.iconImage);
      getContentPane().add(setupWizard, BorderLayout.CENTER);
      pack();

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize  = getPreferredSize();
      // The size is clamped only for centring; the frame keeps its real size. For example, a
      // 1024x900 frame on a 1280x800 screen is treated as 400 high and placed at (128, 200).
      if (frameSize.height > screenSize.height)
      {
         frameSize.height = screenSize.height / 2;
      }
      if (frameSize.width > screenSize.width)
      {
         frameSize.width  = screenSize.width;
      }
      setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
      setVisible(true);
   }

//------------------------------------------------------------------------------

   public void launchApplication()

   {
      new Application(applicationLF, definitionFile);
   }

//------------------------------------------------------------------------------

}
