package com.fendenia;

import java.security.Permission;

/** Turns System.exit into a SecurityException "exit STATUS"; it lies outside the instrumented package. */
public class NoExit extends SecurityManager {
	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}

	@Override
	public void checkPermission(Permission perm) {
	}
}
