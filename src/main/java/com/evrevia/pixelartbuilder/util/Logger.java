/*
 * Sends every message to Android's error log under tag "PAM", prefixed "PAM : ".
 */
package com.evrevia.pixelartbuilder.util;

import android.util.Log;

public class Logger {
	
	public static void log(String s){
		Log.e("PAM", "PAM : "+s);
	}

}
