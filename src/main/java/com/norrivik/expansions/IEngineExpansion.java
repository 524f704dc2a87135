/*
 * Callbacks an expansion receives from the manager: on being added or removed, and for each
 * activity lifecycle change or activity result it forwards.
 */
package com.norrivik.expansions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public interface IEngineExpansion {
    public void onAddExpansion();
    public void onRemoveExpansion();

    public void onActivityStateChange(final ActivityState state, final Context activity, final Handler handler);
    public void onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data);
}
