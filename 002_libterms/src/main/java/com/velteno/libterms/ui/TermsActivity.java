package com.velteno.libterms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.GraphicsUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;
import com.velteno.libterms.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Activity used to display a terms dialog. Style and layout are looked up in the
 * resource package given by the shared data.
 */
public final class TermsActivity extends Activity implements Observer
{
	
	// Default names (if any) of resources used to locate targeting package resources
	public static final String ACCEPT_BUTTON = "acceptButton";
	public static final String DECLINE_BUTTON = "declineButton";
	public static final String AGE_SEEK_BAR_TEXT = "ageSeekBarText";
	public static final String AGE_SEEK_BAR = "ageSeekBar";
	public static final String AGE_LABEL_TEXT_VIEW = "ageLabelTextView";
	public static final String I_ACCEPT_LABEL = "iAcceptLabel";
	public static final String ACCEPT_BUTTON_NO_TERMS = "acceptButtonNoTerms";
	public static final String DECLINE_BUTTON_NO_TERMS = "declineButtonNoTerms";
	public static final String SCROLL_VIEW = "scrollView";
	public static final String MAIN_VIEW = "mainLayout";

	/**
	 * These are Bundle keys for state that must survive recreation of the activity. Renaming one
	 * loses that state across a restart.
	 */
	public static final String LOCKDOWN_EXPIRY_TIME = "lockdownExpiryTime";
	public static final String LOCKDOWN_DIALOG_WAS_DISPLAYED = "lockdownDialogWasDisplayed";
	public static final String TERMS_UI_CONFIG = "termsUIConfig";
	/**
	 * Appended when the seek bar is at its maximum. For example, with max 18 the label reads
	 * "18+".
	 */
	public static final String AGE_SEEK_BAR_TEXT_CONTINUOUS_SUFFIX = "+";

	private SharedData sharedData;
	private Date lockdownExpiry;
	private boolean lockdownDialogWasDisplayed = false;
	private TermsUIConfig uiConfig;
	/**
	 * These are ids for the managed showDialog/onCreateDialog pair and must stay distinct.
	 */
	private final int DIALOG_CRITERIA_NOT_MET = 1; 
	private final int DIALOG_DECLINE_ERROR = 2;
	private final int DIALOG_DECLINE_ERROR_NO_TERMS = 3;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A null or zero expiry is not saved. On restore the key is then absent, lockdownExpiry
		// stays null, and no lockdown is active.
		if (lockdownExpiry != null && lockdownExpiry.getTime() != 0) {
			outState.putLong(LOCKDOWN_EXPIRY_TIME, lockdownExpiry.getTime());
		}
		outState.putBoolean(LOCKDOWN_DIALOG_WAS_DISPLAYED, lockdownDialogWasDisplayed);
		if (uiConfig != null) {
			// The config is flattened to an integer list here and rebuilt by
			// TermsUIConfig.uiConfigFromList on restore.
			outState.putIntegerArrayList(TERMS_UI_CONFIG, uiConfig.uiConfigAsArrayList());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreLockdownState(savedInstanceState);
	}

	/**
	 * Called from both onCreate and onRestoreInstanceState. Saved values overwrite those taken
	 * from the intent, and a null bundle changes nothing.
	 */
	private void restoreLockdownState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.lockdownDialogWasDisplayed = savedInstanceState.getBoolean(LOCKDOWN_DIALOG_WAS_DISPLAYED);
			if (savedInstanceState.containsKey(LOCKDOWN_EXPIRY_TIME)) {
				this.lockdownExpiry = new Date(savedInstanceState.getLong(LOCKDOWN_EXPIRY_TIME));
			}
			if (savedInstanceState.containsKey(TERMS_UI_CONFIG)) {
				this.uiConfig = TermsUIConfig.uiConfigFromList(savedInstanceState.getIntegerArrayList(TERMS_UI_CONFIG));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String packageName = getPackageName();
		// getIdentifier returns 0 for a missing layout. Failing here is clearer than showing an
		// empty activity.
		int layoutId = getBaseContext().getResources().getIdentifier("terms", "layout", packageName);
		if (layoutId == 0) {
			throw new IllegalStateException("Failed to obtain terms layout resource (package " + packageName + ")");
		}
		setContentView(layoutId);

		ArrayList<Integer> uiConfig = getIntent().getIntegerArrayListExtra("uiConfig");
		if (uiConfig != null) {
			this.uiConfig = TermsUIConfig.uiConfigFromList(uiConfig);
		}

		// Must run after setContentView, because the listeners are attached to views found in that
		// layout. The accept, decline and age views must all exist, or the casts dereference null.
		setupListeners();
		updateAcceptButtonState();

		if (this.uiConfig == null) {
			this.uiConfig = TermsUIConfigProvider.defaultUIConfig(this, packageName);
		}
		if (this.uiConfig != null) {
			applyUiConfig(this.uiConfig);
		}

		// Apply SharedData settings
		applySharedData(getSharedData());
		
		// Update display in response to events
		TermsObservable.getInstance().addObserver(this);

		// Runs last, so a saved uiConfig replaces the field only after applyUiConfig has already
		// styled the views. Dialogs created later use the restored value.
		restoreLockdownState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Observation starts in onCreate but ends in every onStop. A download that finishes while
		// the activity is stopped is therefore not applied to it.
		TermsObservable.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Cancel the criteria-not-met dialog if the lockdown expired while the app was backgrounded
		if (!isLockdownActive() && lockdownDialogWasDisplayed) {
			// The flag guarantees showDialog has been called with this id. Activity.dismissDialog
			// throws for an id that was never shown.
			dismissDialog(DIALOG_CRITERIA_NOT_MET);
		};
		
		// Force the accept button to be in the right enabled state
		updateAcceptButtonState();
	}

