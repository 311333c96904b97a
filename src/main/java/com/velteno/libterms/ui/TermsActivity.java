/*
 * Shows the library's terms-and-age screen. It inflates a "terms" layout found by name in the
 * resource package that SharedData reports. It binds accept and decline buttons and an age seek
 * bar, then shows or hides the terms label and age controls according to the stored terms and
 * age-gate flags. Accepting either reports the chosen age through TermsActivityObservable and
 * finishes, or starts a timed lockdown behind a blocking dialog; declining shows an informational
 * dialog. While started, the activity observes TermsObservable and refreshes its labels after each
 * successful terms download, and it keeps the lockdown state and UI config across recreation
 * through the saved instance bundle.
 */
package com.velteno.libterms.ui;

import android.annotation.TargetApi;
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
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.libterms.utils.GraphicsUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;
import com.velteno.libterms.utils.StringUtils;
import com.velteno.libterms.utils.TermsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Implements Observer so that TermsObservable can push download events into update().
 */
public final class TermsActivity extends Activity implements Observer {
    private final String logTag = getClass().getSimpleName();
    private TermsUIConfig uiConfig;
    /**
     * Set when a failed accept opens the criteria dialog. onResume reads it together with the
     * expiry to decide whether to dismiss that dialog, and it is saved and restored across
     * recreation.
     */
    private boolean lockdownDialogShown = false;
    /**
     * Wall-clock time at which the age lockdown ends. It stays null until the first failed accept
     * and is saved in the bundle as epoch milliseconds.
     */
    private Date lockdownExpiryTime;
    /**
     * Created lazily by getSharedData(). Code reads it through that method, except
     * updateTermsVisibility, which reads the field directly after its caller has already created
     * it.
     */
    private SharedData sharedData;

    /**
     * Ids passed to showDialog and matched in onCreateDialog. The criteria id is the lockdown
     * dialog; the other two are the decline messages with and without terms.
     */
    private final int criteriaDialogId = 1;
    private final int declineErrorDialogId = 2;
    private final int declineNoTermsDialogId = 3;

    @Override protected void onSaveInstanceState(Bundle outState) {
        // An expiry of 0 ms is treated like no lockdown and is not saved, so a recreated instance
        // starts with a null expiry.
        if (lockdownExpiryTime != null && lockdownExpiryTime.getTime() != 0L) {
            outState.putLong("lockdownExpiryTime", lockdownExpiryTime.getTime());
        }
        outState.putBoolean("lockdownDialogWasDisplayed", lockdownDialogShown);
        if (uiConfig != null) {
            // The UI config is stored in the bundle as an integer list and rebuilt with
            // uiConfigFromList when restored.
            outState.putIntegerArrayList("termsUIConfig", uiConfig.uiConfigAsArrayList());
        }
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate already applied this same bundle through restoreState. Both calls set the same
        // values, so the repeat leaves the state unchanged.
        restoreState(savedInstanceState);
    }

