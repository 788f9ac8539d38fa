/*
 * Plots how loud an audio source is across a range of frequencies, over a short time window that
 * starts at the source's current position. Every control reports to this dialog's own listener
 * methods. These check the typed times and keep the start/end window and the low/high frequency
 * pair consistent in shared fields. A computation starts on first activation or on Update: the
 * panel's buffer is created, then a modal ProgressDialog is built with this dialog as its
 * Runnable. run() reads those shared fields, probes each pixel column's frequency band, draws one
 * vertical bar per column into the panel's graphics, and then marks the image ready.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for every control it creates and as the Runnable given to each
 * ProgressDialog, so the handlers and the computation share the fields below; each handler tells
 * controls apart by comparing the event source.
 */
public final class SpectrumDialog
	extends JDialog
	implements ActionListener, FocusListener, ItemListener, WindowListener,
		Runnable, ChangeListener
{
	/**
	 * Holds the buffer and graphics that run() draws into; createBuffer() must leave buffer
	 * non-null before a computation is started.
	 */
	private FrequencyGraphPanel spectrumPanel;
	/**
	 * The start and end entries show seconds relative to the source's position, whereas startTime
	 * and endTime hold absolute seconds.
	 */
	TimePanel startField;
	TimePanel endField;
	JSpinner stepSpinner;
	JSpinner lowFreqSpinner;
	JSpinner highFreqSpinner;
	JButton updateButton;
	JButton closeButton;
	JRadioButton bothChannelsButton;
	JRadioButton leftChannelButton;
	JRadioButton rightChannelButton;
	/**
	 * Its format fixes the sample rate, channel count and sample size used throughout, and its
	 * position is the origin of both time entries.
	 */
	private WaveformFile2 audioSource;
	/**
	 * A new one is created for each computation; run() reads its cancelled flag, drives its
	 * progress bar and finally disposes it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True after construction so that the first activation starts a computation; it is cleared
	 * before that computation begins.
	 */
	private boolean needsCalculation;
	/**
	 * The time handlers keep endTime at least 0.1 and at most 5 seconds after startTime, moving
	 * whichever end the user did not edit.
	 */
	private double startTime;
	private double endTime;
	/**
	 * Gap in Hz between successive probe frequencies inside one pixel column; smaller values mean
	 * more probes and a slower pass.
	 */
	private double stepSize;
	/**
	 * Bounds in Hz of the plotted range; stateChanged keeps them at least 1 apart.
	 */
	double lowFreq;
	double highFreq;
	/**
	 * 0 averages both channels, 1 uses the first (left) sample of each frame, 2 the second
	 * (right); mono sources stay at 0 because their buttons are hidden.
	 */
	private int channelMode;

	/**
	 * Stacks three rows in the content pane (a header with the source path, the spectrum panel,
	 * the control grid) and then seeds every field and control from the source.
	 */
	public SpectrumDialog(WaveformFile2 source) {
		super(CurvePoint.frame);
		DisposeAction2 disposeAction = new DisposeAction2(this);
		this.setTitle((new StringDecoder(new long[]{8035066676710878192L, 7175805213999990650L, 6669894514131451204L, 8174174342672267900L})).toString());
		this.addWindowListener(this);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.getContentPane().setLayout(layout);
		JPanel headerPanel = new JPanel();
		GridBagLayout headerLayout = new GridBagLayout();
		GridBagConstraints headerConstraints = new GridBagConstraints();
		headerPanel.setLayout(headerLayout);
		JLabel fileLabel = new JLabel((new StringDecoder(new long[]{4036128598191984547L, 240878594102022895L})).toString() + (new StringDecoder(new long[]{2201913188812271350L, -4320243266985767869L})).toString());
		fileLabel.setFont(Fonts.sansSerifFont);
		headerConstraints.gridx = 0;
		headerConstraints.gridy = 0;
		headerConstraints.weightx = 0.0;
		headerConstraints.weighty = 1.0;
		// Anchor 18 is GridBagConstraints.NORTHWEST and fill 2 is HORIZONTAL; these values recur
		// in every grid below.
		headerConstraints.anchor = 18;
		headerConstraints.fill = 2;
		headerLayout.setConstraints(fileLabel, headerConstraints);
		headerPanel.add(fileLabel);
		JLabel fileNameLabel = new JLabel(source.path);
		fileNameLabel.setFont(Fonts.sansSerifFont);
		headerConstraints.gridx = 1;
		// Only the path column takes spare width, so the caption keeps its natural size and a long
		// path stretches to the right.
		headerConstraints.weightx = 1.0;
		headerConstraints.insets.left = 5;
		headerLayout.setConstraints(fileNameLabel, headerConstraints);
		headerPanel.add(fileNameLabel);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.anchor = 18;
		constraints.fill = 2;
		constraints.insets.right = 5;
		layout.setConstraints(headerPanel, constraints);
		this.getContentPane().add(headerPanel);
		this.spectrumPanel = new FrequencyGraphPanel(this);
		// The preferred size only feeds pack(); the panel's row gets weighty 1 and fill 1 (BOTH),
		// so resizing the dialog enlarges the plot.
		this.spectrumPanel.setPreferredSize(new Dimension(100, 150));
		constraints.gridy = 1;
		constraints.weighty = 1.0;
		constraints.fill = 1;
		layout.setConstraints(this.spectrumPanel, constraints);
		this.getContentPane().add(this.spectrumPanel);
		// Control grid: columns 0-1 hold length, start and end; columns 2-3 hold step, low and
		// high frequency; column 4 holds the channel buttons; row 3 holds Update and Close.
		JPanel controlPanel = new JPanel();
		GridBagLayout controlLayout = new GridBagLayout();
		GridBagConstraints controlConstraints = new GridBagConstraints();
		controlPanel.setLayout(controlLayout);
		JLabel lengthLabel = new JLabel((new StringDecoder(new long[]{-8385911519963770147L, 96580920228466047L, 8700916454242598621L})).toString() + (new StringDecoder(new long[]{-7646490790738911351L, -2562400378524510751L})).toString() + (new StringDecoder(new long[]{-4588599373978241137L, 1357851360581320578L, -2979839309761718476L})).toString() + (new StringDecoder(new long[]{5789365918142459650L, -8057845462882303400L})).toString());
		lengthLabel.setFont(Fonts.sansSerifFont);
		controlConstraints.gridx = 0;
		controlConstraints.gridy = 0;
		controlConstraints.weightx = 0.0;
		controlConstraints.weighty = 1.0;
		controlConstraints.anchor = 18;
		controlConstraints.fill = 2;
		controlLayout.setConstraints(lengthLabel, controlConstraints);
		controlPanel.add(lengthLabel);
		// A read-only display of the source length: every subfield and the panel itself are
		// disabled.
		TimePanel lengthField = new TimePanel();
		lengthField.hoursField.setEnabled(false);
		lengthField.minutesField.setEnabled(false);
		lengthField.millisField.setEnabled(false);
		lengthField.setSeconds(source.length);
		lengthField.setFont(Fonts.sansSerifFont);
		lengthField.setEnabled(false);
		lengthField.setToolTipText((new StringDecoder(new long[]{-3190715067283119918L, 6126436383347674722L, -1570241836891892066L, -8439984018258882334L})).toString());
		controlConstraints.gridx = 1;
		controlConstraints.weightx = 1.0;
		controlConstraints.insets.left = 5;
		controlLayout.setConstraints(lengthField, controlConstraints);
		controlPanel.add(lengthField);
		JLabel startLabel = new JLabel((new StringDecoder(new long[]{3053416579331495661L, -3796366719552754905L})).toString() + (new StringDecoder(new long[]{-603566554258140769L, -6689326048037075766L})).toString() + (new StringDecoder(new long[]{6048647923061920713L, -6728041830542826564L, 3596832255454640769L})).toString() + (new StringDecoder(new long[]{3534043009294181739L, -9054665494755077949L})).toString());
		startLabel.setFont(Fonts.sansSerifFont);
		controlConstraints.gridx = 0;
		controlConstraints.weightx = 0.0;
		controlConstraints.gridy = 1;
		controlConstraints.insets.left = 0;
		controlConstraints.insets.top = 5;
		controlLayout.setConstraints(startLabel, controlConstraints);
		controlPanel.add(startLabel);
		this.startField = new TimePanel();
		this.startField.setSeconds(0.0);
		this.startField.setFont(Fonts.sansSerifFont);
		this.startField.setToolTipText((new StringDecoder(new long[]{-6510161010875137344L, 6826462741298082866L, -6496602428817604084L, 2133567750192024234L, -5951907628367284759L, 54385541615298181L})).toString());
		// Each subfield reports Enter through actionPerformed and focus loss through focusLost;
		// both check the value and then call adjustStart.
		this.startField.hoursField.addActionListener(this);
		this.startField.minutesField.addActionListener(this);
		this.startField.millisField.addActionListener(this);
		this.startField.hoursField.addFocusListener(this);
		this.startField.minutesField.addFocusListener(this);
		this.startField.millisField.addFocusListener(this);
		controlConstraints.gridx = 1;
		controlConstraints.weightx = 1.0;
		controlConstraints.insets.left = 5;
		controlLayout.setConstraints(this.startField, controlConstraints);
		controlPanel.add(this.startField);
		JLabel endLabel = new JLabel((new StringDecoder(new long[]{-8543864568903954977L, 1575403370050387323L})).toString() + (new StringDecoder(new long[]{-603566554258140769L, -6689326048037075766L})).toString() + (new StringDecoder(new long[]{6048647923061920713L, -6728041830542826564L, 3596832255454640769L})).toString() + (new StringDecoder(new long[]{3534043009294181739L, -9054665494755077949L})).toString());
		endLabel.setFont(Fonts.sansSerifFont);
		controlConstraints.gridx = 0;
		controlConstraints.gridy = 2;
		controlConstraints.weightx = 0.0;
		controlConstraints.insets.left = 0;
		controlLayout.setConstraints(endLabel, controlConstraints);
		controlPanel.add(endLabel);
		this.endField = new TimePanel();
		this.endField.setSeconds(1.0);
		this.endField.setFont(Fonts.sansSerifFont);
		this.endField.setToolTipText((new StringDecoder(new long[]{-1134053312184795178L, 1198564458926226213L, 2481458776075769320L, -4029630200577034979L, 5632540241466853549L, -2759017888490442882L})).toString());
		// The end field is wired the same way, and its handlers call adjustEnd.
		this.endField.hoursField.addActionListener(this);
		this.endField.minutesField.addActionListener(this);
		this.endField.millisField.addActionListener(this);
		this.endField.hoursField.addFocusListener(this);
		this.endField.minutesField.addFocusListener(this);
		this.endField.millisField.addFocusListener(this);
		controlConstraints.gridx = 1;
		controlConstraints.weightx = 1.0;
		controlConstraints.insets.left = 5;
		controlLayout.setConstraints(this.endField, controlConstraints);
		controlPanel.add(this.endField);
		JLabel stepLabel = new JLabel((new StringDecoder(new long[]{2676437197265525606L, -2193931063447690608L, -5197382647203416391L})).toString() + (new StringDecoder(new long[]{1039223605917078198L, -2555373805578517521L})).toString() + (new StringDecoder(new long[]{8416529060116207975L, -6694979149383887562L})).toString() + (new StringDecoder(new long[]{-3572785215379753022L, -3591832295788175861L})).toString());
		stepLabel.setFont(Fonts.sansSerifFont);
		controlConstraints.gridx = 2;
		controlConstraints.gridy = 0;
		controlConstraints.insets.top = 0;
		controlConstraints.insets.left = 10;
		controlConstraints.weightx = 0.0;
		controlLayout.setConstraints(stepLabel, controlConstraints);
		controlPanel.add(stepLabel);
		// Step in Hz from 1 to 100 in 0.5 steps; the initial 10 is replaced further down by
		// highFreq / 400.
		this.stepSpinner = new JSpinner(new SpinnerNumberModel(10.0, 1.0, 100.0, 0.5));
		this.stepSpinner.setToolTipText((new StringDecoder(new long[]{-3562609150017362919L, -6784248696114411261L, 5252219279880107151L, -8200296259931936161L, -2990515434834811311L, -4099421449763815885L, -633662424293066946L})).toString());
		this.stepSpinner.addChangeListener(this);
		((JSpinner.DefaultEditor)this.stepSpinner.getEditor()).getTextField().addFocusListener(this);
		controlConstraints.gridx = 3;
		controlConstraints.weightx = 1.0;
		controlConstraints.insets.left = 5;
		controlLayout.setConstraints(this.stepSpinner, controlConstraints);
		controlPanel.add(this.stepSpinner);
		JLabel lowFreqLabel = new JLabel((new StringDecoder(new long[]{-5079503966627923729L, 4480791150774816868L})).toString() + (new StringDecoder(new long[]{1039223605917078198L, -2555373805578517521L})).toString() + (new StringDecoder(new long[]{8416529060116207975L, -6694979149383887562L})).toString() + (new StringDecoder(new long[]{-3572785215379753022L, -3591832295788175861L})).toString());
		lowFreqLabel.setFont(Fonts.sansSerifFont);
		controlConstraints.gridx = 2;
		controlConstraints.gridy = 1;
		controlConstraints.insets.top = 5;
		controlConstraints.insets.left = 10;
		controlConstraints.weightx = 0.0;
		controlLayout.setConstraints(lowFreqLabel, controlConstraints);
		controlPanel.add(lowFreqLabel);
		// Integer bounds taken from the Nyquist frequency. At 44100 Hz the low spinner spans
		// 1..22049 and the high spinner 2..22050, which leaves room for the 1 Hz gap that
		// stateChanged enforces.
		this.lowFreqSpinner = new JSpinner(new SpinnerNumberModel(1, 1, (int)(source.getFormat().getSampleRate() / 2.0F) - 1, 1));
		this.lowFreqSpinner.setToolTipText((new StringDecoder(new long[]{3785487884455666097L, 4720323637263471610L, 5290743616149087585L, 5156499321947498247L, 8865937355759109284L, -781876164165032321L, 5941123041693667757L, 2338488112811062497L, 2860395798778979513L})).toString());
		this.lowFreqSpinner.addChangeListener(this);
		((JSpinner.DefaultEditor)this.lowFreqSpinner.getEditor()).getTextField().addFocusListener(this);
		controlConstraints.gridx = 3;
		controlConstraints.weightx = 1.0;
		controlConstraints.insets.left = 5;
		controlLayout.setConstraints(this.lowFreqSpinner, controlConstraints);
		controlPanel.add(this.lowFreqSpinner);
		JLabel highFreqLabel = new JLabel((new StringDecoder(new long[]{1154817553187178642L, 8913455062879689189L})).toString() + (new StringDecoder(new long[]{1039223605917078198L, -2555373805578517521L})).toString() + (new StringDecoder(new long[]{8416529060116207975L, -6694979149383887562L})).toString() + (new StringDecoder(new long[]{-3572785215379753022L, -3591832295788175861L})).toString());
		highFreqLabel.setFont(Fonts.sansSerifFont);
		controlConstraints.gridx = 2;
		controlConstraints.gridy = 2;
		controlConstraints.insets.top = 5;
		controlConstraints.insets.left = 10;
		controlConstraints.weightx = 0.0;
		controlLayout.setConstraints(highFreqLabel, controlConstraints);
		controlPanel.add(highFreqLabel);
		this.highFreqSpinner = new JSpinner(new SpinnerNumberModel(2, 2, (int)(source.getFormat().getSampleRate() / 2.0F), 1));
		this.highFreqSpinner.setToolTipText((new StringDecoder(new long[]{2930057308073289016L, -906076002599491834L, -5494447829727803158L, 6617232187236947043L, -8167026951937393798L, -2063441761592838406L, 8292185941329631255L, -271018361337762252L, 3384065858869233323L})).toString());
		this.highFreqSpinner.addChangeListener(this);
		((JSpinner.DefaultEditor)this.highFreqSpinner.getEditor()).getTextField().addFocusListener(this);
		controlConstraints.gridx = 3;
		controlConstraints.weightx = 1.0;
		controlConstraints.insets.left = 5;
		controlLayout.setConstraints(this.highFreqSpinner, controlConstraints);
		controlPanel.add(this.highFreqSpinner);
		// The three radio buttons are not in a ButtonGroup; itemStateChanged clears the other two
		// and records channelMode itself.
		this.bothChannelsButton = new JRadioButton((new StringDecoder(new long[]{-850213496224790580L, -6410299342829199359L})).toString());
		this.bothChannelsButton.setFont(Fonts.sansSerifFont);
		this.bothChannelsButton.addItemListener(this);
		this.bothChannelsButton.setToolTipText((new StringDecoder(new long[]{8906258318752301514L, -7756133925987266999L, 3775235506714936543L, -4267700086498606810L})).toString());
		controlConstraints.gridx = 4;
		controlConstraints.gridy = 0;
		controlConstraints.weightx = 0.0;
		controlConstraints.insets.left = 10;
		controlConstraints.insets.top = 0;
		controlLayout.setConstraints(this.bothChannelsButton, controlConstraints);
		controlPanel.add(this.bothChannelsButton);
		this.leftChannelButton = new JRadioButton((new StringDecoder(new long[]{1345344849565332031L, 2979080156234993790L})).toString());
		this.leftChannelButton.setFont(Fonts.sansSerifFont);
		this.leftChannelButton.addItemListener(this);
		this.leftChannelButton.setToolTipText((new StringDecoder(new long[]{-7889767289974014767L, 2160346969070315181L, 835717922860059909L, 2604276342795626299L, 4712327086321536159L})).toString());
		controlConstraints.gridy = 1;
		controlConstraints.insets.top = 5;
		controlLayout.setConstraints(this.leftChannelButton, controlConstraints);
		controlPanel.add(this.leftChannelButton);
		this.rightChannelButton = new JRadioButton((new StringDecoder(new long[]{5909944278730056916L, 9212815214702143396L})).toString());
		this.rightChannelButton.setFont(Fonts.sansSerifFont);
		this.rightChannelButton.addItemListener(this);
		this.rightChannelButton.setToolTipText((new StringDecoder(new long[]{6490537786953222036L, -1768793241179543594L, 947239193368378306L, 7586872589273505263L, -5804469300499618100L})).toString());
		controlConstraints.gridy = 2;
		controlConstraints.insets.bottom = 5;
		controlLayout.setConstraints(this.rightChannelButton, controlConstraints);
		controlPanel.add(this.rightChannelButton);
		this.updateButton = new JButton("Update");
		this.updateButton.setFont(Fonts.sansSerifFont);
		this.updateButton.addActionListener(this);
		this.updateButton.setToolTipText("Click to recompute frequency content");
		controlConstraints.gridx = 3;
		controlConstraints.gridy = 3;
		controlConstraints.weightx = 0.0;
		controlConstraints.insets.left = 5;
		controlConstraints.insets.top = 5;
		controlLayout.setConstraints(this.updateButton, controlConstraints);
		controlPanel.add(this.updateButton);
		this.closeButton = new JButton("Close");
		this.closeButton.setFont(Fonts.sansSerifFont);
		this.closeButton.addActionListener(this);
		// Input map 2 is WHEN_IN_FOCUSED_WINDOW, so the bound keystroke runs disposeAction from
		// anywhere in the dialog, not only when Close has focus.
		this.closeButton.getInputMap(2).put(KeyStroke.getKeyStroke((new StringDecoder(new long[]{5444245326780699952L, 2505654770352537346L})).toString()), (new StringDecoder(new long[]{-5035305917718480875L, -8382152921325265816L, -1884173719705960191L})).toString());
		this.closeButton.getActionMap().put((new StringDecoder(new long[]{-5035305917718480875L, -8382152921325265816L, -1884173719705960191L})).toString(), disposeAction);
		controlConstraints.gridx = 4;
		controlConstraints.insets.left = 10;
		controlLayout.setConstraints(this.closeButton, controlConstraints);
		controlPanel.add(this.closeButton);
		constraints.gridy = 2;
		constraints.weighty = 0.0;
		constraints.insets.bottom = 5;
		layout.setConstraints(controlPanel, constraints);
		this.getContentPane().add(controlPanel);
		// The initial window is the first second after the source position, so the entries show 0
		// and 1; the frequency range runs from 1 Hz up to the Nyquist frequency.
		this.audioSource = source;
		this.progressDialog = null;
		this.needsCalculation = true;
		this.startTime = this.audioSource.position;
		this.endTime = this.audioSource.position + 1.0;
		this.lowFreq = 1.0;
		this.highFreq = (double)(this.audioSource.getFormat().getSampleRate() / 2.0F);
		// For 44100 Hz audio this gives a step of 22050 / 400 = 55.125 Hz.
		this.stepSize = this.highFreq / 400.0;
		this.channelMode = 0;
		this.startField.setSeconds(this.startTime - this.audioSource.position);
		this.endField.setSeconds(this.endTime - this.audioSource.position);
		this.stepSpinner.setValue(new Double(this.stepSize));
		this.lowFreqSpinner.setValue(new Integer((int)this.lowFreq));
		this.highFreqSpinner.setValue(new Integer((int)this.highFreq));
		this.bothChannelsButton.setSelected(true);
		this.leftChannelButton.setSelected(false);
		this.rightChannelButton.setSelected(false);
		// Mono audio has no channel to choose, so the buttons are hidden and the averaging mode 0
		// stays in place.
		if (this.audioSource.getFormat().getChannels() == 1) {
			this.bothChannelsButton.setVisible(false);
			this.leftChannelButton.setVisible(false);
			this.rightChannelButton.setVisible(false);
		}

		this.setFocusTraversalPolicy(new DialogFocusPolicy3(this, (byte)0));
		// pack() comes last, so the preferred sizes set above, including the spectrum panel's,
		// decide the dialog's first size.
		this.pack();
	}

	/**
	 * Only activation matters to this dialog; the other window callbacks are left empty.
	 */
	@Override
	public final void windowDeactivated(WindowEvent event) {
	}

	/**
	 * Starts the first computation the first time the dialog is activated, in the same steps the
	 * Update button uses.
	 */
	@Override
	public final void windowActivated(WindowEvent event) {
		if (this.needsCalculation) {
			// The flag is cleared before any work so that later activations do not start another
			// computation.
			this.needsCalculation = false;
			this.spectrumPanel.createBuffer();
			// Without a buffer there is nothing to draw into, so no computation happens; since the
			// flag is already false, only Update can start one from here on.
			if (this.spectrumPanel.buffer == null) {
				return;
			}

			// This dialog is passed both as owner and as the Runnable; progressDialog must be
			// assigned before run() reads it.
			this.progressDialog = new ProgressDialog(this, this);
			this.progressDialog.setLocationRelativeTo(this);
			this.progressDialog.setModal(true);
			// For a modal dialog, setVisible(true) blocks until it is hidden or disposed.
			this.progressDialog.setVisible(true);
			this.progressDialog.setTitle((new StringDecoder(new long[]{6148922407451136115L, 2218690977439156564L, 1135233427526965868L})).toString());
			this.progressDialog.setMessage((new StringDecoder(new long[]{3373979669057643595L, 4454380110502913873L})).toString() + (new StringDecoder(new long[]{321302792958283853L, -4361664369522018169L})).toString());
		}

	}

	@Override
	public final void windowDeiconified(WindowEvent event) {
	}

	@Override
	public final void windowIconified(WindowEvent event) {
	}

	@Override
	public final void windowClosed(WindowEvent event) {
	}

	@Override
	public final void windowClosing(WindowEvent event) {
	}

	@Override
	public final void windowOpened(WindowEvent event) {
	}

	/**
	 * Reads up to ten seconds of audio from startTime. For each pixel column it measures the level
	 * in dB of every probe frequency in the column's band and draws a bar for the highest one. The
	 * probe frequencies are sampled inside the band, not summed over it.
	 */
	@Override
	public final void run() {
		Rectangle bounds = this.spectrumPanel.getBounds();
		bounds.x = 0;
		// the plot is the panel less its axis labels (FrequencyGraphPanel.createBuffer)
		bounds.width -= 30;
		bounds.height -= 15;
		double sampleRate = this.audioSource.getFormat().getSampleRate();
		int channels = this.audioSource.getFormat().getChannels();
		// Bytes per frame; for example, 16-bit stereo gives 2 * 16 / 8 = 4.
		int frameSize = this.audioSource.getFormat().getChannels() * this.audioSource.getFormat().getSampleSizeInBits() / 8;
		int sampleSizeInBits = this.audioSource.getFormat().getSampleSizeInBits();
		AudioBuffer segment = new AudioBuffer();
		segment.time = this.startTime;
		// The segment is capped at 10 seconds and at the source length.
		segment.duration = Math.min(this.endTime - this.startTime, 10.0);
		segment.duration = Math.min(segment.duration, this.audioSource.length);
		// Round the byte count down to a whole number of frames
		int byteCount;
		// Example: a 0.10001 s window of 24-bit stereo at 44100 Hz gives 26462 bytes; frameSize is
		// 6, so the loop steps down to 26460, exactly 4410 frames.
		for(byteCount = (int)(segment.duration * sampleRate * (double)channels * (double)this.audioSource.getFormat().getSampleSizeInBits() / 8.0); byteCount > 0 && byteCount % frameSize != 0; --byteCount) {
		}

		// A window too short for even one frame still reads one frame, so the loops below always
		// have data.
		if (byteCount <= 0) {
			byteCount = frameSize;
		}

		segment.allocate(byteCount);
		int passes = Math.max((int)(this.endTime - this.startTime / segment.duration), 1);
		byte[] data = segment.data;
		this.audioSource.readSegment(segment, false, 0.0, 1.0F, 1.0F);
		// highFreq is also capped at the Nyquist frequency, the highest frequency the sample rate
		// can represent.
		double maxFreq = Math.min(this.highFreq, sampleRate / 2.0);
		this.progressDialog.setMessage("Calculating...");
		this.progressDialog.progressBar.setMinimum(0);
		this.progressDialog.progressBar.setMaximum(bounds.width * passes);
		// Full-scale sample value for the sample size
		double scale = 0.0;
		// 32-bit samples are decoded as floats and used unscaled; integer sizes are divided by
		// their largest positive value, for example 32767 for 16 bits.
		if (sampleSizeInBits == 32) {
			scale = 1.0;
		} else if (sampleSizeInBits == 24) {
			scale = 8388607.0;
		} else if (sampleSizeInBits == 16) {
			scale = 32767.0;
		} else if (sampleSizeInBits == 8) {
			scale = 127.0;
		}

		double freq;
		// Column c begins at lowFreq + (maxFreq - lowFreq) * (c + 1) / width and runs up to the
		// next column's start. With lowFreq 1, maxFreq 22050 and width 370, each band is about
		// 59.6 Hz wide and column 0 starts near 60.6 Hz. A cancel from the progress dialog ends
		// the loop between columns.
		for(int column = 0; column < bounds.width && !((freq = this.lowFreq + (maxFreq - this.lowFreq) * (double)(column + 1) / (double)bounds.width) > maxFreq) && !this.progressDialog.cancelled; ++column) {
			// -60 dB is the floor, so a silent band draws no bar above the bottom row.
			double peak = -60.0;

			// Correlate the segment with sine and cosine at each frequency of this column
			for(; freq < this.lowFreq + (maxFreq - this.lowFreq) * (double)(column + 2) / (double)bounds.width; freq += this.stepSize) {
				// With the default 55.125 Hz step and a band of about 59.6 Hz, each column gets
				// one or two probes.
				double leftSin = 0.0;
				double leftCos = 0.0;
				double rightSin = 0.0;
				double rightCos = 0.0;
				double sample = 0.0;
				int offset = 0;

				// frameIndex counts frames from the start of the segment and serves as the time
				// index in the sine and cosine phase.
				for(int frameIndex = 0; offset < segment.length; ++frameIndex) {
					// Samples are little-endian. 32-bit samples are rebuilt as float bits, 24-bit
					// samples are placed in the top of an int and shifted back to restore the
					// sign, 16-bit samples go through a short cast, and 8-bit samples are unsigned
					// with 128 subtracted.
					if (this.channelMode == 0 || this.channelMode == 1) {
						if (sampleSizeInBits == 32) {
							sample = (double)Float.intBitsToFloat((data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255);
						} else if (sampleSizeInBits == 24) {
							// Example: the bytes FF FF FF become 0xFFFFFF00, and the arithmetic
							// shift by 8 turns that into -1.
							sample = (double)(((data[offset + 2] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset] & 255) << 8) >> 8);
						} else if (sampleSizeInBits == 16) {
							sample = (double)((short)((data[offset + 1] & 255) << 8 | data[offset] & 255));
						} else if (sampleSizeInBits == 8) {
							// Example: a stored 128 becomes 0 and a stored 0 becomes -128.
							sample = (double)((data[offset] & 255) - 128);
						}

						sample /= scale;
						leftSin += sample * Math.sin(2.0 * Math.PI * (double)frameIndex * freq / sampleRate);
						leftCos += sample * Math.cos(2.0 * Math.PI * (double)frameIndex * freq / sampleRate);
					}

					// The right sample follows the left one, so its offsets are shifted by one
					// sample size: 4, 3, 2 or 1 bytes for 32, 24, 16 or 8 bits.
					if (channels > 1 && (this.channelMode == 0 || this.channelMode == 2)) {
						if (sampleSizeInBits == 32) {
							sample = (double)Float.intBitsToFloat((data[offset + 7] & 255) << 24 | (data[offset + 6] & 255) << 16 | (data[offset + 5] & 255) << 8 | data[offset + 4] & 255);
						} else if (sampleSizeInBits == 24) {
							sample = (double)(((data[offset + 5] & 255) << 24 | (data[offset + 4] & 255) << 16 | (data[offset + 3] & 255) << 8) >> 8);
						} else if (sampleSizeInBits == 16) {
							sample = (double)((short)((data[offset + 3] & 255) << 8 | data[offset + 2] & 255));
						} else if (sampleSizeInBits == 8) {
							sample = (double)((data[offset + 1] & 255) - 128);
						}

						sample /= scale;
						rightSin += sample * Math.sin(2.0 * Math.PI * (double)frameIndex * freq / sampleRate);
						rightCos += sample * Math.cos(2.0 * Math.PI * (double)frameIndex * freq / sampleRate);
					}

					offset += frameSize;
				}

				// The magnitude is divided by half the frame count, which is what a full-scale
				// sine at the probe frequency produces, so such a tone reads about 0 dB and one at
				// half amplitude about -6 dB. Example: 176400 bytes of 16-bit stereo give 176400 /
				// (2 * 4) = 22050.
				double leftLevel = Math.sqrt(leftSin * leftSin + leftCos * leftCos);
				leftLevel = 20.0 * Math.log10(leftLevel / (double)(segment.length / (2 * frameSize)));
				double rightLevel = Math.sqrt(rightSin * rightSin + rightCos * rightCos);
				rightLevel = 20.0 * Math.log10(rightLevel / (double)(segment.length / (2 * frameSize)));
				// A channel that was not read keeps zero sums, and log10(0) is negative infinity;
				// the clamp turns that into -60 dB.
				leftLevel = Math.min(Math.max(leftLevel, -60.0), 0.0);
				rightLevel = Math.min(Math.max(rightLevel, -60.0), 0.0);
				// Mode 0 on stereo averages the two dB levels. Mode 1 takes the left level. Mode 2
				// takes the right level, because its left level already sits at the -60 floor.
				// Mono audio uses the left level.
				if (channels > 1 && this.channelMode == 0) {
					peak = Math.max(peak, (leftLevel + rightLevel) / 2.0);
				} else {
					peak = Math.max(peak, leftLevel);
					if (channels > 1 && this.channelMode == 2) {
						peak = Math.max(peak, rightLevel);
					}
				}
			}

			// Maps 0 dB to y = 0 and -60 dB to y = height, drawing up from the bottom row; for
			// example, height 135 and a peak of -20 dB give y = 45.
			this.spectrumPanel.graphics.drawLine(column, bounds.height - 1, column, (int)(peak * (double)bounds.height / -60.0));
			this.progressDialog.progressBar.setValue(column);
		}

		// This also runs after a cancel, so the columns drawn so far are still shown as a finished
		// image.
		this.progressDialog.dispose();
		this.spectrumPanel.imageReady = true;
		this.spectrumPanel.revalidate();
		this.spectrumPanel.repaint();
	}

	/**
	 * Makes the three buttons behave as an exclusive set by hand: the source button clears the
	 * other two and stores its mode. The new mode takes effect at the next computation.
	 */
	@Override
	public final void itemStateChanged(ItemEvent event) {
		if (event.getSource() == this.bothChannelsButton) {
			this.leftChannelButton.setSelected(false);
			this.rightChannelButton.setSelected(false);
			this.channelMode = 0;
		} else if (event.getSource() == this.leftChannelButton) {
			this.bothChannelsButton.setSelected(false);
			this.rightChannelButton.setSelected(false);
			this.channelMode = 1;
		} else if (event.getSource() == this.rightChannelButton) {
			this.bothChannelsButton.setSelected(false);
			this.leftChannelButton.setSelected(false);
			this.channelMode = 2;
		}

	}

	/**
	 * Close disposes the dialog and drops the panel's buffer and graphics. Update starts a
	 * computation in the same steps as the first activation. Enter in a time subfield checks that
	 * subfield's value.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.closeButton) {
			this.dispose();
			this.spectrumPanel.buffer = null;
			this.spectrumPanel.graphics = null;
		} else if (event.getSource() == this.updateButton) {
			// A fresh buffer is created for each update, so a plot resized since the last run is
			// drawn at its current size.
			this.spectrumPanel.createBuffer();
			if (this.spectrumPanel.buffer == null) {
				return;
			}

			this.progressDialog = new ProgressDialog(this, this);
			this.progressDialog.setLocationRelativeTo(this);
			this.progressDialog.setModal(true);
			this.progressDialog.setVisible(true);
			this.progressDialog.setTitle((new StringDecoder(new long[]{-8064784177238289910L, -4314631514776250505L, -4904977441540178919L})).toString());
			this.progressDialog.setMessage((new StringDecoder(new long[]{5265946182846195162L, 2335776003069901310L})).toString() + (new StringDecoder(new long[]{321302792958283853L, -4361664369522018169L})).toString());
		} else if (event.getSource() == this.startField.hoursField) {
			// When the value is not acceptable, Enter does not apply it and instead moves focus to
			// the next subfield; the resulting focus loss runs focusLost, which reports the
			// problem.
			try {
				// The text is parsed as a float and truncated, so 1.9 counts as 1 hour and -0.5
				// becomes 0, which passes.
				if ((int)Float.parseFloat(this.startField.hoursField.getText()) < 0) {
					this.startField.minutesField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				this.startField.minutesField.grabFocus();
				return;
			}

			this.adjustStart();
		} else if (event.getSource() == this.startField.minutesField) {
			try {
				// Minutes must lie in 0..59 after truncation.
				int minutes = (int)Float.parseFloat(this.startField.minutesField.getText());
				if (minutes < 0 || minutes > 59) {
					this.startField.millisField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				this.startField.millisField.grabFocus();
				return;
			}

			this.adjustStart();
		} else if (event.getSource() == this.startField.millisField) {
			try {
				// Milliseconds must lie in 0..999; when they don't, focus moves on to the end
				// field's hours, the next entry in order.
				int millis = (int)Float.parseFloat(this.startField.millisField.getText());
				if (millis < 0 || millis > 999) {
					this.endField.hoursField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				this.endField.hoursField.grabFocus();
				return;
			}

			this.adjustStart();
		} else if (event.getSource() == this.endField.hoursField) {
			try {
				if ((int)Float.parseFloat(this.endField.hoursField.getText()) < 0) {
					this.endField.minutesField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				this.endField.minutesField.grabFocus();
				return;
			}

			this.adjustEnd();
		} else if (event.getSource() == this.endField.minutesField) {
			try {
				int minutes = (int)Float.parseFloat(this.endField.minutesField.getText());
				if (minutes < 0 || minutes > 59) {
					this.endField.millisField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				this.endField.millisField.grabFocus();
				return;
			}

			this.adjustEnd();
		} else if (event.getSource() == this.endField.millisField) {
			try {
				int millis = (int)Float.parseFloat(this.endField.millisField.getText());
				// After the end field's milliseconds, focus wraps round to the start field's
				// hours.
				if (millis < 0 || millis > 999) {
					this.startField.hoursField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				this.startField.hoursField.grabFocus();
				return;
			}

			this.adjustEnd();
		}

	}

	@Override
	public final void focusGained(FocusEvent event) {
	}

	@Override
	public final void focusLost(FocusEvent event) {
		if (event.getSource() == this.startField.hoursField) {
			try {
				if ((int)Float.parseFloat(this.startField.hoursField.getText()) < 0) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{359454550303236897L, 7454375386531923977L, -2758498081841876722L, 6085505374538571572L, -5050534405778290992L, -7105288788496023175L})).toString() + (new StringDecoder(new long[]{8970396212771646749L, 7430060617092079360L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
					this.startField.setSeconds(this.startTime);
					this.startField.hoursField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{4621516217206464912L, -3789488051729803675L, -47934386318585074L, 4585001010767726598L, -1944513155571396303L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
				this.startField.setSeconds(this.startTime);
				this.startField.hoursField.grabFocus();
				return;
			}

			this.adjustStart();
		} else if (event.getSource() == this.startField.minutesField) {
			try {
				int minutes = (int)Float.parseFloat(this.startField.minutesField.getText());
				if (minutes < 0 || minutes > 59) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{-2891446167834165162L, -3364215805774049922L, -2368843235417076167L, 1064910656560537586L, 5994951973578721233L})).toString() + (new StringDecoder(new long[]{7002307755091714237L, -5309958298429288351L})).toString() + (new StringDecoder(new long[]{-6625432997839335330L, 3217670878470261883L})).toString() + (new StringDecoder(new long[]{7641419895921495812L, -4711479287729956568L})).toString(), (new StringDecoder(new long[]{-7444290975036344045L, -7673050108170682923L})).toString(), 0);
					this.startField.setSeconds(this.startTime);
					this.startField.minutesField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{4621516217206464912L, -3789488051729803675L, -47934386318585074L, 4585001010767726598L, -1944513155571396303L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
				this.startField.setSeconds(this.startTime);
				this.startField.minutesField.grabFocus();
				return;
			}

			this.adjustStart();
		} else if (event.getSource() == this.startField.millisField) {
			try {
				int millis = (int)Float.parseFloat(this.startField.millisField.getText());
				if (millis < 0 || millis > 999) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{9191845249254713738L, 6228809604745875635L, 7974273303046324971L, 1907437877086153947L, -7076282120522434888L})).toString() + (new StringDecoder(new long[]{-5254493592831191307L, -7842766161914656123L})).toString() + (new StringDecoder(new long[]{-4182074232442321109L, -2726742254793132000L})).toString() + (new StringDecoder(new long[]{-2364235139873820192L, 2617846283054026504L})).toString(), (new StringDecoder(new long[]{5208864747020475611L, -7542774599464620393L})).toString(), 0);
					this.startField.setSeconds(this.startTime);
					this.startField.millisField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{4621516217206464912L, -3789488051729803675L, -47934386318585074L, 4585001010767726598L, -1944513155571396303L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
				this.startField.setSeconds(this.startTime);
				this.startField.millisField.grabFocus();
				return;
			}

			this.adjustStart();
		} else if (event.getSource() == this.endField.hoursField) {
			try {
				if ((int)Float.parseFloat(this.endField.hoursField.getText()) < 0) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{359454550303236897L, 7454375386531923977L, -2758498081841876722L, 6085505374538571572L, -5050534405778290992L, -7105288788496023175L})).toString() + (new StringDecoder(new long[]{8970396212771646749L, 7430060617092079360L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
					this.endField.setSeconds(this.endTime);
					this.endField.hoursField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{4621516217206464912L, -3789488051729803675L, -47934386318585074L, 4585001010767726598L, -1944513155571396303L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
				this.endField.setSeconds(this.endTime);
				this.endField.hoursField.grabFocus();
				return;
			}

			this.adjustEnd();
		} else if (event.getSource() == this.endField.minutesField) {
			try {
				int minutes = (int)Float.parseFloat(this.endField.minutesField.getText());
				if (minutes < 0 || minutes > 59) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{-2891446167834165162L, -3364215805774049922L, -2368843235417076167L, 1064910656560537586L, 5994951973578721233L})).toString() + (new StringDecoder(new long[]{7002307755091714237L, -5309958298429288351L})).toString() + (new StringDecoder(new long[]{-6625432997839335330L, 3217670878470261883L})).toString() + (new StringDecoder(new long[]{7641419895921495812L, -4711479287729956568L})).toString(), (new StringDecoder(new long[]{-7444290975036344045L, -7673050108170682923L})).toString(), 0);
					this.endField.setSeconds(this.endTime);
					this.endField.minutesField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{4621516217206464912L, -3789488051729803675L, -47934386318585074L, 4585001010767726598L, -1944513155571396303L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
				this.endField.setSeconds(this.endTime);
				this.endField.minutesField.grabFocus();
				return;
			}

			this.adjustEnd();
		} else if (event.getSource() == this.endField.millisField) {
			try {
				int millis = (int)Float.parseFloat(this.endField.millisField.getText());
				if (millis < 0 || millis > 999) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{9191845249254713738L, 6228809604745875635L, 7974273303046324971L, 1907437877086153947L, -7076282120522434888L})).toString() + (new StringDecoder(new long[]{-5254493592831191307L, -7842766161914656123L})).toString() + (new StringDecoder(new long[]{-4182074232442321109L, -2726742254793132000L})).toString() + (new StringDecoder(new long[]{-2364235139873820192L, 2617846283054026504L})).toString(), (new StringDecoder(new long[]{5208864747020475611L, -7542774599464620393L})).toString(), 0);
					this.endField.setSeconds(this.endTime);
					this.endField.millisField.grabFocus();
					return;
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{4621516217206464912L, -3789488051729803675L, -47934386318585074L, 4585001010767726598L, -1944513155571396303L})).toString(), (new StringDecoder(new long[]{-8102490193662632132L, -8284051071418094799L})).toString(), 0);
				this.endField.setSeconds(this.endTime);
				this.endField.millisField.grabFocus();
				return;
			}

			this.adjustEnd();
		}

	}

	/**
	 * Keeps low and high frequency at least 1 Hz apart by moving the other spinner, and copies the
	 * step value. Calling setValue on the other spinner re-enters this method through that
	 * spinner's change event. By then the pair already meets the gap, so nothing changes further.
	 */
	@Override
	public final void stateChanged(ChangeEvent event) {
		if (event.getSource() == this.lowFreqSpinner) {
			// Passes focus from the spinner to its text field.
			if (this.lowFreqSpinner.hasFocus()) {
				((JSpinner.DefaultEditor)this.lowFreqSpinner.getEditor()).getTextField().grabFocus();
			}

			this.lowFreq = ((Integer)this.lowFreqSpinner.getValue()).intValue();
			this.highFreq = ((Integer)this.highFreqSpinner.getValue()).intValue();
			// Example: raising low to 2000 while high is 2000 sets high to 2001; raising low to
			// 22049 with 44100 Hz audio gives high 22050, the Nyquist limit.
			if (this.lowFreq > this.highFreq - 1.0) {
				this.highFreq = this.lowFreq + 1.0;
				if (this.highFreq > (double)(this.audioSource.getFormat().getSampleRate() / 2.0F)) {
					this.highFreq = (double)(this.audioSource.getFormat().getSampleRate() / 2.0F);
					this.lowFreq = this.highFreq - 1.0;
					this.lowFreqSpinner.setValue(new Integer((int)this.lowFreq));
				}

				this.highFreqSpinner.setValue(new Integer((int)this.highFreq));
			}
		} else if (event.getSource() == this.highFreqSpinner) {
			if (this.highFreqSpinner.hasFocus()) {
				((JSpinner.DefaultEditor)this.highFreqSpinner.getEditor()).getTextField().grabFocus();
			}

			this.lowFreq = ((Integer)this.lowFreqSpinner.getValue()).intValue();
			this.highFreq = ((Integer)this.highFreqSpinner.getValue()).intValue();
			// Example: lowering high to 500 while low is 800 sets low to 499; high's minimum of 2
			// keeps low at 1 or more.
			if (this.lowFreq > this.highFreq - 1.0) {
				this.lowFreq = this.highFreq - 1.0;
				if (this.lowFreq < 0.0) {
					this.lowFreq = 0.0;
					this.highFreq = 1.0;
					this.highFreqSpinner.setValue(new Integer((int)this.highFreq));
				}

				this.lowFreqSpinner.setValue(new Integer((int)this.lowFreq));
			}
		} else if (event.getSource() == this.stepSpinner) {
			if (this.stepSpinner.hasFocus()) {
				((JSpinner.DefaultEditor)this.stepSpinner.getEditor()).getTextField().grabFocus();
			}

			// The model holds a Double; reading through Number accepts any numeric value it
			// returns.
			this.stepSize = ((Number)this.stepSpinner.getValue()).doubleValue();
		}

	}

	/**
	 * Reads the start entry as an offset from the source position and writes the value back so the
	 * field shows it normalised. The end is then moved to keep the window between 0.1 and 5
	 * seconds. Example: with position 10 and an entry of 2, startTime is 12; an end of 12.05
	 * becomes 12.1, and an end of 20 becomes 17.
	 */
	private void adjustStart() {
		this.startTime = this.audioSource.position + this.startField.getSeconds();
		this.startField.setSeconds(this.startTime - this.audioSource.position);
		if (this.startTime + 0.1 > this.endTime) {
			this.endTime = this.startTime + 0.1;
			this.endField.setSeconds(this.endTime - this.audioSource.position);
		}

		if (this.startTime + 5.0 < this.endTime) {
			this.endTime = this.startTime + 5.0;
			this.endField.setSeconds(this.endTime - this.audioSource.position);
		}

	}

	/**
	 * Works like adjustStart but moves the start, never below 0 absolute seconds. Example: with
	 * position 0, an end entry of 8 and start 1 sets start to 3. An end of 0.05 sets start to
	 * max(-0.05, 0) = 0.
	 */
	private void adjustEnd() {
		this.endTime = this.audioSource.position + this.endField.getSeconds();
		this.endField.setSeconds(this.endTime - this.audioSource.position);
		if (this.endTime - 0.1 < this.startTime) {
			this.startTime = Math.max(this.endTime - 0.1, 0.0);
			if (this.startTime < 0.0) {
				this.startTime = 0.0;
				this.endTime = 0.1;
				this.endField.setSeconds(this.endTime - this.audioSource.position);
			}

			this.startField.setSeconds(this.startTime - this.audioSource.position);
		}

		if (this.endTime - 5.0 > this.startTime) {
			this.startTime = Math.max(this.endTime - 5.0, 0.0);
			if (this.startTime < 0.0) {
				this.startTime = 0.0;
				this.endTime = 5.0;
				this.endField.setSeconds(this.endTime - this.audioSource.position);
			}

			this.startField.setSeconds(this.startTime - this.audioSource.position);
		}

	}
}
