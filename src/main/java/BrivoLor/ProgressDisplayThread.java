package BrivoLor;

import javax.swing.JProgressBar;

/** Shows the device's progress on the bar while a transfer runs **/
public class ProgressDisplayThread extends Thread
{
	private static final int MAX_POLLS = 600;
	private PrankSystem system;
	private JProgressBar jpb;

	public ProgressDisplayThread(PrankConfigMain main, PrankSystem system, JProgressBar jpb)
	{
		this.system = system;
		this.jpb = jpb;
		setDaemon(true);
	}

	public void run()
	{
		// ends by itself when the transfer is complete, or after a minute
		for ( int i = 0 ; i < MAX_POLLS ; i++ )
		{
			int progress = system.getProgress();
			jpb.setValue(progress);
			if ( progress >= 100 )
				return;
			try
			{
				sleep(100);
			}
			catch ( InterruptedException e )
			{
				return;
			}
		}
	}
}
