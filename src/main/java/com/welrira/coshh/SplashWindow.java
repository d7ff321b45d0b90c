package com.welrira.coshh;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

/**
 * Class SplashWindow<p>
 * <p>
 * The splash screen shown while the program starts. It is created before Images.loadImages(), so
 * it loads its own image; the resource path is relative to this class's package, as in Images
 * ("Images/splash.jpg"). It centres itself on the screen and shows at once; its owner disposes it
 * when the owner's window opens.
 **/
class SplashWindow extends JWindow
{
// ------------------------------------------------------------------------------

   SplashWindow(Frame owner, String imageResource)
   {
      super(owner);

      // The image is loaded here because this window is built before Images.loadImages() runs.
      JLabel image = new JLabel(new ImageIcon(getClass().getResource(imageResource)));
      image.setBorder(new LineBorder(Params.titleColour));
      getContentPane().add(image, BorderLayout.CENTER);
      // The window is packed first, because its size is only known after pack().
      pack();

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension windowSize = getSize();
      // This centres the window on the screen; a 600x400 window on a 1920x1080 screen is placed at
      // (660, 340).
      setLocation((screenSize.width - windowSize.width) / 2,
                  (screenSize.height - windowSize.height) / 2);
      setVisible(true);
   }

// ------------------------------------------------------------------------------

}
