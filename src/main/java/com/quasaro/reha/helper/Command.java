/*
 * Callback contract with one execute method that receives its arguments as a Bundle.
 */
package com.quasaro.reha.helper;

import android.os.Bundle;

public interface Command {
	public abstract void execute(Bundle params);
}
