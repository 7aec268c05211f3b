// The host's part of the start (see the guide, "Start"): the app's own Application, run by the
// host with the server address written first. Before MyApplication.onCreate reads "severpath"
// from the server-info preferences, this writes the address of the replacement server (system
// property host.severpath, set by the host or a test once the server listens) into them.
package com.elreno.host;

import android.content.Context;

import com.elreno.android.application.MyApplication;

public class HostApplication extends MyApplication {

	@Override
	public void onCreate() {
		String severpath = System.getProperty("host.severpath");
		if (severpath != null) {
			getSharedPreferences("serverinfo", Context.MODE_PRIVATE).edit()
					.putString("severpath", severpath).commit();
		}
		super.onCreate();
	}
}
