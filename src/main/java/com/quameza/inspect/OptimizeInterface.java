/*
 * Callbacks by which the inspect and optimize tasks report progress and results.
 */
package com.quameza.inspect;

import android.os.Bundle;

public interface OptimizeInterface {
	public void onProgress(int progress, Object object);
	public void onFinish(Bundle bundle);
}
