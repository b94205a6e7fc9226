/*
 * Callback contract reporting login success or failure with untyped variadic arguments.
 */
package com.talmemex.activity.logic;

public abstract interface LoginListener {
	

	public abstract void onLoginSuccess(Object ... objs);

	public abstract void onLoginFailed(Object ... objs);
}
