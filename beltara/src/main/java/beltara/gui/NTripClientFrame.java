/*
 * Provides a Swing internal frame for editing a receiver's NTRIP client setting and keeping a
 * history of settings used before. The Set button checks the form, packs it into a 155-byte
 * payload and sends it as a 0x06/0x0A message through ComPortSettings, then records it. The Query
 * button and the system-ready event each send a one-byte query under the same id. The kind of each
 * query is queued, and the oldest kind decides whether the next 0x060A reply goes to the static
 * setting listener's dialog or fills the form. History lives in two maps that must change
 * together: settings keyed by mount point, and mountPoints keyed by row panel. Both are loaded
 * from ntrip_cfgs.txt when the frame is built and written back when it closes.
 */
package beltara.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Scanner;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import beltara.api.Message;
import beltara.api.Msg060A;
import beltara.api.NTRIPAck;
import beltara.api.NTRIPSetting;

public class NTripClientFrame extends javax.swing.JInternalFrame {
    
    /**
     * These static fields are assigned in the constructor, so each new frame replaces them and the
     * getters hand out the listeners of the most recently built frame. Before any frame exists
     * they are null.
     */
    private static NTRIPSettingListener nTRIPSettingListener;
    
    private static NTRIPAckListener nTRIPAckListener;
    
    private static SystemReadyListener systemReadyListener;
    
    /**
     * pending query kinds; NTRIP responses arrive in order, so no query/
     * response id is needed here
     */
    private ArrayDeque<String> NTRIPQueries;
    
    /**
     * A single verifier instance serves all four length-checked fields and tells them apart by
     * identity.
     */
    private NTRIPInputVerifier nTRIPInputVerifier;
    
    /**
     * mapping from JPanels in history to mount points
     */
    private HashMap<JPanel, String> mountPoints;

    /**
     * Holds the history keyed by mount point. A later setting with a mount point already present
     * replaces the stored one instead of adding a row. Each key here is paired with the one row
     * panel that maps to it in mountPoints.
     */
    private HashMap<String, NTRIPSetting> settings;
    
    /**
     * These icons are shared by every history row's delete button, for its normal, pressed and
     * hover states.
     */
    private ImageIcon deleteIcon;
    private ImageIcon deletePressedIcon;
    private ImageIcon deleteOverIcon;
    
