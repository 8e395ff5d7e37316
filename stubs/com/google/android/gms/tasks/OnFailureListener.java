// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener: told the
// exception of a task that failed.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener
{
	void onFailure(@NonNull Exception e);
}
