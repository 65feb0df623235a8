/*
 * A single-method contract for initialisation that reports its outcome through an InitListener.
 */
package net.prisafen.gameplatform.bridge.impl;

import android.content.Context;

public interface ICommonFunction {
	public void init(Context context, InitListener listener);
}
