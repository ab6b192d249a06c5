/*
 * Shares one Handler: PhoneMajiongActivity registers its own on create and clears it on destroy
 * only if it is still the one registered.
 */
package com.app.login;

import android.app.Application;
import android.os.Handler;

/**
 * The application. It holds the game screen's Handler, to which the chat popup posts the chosen
 * phrase (what=400).
 */
public class MyApp extends Application {
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