	@Override
	public String getPackageName() {
		return getSharedData().getResourcePackageNameOrDefault();
	}

	/**
	 * Looks up "velteno_" + name and returns null when that id does not exist. Most callers
	 * dereference the result directly.
	 */
	private View findVeltenoView(String name) {
		String packageName = getPackageName();
		int id = getBaseContext().getResources().getIdentifier("velteno_" + name, "id", packageName);
		if (id != 0) {
			return findViewById(id);
		} else {
			return null;
		}
	}

	/**
	 * Returns null when the string resource is missing; setText then shows empty text.
	 */
	private String findVeltenoString(String name) {
		String packageName = getPackageName();
		int id = getBaseContext().getResources().getIdentifier("velteno_" + name, "string", packageName);
		if (id != 0) {
			return getString(id);
		} else {
			return null;
		}
	}

	/* Set up listeners for dialog behaviour */
	private void setupListeners() 
	{
		((Button) findVeltenoView(ACCEPT_BUTTON)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				onAcceptPressed();
			}
		});
		
		((Button) findVeltenoView(DECLINE_BUTTON)).setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				onDeclinePressed();
			}
		});

		final TextView ageSeekBarText = (TextView) findVeltenoView(AGE_SEEK_BAR_TEXT);
		// Starting the label at "0" keeps it non-blank, so getAgeSeekBarValue reads the progress
		// from the first call onward.
		ageSeekBarText.setText("0");
		SeekBar ageSeekBar = (SeekBar) findVeltenoView(AGE_SEEK_BAR);
		// The maximum is captured once. A later setMax is not reflected in the "+" suffix check.
		final int maxProgress = ageSeekBar.getMax();
		ageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress >= maxProgress) {
					ageSeekBarText.setText(progress + AGE_SEEK_BAR_TEXT_CONTINUOUS_SUFFIX);
				} else {
					ageSeekBarText.setText("" + progress);
				}

				// Re-evaluated on every change, whether made by the user or by code.
				updateAcceptButtonState();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
	}

	private void updateAcceptButtonState() {
		Button acceptButton = (Button) findVeltenoView(ACCEPT_BUTTON);
		Integer ageSeekBarValue = getAgeSeekBarValue();
		// Accept is disabled only when the age gate is required and the selected age is 0.
		boolean shouldDisable = (ageSeekBarValue == null || ageSeekBarValue == 0) && getSharedData().getAgeGateRequired();

		acceptButton.setEnabled(!shouldDisable);
		acceptButton.setFocusable(!shouldDisable);

		if (shouldDisable) {
			// An alpha of 50 out of 255 is about 20% opacity; 255 restores full opacity.
			acceptButton.getBackground().setAlpha(50);
		} else {
			acceptButton.getBackground().setAlpha(255);
		}
	}

	// Update UI rendered according to local SharedData
	private void applySharedData(SharedData sharedData) 
	{
		// Some basic sanity checks

		if (sharedData == null) {
			throw new IllegalArgumentException("No shared data");
		}
		
		if (sharedData.getTermAcceptanceRequired() == null) {
			throw new IllegalArgumentException("No terms flag");
		}
		
		if (sharedData.getAgeGateRequired() == null) {
			throw new IllegalArgumentException("No age flag");
		}
		
		// At least one of the terms or the age gate must be required, or there is nothing to show.
		if (!sharedData.getTermAcceptanceRequired() && !sharedData.getAgeGateRequired()) {
			throw new IllegalStateException("Can't show a dialog with neither the terms nor the age gate required." +
					" The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback."
			);
		}

		//Update terms module
		String termsText =
				LocalisationResourceUtils.getTermsString(
				this.sharedData.getLastTermsConfig(), getApplicationContext(), getPackageName());
		TextView termsTextView = ((TextView) findVeltenoView(I_ACCEPT_LABEL));
		// This runs after applyUiConfig, and again after each download. The fixed colour therefore
		// replaces any linkTextColor from the UI config.
		termsTextView.setLinkTextColor(0xff00ff99);
		termsTextView.setText(termsText);

		Button acceptButton = (Button) findVeltenoView(ACCEPT_BUTTON);
		Button declineButton = (Button) findVeltenoView(DECLINE_BUTTON);

		// The terms and no-terms variants use different resource strings for both buttons.
		if (sharedData.getTermAcceptanceRequired()) {
			termsTextView.setVisibility(View.VISIBLE);
			acceptButton.setText(findVeltenoString(ACCEPT_BUTTON));
			declineButton.setText(findVeltenoString(DECLINE_BUTTON));
		} else {
			termsTextView.setVisibility(View.GONE);
			acceptButton.setText(findVeltenoString(ACCEPT_BUTTON_NO_TERMS));
			declineButton.setText(findVeltenoString(DECLINE_BUTTON_NO_TERMS));
		}

		TextView ageSeekBarText = (TextView) findVeltenoView(AGE_SEEK_BAR_TEXT);
		SeekBar ageSeekBar = (SeekBar) findVeltenoView(AGE_SEEK_BAR);
		TextView ageLabelText = (TextView) findVeltenoView(AGE_LABEL_TEXT_VIEW);

		// Hide/ Show view as required
		if (sharedData.getAgeGateRequired()) {
			ageLabelText.setVisibility(View.VISIBLE);
			ageSeekBar.setVisibility(View.VISIBLE);
			ageSeekBarText.setVisibility(View.VISIBLE);
		} else {
			ageLabelText.setVisibility(View.GONE);
			ageSeekBar.setVisibility(View.GONE);
			ageSeekBarText.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the UI config data (resources) over-writes resources of the default
	 * terms not set (null) values will not over-write the default.
	 */
	private void applyUiConfig(TermsUIConfig uiConfig) {

		// A transparent window lets the main layout's background define what is visible.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button acceptButton = (Button) findVeltenoView(ACCEPT_BUTTON);
		Button declineButton = (Button) findVeltenoView(DECLINE_BUTTON);
		TextView ageLabelText = (TextView) findVeltenoView(AGE_LABEL_TEXT_VIEW);
		TextView iAcceptText = (TextView) findVeltenoView(I_ACCEPT_LABEL);
		LinearLayout mainLayout = (LinearLayout) findVeltenoView(MAIN_VIEW);
		TextView ageSeekBarText = (TextView) findVeltenoView(TermsActivity.AGE_SEEK_BAR_TEXT);
		SeekBar ageSeekBar = (SeekBar) findVeltenoView(TermsActivity.AGE_SEEK_BAR);

		if (uiConfig.ageSeekBarTextBackgroundImage != null) {
			ageSeekBarText.setBackgroundResource(uiConfig.ageSeekBarTextBackgroundImage);
		}

		if (uiConfig.ageSeekBarThumbImage != null) {
			// The thumb reuses the button state-list helper, so it can change appearance by state
			// like the buttons.
			ageSeekBar.setThumb(GraphicsUtils.createStateListDrawableForButtonUsingResource(
					getBaseContext(),
					uiConfig.ageSeekBarThumbImage
					));
		}

		if (uiConfig.ageSeekBarProgressImage != null) {
			ageSeekBar.setProgressDrawable(getResources().getDrawable(uiConfig.ageSeekBarProgressImage));
		}

		if (uiConfig.acceptButtonBackgroundImage != null) {
			GraphicsUtils.setBackground(acceptButton, GraphicsUtils.createStateListDrawableForButtonUsingResource
					(
							getBaseContext(),
							uiConfig.acceptButtonBackgroundImage
							));
		}
		if (uiConfig.declineButtonBackgroundImage != null) {
			GraphicsUtils.setBackground(declineButton, GraphicsUtils.createStateListDrawableForButtonUsingResource
					(
							getBaseContext(),
							uiConfig.declineButtonBackgroundImage
							));
		}
		if (uiConfig.labelColor != null) {
			ageLabelText.setTextColor(uiConfig.labelColor);
			iAcceptText.setTextColor(uiConfig.labelColor);
		}
		if (uiConfig.linkTextColor != null) {
			iAcceptText.setLinkTextColor(uiConfig.linkTextColor);
		}
		if (uiConfig.acceptButtonTextColor != null) {
			acceptButton.setTextColor(uiConfig.acceptButtonTextColor);
		}
		if (uiConfig.declineButtonTextColor != null) {
			declineButton.setTextColor(uiConfig.declineButtonTextColor);
		}
		if (uiConfig.ageSeekBarTextColor != null) {
			ageSeekBarText.setTextColor(uiConfig.ageSeekBarTextColor);
		}
		if (uiConfig.activityBackgroundImage != null) {
			// The activity background is set on the main layout, not on the window, which stays
			// transparent.
			GraphicsUtils.setBackground(mainLayout, GraphicsUtils.createStateListDrawableForButtonUsingResource
					(
							getBaseContext(),
							uiConfig.activityBackgroundImage
							));
		}
	}

	/**
	 * Return the integer value represented by the widgets value
	 * @return the age value represented by the widget
	 */
	private Integer getAgeSeekBarValue() {
		// Defaults to 0 when the label is missing or blank. Otherwise the value comes from the
		// seek bar's progress, not from the label text.
		Integer ageSeekBarValue = 0;

		TextView ageSeekBarText = (TextView) findVeltenoView(AGE_SEEK_BAR_TEXT);
		if (ageSeekBarText != null && ageSeekBarText.getText() != null && !StringUtils.isBlank(ageSeekBarText.getText().toString())) {
			SeekBar ageSeekBar = (SeekBar) findVeltenoView(AGE_SEEK_BAR);
			ageSeekBarValue = ageSeekBar.getProgress();
		}

		return ageSeekBarValue;
	}

	/* Set the time until which the user is locked out of accepting */
	private void startLockdown() 
	{
		// The value is in seconds. The server-supplied age failure wait time replaces this default
		// when present.
		Integer lockdownTime = ServerConfig.GLOBAL_DEFAULT_WAIT_TIME_SECONDS;
		
		/* Prefer age failure wait time supplied in SharedData if available */
		TermsConfig lastTermsConfig = getSharedData().getLastTermsConfig();
		if (lastTermsConfig != null && lastTermsConfig.getAgeFailureWaitTime() != null) {
			lockdownTime = getSharedData().getLastTermsConfig().getAgeFailureWaitTime();
		}

		lockdownExpiry = new Date();
		// The expiry is now plus the wait time in milliseconds. For example, a wait of 60 gives
		// now + 60000 ms.
		lockdownExpiry.setTime(lockdownExpiry.getTime() + TimeUnit.SECONDS.toMillis(lockdownTime));
	}

	/* Check whether the lockdown is still active */
	private boolean isLockdownActive() {
		// A lockdown is active only while the expiry is strictly in the future. A null expiry
		// means no lockdown.
		return (lockdownExpiry != null && lockdownExpiry.getTime() > new Date().getTime());
	}
	
	/* UI actions */
	
	private void onAcceptPressed() 
	{
		Integer ageSeekBarValue = getAgeSeekBarValue();
		if (ageSeekBarValue == null) {
			ageSeekBarValue = 0;
		}
		
		if (isAgeSufficient()) {
			// The age must be stored before notifying, because observers read it from the same
			// singleton while handling the event.
			TermsActivityObservable.getInstance().setAgeOnAcceptance(ageSeekBarValue);
			TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
			finish();
		} else {
			// When under-age passing is allowed, the user is accepted with the age they selected.
			if (getSharedData().getCanPassUnderAge()) {
				TermsActivityObservable.getInstance().setAgeOnAcceptance(ageSeekBarValue);
				TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
				finish();
			} else {

				//Start the lockdown and display a warning
				startLockdown();

				// Set before showDialog so that onResume can later dismiss this dialog once the
				// expiry has passed. Outside that, the accept path never checks the expiry.
				lockdownDialogWasDisplayed = true;
				showDialog(DIALOG_CRITERIA_NOT_MET);
				
				
			}
		}
		
	}

	/**
	 * Decline was pressed display appropriate error message depending on termAcceptanceRequired.
	 */
	private void onDeclinePressed() {

		// Decline never finishes the activity; it only shows an explanatory dialog.
		if (getSharedData().getTermAcceptanceRequired()) {
			showDialog(DIALOG_DECLINE_ERROR);
		} else {
			showDialog(DIALOG_DECLINE_ERROR_NO_TERMS);
		}
	}

	/* On back button go to the home screen instead */
	@Override
	public void onBackPressed() {

		// Back sends the user to the home screen instead of calling super, so this activity is not
		// finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
	
	/**
	 * Managed dialogs are created once per id and then reused by later showDialog calls, so the
	 * message and button are set only once.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog retval = null;

		String themePackageName = getPackageName();
		// If the style is missing, the id is 0 and Dialog falls back to the default dialog theme.
		int dialogTheme = getBaseContext().
				getResources().getIdentifier("termstheme", "style", themePackageName);

		switch (id) {
		case DIALOG_CRITERIA_NOT_MET:
			final InfoDialog dialog = new InfoDialog(this, dialogTheme, uiConfig, getPackageName());
			dialog.setMessage(findVeltenoString("criteriaNotMetDescription"));
			// Not cancelable and without a button, so this dialog stays up until onResume
			// dismisses it after the lockdown expires.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(
						DialogInterface arg0, int keyCode, KeyEvent event) {

					if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
							|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

						// swallow menu and search key events
						return true;
					}

					// Back opens the home screen but returns false, so the event continues.
					// Because the dialog is not cancelable, it does not close.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					return false;
				}

			});
			retval = dialog;
			break;

		case DIALOG_DECLINE_ERROR:
			final InfoDialog declineDialog = new InfoDialog(this, dialogTheme, uiConfig, getPackageName());
			declineDialog.setMessage(findVeltenoString("declineErrorDescription"));
			declineDialog.setPositiveButton(findVeltenoString("declineErrorButton"));
			retval = declineDialog;
			break;

		case DIALOG_DECLINE_ERROR_NO_TERMS:
			final InfoDialog declineNoTermsDialog = new InfoDialog(this, dialogTheme, uiConfig, getPackageName());
			declineNoTermsDialog.setMessage(findVeltenoString("declineErrorDescriptionNoTerms"));
			declineNoTermsDialog.setPositiveButton(findVeltenoString("declineErrorButton"));
			retval = declineNoTermsDialog;
			break;

		// Unknown ids produce no dialog.
		default:
			break;
		}

		return retval;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Register a one-shot layout listener on the scroll view
		super.onConfigurationChanged(newConfig);
		final View scrollView = findVeltenoView(SCROLL_VIEW);
		// The listener removes itself on the first layout pass after the change, so it fires only
		// once.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void update(Observable objects, Object arg) {
		// Assumes that only TermsObservable notifies this observer and that it always passes an
		// Events value. This runs on the notifying thread and touches views.
		TermsObservable oObservableData = (TermsObservable) objects;
		switch ((TermsObservable.Events) arg){
			case TERMS_DOWNLOAD_FINISHED:
				// Download has completed.  If it was successful, update the displayed terms text
				// and possibly the age fields
				if (oObservableData.downloadWasSuccessful()) {
					// The stored config is reloaded before it is re-applied so the new terms text
					// is shown. Re-applying throws if neither terms nor an age gate is now
					// required.
					getSharedData().loadStoredConfig();
					applySharedData(getSharedData());
				}
				break;
			default:
				break;
		}
	}

	// Check age selection provided is sufficient
	private boolean isAgeSufficient() 
	{
		
		// Without an age gate, any selected age is accepted.
		if (!getSharedData().getAgeGateRequired()) {
			return true;
		} 
		
		// -1 marks "not configured" and falls back to GLOBAL_MINIMUM_AGE. A configured value of -1
		// falls back as well.
		Integer ageRequired = -1;
		if (getSharedData().getLastTermsConfig() != null && getSharedData().getLastTermsConfig().getAgeRequired() != null) {
			ageRequired = getSharedData().getLastTermsConfig().getAgeRequired();
		}

		int termsAgeRequired = ServerConfig.GLOBAL_MINIMUM_AGE;
		if (ageRequired != -1) {
			termsAgeRequired = ageRequired;
		}

		// Verify that the age required will be met by the seek bar value
		Integer ageSeekBarValue = getAgeSeekBarValue();
		if (ageSeekBarValue != null) {
			// The comparison is inclusive. For example, a required age of 13 with 13 selected
			// passes.
			return ageSeekBarValue >= termsAgeRequired;
		}
		
		return false;
	}

	/**
	 * Created and loaded lazily on first use. After that, the config is reloaded only after a
	 * successful download.
	 */
	private SharedData getSharedData() {
		if (sharedData == null) {
			sharedData = new SharedData(getApplicationContext());
			sharedData.loadStoredConfig();
		}
		return sharedData;
	}
}
