package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/** * A toolbar showing the mouse pointer types with activatable buttons. */
public final class PointerToolBar extends JToolBar {

	
	/** * Button instances. */
	public JButton pointButton;
	public JButton selectButton;
	public JButton moveButton;
	public JButton drawButton;

	

	
	/**
	 * These flags say which buttons the updateAfter methods may re-enable. They are separate from
	 * each button's current enabled state, which marks the active tool.
	 */
	private boolean pointEnabled;
	private boolean selectEnabled;
	private boolean moveEnabled;
	private boolean drawEnabled;
	
	public PointerToolBar() {
		
		// invoke superclass 
		super();
		// set layout for toolbar
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		// create point button and set initial state
		pointButton = new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/pointerPointButton.gif")));
		// Preferred and maximum sizes are both 32x32 so BoxLayout cannot stretch the buttons
		// beyond the icon size.
		pointButton.setPreferredSize(new Dimension(32, 32));
		pointButton.setMaximumSize(new Dimension(32, 32));
		pointButton.setToolTipText("Click to select point mouse cursor");
		
		// create select button and set initial state
		selectButton = new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/pointerSelectButton.gif")));
		selectButton.setPreferredSize(new Dimension(32, 32));
		selectButton.setMaximumSize(new Dimension(32, 32));
		selectButton.setToolTipText("Click to select select mouse cursor");
		
		// create container panel and add point button and select button
		JPanel toolPanelOne = new JPanel();
		// Two vertical columns inside the horizontal toolbar give a 2x2 grid: point/select on the
		// left, move/draw on the right.
		toolPanelOne.setLayout(new BoxLayout(toolPanelOne, BoxLayout.Y_AXIS));
		toolPanelOne.add(pointButton);
		toolPanelOne.add(selectButton);

		// create move button and set initial state
		moveButton = new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/pointerMoveButton.gif")));
		moveButton.setPreferredSize(new Dimension(32, 32));
		moveButton.setMaximumSize(new Dimension(32, 32));
		moveButton.setToolTipText("Click to select move mouse cursor");
		
		// create draw button and set initial state
		drawButton = new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/pointerDrawButton.gif")));
		drawButton.setPreferredSize(new Dimension(32, 32));
		drawButton.setMaximumSize(new Dimension(32, 32));
		drawButton.setToolTipText("Click to select draw mouse cursor");
		// create container panel and add move button and draw button
		JPanel toolPanelTwo = new JPanel();
		toolPanelTwo.setLayout(new BoxLayout(toolPanelTwo, BoxLayout.Y_AXIS));
		toolPanelTwo.add(moveButton);
		toolPanelTwo.add(drawButton);
		
		// add panels
		this.add(toolPanelOne);
		this.add(toolPanelTwo);
		
		// Every tool starts permitted and every button starts enabled, so no tool is marked active
		// until a mode method runs.
		pointEnabled = true;
		selectEnabled = true;
		moveEnabled = true;
		drawEnabled = true;
	}
	
	/**
	 * @return pointButton
	 */
	 public final JButton getPointButton() {
		 return pointButton;
	 }
	 
	 /**
	  * @return selectButton
	  */
	 public final JButton getSelectButton() {
		 return selectButton;
	 }
	 
	 /**
	  * @return moveButton
	  */
	 public final JButton getMoveButton() {
		 return moveButton;
	 }
	 
	 /**
	  * @return drawButton
	  */
	 public final JButton getDrawButton() {
		 return drawButton;
	 }
	
	 /** * Adds an ActionListener instance to all buttons. * @param a ActionListener */
	 public final void addButtonListener(ActionListener a) {
		 // The same listener is shared by all four buttons and must tell them apart by event
		 // source. Calling this twice registers it twice.
		 pointButton.addActionListener(a);
		 selectButton.addActionListener(a);
		 moveButton.addActionListener(a);
		 drawButton.addActionListener(a);
	 }
		
	/** * Set point button pressed. */
	 public final void setPointMode() {
		 pointButton.setEnabled(false);
		 selectButton.setEnabled(true);
		 moveButton.setEnabled(true);
		 drawButton.setEnabled(true);
		 pointEnabled = true;
		 selectEnabled = true;
		 moveEnabled = true;
		 drawEnabled = true;
	 }
	
	/** * Set select button pressed. */
	 public final void setSelectMode() {
		 pointButton.setEnabled(false);
		 selectButton.setEnabled(true);
		 // Move is cleared in both the button and the flag, so no updateAfter call restores it
		 // until setPointMode or setDefaultMode runs.
		 moveButton.setEnabled(false);
		 drawButton.setEnabled(true);
		 pointEnabled = true;
		 selectEnabled = true;
		 moveEnabled = false;
		 drawEnabled = true;
	 }
	
/** * Disable all buttons; only the point button stays re-enableable. */
	public final void disableAll() {
		pointButton.setEnabled(false);
		selectButton.setEnabled(false);
		moveButton.setEnabled(false);
		drawButton.setEnabled(false);
		// Only the point flag stays true, so later updateAfter calls can re-enable point alone.
		// The other buttons wait for a mode method.
		pointEnabled = true;
		selectEnabled = false;
		moveEnabled = false;
		drawEnabled = false;
	}
	
	
	/** * Set buttons back to default state (point pressed). */
	public final void setDefaultMode() {
		// Same state as setPointMode.
		pointButton.setEnabled(false);
		selectButton.setEnabled(true);
		moveButton.setEnabled(true);
		drawButton.setEnabled(true);
		pointEnabled = true;
		selectEnabled = true;
		moveEnabled = true;
		drawEnabled = true;
	}
	
	/** * Update toolbar states after point action. */
	public final void updateAfterPoint() {
		pointButton.setEnabled(false);
		// A false flag leaves that button untouched rather than disabling it; only the clicked
		// tool is forced off.
		if (selectEnabled) selectButton.setEnabled(true);
		if (moveEnabled) moveButton.setEnabled(true);
		if (drawEnabled) drawButton.setEnabled(true);
		
	}

	
	/** * Update toolbar states after select action. */
	public final void updateAfterSelect() {
		if (pointEnabled) pointButton.setEnabled(true);
		selectButton.setEnabled(false);
		if (moveEnabled) moveButton.setEnabled(true);
		if (drawEnabled) drawButton.setEnabled(true);
		
	}
	
	/** * Update toolbar states after move action. */
	public final void updateAfterMove() {
		if (pointEnabled) pointButton.setEnabled(true);
		if (selectEnabled) selectButton.setEnabled(true);
		moveButton.setEnabled(false);
		if (drawEnabled) drawButton.setEnabled(true);
		
	}
	
	/** * Update toolbar states after draw action. */
	public final void updateAfterDraw() {
		if (pointEnabled) pointButton.setEnabled(true);
		if (selectEnabled) selectButton.setEnabled(true);
		if (moveEnabled) moveButton.setEnabled(true);
		drawButton.setEnabled(false);
		
	}

}
