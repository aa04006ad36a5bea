/*
 * Menu action that reuses one hardware configuration window held in the menu bar's hardwareWindow
 * field. The first call builds the frame, centres it and shows it; later calls only show the
 * existing frame again. Closing disposes the frame and clears the field, so the next call builds a
 * fresh panel.
 */
package DisplayGUI;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Listener that brings up the hardware configuration window.
 */
class HardwareWindowOpener implements ActionListener {
        private final GuiMenuBar2 menuBar;
        HardwareWindowOpener(GuiMenuBar2 menuB) {
                menuBar = menuB;
        }

        public void actionPerformed(ActionEvent ae) {
            // Building a new panel connects to the configuration service, and the panel's
            // constructor exits the process if none is found.
            if (menuBar.hardwareWindow == null) {
                // Create the frame 
                menuBar.hardwareWindow =
                        new JFrame("Hardware Configuration");

                // Add in a panel from the Configuration Editor
                menuBar.hardwareWindow.getContentPane().add(
                        new HardwareConfigurationPanel());

                menuBar.hardwareWindow.pack();

                // Centres the frame: on a 1280 by 1024 screen, a 400 by 300 frame goes to (440,
                // 362).
                Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize(), 
                        fSize = menuBar.hardwareWindow.getSize() ;
                menuBar.hardwareWindow.setLocation((sSize.width - (int)fSize.getWidth())/2,
                        (sSize.height - (int)fSize.getHeight())/2);

                // Dispose of and forget the window when its close button is used.
                menuBar.hardwareWindow.addWindowListener(
                        new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                        e.getWindow().dispose();
                        menuBar.hardwareWindow = null;
                    }
                }
                );
            }
            menuBar.hardwareWindow.show();
        }
    }
