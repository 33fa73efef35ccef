// Stand-in for StartApp's splash settings (ad SDK, not rebuilt): it keeps what it is given and logs
// each call in one line.
package com.startapp.android.publish.splash;

import android.util.Log;

public class SplashConfig {
	public enum Theme { ASHEN_SKY }

	private Theme theme;
	private int logo;

	public SplashConfig setTheme(Theme theme) {
		this.theme = theme;
		Log.i("SplashConfig", "setTheme " + theme);
		return this;
	}

	public SplashConfig setLogo(int logo) {
		this.logo = logo;
		Log.i("SplashConfig", "setLogo " + logo);
		return this;
	}

	@Override
	public String toString() {
		return "theme " + theme + " logo " + logo;
	}
}
