package com.evrevia.pixelartbuilder.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import com.evrevia.pixelartbuilder.view.SplashView;

/**
 * Launcher: shows the SplashView full screen for SPLASH_TIME, then opens MainActivity.
 */
public class SplashActivity extends Activity {

	public static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SplashView paints white cells and light grey grid lines, so it needs a dark background.
		SplashView splashView = new SplashView(this);
		splashView.setBackgroundColor(Color.BLACK);
		setContentView(splashView);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
