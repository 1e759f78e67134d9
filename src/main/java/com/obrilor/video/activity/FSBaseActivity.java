/*
 * Abstract base for plain activities. Its static helpers start a subclass, optionally passing an
 * FSBaseEntity under the "entity" extra, and getEntity reads that entity back. The resume and
 * pause hooks keep isShowing and FSIRMonitor in step.
 */
package com.obrilor.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSIRMonitor;

public abstract class FSBaseActivity extends Activity {

	private boolean isShowing = true;

	public static void show(Context from, Class<? extends FSBaseActivity> to) {
		Intent intent = new Intent(from, to);
		from.startActivity(intent);
	}

	public static void showWithEntity(Context from, Class<? extends FSBaseActivity> to, FSBaseEntity entity) {
		Intent intent = new Intent(from, to);
		intent.putExtra("entity", entity);
		from.startActivity(intent);
	}

	protected FSBaseEntity getEntity() {
		FSBaseEntity entity;
		// Returns null when the intent has no extras or no "entity" key; the key is the same one
		// that showWithEntity writes.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("entity")) {
				Object obj = bundle.get("entity");
				entity = (FSBaseEntity) obj;
			} else {
				entity = null;
			}
		} else {
			entity = null;
		}

		return entity;
	}

	@Override
	protected void onResume() {
		isShowing = true;
		super.onResume();
		FSIRMonitor.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		isShowing = false;
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
	}

	public boolean isShowing() {
		return isShowing;
	}

}
