/*
 * Receives a task's start, its progress updates, then one final result Bundle.
 */
package com.quameza;

import android.os.Bundle;

public interface ProgressListener {
	
	public void onStart();

    public void onProgress(int progress, String message);

    public void onFinish(Bundle result);
	
}