    private class NTRIPAckListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            
            // Reports the device's verdict on a setting write. The event's new value must be an
            // NTRIPAck, or the cast throws.
            NTRIPAck ack = (NTRIPAck)evt.getNewValue();
            if (ack.isOK())
                JOptionPane.showMessageDialog(NTripClientFrame.this, 
                        "Configuration finished.");
            else
                JOptionPane.showMessageDialog(NTripClientFrame.this, 
                        "Configuration failed.");
        }
        
    }
    
    /**
     * 0x060A coming in
     */
    private class NTRIPSettingListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            
            Msg060A msg = (Msg060A)evt.getNewValue();
            
            // silently ignores responses that no query is waiting for
            if (NTRIPQueries.isEmpty())
                return;
            
            // Replies are matched to queries only by arrival order. ArrayDeque.add appends at the
            // tail and pop takes the head, so the oldest pending kind is used up by this reply.
            String q = NTRIPQueries.pop();
            
            if (q.equals("USER_QUERY")) {
                
                // A user query only displays the reply, leaving the form untouched.
                JOptionPane.showMessageDialog(NTripClientFrame.this, 
                        msg.toString());
                
            } else if (q.equals("INITIAL_QUERY")) {
                
                // The initial query copies the device's current setting into every form field, so
                // the form starts from what the receiver holds.
                jTextFieldServer.setText(msg.getServer());
                
                /**
                 * "no**username" stands for an empty user name
                 */
                String username = msg.getUser();
                jTextFieldUser.setText(username.equals("no**username") ? "" : username);
                
                // The frame code is used directly as the combo index: 0 selects WGS84 and 1
                // selects NAD83, following the model's item order.
                jComboBoxFrame.setSelectedIndex(msg.getFrame());
                
                jPasswordFieldNTrip.setText(msg.getPassword());
                
                // The port number is shown as its decimal text, for example 2101 becomes "2101".
                jTextFieldPort.setText("" + msg.getPort());
                
                jTextFieldStream.setText(msg.getMountPoint());
            }  
        }
        
    }
    
    private class NTRIPInputVerifier extends InputVerifier implements ActionListener {

        /**
         * Swing calls this before the field gives up focus. Returning false keeps focus in an
         * over-long field, and the red text marks it until the value fits again.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            boolean ok = verify(input);
            JTextField field = (JTextField)input;
            if (ok)
                field.setForeground(Color.black);
            else
                field.setForeground(Color.red);
            return ok;
        }

        @Override
        public boolean verify(JComponent input) {
            
            // The limits are the byte widths of the fields in the setting message.
            if (input == jTextFieldServer)
                return jTextFieldServer.getText().getBytes().length <= 30;           
            if (input == jTextFieldUser)
                return jTextFieldUser.getText().getBytes().length <= 20;              
            if (input == jTextFieldStream)
                return jTextFieldStream.getText().getBytes().length <= 80;           
            if (input == jPasswordFieldNTrip)
                return new String(jPasswordFieldNTrip.getPassword()).getBytes().length <= 20;
            
            // Any component other than these four fails. The port field is not given this verifier
            // in the constructor, so it never reaches this branch.
            return false;
        }

        /**
         * Pressing Enter in a field only updates its colour. Focus is neither moved nor held here.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            
            // JPasswordField extends JTextField, so this cast holds for all four fields wired in
            // the constructor.
            JTextField src = (JTextField)e.getSource();
            shouldYieldFocus(src);
        }
    }
    
    private class SystemReadyListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
             
            // Sends the first query once the system reports ready, so the reply can fill the form
            // with the device's current setting.
            initialNTRIPQuery();
        }
    }
    
    /**
     * Creates new form NTripClientFrame
     */
    public NTripClientFrame() {
        // The generated components must exist before the verifier, listeners and history rows are
        // attached below.
        initComponents();
        nTRIPSettingListener = new NTRIPSettingListener();
        nTRIPAckListener = new NTRIPAckListener();
        systemReadyListener = new SystemReadyListener();
        NTRIPQueries = new ArrayDeque<>();
        
        // Each field gets the verifier twice: as the focus check and as the Enter-key listener.
        nTRIPInputVerifier = new NTRIPInputVerifier();
        jTextFieldServer.setInputVerifier(nTRIPInputVerifier);
        jTextFieldServer.addActionListener(nTRIPInputVerifier);
        jTextFieldUser.setInputVerifier(nTRIPInputVerifier);
        jTextFieldUser.addActionListener(nTRIPInputVerifier);
        jTextFieldStream.setInputVerifier(nTRIPInputVerifier);
        jTextFieldStream.addActionListener(nTRIPInputVerifier);
        jPasswordFieldNTrip.setInputVerifier(nTRIPInputVerifier);
        jPasswordFieldNTrip.addActionListener(nTRIPInputVerifier);
        
        settings = new HashMap<>();
        mountPoints = new HashMap<>();
        // The delete icons must be loaded before loadNTRIPHistory, because every history row it
        // adds builds its delete button from them.
        deleteIcon = new ImageIcon(getClass().getResource("/resources/delete.png"));
        deletePressedIcon = new ImageIcon(getClass().getResource("/resources/delete_pressed.png"));
        deleteOverIcon = new ImageIcon(getClass().getResource("/resources/delete_over.png"));
        loadNTRIPHistory();
        
        addInternalFrameListener(new InternalFrameAdapter() {

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // History is written only on this event. Rows added or removed while the frame is
                // open exist only in memory until then.
                saveNTRIPHistory();
            }
        });
    }
    
    /**
     * Lets outside code register this handler for incoming 0x060A replies.
     */
    public static NTRIPSettingListener getNTRIPSettingListener() {
        return nTRIPSettingListener;
    }
    
    /**
     * Lets outside code register the handler that reports the device's acknowledgement of a
     * setting write.
     */
    public static NTRIPAckListener getNTRIPAckListener() {
        return nTRIPAckListener;
    }
    
    /**
     * Lets outside code register the handler whose event triggers the initial setting query.
     */
    public static SystemReadyListener getSystemReadyListener() {
        return systemReadyListener;
    }
    
    /**
     * @return true if the query was sent
     */
    private boolean queryNTRIPSetting() {
        
        // When the port is closed, nothing is written and the method returns false, so the callers
        // queue no kind. This keeps the queue in step with the replies that can actually arrive.
        if (!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed.");
            return false;
        }
        
        // query marker
        byte[] ba = new byte[]{ 1 };
        // The query and the setting share the 0x06/0x0A id. Their first payload byte tells them
        // apart: 1 here and 2 in sendNTRIPSetting.
        Message query = new Message(0x06, 0x0A, ba);
        ComPortSettings.writeToPort(query.toByteArray());
        return true;
    }
    
    private void initialNTRIPQuery() {
        
        // The kind is queued after the write, and only if the write took place.
        if (queryNTRIPSetting())
            NTRIPQueries.add("INITIAL_QUERY");
    }
    
    /**
     * @return returns 0 if successful else a negative number
     */
    private int sendNTRIPSetting() {
        
        if (ComPortSettings.portIsOpen() == false) {
            JOptionPane.showMessageDialog(this, "Port is closed.");
            return -1;
        }
        
        // Payload layout: byte 0 is marker 2, bytes 1..30 the server, 31..32 the port, 33..34 the
        // frame, 35..54 the user, 55..74 the password and 75..154 the mount point. Bytes a string
        // leaves unfilled keep Java's zero initialisation, which pads each field.
        byte[] payload = new byte[155];
        payload[0] = 2;
        
        // 30 bytes
        String server = jTextFieldServer.getText();
        // The copy length is the byte length, so the verifier's 30-byte cap is what keeps it
        // inside bytes 1..30.
        System.arraycopy(server.getBytes(), 0, payload, 1, server.getBytes().length);
        
        int port = 0;
        try {
            // A non-numeric port stops the send before anything is written, with the same -1
            // result as a closed port.
            port = Integer.parseInt(jTextFieldPort.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Port number invalid.");
            return -1;
        }
        
        // 2 bytes each for port and frame
        payload[31] = (byte)(port & 0xFF);
        // The value is stored little-endian. Port 2101 is 0x0835, so byte 31 gets 0x35 and byte 32
        // gets 0x08. Only the low 16 bits go out.
        payload[32] = (byte)((port >> 8) & 0XFF);
        
        int frame = jComboBoxFrame.getSelectedIndex();
        // The combo index is the frame code, 0 or 1, sent in the same two-byte little-endian form
        // as the port.
        payload[33] = (byte)(frame & 0xFF);
        payload[34] = (byte)((frame >> 8) & 0xFF);
        
        // 20 bytes
        String user = jTextFieldUser.getText();
        // An empty user is sent as the marker string. The INITIAL_QUERY handler turns that marker
        // back into an empty field.
        user = user.isEmpty() ? "no**username" : user;
        // The user field's verifier caps this at 20 bytes, so it stays within bytes 35..54.
        System.arraycopy(user.getBytes(), 0, payload, 35, user.getBytes().length);
        
        // 20 bytes
        String password = new String(jPasswordFieldNTrip.getPassword());
        // The password field's verifier caps this at 20 bytes, so it stays within bytes 55..74.
        System.arraycopy(password.getBytes(), 0, payload, 55, password.getBytes().length);
        
        // 80 bytes
        String mountpoint = jTextFieldStream.getText();
        // The verifier's 80-byte cap lets this copy end at byte 154 at the latest, the last byte
        // of the payload.
        System.arraycopy(mountpoint.getBytes(), 0, payload, 75, 
                mountpoint.getBytes().length);
        
        Message setting = new Message(0x06, 0x0A, payload);
        // Success here means only that the message was written. The device's verdict arrives later
        // through NTRIPAckListener.
        ComPortSettings.writeToPort(setting.toByteArray());
        
        return 0;
    }
    
    private void loadNTRIPHistory() {
       
        // The path is relative, so the file is looked up in the process's working directory. A
        // missing file just leaves the history empty.
        try (BufferedReader br = new BufferedReader(new FileReader("ntrip_cfgs.txt"))) {

            String line;
            while ((line = br.readLine()) != null) {
                
                // Each line holds six comma-separated fields in the order saveNTRIPHistory writes
                // them: server, frame, port, user, password and mount point.
                Scanner sc = new Scanner(line);
                sc.useDelimiter(",");
                String server = sc.next();
                int frame, port;
                
                // A missing or non-numeric frame becomes 0, which selects the first combo entry.
                if (sc.hasNextInt())
                    frame = sc.nextInt();
                else
                    frame = 0;
                
                // A missing or non-numeric port likewise becomes 0.
                if (sc.hasNextInt())
                    port = sc.nextInt();
                else
                    port = 0;
                
                String user = sc.next();

                String password = sc.next();
                String mountPoint = sc.next();
                
                // Lines go through addNTRIPHistory, so lines that share a mount point collapse
                // into one row holding the last of them.
                addNTRIPHistory(new NTRIPSetting(server, frame, port, 
                        user, password, mountPoint));
            }
        } catch (FileNotFoundException ex) {
            // no record, do nothing
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void saveNTRIPHistory() {
        
        // FileWriter truncates an existing file, so a save replaces the old content with the
        // current history, removals included.
        File file = new File("ntrip_cfgs.txt");
        try (FileWriter fw = new FileWriter(file)) {
            
            // Permissions are narrowed as soon as the writer has created or opened the file,
            // before any password line is written.
            restrictToOwner(file);
            // Lines follow HashMap iteration order, not the order the settings were added, and
            // rows are rebuilt in that file order on the next load.
            for (NTRIPSetting setting : settings.values()) {
                
                // The fields are joined with commas in the order loadNTRIPHistory reads them back,
                // so the two methods must change together.
                fw.write(setting.getServer()
                        + "," + setting.getFrame() 
                        + "," + setting.getPort()
                        + "," + setting.getUser() 
                        + "," + setting.getPassword() 
                        + "," + setting.getMountPoint());
                fw.write(System.getProperty("line.separator"));
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "NTRIP history could not be saved.");
        }
    }
    
    /**
     * limits read and write access of the history file to its owner, as it
     * holds the NTRIP passwords
     */
    private static void restrictToOwner(File file) {
        
        // Clearing each flag for everyone first and then granting it to the owner alone leaves
        // only the owner able to read and write the file.
        file.setReadable(false, false);
        file.setReadable(true, true);
        file.setWritable(false, false);
        file.setWritable(true, true);
    }
    
    /**
     * Fills the form from a history entry when a row is double-clicked. A null setting, which
     * comes from a row no longer in the maps, is ignored.
     */
    private void overWriteSetting(NTRIPSetting setting) {
        
        if (setting == null)
            return;
        
        jTextFieldServer.setText(setting.getServer());
        // The stored frame code is used as the combo index, the same mapping used when sending.
        jComboBoxFrame.setSelectedIndex(setting.getFrame());
        jTextFieldPort.setText("" + setting.getPort());
        jTextFieldUser.setText(setting.getUser());
        jPasswordFieldNTrip.setText(setting.getPassword());
        jTextFieldStream.setText(setting.getMountPoint());
    }
    
    private void removeHistory(JButton button) {
        
        if (button == null)
            return;
        
        // The delete button sits directly in its row panel, so its parent is the row.
        JPanel panel = (JPanel)button.getParent();
        // Order matters here: settings is reached through the row's entry in mountPoints, so
        // removing that entry first would lose the key.
        settings.remove(mountPoints.get(panel));
        mountPoints.remove(panel);
        // Revalidating and repainting are needed for the BoxLayout column to close the gap the row
        // leaves.
        jPanelHistory.remove(panel);
        jPanelHistory.revalidate();
        jPanelHistory.repaint();
    }

    private void addNTRIPHistory(NTRIPSetting setting) {
        
        // add it to panel first
        if (!settings.containsKey(setting.getMountPoint())) {
            
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(Color.WHITE);
            panel.setBorder(null);
            // The 25-pixel maximum height stops BoxLayout from stretching rows to fill the scroll
            // area when there are few of them.
            panel.setMaximumSize(new Dimension(8000, 25));
            panel.setMinimumSize(new Dimension(108, 25));

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = .6;
            c.weighty = .1;
            c.insets = new Insets(2, 0, 2, 0);
            JLabel mountPoint = new JLabel(setting.getMountPoint());
            mountPoint.setMaximumSize(new Dimension(150, 20));
            panel.add(mountPoint, c);
            
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = .2;
            c.weighty = .1;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(2, 0, 2, 30);
            // The first row puts the mount-point label on the left and the delete button, anchored
            // east, on the right.
            JButton delete = new JButton(deleteIcon);
            delete.setMaximumSize(new Dimension(20, 20));
            delete.setPreferredSize(new Dimension(12, 12));
            delete.setContentAreaFilled(false);
            delete.setBorderPainted(false);
            delete.setFocusPainted(false);
            delete.setPressedIcon(deletePressedIcon);
            delete.setRolloverIcon(deleteOverIcon);
            delete.setToolTipText("remove");
            delete.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    // title is the inherited frame title, so the confirmation is captioned like
                    // this frame.
                    int res = JOptionPane.showConfirmDialog(NTripClientFrame.this, 
                            "Remove this setting?", title, 
                            JOptionPane.YES_NO_OPTION);
                    // Only an explicit Yes removes the row. No or closing the dialog leaves both
                    // maps unchanged.
                    if (res == JOptionPane.YES_OPTION)
                        removeHistory((JButton)e.getSource());
                }
            });
            panel.add(delete, c);
 
            // The second row holds a one-pixel separator spanning both columns, dividing this
            // entry from the next.
            c.gridx = 0;
            c.gridy = 1;
            c.weighty = .0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTH;
            c.gridwidth = 2;
            c.insets = new Insets(0, 0, 0, 0);
            JSeparator separator = new JSeparator();
            separator.setMaximumSize(new Dimension(500, 1));
            separator.setMinimumSize(new Dimension(1, 1));
            separator.setPreferredSize(new Dimension(1, 1));
            panel.add(separator, c);
            panel.setToolTipText("double click to use this setting");
            panel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    
                    // Only a double click loads the setting. The lookup goes through both maps, so
                    // it picks up the latest setting stored for this row's mount point.
                    if (e.getClickCount() == 2)
                        overWriteSetting(settings.get(mountPoints.get(panel)));
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    
                    JPanel panel = (JPanel)e.getSource();
                    // Highlights the row under the pointer. mouseExited restores white.
                    panel.setBackground(new Color(222, 233, 252));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    
                    JPanel panel = (JPanel)e.getSource();
                    panel.setBackground(Color.WHITE);
                }
            });
            
            // Appended rows appear below the header panel jPanel3, which stays the first child and
            // never enters the maps.
            jPanelHistory.add(panel);
            jPanelHistory.revalidate();
            jPanelHistory.repaint();
            // The row is mapped to its mount point so that removal and double-click can find its
            // setting. settings itself is updated below for both new and known mount points.
            mountPoints.put(panel, setting.getMountPoint());
        }
        
        // update settings to reflect latest changes
        settings.put(setting.getMountPoint(), setting);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jTextFieldServer = new JTextField();
        jTextFieldPort = new JTextField();
        jTextFieldUser = new JTextField();
        jTextFieldStream = new JTextField();
        jPanel1 = new JPanel();
        jPasswordFieldNTrip = new JPasswordField();
        jToggleButtonEye = new JToggleButton();
        jButtonSet = new JButton();
        jButtonQuery = new JButton();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jPanelHistory = new JPanel();
        jPanel3 = new JPanel();
        jLabel6 = new JLabel();
        jSeparator2 = new JSeparator();
        jLabel7 = new JLabel();
        jSeparator1 = new JSeparator();
        jLabel8 = new JLabel();
        jComboBoxFrame = new JComboBox<>();

        setClosable(true);
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("NTRIP Client");
        setMinimumSize(new Dimension(320, 450));
        setPreferredSize(new Dimension(320, 450));

        // The layout has eight rows: fields in rows 0 to 4, the frame choice in row 5, buttons in
        // row 6 and the history list in row 7. The history row's 0.8 weight gives it most of the
        // spare height.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.8};
        getContentPane().setLayout(layout);

        jLabel1.setText("Server");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 2, 0);
        getContentPane().add(jLabel1, gridBagConstraints);

        jLabel2.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jLabel3.setText("User");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 0);
        getContentPane().add(jLabel3, gridBagConstraints);

        jLabel4.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 0);
        getContentPane().add(jLabel4, gridBagConstraints);

        jLabel5.setText("Stream/Mount Point");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        jTextFieldServer.setText("rtk2go.com");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 2, 10);
        getContentPane().add(jTextFieldServer, gridBagConstraints);

        jTextFieldPort.setText("2101");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 10);
        getContentPane().add(jTextFieldPort, gridBagConstraints);

        jTextFieldUser.setText("test");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 10);
        getContentPane().add(jTextFieldUser, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 10);
        getContentPane().add(jTextFieldStream, gridBagConstraints);

        jPanel1.setBackground(new Color(255, 255, 255));
        // jPanel1 takes the server field's border while the password field drops its own, so the
        // password and the eye toggle look like a single field.
        jPanel1.setBorder(jTextFieldServer.getBorder());
        jPanel1.setMinimumSize(new Dimension(77, 20));
        jPanel1.setPreferredSize(new Dimension(77, 20));
        GridBagLayout jPanel1Layout = new GridBagLayout();
        jPanel1Layout.columnWeights = new double[] {1.0};
        jPanel1Layout.rowWeights = new double[] {1.0};
        jPanel1.setLayout(jPanel1Layout);

        jPasswordFieldNTrip.setText("BETATEST");
        jPasswordFieldNTrip.setBorder(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(jPasswordFieldNTrip, gridBagConstraints);

        jToggleButtonEye.setIcon(
            new ImageIcon(
                getClass().getResource("/resources/show.png")
            )
        );
        jToggleButtonEye.setBorderPainted(false);
        jToggleButtonEye.setContentAreaFilled(false);
        jToggleButtonEye.setFocusPainted(false);
        jToggleButtonEye.setMaximumSize(new Dimension(20, 9));
        jToggleButtonEye.setMinimumSize(new Dimension(20, 20));
        jToggleButtonEye.setPreferredSize(new Dimension(20, 20));
        jToggleButtonEye.setPressedIcon(
            new ImageIcon(
                getClass().getResource(
                    "/resources/pressed_show.png"
                )
            )
        );
        jToggleButtonEye.setSelectedIcon(
            new ImageIcon(
                getClass().getResource(
                    "/resources/hide.png"
                )
            )
        );
        jToggleButtonEye.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonEyeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        jPanel1.add(jToggleButtonEye, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 10);
        getContentPane().add(jPanel1, gridBagConstraints);

        jButtonSet.setText("Set");
        jButtonSet.setMinimumSize(new Dimension(65, 23));
        jButtonSet.setPreferredSize(new Dimension(65, 23));
        jButtonSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        getContentPane().add(jButtonSet, gridBagConstraints);

        jButtonQuery.setText("Query");
        jButtonQuery.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonQueryActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        getContentPane().add(jButtonQuery, gridBagConstraints);

        // jPanel2 only wraps the scroll pane, so the pane can fill the bottom row.
        jPanel2.setMinimumSize(new Dimension(23, 80));
        jPanel2.setPreferredSize(new Dimension(100, 80));
        GridBagLayout jPanel2Layout = new GridBagLayout();
        jPanel2Layout.columnWeights = new double[] {1.0};
        jPanel2Layout.rowWeights = new double[] {1.0};
        jPanel2.setLayout(jPanel2Layout);

        jPanelHistory.setBackground(new Color(255, 255, 255));
        // The Y_AXIS BoxLayout stacks the header and then one panel per history row.
        jPanelHistory.setLayout(new BoxLayout(jPanelHistory, BoxLayout.Y_AXIS));

        jPanel3.setBackground(new Color(255, 255, 255));
        jPanel3.setMaximumSize(new Dimension(2147483647, 25));
        jPanel3.setMinimumSize(new Dimension(108, 25));
        jPanel3.setPreferredSize(new Dimension(82, 25));
        GridBagLayout jPanel3Layout = new GridBagLayout();
        // The header columns are a label, a thin vertical divider and a label, with a horizontal
        // rule spanning all three underneath.
        jPanel3Layout.columnWeights = new double[] {0.6, 0.05, 0.4};
        jPanel3Layout.rowWeights = new double[] {1.0, 0.0};
        jPanel3.setLayout(jPanel3Layout);

        jLabel6.setText("Recent Settings ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        jPanel3.add(jLabel6, gridBagConstraints);

        jSeparator2.setOrientation(JSeparator.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel3.add(jSeparator2, gridBagConstraints);

        jLabel7.setText("Remove");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        jPanel3.add(jLabel7, gridBagConstraints);

        jSeparator1.setMaximumSize(new Dimension(32767, 1));
        jSeparator1.setMinimumSize(new Dimension(0, 1));
        jSeparator1.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanel3.add(jSeparator1, gridBagConstraints);

        jPanelHistory.add(jPanel3);

        jScrollPane1.setViewportView(jPanelHistory);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanel2.add(jScrollPane1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 15, 10);
        getContentPane().add(jPanel2, gridBagConstraints);

        jLabel8.setText("Reference Frame");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 10, 0);
        getContentPane().add(jLabel8, gridBagConstraints);

        // The item order defines the frame codes sent and received: index 0 is WGS84 and index 1
        // is NAD83.
        jComboBoxFrame.setModel(new DefaultComboBoxModel<>(new String[] { "WGS84", "NAD83" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 10, 10);
        getContentPane().add(jComboBoxFrame, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jToggleButtonEyeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonEyeActionPerformed
        
        if (jToggleButtonEye.isSelected()) {
            
            // An echo char of 0 shows the password as plain text. The pressed icon is swapped to
            // match the new toggle state.
            jPasswordFieldNTrip.setEchoChar((char)0);
            jToggleButtonEye.setPressedIcon(new ImageIcon(
                    getClass().getResource("/resources/pressed_hide.png")));
        } else {
            
            // This restores bullet masking and the matching pressed icon.
            jPasswordFieldNTrip.setEchoChar('\u2022');
            jToggleButtonEye.setPressedIcon(new ImageIcon(
                    getClass().getResource("/resources/pressed_show.png")));
        }
    }//GEN-LAST:event_jToggleButtonEyeActionPerformed

    private void jButtonSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSetActionPerformed
        
        // do not check other fields as we have input verifiers to do the work
        try {
            
            // A mount point is required because it also keys the history.
            if (jTextFieldStream.getText().equals("")) {
                JOptionPane.showMessageDialog(this, 
                        "Please set a mount point.");
                return;
            }
            
            // A user name with spaces is rejected before anything is sent.
            if (jTextFieldUser.getText().contains(" ")) {
                JOptionPane.showMessageDialog(this, 
                        "User name cannot contain spaces.");
                return; 
            }
            
            // Nothing is recorded in the history unless the setting was written to the port.
            if (sendNTRIPSetting() < 0)
                return;

            // The port parse cannot fail here, because sendNTRIPSetting has already parsed the
            // same text. The user is kept as typed, possibly empty, rather than as the marker
            // string.
            NTRIPSetting setting = new NTRIPSetting(
                    jTextFieldServer.getText(), 
                    jComboBoxFrame.getSelectedIndex(),
                    Integer.parseInt(jTextFieldPort.getText()),
                    jTextFieldUser.getText(), 
                    String.valueOf(jPasswordFieldNTrip.getPassword()), 
                    jTextFieldStream.getText());
            addNTRIPHistory(setting);   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//GEN-LAST:event_jButtonSetActionPerformed

    private void jButtonQueryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonQueryActionPerformed
        
        // The query is queued as USER_QUERY, so its reply is shown in a dialog instead of filling
        // the form.
        if (queryNTRIPSetting())
            NTRIPQueries.add("USER_QUERY");
    }//GEN-LAST:event_jButtonQueryActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonQuery;
    private JButton jButtonSet;
    private JComboBox<String> jComboBoxFrame;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanelHistory;
    private JPasswordField jPasswordFieldNTrip;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField jTextFieldPort;
    private JTextField jTextFieldServer;
    private JTextField jTextFieldStream;
    private JTextField jTextFieldUser;
    private JToggleButton jToggleButtonEye;
    // End of variables declaration//GEN-END:variables
}
