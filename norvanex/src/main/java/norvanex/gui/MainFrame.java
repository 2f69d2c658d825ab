/*
 * Builds the main window: a desktop pane holding six internal frames, each created once, placed at
 * a fixed spot and shown, plus a View menu that makes a chosen frame visible again after its close
 * button hides it. Creating a frame also stores fresh listener objects in that frame class's
 * static fields. Building a second MainFrame would therefore replace the listeners built by the
 * first. main chooses a look and feel and then builds and shows the window on the event dispatch
 * thread.
 */
package norvanex.gui;

import javax.swing.JInternalFrame;
import javax.swing.UIManager;

/**
 * The main frame of the application: a desktop pane holding the internal frames, and a View menu
 * that shows a closed frame again.
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * Builds every frame before the user can press Connect, because ComPortSettings reads their
     * static listeners then.
     */
    public MainFrame() {
        // Must run before any addFrame call, because it creates jDesktopPane; without it the first
        // add would hit a null pane.
        initComponents();

        // Layout: the left column stacks Com Port Settings at y 0, Position at 190 and Export at
        // 390. Sky View starts at x 500 with a preferred width of 620, so it ends at 1120, where
        // Signals begins. Settings sits at (500, 500), below Sky View's preferred height of 500.
        comPortSettings = new ComPortSettings();
        addFrame(comPortSettings, 0, 0);
        positionFrame = new PositionFrame();
        addFrame(positionFrame, 0, 190);
        exportFrame = new ExportFrame();
        addFrame(exportFrame, 0, 390);
        settingBoard = new SettingBoard();
        addFrame(settingBoard, 500, 500);
        signalPane = new SatellitesSignal();
        addFrame(signalPane, 1120, 0);
        skyViewFrame = new SkyViewFrame();
        addFrame(skyViewFrame, 500, 0);
    }

    /**
     * The frame is added to the desktop before it is moved and shown. setFrameIcon(null) drops the
     * title-bar icon, and setVisible(true) is required because a JInternalFrame starts hidden.
     */
    private void addFrame(JInternalFrame frame, int x, int y) {
        jDesktopPane.add(frame);
        frame.setLocation(x, y);
        frame.setFrameIcon(null);
        frame.setVisible(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jDesktopPane = new javax.swing.JDesktopPane();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuView = new javax.swing.JMenu();
        jMenuItemConnect = new javax.swing.JMenuItem();
        jMenuItemPosition = new javax.swing.JMenuItem();
        jMenuItemSvSig = new javax.swing.JMenuItem();
        jMenuItemSkyView = new javax.swing.JMenuItem();
        jMenuItemExport = new javax.swing.JMenuItem();
        jMenuItemSettings = new javax.swing.JMenuItem();

        // Closing the main window ends the whole application, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Norvanex");
        // pack at the end sizes the window from this preferred size.
        setPreferredSize(new java.awt.Dimension(1400, 960));
        // The desktop pane fills the content pane, so the internal frames can use the whole
        // window.
        getContentPane().add(jDesktopPane, java.awt.BorderLayout.CENTER);

        jMenuView.setText("View");

        // Each menu item forwards to one private handler below that shows the matching frame. The
        // label "Com Port Settings" belongs to the field named jMenuItemConnect.
        jMenuItemConnect.setText("Com Port Settings");
        jMenuItemConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemConnectActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemConnect);

        jMenuItemPosition.setText("Position");
        jMenuItemPosition.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPositionActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemPosition);

        jMenuItemSvSig.setText("Signals");
        jMenuItemSvSig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSvSigActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemSvSig);

        jMenuItemSkyView.setText("Sky View");
        jMenuItemSkyView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSkyViewActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemSkyView);

        jMenuItemExport.setText("Export");
        jMenuItemExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemExport);

        jMenuItemSettings.setText("Settings");
        jMenuItemSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSettingsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemSettings);

        jMenuBar1.add(jMenuView);
        setJMenuBar(jMenuBar1);

        // Runs after setJMenuBar, so the menu bar's height is included in the packed size.
        pack();
    }// </editor-fold>

    /**
     * Calling setVisible(true) on a frame that is already visible changes nothing, so each handler
     * can be called at any time.
     */
    private void jMenuItemConnectActionPerformed(java.awt.event.ActionEvent evt) {
        comPortSettings.setVisible(true);
    }

    private void jMenuItemPositionActionPerformed(java.awt.event.ActionEvent evt) {
        positionFrame.setVisible(true);
    }

    private void jMenuItemSvSigActionPerformed(java.awt.event.ActionEvent evt) {
        signalPane.setVisible(true);
    }

    private void jMenuItemSkyViewActionPerformed(java.awt.event.ActionEvent evt) {
        skyViewFrame.setVisible(true);
    }

    private void jMenuItemExportActionPerformed(java.awt.event.ActionEvent evt) {
        exportFrame.setVisible(true);
    }

    private void jMenuItemSettingsActionPerformed(java.awt.event.ActionEvent evt) {
        settingBoard.setVisible(true);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The look and feel is set before any component exists, so every frame picks it up. If it
        // fails, only the stack trace is printed and Swing's default look stays.
        try {
            // Windows gets the system look and other systems get Metal, as in beltara.
            String os = System.getProperty("os.name").toLowerCase();
            // After lowercasing, any OS name that contains "win" in any case takes this branch.
            if (os.contains("win")) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Create and display the form on the event dispatch thread */
        java.awt.EventQueue.invokeLater(() -> new MainFrame().setVisible(true));
    }

    /**
     * Set once in the constructor and never reassigned. The menu handlers read them without null
     * checks, and that works only because the menu cannot be used before the constructor returns.
     */
    private ComPortSettings comPortSettings;
    private PositionFrame positionFrame;
    private ExportFrame exportFrame;
    private SettingBoard settingBoard;
    private SatellitesSignal signalPane;
    private SkyViewFrame skyViewFrame;
    // Variables declaration - do not modify
    private javax.swing.JDesktopPane jDesktopPane;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItemConnect;
    private javax.swing.JMenuItem jMenuItemExport;
    private javax.swing.JMenuItem jMenuItemPosition;
    private javax.swing.JMenuItem jMenuItemSettings;
    private javax.swing.JMenuItem jMenuItemSkyView;
    private javax.swing.JMenuItem jMenuItemSvSig;
    private javax.swing.JMenu jMenuView;
    // End of variables declaration
}
