/*
 * Demo screen that wires one button to a background version check. Each tap asks the upgrade
 * manager whether a newer version exists, and the upgrade dialog is shown for the returned job key
 * only when the callback reports one. Failures are only logged.
 */
package com.common.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.common.upgrade.core.CheckVersionBackgroundListener;
import com.common.upgrade.core.UpgradeManager;

public class MainActivity extends Activity {
	private Button mUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_test_activity_main);
		// Created once in onCreate and captured by the click listener, so every tap reuses the
		// same manager.
		final UpgradeManager upgradeMangeer = UpgradeManager.newInstance(
				MainActivity.this, "com.bravimex.findphone", "CommonUpdateTest");

		mUpdate = (Button) findViewById(R.id.update);

		if (mUpdate != null) {
			mUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (upgradeMangeer != null) {
						upgradeMangeer.askForNewVersionBackground(new CheckVersionBackgroundListener(){

							@Override
							public void onSuccess(boolean isNewVersion, long jobKey) {
								if (isNewVersion) {
									upgradeMangeer.showBackgroundUpgradeDialog(MainActivity.this, jobKey);
								}
							}

							@Override
							public void onFail(String errorCode) {
								Log.i("tester", errorCode);
							}
							
						});
					}
				}
			});
		}

	}

}
