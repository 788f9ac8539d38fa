package unnamed;

import java.util.TimerTask;

public final class CountdownTask extends TimerTask{

	private CountdownDialog dialog;
	
	public CountdownTask(CountdownDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	@Override
	public final void run(){
		
		//Stop counting if the dialog has already been closed (e.g. cancelled)
		if (!this.dialog.isDisplayable()){
			
			this.cancel();
			return;
			
		}
		
		// Runs on the Timer thread, not the Swing event thread.
		this.dialog.secondsLeft = this.dialog.secondsLeft - 1;
		
		// Starting from 3, the label reads 2, then 1, and the third tick disposes the dialog.
		if (this.dialog.secondsLeft == 0){
			
			this.dialog.proceed = true;
			this.dialog.dispose();
			
			//Stop counting once the delay has elapsed
			this.cancel();
			
		}
		
		else this.dialog.countdownLabel.setText(Integer.toString(this.dialog.secondsLeft) + " seconds");
		
	}
	
}