    /**
     * A null bundle means a fresh start and leaves every field at its default. A key missing from
     * the bundle leaves its matching field untouched.
     */
    private void restoreState(final Bundle bundle) {
        if (bundle != null) {
            lockdownDialogShown = bundle.getBoolean("lockdownDialogWasDisplayed");
            if (bundle.containsKey("lockdownExpiryTime")) {
                lockdownExpiryTime = new Date(bundle.getLong("lockdownExpiryTime"));
            }
            if (bundle.containsKey("termsUIConfig")) {
                uiConfig = TermsUIConfig.uiConfigFromList(bundle.getIntegerArrayList("termsUIConfig"));
            }
        }
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Initialise by inflating the UI
        String packageName = getPackageName();
        // The layout is found by name in the package returned by the overridden getPackageName().
        // If there is no "terms" layout, the id is 0 and the else branch throws.
        final int layoutId = getBaseContext().getResources().getIdentifier("terms", "layout", packageName);
        if (layoutId != 0) {
            setContentView(layoutId);

            // Get or load the UI configuration
            ArrayList<Integer> passedUiConfig = getIntent().getIntegerArrayListExtra("uiConfig");
            // A config passed in the launching intent takes priority; the loader below runs only
            // when the intent carried none.
            if (passedUiConfig != null) {
                uiConfig = TermsUIConfig.uiConfigFromList(passedUiConfig);
            }

            // Listeners are bound first, and bindViews sets the age label to "0", which the first
            // button-state update reads.
            bindViews();
            updateAcceptButtonState();

            if (uiConfig == null) {
                uiConfig = TermsUIConfigLoader.loadUiConfig(this, packageName);
            }
            if (uiConfig != null) {
                // When neither the intent nor the loader yields a config, the layout keeps its own
                // styling.
                applyUiConfig(uiConfig);
            }

            // Throws if the stored shared data requires neither terms nor the age gate, so the
            // activity cannot open in that state.
            updateTermsVisibility(getSharedData());
            // This registration is removed in onStop and made again in onStart.
            TermsObservable.getInstance().addObserver(this);
            // Runs after applyUiConfig has styled the views, so a restored UI config only replaces
            // the field. Dialogs created afterwards use the restored value.
            restoreState(savedInstanceState);

        } else {
            throw new IllegalStateException("Failed to obtain terms layout resource (package " + packageName + ")");
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // java.util.Observable ignores an observer that is already registered, so the first
        // onStart after onCreate's registration adds no duplicate.
        TermsObservable.getInstance().addObserver(this);
    }

    @Override protected void onStop() {
        super.onStop();
        TermsObservable.getInstance().deleteObserver(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Once the lockdown has expired, a criteria dialog that was shown is dismissed on return,
        // so the user can pick an age again.
        if (!isLockdownActive() && lockdownDialogShown) {
            dismissDialog(criteriaDialogId);
        }

        updateAcceptButtonState();
        enableFullscreenLayout();
    }

    @TargetApi(16)
    private void enableFullscreenLayout() {
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(21)) {
            // Let the layout extend behind the status bar
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            // ORs the flag into the current visibility, so flags that are already set stay on.
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public String getPackageName() {
        // Every name-based resource lookup in this activity goes through this override, including
        // the layout and the dialog theme. Resources therefore come from the package stored in
        // SharedData, or its default, not necessarily the host app's own package.
        return getSharedData().getResourcePackageNameOrDefault();
    }


    /**
     * Looks up a view named "velteno_" plus the given name. Returns null when no such id exists,
     * and callers turn that into a logged NullPointerException.
     */
    private View findVeltenoView(final String subViewName) {
        String viewName = "velteno_" + subViewName;
        final int viewId = getBaseContext().getResources().getIdentifier(viewName, "id", getPackageName());
        View result;
        // getIdentifier returns 0 for an unknown name, so findViewById is only tried with a real
        // id.
        if (viewId != 0) {
            result = findViewById(viewId);
        } else {
            result = null;
        }
        return result;
    }


    /**
     * Returns null when no "velteno_" string with that name exists.
     */
    private String getVeltenoString(final String subStringName) {
        String stringName = "velteno_" + subStringName;
        final int stringId = getBaseContext().getResources().getIdentifier(stringName, "string", getPackageName());
        String result;
        if (stringId != 0) {
            result = getString(stringId);
        } else {
            result = null;
        }
        return result;
    }

    private void bindViews() {
        // Bind the accept button
        final Button acceptButton = (Button) findVeltenoView("acceptButton");
        try {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    onAcceptPressed();
                }
            });
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the accept button UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Bind the decline button
        final Button declineButton = (Button) findVeltenoView("declineButton");
        try {
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    onDeclinePressed();
                }
            });
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the decline button UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Initialise the age text label
        final TextView ageTextView = (TextView) findVeltenoView("ageSeekBarText");
        try {
            // Starting the label at "0" makes getSelectedAge read the seek bar, because it returns
            // 0 without reading the bar when the label is blank.
            ageTextView.setText("0");
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the age textfield UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Bind the age slider to the text label
        final TextView ageSeekBarText = ageTextView;
        final SeekBar ageSeekBar = (SeekBar) findVeltenoView("ageSeekBar");
        try {
            // The maximum is read once, at bind time; changing the seek bar's max later would not
            // move the "+" threshold.
            final int maxProgress = ageSeekBar.getMax();
            ageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Example: with a max of 18, progress 17 shows "17" and progress 18 shows
                    // "18+".
                    if (progress >= maxProgress) {
                        ageSeekBarText.setText(progress + "+");
                    } else {
                        ageSeekBarText.setText(progress + "");
                    }
                    // Each move re-evaluates whether accept is allowed, so sliding off 0 enables
                    // the button when the age gate is on.
                    updateAcceptButtonState();
                }

                @Override public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override public void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the age seek bar UI component - is the Terms library res folder up-to-date?");
            throw e;
        }
    }

    private void updateAcceptButtonState() {
        // Disable the button while no age is selected and the age gate is required
        final Button acceptButton = (Button) findVeltenoView("acceptButton");
        // Example: progress 0 with the age gate required makes ageInvalid true, so the button is
        // disabled, unfocusable and drawn at alpha 50 of 255. Any nonzero age, or no age gate,
        // restores it to fully opaque and enabled.
        final boolean ageInvalid = getSelectedAge() == 0 && getSharedData().getAgeGateRequired();
        final boolean shouldEnableButton = !ageInvalid;

        // Make the button enabled/disabled and appropriately appear as active/inactive
        try {
            acceptButton.setEnabled(shouldEnableButton);
            acceptButton.setFocusable(!ageInvalid);
            acceptButton.getBackground().setAlpha(ageInvalid ? 50 : 255);
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

    }

    private void updateTermsVisibility(final SharedData termsSharedData) {
        // Checks that both flags are non-null before they are unboxed below, and that at least one
        // of them is true.
        if (termsSharedData == null) throw new IllegalArgumentException("No shared data");
        if (termsSharedData.getTermAcceptanceRequired() == null) throw new IllegalArgumentException("No terms flag");
        if (termsSharedData.getAgeGateRequired() == null) throw new IllegalArgumentException("No age flag");
        if (!termsSharedData.getTermAcceptanceRequired() && !termsSharedData.getAgeGateRequired()) {
            throw new IllegalStateException("Can't show a dialog with neither the terms nor the age gate required. The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback.");
        }

        // Update the terms of service label
        final String termsOfServiceText = LocalisationResourceUtils.getTermsString(sharedData.getLastTermsConfig(), getApplicationContext(), getPackageName());
        final TextView iAcceptLabel = (TextView) findVeltenoView("iAcceptLabel");
        try {
            // Opaque ARGB color for links inside the terms text.
            iAcceptLabel.setLinkTextColor(0xFF00FF99);
            iAcceptLabel.setText(termsOfServiceText);
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Update accept/decline buttons' text to state that the pressing them will accept/decline age and also ToS if applicable
        final Button acceptButton = (Button) findVeltenoView("acceptButton");
        final Button declineButton = (Button) findVeltenoView("declineButton");
        // With terms required, the terms label and the standard button strings are used; otherwise
        // the label is removed from layout with GONE and the "NoTerms" string variants are used.
        if (termsSharedData.getTermAcceptanceRequired()) {
            try {
                iAcceptLabel.setVisibility(TextView.VISIBLE);
                acceptButton.setText(getVeltenoString("acceptButton"));
                declineButton.setText(getVeltenoString("declineButton"));
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        } else {
            try {
                iAcceptLabel.setVisibility(TextView.GONE);
                acceptButton.setText(getVeltenoString("acceptButtonNoTerms"));
                declineButton.setText(getVeltenoString("declineButtonNoTerms"));
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        }

        final TextView ageSeekBarText = (TextView) findVeltenoView("ageSeekBarText");
        final SeekBar ageSeekBar = (SeekBar) findVeltenoView("ageSeekBar");
        final TextView ageLabel = (TextView) findVeltenoView("ageLabelTextView");
        // GONE, not INVISIBLE, so hidden age controls also take no space in the layout.
        if (termsSharedData.getAgeGateRequired()) {
            try {
                ageLabel.setVisibility(TextView.VISIBLE);
                ageSeekBar.setVisibility(TextView.VISIBLE);
                ageSeekBarText.setVisibility(TextView.VISIBLE);
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        } else {
            try {
                ageLabel.setVisibility(TextView.GONE);
                ageSeekBar.setVisibility(TextView.GONE);
                ageSeekBarText.setVisibility(TextView.GONE);
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        }

    }

    private void applyUiConfig(final TermsUIConfig uiConfig) {
        // The activity window (the gray/white background layer) should be transparent
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button acceptButton = (Button) findVeltenoView("acceptButton");
        final Button declineButton = (Button) findVeltenoView("declineButton");
        final TextView ageLabel = (TextView) findVeltenoView("ageLabelTextView");
        final TextView iAcceptLabel = (TextView) findVeltenoView("iAcceptLabel");
        final LinearLayout mainLayout = (LinearLayout) findVeltenoView("mainLayout");
        final TextView ageSeekBarText = (TextView) findVeltenoView("ageSeekBarText");
        final SeekBar ageSeekBar = (SeekBar) findVeltenoView("ageSeekBar");

        // Every config field is nullable; null keeps whatever the layout already defines for that
        // view.
        if (uiConfig.ageSeekBarTextBackgroundImage != null) {
            ageSeekBarText.setBackgroundResource(uiConfig.ageSeekBarTextBackgroundImage);
        }
        if (uiConfig.ageSeekBarThumbImage != null) {
            // Thumb, button and background images are wrapped in state-list drawables by
            // GraphicsUtils, while the progress image is set as a plain drawable.
            ageSeekBar.setThumb(GraphicsUtils.createStateListDrawableForButtonUsingResource(getBaseContext(), uiConfig.ageSeekBarThumbImage));
        }
        if (uiConfig.ageSeekBarProgressImage != null) {
            ageSeekBar.setProgressDrawable(getResources().getDrawable(uiConfig.ageSeekBarProgressImage));
        }

        if (uiConfig.acceptButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(acceptButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(getBaseContext(), uiConfig.acceptButtonBackgroundImage));
        }
        if (uiConfig.declineButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(declineButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(getBaseContext(), uiConfig.declineButtonBackgroundImage));
        }

        if (uiConfig.labelColor != null) {
            ageLabel.setTextColor(uiConfig.labelColor);
            iAcceptLabel.setTextColor(uiConfig.labelColor);
        }
        if (uiConfig.linkTextColor != null) {
            iAcceptLabel.setLinkTextColor(uiConfig.linkTextColor);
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
            GraphicsUtils.setBackground(mainLayout, GraphicsUtils.createStateListDrawableForButtonUsingResource(getBaseContext(), uiConfig.activityBackgroundImage));
        }
    }

    private Integer getSelectedAge() {
        int productAge = 0;
        final TextView ageSeekBarText = (TextView) findVeltenoView("ageSeekBarText");
        // A blank or missing label yields 0 without touching the seek bar; a missing seek bar is
        // caught and also yields 0.
        if (ageSeekBarText != null && ageSeekBarText.getText() != null && !StringUtils.isBlank(ageSeekBarText.getText().toString())) {
            try {
                // The selected age is the seek bar's progress
                productAge = ((SeekBar) findVeltenoView("ageSeekBar")).getProgress();
            } catch (NullPointerException ignore) {
                productAge = 0;
            }
        }
        return productAge;
    }

    private void startLockdown() {
        // Falls back to the global default wait when there is no stored config or it has no
        // age-failure wait.
        Integer expiryTime = ServerConfig.GLOBAL_DEFAULT_WAIT_TIME_SECONDS;
        final TermsConfig lastTermsConfig = getSharedData().getLastTermsConfig();
        if (lastTermsConfig != null && lastTermsConfig.getAgeFailureWaitTime() != null) {
            expiryTime = getSharedData().getLastTermsConfig().getAgeFailureWaitTime();
        }
        lockdownExpiryTime = new Date();
        // Example: a wait of 60 seconds puts the expiry 60,000 ms after now.
        lockdownExpiryTime.setTime(lockdownExpiryTime.getTime() + TimeUnit.SECONDS.toMillis(expiryTime));
    }

    private boolean isLockdownActive() {
        // The expiry must be strictly later than now, so the lockdown ends exactly at the expiry
        // time; a null expiry means no lockdown.
        return lockdownExpiryTime != null && lockdownExpiryTime.getTime() > new Date().getTime();
    }

    private void onAcceptPressed() {
        Integer selectedAge = getSelectedAge();
        // The age is read before the check, and both passing branches report that same age.
        if (isAgeRequirementMet()) {
            final TermsActivityObservable termsActivityObservable = TermsActivityObservable.getInstance();
            termsActivityObservable.setAgeOnAcceptance(selectedAge);
            termsActivityObservable.notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
            finish();

        } else if (getSharedData().getCanPassUnderAge()) {
            final TermsActivityObservable termsActivityObservable = TermsActivityObservable.getInstance();
            termsActivityObservable.setAgeOnAcceptance(selectedAge);
            termsActivityObservable.notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
            finish();

        } else {
            // Otherwise a lockdown starts, and the non-cancelable criteria dialog stays until
            // onResume finds the lockdown expired.
            startLockdown();
            lockdownDialogShown = true;
            showDialog(criteriaDialogId);
        }
    }

    private void onDeclinePressed() {
        // Neither decline dialog finishes the activity; its button only dismisses the dialog.
        if (getSharedData().getTermAcceptanceRequired()) {
            showDialog(declineErrorDialogId);
        } else {
            showDialog(declineNoTermsDialogId);
        }
    }

    @Override public void onBackPressed() {
        // Back starts the home screen instead of finishing, so the back key never closes this
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override protected Dialog onCreateDialog(int id, Bundle args) {
        TermsDialog dialog = null;

        // The theme is looked up by name, and an id of 0 for a missing style is passed on to the
        // dialog constructor as is.
        final int themeId = getBaseContext().getResources().getIdentifier("termstheme", "style", getPackageName());

        switch (id) {
            case criteriaDialogId:
                dialog = new TermsDialog(this, themeId, uiConfig, getPackageName());
                dialog.setMessage(getVeltenoString("criteriaNotMetDescription"));
                // Not cancelable, so the back key does not dismiss this dialog.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        // Menu and search keys are consumed. Back starts the home screen but
                        // returns false, leaving the event to the non-cancelable dialog, which
                        // stays open.
                        boolean shouldIgnore = false;
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                            shouldIgnore = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return shouldIgnore;
                    }
                });
                break;
            case declineErrorDialogId:
                dialog = new TermsDialog(this, themeId, uiConfig, getPackageName());
                dialog.setMessage(getVeltenoString("declineErrorDescription"));
                dialog.setAcceptButtonText(getVeltenoString("declineErrorButton"));
                break;
            case declineNoTermsDialogId:
                dialog = new TermsDialog(this, themeId, uiConfig, getPackageName());
                dialog.setMessage(getVeltenoString("declineErrorDescriptionNoTerms"));
                dialog.setAcceptButtonText(getVeltenoString("declineErrorButton"));
                break;
        }
        // Ids other than the three above return null.
        return dialog;
    }

    @Override public void update(Observable observable, Object data) {
        TermsObservable termsObservable = (TermsObservable) observable;
        // Only TERMS_DOWNLOAD_FINISHED is handled; other events do nothing.
        switch ((TermsObservable.Events) data) {
            case TERMS_DOWNLOAD_FINISHED:
                if (termsObservable.downloadWasSuccessful()) {
                    // Reloads the stored config into the cached SharedData before refreshing, so
                    // the flags and labels reflect the new download.
                    getSharedData().loadStoredConfig();
                    updateTermsVisibility(getSharedData());
                }
                break;
        }
    }

    private boolean isAgeRequirementMet() {
        boolean result = true;
        if (getSharedData().getAgeGateRequired()) {
            // -1 marks an age that is not configured. A stored value of -1 is treated the same way
            // and falls back to the global minimum.
            Integer requiredAge = -1;
            if (getSharedData().getLastTermsConfig() != null
                    && getSharedData().getLastTermsConfig().getAgeRequired() != null) {
                requiredAge = getSharedData().getLastTermsConfig().getAgeRequired();
            }
            Integer ageRequirement = ServerConfig.GLOBAL_MINIMUM_AGE;
            if (requiredAge != -1) {
                ageRequirement = requiredAge;
            }
            // Example: a required age of 13 with the slider on 12 gives false. With the age gate
            // off, the method returns true without checking the age.
            result = getSelectedAge() >= ageRequirement;
        }
        return result;
    }

    private SharedData getSharedData() {
        if (sharedData == null) {
            // Created on first use with the application context and loaded once; later reloads
            // happen only in update().
            sharedData = new SharedData(getApplicationContext());
            sharedData.loadStoredConfig();
        }
        return sharedData;
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Register a one-shot layout listener that removes itself on the next layout pass
        final View scrollView = findVeltenoView("scrollView");
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override public void onGlobalLayout() {
                // Removal uses the deprecated method name, hence the suppression above.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

}
