/*
 * Every level prints one line to standard output with its tag, e.g. log("x") prints "[log] x".
 */
package com.h;

/**
 * Console logging in three levels.
 */
public final class Log {

	public static void print(String msg) {
		System.out.println("[print] " + msg);
	}

	public static void log(String msg) {
		System.out.println("[log] " + msg);
	}

	public static void debug(String msg) {
		System.out.println("[debug] " + msg);
	}
}
