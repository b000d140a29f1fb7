package com.bravebex.fatface.activities;

import android.os.CountDownTimer;

/**
 * Timer utilizzato in {@link ResultActivity} per impostare il
 * campo shakeArmed a true alla fine dell'intervallo.
 */
final class ResultTimer extends CountDownTimer {
	
	/* Cache reference */
	
	private ResultActivity resultActivity;

	public ResultTimer(ResultActivity resultActivity) {
		// One countdown of 1000 ms, with the tick interval equal to the duration. onFinish arms
		// shaking once.
		super(1000L, 1000L);
		this.resultActivity = resultActivity;
	}

	/**
	 * Se finisce l'intervallo si arma la modalita' scuotimento.
	 */
	@Override
	public final void onFinish() {
		resultActivity.shakeArmed = true;
	}

	/** Tick non usato */
	@Override
	public final void onTick(long millisUntilFinished) {
		
	}
	
}
