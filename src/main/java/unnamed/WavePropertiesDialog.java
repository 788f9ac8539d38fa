/*
 * Shows the display name and sixteen RIFF INFO text values of a wave file in an editable dialog,
 * and on OK writes them back by rebuilding the whole file. The constructor reads each value from a
 * WaveformFile2 and lays out seventeen label and field rows beside an OK and Cancel column. That
 * reader is either the one held by a given TrackView or one opened read-only from a path.
 * actionPerformed walks the source chunk by chunk into a scratch file, copying unrelated chunks
 * byte for byte, replacing or adding the DISP and LIST INFO chunks from the field text, then
 * patching sizes and copying the result over the wave path. writeTextChunk, writeOptionalChunk and
 * writeLittleEndianInt share one 1024-byte buffer with it, and lockFields turns OK into a plain
 * close.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Acts as its own ActionListener, so OK and Cancel both arrive in actionPerformed, which tells
 * them apart by comparing the event source with the two button fields.
 */
public final class WavePropertiesDialog
        extends JDialog
        implements ActionListener {
    /**
     * Holds the text of the DISP chunk. Unlike the INFO fields, it is always written on OK, even
     * when empty. Its editability is the single flag actionPerformed checks to decide whether to
     * save at all.
     */
    private JTextField displayName;

    /**
     * This field and the fifteen declared after it each map to one four-character INFO subchunk.
     * An empty value drops that subchunk from the rewritten LIST instead of writing an empty
     * string.
     */
    private JTextField artist;

    private JTextField commissioned;

    private JTextField comments;

    private JTextField copyright;

    private JTextField creationDate;

    private JTextField engineer;

    private JTextField genre;

    private JTextField keywords;

    private JTextField medium;

    private JTextField title;

    private JTextField product;

    private JTextField subject;

    private JTextField software;

    private JTextField source;

    private JTextField sourceForm;

    private JTextField technician;

    /**
     * Compared by identity against the event source in actionPerformed, so these must stay the
     * same instances that were registered with addActionListener.
     */
    private JButton okButton;

    private JButton cancelButton;

    /**
     * Null when the dialog was opened from a plain file. Otherwise its audioFile supplies
     * waveFile, and that audioFile is fetched again during saving.
     */
    private TrackView wave;

    /**
     * Source of every read in the constructor and in the save path. Its path also seeds the
     * scratch file name and is where the rebuilt file is finally copied.
     */
    private WaveformFile2 waveFile;

    /**
     * Builds the dialog around an existing track view or, when wave is null, around the file
     * argument; file is only dereferenced in that null case. If opening fails, it shows an error,
     * disposes and returns before any field is created, so no component is built and pack is never
     * reached.
     */
    public WavePropertiesDialog(TrackView wave, File file) {
        // CurvePoint.frame becomes the owner window of this dialog.
        super(CurvePoint.frame);

        // Created before the layout so the Escape binding on the Cancel button can reuse it; it is
        // handed this dialog.
        CloseAction7 close = new CloseAction7(this);

        setTitle("Wave Properties");

        this.wave = wave;
        if (this.wave == null) {
            try {
                // Opened in mode "r", so this reader is only read from; the save path writes
                // everything to a separate scratch file.
                waveFile = new WaveformFile2(file.getPath(), "r", false);
            } catch (IOException exception) {
                JOptionPane.showMessageDialog(this,
                        "Cannot read wave file",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
        } else {
            // Reuses the track's already open audio file object rather than opening the path a
            // second time.
            waveFile = wave.audioFile;
        }

        // The content pane holds two cells in one row: the form panel in column 0 and the button
        // column in column 1.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);

        JPanel leftPanel = new JPanel();
        GridBagLayout leftGridbag = new GridBagLayout();
        GridBagConstraints leftConstraints = new GridBagConstraints();
        leftPanel.setLayout(leftGridbag);

        JLabel displayNameLabel;
        // Every row reuses leftConstraints. GridBagLayout.setConstraints stores a copy, so later
        // changes to gridx, gridy or weightx do not disturb rows already placed, while the insets
        // and anchor set here carry over to all later rows.
        leftConstraints.gridx = 0;
        leftConstraints.gridy = 0;
        // Labels get weightx 0 and fields weightx 1, so any extra width goes only to the text
        // fields. weighty 1 on every row spreads extra height evenly across rows.
        leftConstraints.weightx = 0;
        leftConstraints.weighty = 1;
        leftConstraints.insets.left = 5;
        leftConstraints.insets.top = 5;
        leftConstraints.anchor = GridBagConstraints.NORTHWEST;
        leftConstraints.fill = GridBagConstraints.HORIZONTAL;
        leftPanel.add(displayNameLabel = new JLabel("Display name: "));
        displayNameLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(displayNameLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        // Prefilled with whatever findInfoText returns for the DISP ID. Each row below uses the
        // same call with its own four-character ID.
        leftPanel.add(displayName = new JTextField(waveFile.findInfoText("DISP",
                true)));
        displayName.setFont(Fonts.getSansSerifFont());
        displayName.setToolTipText("Enter display name");
        // Only this field sets a column count. All fields share grid column 1 and fill
        // horizontally, so this preferred width also sizes the column for every other field.
        displayName.setColumns(30);
        leftGridbag.setConstraints(displayName, leftConstraints);

        JLabel artistLabel;
        // Rows advance by gridy while gridx alternates between 0 for the label and 1 for its
        // field. weightx must be reset to 0 for each label because the previous field left it at
        // 1.
        leftConstraints.gridy = 1;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(artistLabel = new JLabel("Artist: "));
        artistLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(artistLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(artist = new JTextField(waveFile.findInfoText("IART",
                true)));
        artist.setFont(Fonts.getSansSerifFont());
        artist.setToolTipText("Enter artist of the original subject of the file");
        leftGridbag.setConstraints(artist, leftConstraints);

        JLabel commissionedLabel;
        leftConstraints.gridy = 2;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(commissionedLabel = new JLabel("Commissioned: "));
        commissionedLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(commissionedLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(commissioned = new JTextField(waveFile.findInfoText("ICMS",
                true)));
        commissioned.setFont(Fonts.getSansSerifFont());
        commissioned.setToolTipText("Enter name of person or organization that commissioned the subject of the file");
        leftGridbag.setConstraints(commissioned, leftConstraints);

        JLabel copyrightLabel;
        leftConstraints.gridy = 3;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(copyrightLabel = new JLabel("Copyright: "));
        copyrightLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(copyrightLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(copyright = new JTextField(waveFile.findInfoText("ICOP",
                true)));
        copyright.setFont(Fonts.getSansSerifFont());
        copyright.setToolTipText("Enter copyright information about the file (e.g., Copyright John Doe 2003)");
        leftGridbag.setConstraints(copyright, leftConstraints);

        JLabel creationDateLabel;
        leftConstraints.gridy = 4;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(creationDateLabel = new JLabel("Creation date: "));
        creationDateLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(creationDateLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(creationDate = new JTextField(waveFile.findInfoText("ICRD",
                true)));
        creationDate.setFont(Fonts.getSansSerifFont());
        creationDate.setToolTipText("Enter date the subject of the file was created (e.g., 2003-05-30)");
        leftGridbag.setConstraints(creationDate, leftConstraints);

        JLabel engineerLabel;
        leftConstraints.gridy = 5;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(engineerLabel = new JLabel("Engineer: "));
        engineerLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(engineerLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(engineer = new JTextField(waveFile.findInfoText("IENG",
                true)));
        engineer.setFont(Fonts.getSansSerifFont());
        engineer.setToolTipText("Enter name of the engineer who worked on" +
                "the file");
        leftGridbag.setConstraints(engineer, leftConstraints);

        JLabel genreLabel;
        leftConstraints.gridy = 6;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(genreLabel = new JLabel("Genre: "));
        genreLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(genreLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(genre = new JTextField(waveFile.findInfoText("IGNR",
                true)));
        genre.setFont(Fonts.getSansSerifFont());
        genre.setToolTipText("Enter genre of the subject");
        leftGridbag.setConstraints(genre, leftConstraints);

        JLabel keywordsLabel;
        leftConstraints.gridy = 7;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(keywordsLabel = new JLabel("Keywords: "));
        keywordsLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(keywordsLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(keywords = new JTextField(waveFile.findInfoText("IKEY",
                true)));
        keywords.setFont(Fonts.getSansSerifFont());
        keywords.setToolTipText("Enter list of keywords for the file or" +
                " its subject (separate by semicolon and a blank)");
        leftGridbag.setConstraints(keywords, leftConstraints);

        JLabel mediumLabel;
        leftConstraints.gridy = 8;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(mediumLabel = new JLabel("Medium: "));
        mediumLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(mediumLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(medium = new JTextField(waveFile.findInfoText("IMED",
                true)));
        medium.setFont(Fonts.getSansSerifFont());
        medium.setToolTipText("Enter medium for the original subject of the file");
        leftGridbag.setConstraints(medium, leftConstraints);

        JLabel titleLabel;
        leftConstraints.gridy = 9;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        // The label reads Name, while the field is stored in title and bound to the INAM ID.
        leftPanel.add(titleLabel = new JLabel("Name: "));
        titleLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(titleLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(title = new JTextField(waveFile.findInfoText("INAM",
                true)));
        title.setFont(Fonts.getSansSerifFont());
        title.setToolTipText("Enter title of the subject of the file");
        leftGridbag.setConstraints(title, leftConstraints);

        JLabel productLabel;
        leftConstraints.gridy = 10;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(productLabel = new JLabel("Product: "));
        productLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(productLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(product = new JTextField(waveFile.findInfoText("IPRD",
                true)));
        product.setFont(Fonts.getSansSerifFont());
        product.setToolTipText("Enter name of the title the subject was" +
                " originally intended for");
        leftGridbag.setConstraints(product, leftConstraints);

        JLabel subjectLabel;
        leftConstraints.gridy = 11;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(subjectLabel = new JLabel("Subject: "));
        subjectLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(subjectLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(subject = new JTextField(waveFile.findInfoText("ISBJ",
                true)));
        subject.setFont(Fonts.getSansSerifFont());
        subject.setToolTipText("Enter contents of the file");
        leftGridbag.setConstraints(subject, leftConstraints);

        JLabel softwareLabel;
        leftConstraints.gridy = 12;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(softwareLabel = new JLabel("Software: "));
        softwareLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(softwareLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(software = new JTextField(waveFile.findInfoText("ISFT",
                true)));
        software.setFont(Fonts.getSansSerifFont());
        software.setToolTipText("Enter name of the software package used" +
                " to create the file");
        leftGridbag.setConstraints(software, leftConstraints);

        JLabel sourceLabel;
        leftConstraints.gridy = 13;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(sourceLabel = new JLabel("Source: "));
        sourceLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(sourceLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(source = new JTextField(waveFile.findInfoText("ISRC",
                true)));
        source.setFont(Fonts.getSansSerifFont());
        source.setToolTipText("Enter name of the person or organization" +
                " that supplied the original subject of the file");
        leftGridbag.setConstraints(source, leftConstraints);

        JLabel sourceFormLabel;
        leftConstraints.gridy = 14;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(sourceFormLabel = new JLabel("Source form: "));
        sourceFormLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(sourceFormLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(sourceForm = new JTextField(waveFile.findInfoText("ISRF",
                true)));
        sourceForm.setFont(Fonts.getSansSerifFont());
        sourceForm.setToolTipText("Enter original form of the material" +
                " that was digitized");
        leftGridbag.setConstraints(sourceForm, leftConstraints);

        JLabel technicianLabel;
        leftConstraints.gridy = 15;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(technicianLabel = new JLabel("Technician: "));
        technicianLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(technicianLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        leftPanel.add(technician = new JTextField(waveFile.findInfoText("ITCH",
                true)));
        technician.setFont(Fonts.getSansSerifFont());
        technician.setToolTipText("Enter technician who digitized the" +
                " subject file");
        leftGridbag.setConstraints(technician, leftConstraints);

        JLabel commentsLabel;
        // The bottom inset is set only for this last row. Because the constraints object is
        // reused, both the Comments label and its field get a 5-pixel gap below.
        leftConstraints.insets.bottom = 5;
        leftConstraints.gridy = 16;
        leftConstraints.gridx = 0;
        leftConstraints.weightx = 0;
        leftPanel.add(commentsLabel = new JLabel("Comments: "));
        commentsLabel.setFont(Fonts.getSansSerifFont());
        leftGridbag.setConstraints(commentsLabel, leftConstraints);

        leftConstraints.gridx = 1;
        leftConstraints.weightx = 1;
        // ICMT appears last on screen but sits third in the fixed order the save path uses for
        // appended subchunks.
        leftPanel.add(comments = new JTextField(waveFile.findInfoText("ICMT",
                true)));
        comments.setFont(Fonts.getSansSerifFont());
        comments.setToolTipText("Enter general comments about the" +
                " file or its subject");
        leftGridbag.setConstraints(comments, leftConstraints);

        // The form panel takes all spare width and height of the dialog: weight 1 in both
        // directions with fill BOTH.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(leftPanel, c);
        getContentPane().add(leftPanel);

        JPanel rightPanel = new JPanel();
        GridBagLayout rightGridbag = new GridBagLayout();
        GridBagConstraints rightConstraints = new GridBagConstraints();
        rightPanel.setLayout(rightGridbag);

        // Both buttons send their events to this dialog; actionPerformed picks the branch by event
        // source.
        okButton = new JButton("OK");
        okButton.setFont(Fonts.getSansSerifFont());
        okButton.addActionListener(this);
        rightConstraints.gridx = 0;
        rightConstraints.gridy = 0;
        rightConstraints.weightx = 1;

        // Leave space above button
        rightConstraints.insets.top = 5;
        rightConstraints.anchor = GridBagConstraints.NORTHWEST;
        // fill HORIZONTAL in a shared column makes OK and Cancel equally wide, sized by the wider
        // of the two.
        rightConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightPanel.add(okButton);
        rightGridbag.setConstraints(okButton, rightConstraints);

        cancelButton = new JButton("Cancel");
        cancelButton.setFont(Fonts.getSansSerifFont());
        cancelButton.addActionListener(this);

        // WHEN_IN_FOCUSED_WINDOW makes Escape fire anywhere in the dialog, not only when Cancel
        // has focus. The string key links this input map entry to the CloseAction7 in the action
        // map, so Escape runs that action and does not go through actionPerformed.
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                        "pressed ESCAPE");
        cancelButton.getActionMap().put("pressed ESCAPE", close);

        rightConstraints.gridy = 1;
        rightPanel.add(cancelButton);
        rightGridbag.setConstraints(cancelButton, rightConstraints);

        // The empty spacer in row 2 has weighty 1 and absorbs all spare height, which keeps both
        // buttons pinned to the top of their column.
        JPanel spacer = new JPanel();
        rightConstraints.gridy = 2;
        rightConstraints.weighty = 1;
        rightConstraints.fill = GridBagConstraints.BOTH;
        rightPanel.add(spacer);
        rightGridbag.setConstraints(spacer, rightConstraints);

        // c still carries gridy 0, weighty 1 and fill BOTH from the form panel. Only the column,
        // weightx and side insets change, so the button column keeps its preferred width.
        c.gridx = 1;
        c.weightx = 0;
        c.insets.right = 5;
        c.insets.left = 5;

        // Leave space at either end
        gridbag.setConstraints(rightPanel, c);
        getContentPane().add(rightPanel);

        // Sizes the dialog to the preferred sizes of both panels; the dialog is not made visible
        // here.
        pack();
    }

    /**
     * Must implement this interface from ActionListener.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The save builds the scratch file in two passes: a raw copy of the RIFF body, then, after
        // truncation, a chunk-by-chunk rewrite. Each write helper that fails has already shown its
        // own message, so the many early returns simply stop the save and leave the dialog open.
        RandomAccessFile temp;
        String tempName;
        String waveName;
        // One 1024-byte buffer serves raw copies, chunk IDs and text. The helpers overwrite it, so
        // its contents are only meaningful right after the read or assignment that filled it.
        byte[] buffer = new byte[1024];

        // Each flag records whether the chunk or INFO subchunk was found in the source and
        // rewritten in place. After the walk, every field still false is appended, so no nonempty
        // value is lost.
        boolean dispWritten = false;
        boolean listWritten = false;
        boolean artistWritten = false;
        boolean commissionedWritten = false;
        boolean commentsWritten = false;
        boolean copyrightWritten = false;
        boolean creationWritten = false;
        boolean engineerWritten = false;
        boolean genreWritten = false;
        boolean keywordsWritten = false;
        boolean mediumWritten = false;
        boolean titleWritten = false;
        boolean productWritten = false;
        boolean subjectWritten = false;
        boolean softwareWritten = false;
        boolean sourceWritten = false;
        boolean sourceFormWritten = false;
        boolean technicianWritten = false;

        // Cancel discards every edit; at this point nothing has been read or written.
        if (e.getSource() == cancelButton) {
            dispose();
        } else if (e.getSource() == okButton) {
            // lockFields makes displayName read-only, so a locked dialog closes on OK without
            // touching any file.
            if (!displayName.isEditable()) {
                dispose();
                return;
            }

            // The scratch path comes from nextFreeName applied to the wave path. waveName is kept
            // separately because waveFile may be reassigned below.
            tempName = BeatSettings.nextFreeName(waveFile.path);
            waveName = waveFile.path;

            try {
                temp = new RandomAccessFile(tempName, "rw");

                // All chunks are enclosed in a RIFF chunk.
                temp.writeBytes("RIFF");

                // The size of the RIFF chunk is the size of the file minus
                // 8 bytes for the ID and size of the RIFF chunk.
                waveFile.seek(4);
                // The value read here doubles as the byte count for the raw copy below. Reading it
                // leaves waveFile at offset 8, which is where that copy starts.
                int remaining = (int) waveFile.readUIntLE();
                if (!writeLittleEndianInt(temp, remaining)) {
                    JOptionPane.showMessageDialog(this,
                            "Cannot write to wave file",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Chunks start on word boundaries. If the size of a chunk is
                // odd, a padding byte of zero must be added.
                while (remaining % 2 != 0) {
                    remaining++;
                }

                // Copy the old wave file to a new one.
                while (true) {
                    // Copies in blocks of at most 1024 bytes. For example, 2,500 bytes go as 1024,
                    // 1024 and 452, after which size is 0 and the loop ends.
                    int size = Math.min(1024, remaining);
                    if (size <= 0) {
                        break;
                    }
                    waveFile.read(buffer, 0, size);
                    temp.write(buffer, 0, size);
                    remaining -= size;
                }

                // Closed before copyFile works on the same path.
                temp.close();
                // copyFile receives the wave path first and the scratch path second. A false
                // result aborts the save, with the dialog left open.
                if (!BeatSettings.singleWaveView.copyFile(new File(waveName),
                        new File(tempName))) {
                    JOptionPane.showMessageDialog(this,
                            "Cannot write to wave file",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // When a track view owns the file, its current audioFile is fetched again, so the
                // walk below reads through that object.
                if (wave != null) {
                    waveFile = wave.audioFile;
                }

                // the edited RIFF goes to the temporary file, read from the original
                temp = new RandomAccessFile(tempName, "rw");
                // Truncating to zero discards whatever the raw pass and the copy left in the
                // scratch file, so the rebuilt RIFF starts at byte 0.
                temp.setLength(0);
                // The chunk walk relies on the header parsed here. On failure, the dialog is
                // dismissed and the scratch file closed before returning.
                if (!waveFile.readRiffHeader()) {
                    JOptionPane.showMessageDialog(this,
                            "Cannot read wave file",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    dispose();
                    temp.close();
                    return;
                }
                // Copies the 12-byte RIFF header (ID, size and form type) unchanged. Its size
                // field is overwritten at the end, once the new length is known.
                waveFile.seek(0);
                waveFile.read(buffer, 0, 12);
                temp.write(buffer, 0, 12);

                // Each pass handles the current chunk and then steps to the next one. The walk
                // ends when stepping yields a chunk whose ID is RIFF again.
                boolean lastChunk = false;
                while (!lastChunk) {
                    // On the first pass the reader still sits on the RIFF chunk itself, so it
                    // descends into its first subchunk.
                    if (waveFile.getChunkId().equals("RIFF")) {
                        waveFile.enterChunk(null);
                    }
                    // Only DISP chunks and LIST chunks of form INFO are rebuilt from the fields;
                    // every other chunk falls to the raw copy in the else branch.
                    if ((waveFile.getChunkId().equals("LIST") &&
                            waveFile.getFormType().equals("INFO")) ||
                            waveFile.getChunkId().equals("DISP")) {
                        if (waveFile.getChunkId().equals("DISP")) {
                            // getDataOffset points past the 8-byte chunk header, so subtracting 8
                            // lands on the four-byte ID.
                            waveFile.seek(waveFile.getDataOffset() - 8);
                            waveFile.read(buffer, 0, 4);
                            temp.write(buffer, 0, 4);
                            String data = displayName.getText();
                            // The payload is a 4-byte type identifier, the name bytes and a null.
                            // For "Drum" that is 4 + 4 + 1 = 9, written as a size of 10 and
                            // followed by one pad byte.
                            int size = 4 + data.length() + 1;
                            int total = size;

                            // Round the chunk size up to a word boundary.
                            while (total % 2 != 0) {
                                total++;
                            }
                            if (!writeLittleEndianInt(temp, total)) {
                                return;
                            }
                            // Skips the old size field, which the value just written replaces; the
                            // original type identifier is kept.
                            waveFile.skipBytes(4);
                            waveFile.read(buffer, 0, 4);
                            // Copy the display name type identifier.
                            temp.write(buffer, 0, 4);
                            // Each char is cast to a byte, so only its low 8 bits are written.
                            for (int i = 0; i < data.length(); ++i) {
                                buffer[i] = (byte) data.charAt(i);
                            }
                            // Terminate the name with a null byte.
                            buffer[data.length()] = 0;
                            // size - 4 is the name length plus its null terminator.
                            temp.write(buffer, 0, size - 4);
                            buffer[0] = 0;
                            // Need to pad the chunk to an even number of bytes.
                            while (size % 2 != 0) {
                                temp.write(buffer[0]);
                                ++size;
                            }
                            // Marks DISP as present, so the fallback after the walk does not
                            // append a second one.
                            dispWritten = true;
                        } else if (waveFile.getChunkId().equals("LIST") &&
                                waveFile.getFormType().equals("INFO")) {
                            // Back up to the beginning of the list chunk.
                            waveFile.seek(waveFile.getDataOffset() - 12);
                            // The data offset of a LIST lies after its form type, so subtracting
                            // 12 reaches the LIST ID, which is copied as is.
                            waveFile.read(buffer, 0, 4);
                            temp.write(buffer, 0, 4);
                            // The original list size, counting the INFO word plus all subchunks,
                            // bounds the walk below.
                            int listSize = (int) waveFile.readUIntLE();
                            // Write the size of the list to be later updated
                            // after new sub-chunks are added.
                            // The size will include the word "INFO".
                            temp.write(0);
                            temp.write(0);
                            temp.write(0);
                            temp.write(0);
                            // listStart marks the byte right after the size placeholder, where
                            // INFO begins; the final list size is measured from here.
                            long listStart = temp.getFilePointer();
                            waveFile.read(buffer, 0, 4);
                            // Write the "INFO" word.
                            temp.write(buffer, 0, 4);
                            // listOffsetStart is the source position of the first subchunk.
                            long listOffsetStart = waveFile.getFilePointer();

                            // The bound subtracts 4 because listSize includes INFO: with listSize
                            // 30, the subchunks occupy the 26 bytes after listOffsetStart.
                            // startPos is refreshed from the reader after each subchunk is
                            // skipped.
                            for (long startPos = listOffsetStart;
                                 startPos < listOffsetStart + listSize - 4;
                                 startPos = waveFile.getFilePointer()) {
                                // Read the chunk id.
                                waveFile.read(buffer, 0, 4);
                                // Recognized IDs are matched byte by byte. A match is replaced by
                                // the field text at the same position in the list. If the source
                                // holds two subchunks with the same ID, both are replaced by the
                                // same text.
                                if (buffer[0] == 'I' && buffer[1] == 'A' &&
                                        buffer[2] == 'R' && buffer[3] == 'T') {
                                    // An empty field writes nothing and leaves its flag false. The
                                    // old subchunk is therefore dropped, and writeOptionalChunk
                                    // later adds nothing either.
                                    if (artist.getText() != null &&
                                            artist.getText().length() > 0) {
                                        // buffer still holds the ID just read. writeTextChunk
                                        // writes that ID first and then reuses the buffer for the
                                        // text.
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                artist)) {
                                            return;
                                        }
                                        // Set only after a successful write, so a nonempty field
                                        // is never appended a second time.
                                        artistWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'C' &&
                                        buffer[2] == 'M' && buffer[3] == 'S') {
                                    if (commissioned.getText() != null &&
                                            commissioned.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                commissioned)) {
                                            return;
                                        }
                                        commissionedWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'C' &&
                                        buffer[2] == 'M' && buffer[3] == 'T') {
                                    if (comments.getText() != null &&
                                            comments.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                comments)) {
                                            return;
                                        }
                                        commentsWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'C' &&
                                        buffer[2] == 'O' && buffer[3] == 'P') {
                                    if (copyright.getText() != null &&
                                            copyright.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                copyright)) {
                                            return;
                                        }
                                        copyrightWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'C' &&
                                        buffer[2] == 'R' && buffer[3] == 'D') {
                                    if (creationDate.getText() != null &&
                                            creationDate.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                creationDate)) {
                                            return;
                                        }
                                        creationWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'E' &&
                                        buffer[2] == 'N' && buffer[3] == 'G') {
                                    if (engineer.getText() != null &&
                                            engineer.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                engineer)) {
                                            return;
                                        }
                                        engineerWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'G' &&
                                        buffer[2] == 'N' && buffer[3] == 'R') {
                                    if (genre.getText() != null &&
                                            genre.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                genre)) {
                                            return;
                                        }
                                        genreWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'K' &&
                                        buffer[2] == 'E' && buffer[3] == 'Y') {
                                    if (keywords.getText() != null &&
                                            keywords.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                keywords)) {
                                            return;
                                        }
                                        keywordsWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'M' &&
                                        buffer[2] == 'E' && buffer[3] == 'D') {
                                    if (medium.getText() != null &&
                                            medium.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                medium)) {
                                            return;
                                        }
                                        mediumWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'N' &&
                                        buffer[2] == 'A' && buffer[3] == 'M') {
                                    if (title.getText() != null &&
                                            title.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                title)) {
                                            return;
                                        }
                                        titleWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'P' &&
                                        buffer[2] == 'R' && buffer[3] == 'D') {
                                    if (product.getText() != null &&
                                            product.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                product)) {
                                            return;
                                        }
                                        productWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'S' &&
                                        buffer[2] == 'B' && buffer[3] == 'J') {
                                    if (subject.getText() != null &&
                                            subject.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                subject)) {
                                            return;
                                        }
                                        subjectWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'S' &&
                                        buffer[2] == 'F' && buffer[3] == 'T') {
                                    if (software.getText() != null &&
                                            software.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                software)) {
                                            return;
                                        }
                                        softwareWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'S' &&
                                        buffer[2] == 'R' && buffer[3] == 'C') {
                                    if (source.getText() != null &&
                                            source.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                source)) {
                                            return;
                                        }
                                        sourceWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'S' &&
                                        buffer[2] == 'R' && buffer[3] == 'F') {
                                    if (sourceForm.getText() != null &&
                                            sourceForm.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                sourceForm)) {
                                            return;
                                        }
                                        sourceFormWritten = true;
                                    }
                                } else if (buffer[0] == 'I' && buffer[1] == 'T' &&
                                        buffer[2] == 'C' && buffer[3] == 'H') {
                                    if (technician.getText() != null &&
                                            technician.getText().length() > 0) {
                                        if (!writeTextChunk(temp,
                                                buffer,
                                                technician)) {
                                            return;
                                        }
                                        technicianWritten = true;
                                    }
                                } else {
                                    // Copy any other chunk unchanged.
                                    remaining = (int) waveFile.readUIntLE();
                                    while (remaining % 2 != 0) remaining++;
                                    // The size was read just after the ID and rounded up to even.
                                    // Seeking back to startPos lets the full 8-byte header be
                                    // copied, followed by the padded payload; a 5-byte payload
                                    // copies 8 + 6 bytes.
                                    waveFile.seek(startPos);
                                    waveFile.read(buffer, 0, 8);
                                    temp.write(buffer, 0, 8);
                                    while (true) {
                                        int size = Math.min(1024, remaining);
                                        if (size <= 0) {
                                            break;
                                        }
                                        waveFile.read(buffer, 0, size);
                                        temp.write(buffer, 0, size);
                                        remaining -= size;
                                    }
                                    // Returns the reader to the size field, so the shared
                                    // size-and-skip code below steps over this subchunk the same
                                    // way as over recognized ones.
                                    waveFile.seek(startPos + 4);
                                }
                                // Read the size of the data.
                                // The size does not include the padding byte,
                                // if it exists.
                                int size = (int) waveFile.readUIntLE();
                                // Add an extra byte if the data is not padded
                                // to make the next chunk start on a word
                                // boundary.
                                while (size % 2 != 0) size++;
                                // Skipping the padded size (5 becomes 6) leaves the reader on the
                                // next subchunk ID, which the loop update then records as
                                // startPos.
                                waveFile.skipBytes(size);

                                // Also stops once the reader reaches the end of the LIST as
                                // reported by the chunk offsets, in addition to the listSize
                                // bound.
                                if (waveFile.getFilePointer() >=
                                        waveFile.getDataOffset() +
                                                waveFile.getChunkSize()) {
                                    break;
                                }
                            }

                            // Append the fields that had no chunk in the list.
                            if (!artistWritten && !writeOptionalChunk(temp, "IART", buffer, artist)) {
                                return;
                            }
                            if (!commissionedWritten && !writeOptionalChunk(temp, "ICMS", buffer, commissioned)) {
                                return;
                            }
                            if (!commentsWritten && !writeOptionalChunk(temp, "ICMT", buffer, comments)) {
                                return;
                            }
                            if (!copyrightWritten && !writeOptionalChunk(temp, "ICOP", buffer, copyright)) {
                                return;
                            }
                            if (!creationWritten && !writeOptionalChunk(temp, "ICRD", buffer, creationDate)) {
                                return;
                            }
                            if (!engineerWritten && !writeOptionalChunk(temp, "IENG", buffer, engineer)) {
                                return;
                            }
                            if (!genreWritten && !writeOptionalChunk(temp, "IGNR", buffer, genre)) {
                                return;
                            }
                            if (!keywordsWritten && !writeOptionalChunk(temp, "IKEY", buffer, keywords)) {
                                return;
                            }
                            if (!mediumWritten && !writeOptionalChunk(temp, "IMED", buffer, medium)) {
                                return;
                            }
                            if (!titleWritten && !writeOptionalChunk(temp, "INAM", buffer, title)) {
                                return;
                            }
                            if (!productWritten && !writeOptionalChunk(temp, "IPRD", buffer, product)) {
                                return;
                            }
                            if (!subjectWritten && !writeOptionalChunk(temp, "ISBJ", buffer, subject)) {
                                return;
                            }
                            if (!softwareWritten && !writeOptionalChunk(temp, "ISFT", buffer, software)) {
                                return;
                            }
                            if (!sourceWritten && !writeOptionalChunk(temp, "ISRC", buffer, source)) {
                                return;
                            }
                            if (!sourceFormWritten && !writeOptionalChunk(temp, "ISRF", buffer, sourceForm)) {
                                return;
                            }
                            if (!technicianWritten && !writeOptionalChunk(temp, "ITCH", buffer, technician)) {
                                return;
                            }

                            // Measured from listStart, size covers INFO and every subchunk
                            // written, which is what a LIST size field counts; listStart - 4 is
                            // the placeholder being filled.
                            int size = (int) (temp.getFilePointer() - listStart);
                            temp.seek(listStart - 4);
                            if (!writeLittleEndianInt(temp, size)) {
                                return;
                            }
                            // Seeks back to the end of the list so the following chunks continue
                            // after it.
                            temp.seek(listStart + size);
                            buffer[0] = 0;
                            // Pad the list chunk to a word boundary.
                            while (size % 2 != 0) {
                                temp.write(buffer[0]);
                                ++size;
                            }

                            // Prevents the fallback after the walk from adding a second LIST INFO.
                            listWritten = true;
                        }
                    } else {
                        // Back up to the beginning of the chunk.
                        waveFile.seek(waveFile.getDataOffset() - 8);
                        waveFile.read(buffer, 0, 8);
                        temp.write(buffer, 0, 8);
                        // The chunk size is rounded up, so the pad byte after an odd payload is
                        // copied along with it.
                        remaining = (int) waveFile.getChunkSize();
                        // Round the chunk size up to a word boundary.
                        while (remaining % 2 != 0) remaining++;

                        while (true) {
                            int size = Math.min(1024, remaining);
                            if (size <= 0) {
                                break;
                            }
                            waveFile.read(buffer, 0, size);
                            temp.write(buffer, 0, size);
                            remaining -= size;
                        }
                    }
                    // exitChunk followed by enterChunk moves the reader on to the following chunk.
                    // The check below ends the walk when that yields RIFF.
                    waveFile.exitChunk();
                    waveFile.enterChunk(null);

                    if (waveFile.getChunkId().equals("RIFF")) {
                        lastChunk = true;
                    }
                }

                // A source without DISP gets one appended after all copied chunks. It is built
                // like the in-place version but with a fresh type identifier instead of a copied
                // one.
                if (!dispWritten) {
                    buffer[0] = 'D';
                    buffer[1] = 'I';
                    buffer[2] = 'S';
                    buffer[3] = 'P';
                    temp.write(buffer, 0, 4);
                    String data = displayName.getText();
                    // For an empty display name, size is 5 and the written size is 6: the type
                    // identifier, a lone null, then one pad byte.
                    int size = 4 + data.length() + 1;
                    int total = size;

                    // Round the chunk size up to a word boundary.
                    while (total % 2 != 0) {
                        total++;
                    }
                    if (!writeLittleEndianInt(temp, total)) {
                        return;
                    }
                    // Display name type identifier is 0x00000001.
                    buffer[0] = 1;
                    buffer[1] = 0;
                    buffer[2] = 0;
                    buffer[3] = 0;
                    temp.write(buffer, 0, 4);
                    for (int i = 0; i < data.length(); ++i) {
                        buffer[i] = (byte) data.charAt(i);
                    }
                    // Terminate the name with a null byte.
                    buffer[data.length()] = 0;
                    temp.write(buffer, 0, size - 4);
                    buffer[0] = 0;
                    // Need to pad the chunk to an even number of bytes.
                    while (size % 2 != 0) {
                        temp.write(buffer[0]);
                        ++size;
                    }
                }

                // When the source has no LIST INFO, a new one holding every nonempty field is
                // appended at the end.
                if (!listWritten) {
                    buffer[0] = 'L';
                    buffer[1] = 'I';
                    buffer[2] = 'S';
                    buffer[3] = 'T';
                    temp.write(buffer, 0, 4);
                    // Here listStart points at the size placeholder itself, not past it as in the
                    // in-place path, which explains the extra 4 in the arithmetic below.
                    long listStart = temp.getFilePointer();
                    // Write zero as a placeholder for the size of the list.
                    temp.write(0);
                    temp.write(0);
                    temp.write(0);
                    temp.write(0);
                    buffer[0] = 'I';
                    buffer[1] = 'N';
                    buffer[2] = 'F';
                    buffer[3] = 'O';
                    temp.write(buffer, 0, 4);
                    if (!writeOptionalChunk(temp, "IART", buffer, artist)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ICMS", buffer, commissioned)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ICMT", buffer, comments)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ICOP", buffer, copyright)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ICRD", buffer, creationDate)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "IENG", buffer, engineer)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "IGNR", buffer, genre)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "IKEY", buffer, keywords)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "IMED", buffer, medium)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "INAM", buffer, title)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "IPRD", buffer, product)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ISBJ", buffer, subject)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ISFT", buffer, software)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ISRC", buffer, source)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ISRF", buffer, sourceForm)) {
                        return;
                    }
                    if (!writeOptionalChunk(temp, "ITCH", buffer, technician)) {
                        return;
                    }

                    // With INFO plus one IART chunk holding "Bob" (12 bytes), the pointer is
                    // listStart + 20; subtracting 4 for the size field gives 16, which is INFO
                    // plus the subchunk.
                    int size = (int) (temp.getFilePointer() - listStart - 4);
                    temp.seek(listStart);
                    if (!writeLittleEndianInt(temp, size)) {
                        return;
                    }
                    // Moves to the end of the list: the size field's own 4 bytes plus size.
                    temp.seek(listStart + size + 4);
                    buffer[0] = 0;
                    // Pad the list chunk to a word boundary.
                    while (size % 2 != 0) {
                        temp.write(buffer[0]);
                        ++size;
                    }
                }

                waveFile.exitChunk();
                waveFile.enterChunk(null);
                // The RIFF size counts every byte after its own 8-byte header; a 1,000-byte result
                // gets 992 in bytes 4 to 7.
                int size = (int) (temp.getFilePointer() - 8);
                temp.seek(4);
                if (!writeLittleEndianInt(temp, size)) {
                    return;
                }
                // Closed before the copy below reads the scratch file.
                temp.close();
            } catch (IOException ide) {
                // Any I/O error during the rebuild lands here; the dialog stays open.
                JOptionPane.showMessageDialog(this,
                        "Error writing data to file",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The rebuilt scratch file is copied onto the wave path. On failure the scratch file
            // is left in place and the dialog stays open.
            if (!BeatSettings.singleWaveView.copyFile(new File(tempName),
                    new File(waveName))) {
                JOptionPane.showMessageDialog(this,
                        "Cannot write to wave file",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The scratch file is deleted only after a successful copy.
            new File(tempName).delete();
            waveFile.readRiffHeader(); // the block's file reads the rewritten chunks
            dispose();
        }
    }

    /**
     * Writes one INFO subchunk: the ID already in buffer[0..3], a size of the text length plus
     * one, the text, a null and, if needed, a pad byte. "Rock" produces 4 + 4 + 5 + 1 = 14 bytes
     * with size 5. Unlike the DISP writer, the size here excludes the pad. The buffer is
     * overwritten, and a failed write shows an error and returns false.
     */
    private boolean writeTextChunk(RandomAccessFile temp,
                                   byte[] buffer,
                                   JTextField field) {
        try {
            // Write the chunk ID.
            temp.write(buffer, 0, 4);
            String data = field.getText();
            // size counts the null terminator but not the pad byte.
            int size = data.length() + 1;
            if (!writeLittleEndianInt(temp, size)) {
                return false;
            }
            // Fill the buffer with the used portion of the string.
            int used = Math.min(data.length(), buffer.length);
            int written = 0;
            while (used > 0) {
                for (int i = 0; i < used; ++i) {
                    buffer[i] = (byte) data.charAt(written + i);
                }
                temp.write(buffer, 0, used);
                written += used;
                used = Math.min(data.length() - written,
                        buffer.length);
            }
            // The null terminator follows the text.
            buffer[0] = 0;
            temp.write(buffer, 0, 1);
            buffer[0] = 0;
            // Need to pad the chunk to an even number of bytes.
            while (size % 2 != 0) {
                temp.write(buffer[0]);
                ++size;
            }
            return true;
        } catch (IOException ide) {
            JOptionPane.showMessageDialog(this,
                    "Error writing data to file",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Treats a null or empty field as success without writing anything, which lets callers pass
     * every field unconditionally. chunkId must have at least four characters; they are placed
     * into buffer as bytes before delegating to writeTextChunk.
     */
    private boolean writeOptionalChunk(RandomAccessFile temp,
                                       String chunkId,
                                       byte[] buffer,
                                       JTextField field) {
        if (field.getText() == null) {
            return true;
        }
        if (field.getText().length() <= 0) {
            return true;
        }
        buffer[0] = (byte) chunkId.charAt(0);
        buffer[1] = (byte) chunkId.charAt(1);
        buffer[2] = (byte) chunkId.charAt(2);
        buffer[3] = (byte) chunkId.charAt(3);
        return writeTextChunk(temp, buffer, field);
    }

    /**
     * Writes field as four bytes, least significant first, as RIFF sizes are stored: 1000 (0x3E8)
     * becomes E8 03 00 00. On failure it shows an error and returns false, so callers can abort.
     */
    private boolean writeLittleEndianInt(RandomAccessFile temp, int field) {
        try {
            byte b1 = (byte) field;
            byte b2 = (byte) ((field >> 8) & 0xff);
            byte b3 = (byte) ((field >> 16) & 0xff);
            byte b4 = (byte) ((field >> 24));

            temp.writeByte(b1);
            temp.writeByte(b2);
            temp.writeByte(b3);
            temp.writeByte(b4);
        } catch (IOException ide) {
            JOptionPane.showMessageDialog(this,
                    "Error writing data to file",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Makes every field read-only. actionPerformed checks displayName's state, so after this call
     * OK only closes the dialog. It needs a successfully constructed dialog, since the fields stay
     * null when opening the file failed.
     */
    public final void lockFields() {
        displayName.setEditable(false);
        artist.setEditable(false);
        commissioned.setEditable(false);
        comments.setEditable(false);
        copyright.setEditable(false);
        creationDate.setEditable(false);
        engineer.setEditable(false);
        genre.setEditable(false);
        keywords.setEditable(false);
        medium.setEditable(false);
        title.setEditable(false);
        product.setEditable(false);
        subject.setEditable(false);
        software.setEditable(false);
        source.setEditable(false);
        sourceForm.setEditable(false);
        technician.setEditable(false);
    }
}
