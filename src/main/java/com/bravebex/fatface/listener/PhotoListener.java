/*
 * Callbacks a photo component receives: start, stop, state restore, events and results.
 */
package com.bravebex.fatface.listener;

import android.os.Bundle;

public interface PhotoListener {
	void onEvent(Event ev);

	void onRestore(Bundle savedInstanceState);

	void onResult(Result result);

	void onStart();

	void onStop();
}
