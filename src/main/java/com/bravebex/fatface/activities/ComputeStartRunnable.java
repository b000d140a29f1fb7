package com.bravebex.fatface.activities;

/**
 * Runnable per l'avvio dell'elaborazione di ComputeActivity
 */
final class ComputeStartRunnable implements Runnable {

	/* Cache reference */
	
	private ComputeActivity computeActivity;
	
	ComputeStartRunnable(ComputeActivity computeActivity) 	{
		
		this.computeActivity = computeActivity;
		
	}
	
	/**
	 * Avvia l'elaborazione in computeActivity
	 */
	@Override
	public final void run() {
		
		// An AsyncTask can be executed only once, so this runnable must run only once per
		// computation instance.
		computeActivity.computation.execute();
		
	}

}
