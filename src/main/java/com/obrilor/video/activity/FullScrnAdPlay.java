/*
 * Full-screen player for an ad video, built in code as a black FrameLayout with a VideoView
 * filling it and the title text at the top start corner. start() passes the title and URL as
 * extras. The activity finishes when playback completes, when the player reports an error, or
 * right away if no URL was given.
 */
package com.obrilor.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays an ad's video full screen, with its title on top; it closes when the video ends or fails.
 */
public class FullScrnAdPlay extends Activity {
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_URL = "url";

	public static void start(Context ctx, String title, String url) {
		Intent intent = new Intent(ctx, FullScrnAdPlay.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		// A non-Activity context has no task to launch into, so NEW_TASK is added; when started
		// from an Activity, the player joins that Activity's task.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView video = new VideoView(this);
		root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		TextView title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		setContentView(root);

		MediaPlayer.OnCompletionListener finish = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		};
		video.setOnCompletionListener(finish);
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the screen just closes.
				return true;
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		// Checked after the layout and listeners are set; a missing URL closes the screen before
		// any playback starts.
		if (url == null) {
			finish();
			return;
		}
		video.setVideoURI(Uri.parse(url));
		video.start();
	}
}
