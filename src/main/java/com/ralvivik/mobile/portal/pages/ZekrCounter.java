/*
 * Counter page that lets the user increment, reset and save a count held in a CommandRunner
 * variable. onCreate reads the variable name, signal, title and description from the intent
 * params, loads the starting count from the runner and lays out three asset-skinned buttons. All
 * button work happens in onTouch on ACTION_DOWN. Plus adds one to the displayed number, refresh
 * sets it to 0, and save writes the displayed text back into the variable and dispatches the
 * signal.
 */
package com.ralvivik.mobile.portal.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivik.mobile.portal.R;

import java.io.IOException;
import java.io.InputStream;

import exir.command.CommandRunner;
import sama.framework.app.AppViewer;
import sama.framework.app.Portlet;
import sama.framework.util.FileUtils;

public class ZekrCounter extends Portlet implements View.OnClickListener,
		View.OnTouchListener {
	private TextView countView;
	private Button plusButton;
	/**
	 * The bundle passed to onCreate is kept here for the exitIfNeeded call when there is no
	 * runner.
	 */
	private Bundle savedState;
	/**
	 * The signal raised on save; its extra key is spelled "singal", so both sides must match.
	 */
	private String signal;
	private Button saveButton, refreshButton;
	/**
	 * Supplies the count variable and the signal dispatcher for save. When it is null, the layout
	 * is never set.
	 */
	private CommandRunner commandRunner;
	/**
	 * Holds only the starting value read from the variable; after that, countView's text is the
	 * live count.
	 */
	private int count;
	private String countVariableName;

	/**
	 * @param name
	 *            name of asset
	 * @return @Drawable
	 */
	private Drawable loadDrawable(String name) {
		Drawable d = null;
		// try-with-resources closes the asset stream after decoding. On an IOException the trace
		// is printed and null is returned, which setBackgroundDrawable takes as no background.
		try (InputStream in = getResources().getAssets().open(name)) {
			d = Drawable.createFromStream(in, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * apply background
	 */
	private void applyBackgrounds() {
		// The layout must already be set and the button and count fields assigned, since each one
		// is dereferenced here.
		LinearLayout mainZekr = (LinearLayout) findViewById(R.id.zekr_lay);
		mainZekr.setBackgroundDrawable(loadDrawable("zekr_bg.jpg"));
		plusButton.setBackgroundDrawable(loadDrawable("zekr_plus_counter.png"));
		saveButton.setBackgroundDrawable(loadDrawable("zekr_save_count.png"));
		refreshButton
				.setBackgroundDrawable(loadDrawable("zekr_referesh_count.png"));
		countView.setBackgroundDrawable(loadDrawable("zekr_count_text.png"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sama.framework.app.Portlet#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setConfigListener(new ZekrConfigListener(this));
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		signal = getIntentParams().intent.getStringExtra("singal");
		countVariableName = getIntentParams().intent.getStringExtra("countVariableName");
		String title = getIntentParams().intent.getStringExtra("title");

		commandRunner = (CommandRunner) getIntentParams().getObject(
				"commandRunner");
		// Without a runner the page goes to exitIfNeeded, and the view fields below stay
		// unassigned.
		if (commandRunner == null) {
			exitIfNeeded(savedState);
		} else {
			// The stored text is parsed with 0 passed as the fallback value.
			count = FileUtils.parseInt(commandRunner.getVariable(countVariableName).getValue(), 0);
			setContentView(R.layout.zekr_layout);

			if (title == null || title.length() == 0)
				title = "\u0630\u06a9\u0631\u0634\u0645\u0627\u0631";
			setPageTitle(title);
			String description = getIntentParams().intent.getStringExtra("description");
			((TextView) findViewById(R.id.zekr_count_desc)).setText(description);

			plusButton = (Button) findViewById(R.id.zekr_btn_plus);
			saveButton = (Button) findViewById(R.id.zekr_save_count);
			refreshButton = (Button) findViewById(R.id.zekr_referesh_count);

			// Save and refresh are squares a third of the app width on each side; for example, a
			// width of 720 gives 240 by 240.
			int width = AppViewer.getWidth() / 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			saveButton.setLayoutParams(params);
			refreshButton.setLayoutParams(params);

			countView = (TextView) findViewById(R.id.zekr_count_tv);
			applyBackgrounds();

			countView.setText(String.valueOf(count));

			// Click listeners go to the empty onClick. The touch listeners below do the actual
			// work.
			plusButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);

			plusButton.setOnTouchListener(this);
			refreshButton.setOnTouchListener(this);
			saveButton.setOnTouchListener(this);

		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		// A press runs the button's action and dims its background to alpha 136 of 255. Release or
		// cancel restores 255.
		case MotionEvent.ACTION_DOWN:
			// touch down code
			if (v.getId() == R.id.zekr_btn_plus) {
				// The count is re-read from the displayed text on each press, so the text itself
				// is the state: "7" becomes "8".
				countView.setText((FileUtils.parseInt(countView.getText()
						.toString(), 0) + 1)
						+ "");
			} else if (v.getId() == R.id.zekr_referesh_count) {
				countView.setText("0");
			} else if (v.getId() == R.id.zekr_save_count) {
				// The variable is updated before the signal is dispatched, so code reacting to the
				// signal reads the new count.
				commandRunner.getVariable(countVariableName).setValue(
						countView.getText().toString());
				commandRunner.getSignalDispatcher().dispatch(signal);
			}
			((Button) v).getBackground().setAlpha(136);
			// Returning true consumes the press, so the view's own touch handling and onClick
			// never run. The later UP or CANCEL still arrives here.
			result = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// touch up code
			((Button) v).getBackground().setAlpha(255);
			result = true;
			break;
		}
		// Other actions, such as move, return false.
		return result;
	}
}
