package com.velteno.libterms.config;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * Wraps a StoredConfig kept in app-private storage with Java serialization. The accessors use
 * storedConfig without a null check. Call loadStoredConfig or setToDefaults first, or they throw
 * NullPointerException.
 */
public class SharedData {
    private static final String logTag = SharedData.class.getSimpleName();

    private final Context context;
    private final boolean useTestFile;
    private String testFileName;

    private StoredConfig storedConfig;

    public SharedData(Context context, boolean useTestFile) {
        if (context == null) {
            throw new IllegalArgumentException("No context supplied");
        }
        this.context = context;
        this.useTestFile = useTestFile;
    }

    public SharedData(Context context) {
        this(context, false);
    }

    /**
     * Without the test flag the name is always "Velteno-SharedData". With it, a random-suffixed
     * name is picked once per instance and reused, so that instance's load and save hit the same
     * file. A new instance gets a different file.
     */
    private String resolveFileName() {
        String fileName = "Velteno-SharedData";
        if (this.useTestFile) {
            if (this.testFileName == null) {
                this.testFileName = "Velteno-SharedData-" + new Random().nextInt();
            }
            fileName = this.testFileName;
        }
        return fileName;
    }

    /**
     * Static synchronized, so it locks on the class and serialises loads and saves across all
     * instances. Returns null when the file is missing, unreadable or holds another type. Failures
     * are only logged.
     */
    private synchronized static StoredConfig loadConfig(Context context, String fileName) {
        StoredConfig config = null;
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = context.getApplicationContext().openFileInput(fileName);
            in = new ObjectInputStream(fis);
            // A ClassCastException or deserialisation error after StoredConfig changes shape ends
            // in the Throwable catch. It yields null, which sends loadStoredConfig to defaults.
            config = (StoredConfig) in.readObject();
        }
        catch (FileNotFoundException e) {
            Log.d(SharedData.logTag, "Shared data file not found");
        }
        catch (Throwable t) {
            Log.w(SharedData.logTag, t);
        }
        finally {
            // Closing the object stream closes the file stream under it. When the object stream
            // could not be made, as for an empty or corrupt file, the file stream is closed alone.
            Closeable opened = in != null ? in : fis;
            if (opened != null) {
                try {
                    opened.close();
                }
                catch (Throwable t) {
                    Log.w(SharedData.logTag, t);
                }
            }
        }
        return config;
    }

    /**
     * Also locks on the class. MODE_PRIVATE replaces any existing file. Only IOException is caught
     * and logged; the caller is never told that a save failed.
     */
    private synchronized static void saveConfig(Context context, String fileName, StoredConfig config) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(config);
            fos.getFD().sync();
        }
        catch (IOException e) {
            Log.w(SharedData.logTag, e);
        }
        finally {
            Closeable opened = out != null ? out : fos;
            if (opened != null) {
                try {
                    opened.close();
                }
                catch (Throwable t) {
                    Log.w(SharedData.logTag, t);
                }
            }
        }
    }

    /**
     * Reads in any stored configuration data
     */
    public void loadStoredConfig() {
        // A missing or unreadable file leaves storedConfig at defaults, never null.
        this.storedConfig = loadConfig(this.context, this.resolveFileName());
        if (this.storedConfig == null) {
            this.storedConfig = new StoredConfig();
            this.setToDefaults();
        }
    }

    /**
     * Writes out the current config to storage
     */
    public void saveStoredConfig() {
        // Does nothing before load or setToDefaults has run.
        if (this.storedConfig != null) {
            saveConfig(this.context, this.resolveFileName(), this.storedConfig);
        }
    }

    /**
     * Sets defaults for the shared data
     */
    public void setToDefaults() {
        // Replaces the whole object, so fields not set here keep the values of a fresh
        // StoredConfig. These are the last checked date, the acceptance, age gate and under-age
        // flags, the compliance level and the resource package.
        this.storedConfig = new StoredConfig();
        this.storedConfig.setCountryCode(null);
        this.storedConfig.setVersionUserAccepted(0);
        this.storedConfig.setHasAcceptedOnFirstRun(false);
        this.storedConfig.setReacceptIsPending(false);
        this.storedConfig.setAgeOfUserOnAccept(0);
        this.storedConfig.setLastTermsConfig(null);
    }

    /**
     * Gets the "last seen" country code
     * 
     * @return The last seen country code
     */
    public String getCountryCode() {
        return this.storedConfig.getCountryCode();
    }

    /**
     * Sets the "last seen" country code
     * 
     * @param countryCode
     *            The last seen country code
     */
    public void setCountryCode(String countryCode) {
        this.storedConfig.setCountryCode(countryCode);
    }

    /**
     * Gets the version the user has accepted
     * 
     * @return The version the user has accepted
     */
    public Integer getVersionUserAccepted() {
        // May be null. The request parameters substitute 0.
        return this.storedConfig.getVersionUserAccepted();
    }

    /**
     * Sets the version the user has accepted - value can be null
     * 
     * @param currentVersion
     *            The current version the user has accepted
     */
    public void setVersionUserAccepted(Integer currentVersion) {
        this.storedConfig.setVersionUserAccepted(currentVersion);
    }

    /**
     * Gets if the user has accepted the terms on the first run of the app
     * 
     * @return If the user has accepted the terms on the first run of the app
     */
    public Boolean getHasAcceptedOnFirstRun() {
        return this.storedConfig.getHasAcceptedOnFirstRun();
    }

    /**
     * Sets if the user has accepted the terms on the first run of the app
     * 
     * @param hasAcceptedOnFirstRun
     *            If the user has accepted the terms on the first run of the app
     */
    public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun) {
        this.storedConfig.setHasAcceptedOnFirstRun(hasAcceptedOnFirstRun);
    }

    /**
     * Gets if the re-accept flag is pending
     * 
     * @return If the re-accept flag is set
     */
    public Boolean getReacceptIsPending() {
        return this.storedConfig.getReacceptIsPending();
    }

    /**
     * Sets if the re-accept flag is pending
     * 
     * @param reacceptIsPending
     *            If the re-accept flag is set
     */
    public void setReacceptIsPending(Boolean reacceptIsPending) {
        this.storedConfig.setReacceptIsPending(reacceptIsPending);
    }

    /**
     * Gets the age the user entered when the most recent terms were accepted
     * 
     * @return The age the user entered when the most recent terms were accepted
     */
    public Integer getAgeOfUserOnAccept() {
        return this.storedConfig.getAgeOfUserOnAccept();
    }

    /**
     * Sets the age the user entered for the most recent terms
     * 
     * @param ageOfUserOnAccept
     *            The age the user entered
     */
    public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept) {
        this.storedConfig.setAgeOfUserOnAccept(ageOfUserOnAccept);
    }

    /**
     * Gets the last downloaded TermsConfig object
     * 
     * @return The last downloaded TermsConfig object
     */
    public TermsConfig getLastTermsConfig() {
        return this.storedConfig.getLastTermsConfig();
    }

    /**
     * Sets the last downloaded TermsConfig object
     * 
     * @param lastTermsConfig
     *            The last downloaded TermsConfig object
     */
    public void setLastTermsConfig(TermsConfig lastTermsConfig) {
        this.storedConfig.setLastTermsConfig(lastTermsConfig);
    }

    /**
     * Gets the number of millis since the last checked date (or -1 if it's not been checked)
     * 
     * @return The number of millis since the last checked date as long
     */
    public long getMillisSinceLastCheckedDate() {
        // Returns -1 when never checked. Otherwise it is a wall-clock difference, which can go
        // negative if the device clock was set back.
        Date date = this.storedConfig.getDateLastCheckedDate();
        if (date == null) {
            return -1;
        }
        return new Date().getTime() - date.getTime();
    }

    /**
     * Gets the date last checked date
     * 
     * @return The date last checked date
     */
    public Date getDateLastCheckedDate() {
        return this.storedConfig.getDateLastCheckedDate();
    }

    /**
     * Sets the date last checked date
     * 
     * @param dateLastCheckedDate
     *            The date last checked date
     */
    public void setDateLastCheckedDate(Date dateLastCheckedDate) {
        this.storedConfig.setDateLastCheckedDate(dateLastCheckedDate);
    }

    /**
     * Gets if term acceptance is required for the most recent terms
     * 
     * @return If the term acceptance is required
     */
    public Boolean getTermAcceptanceRequired() {
        return this.storedConfig.getTermAcceptanceRequired();
    }

    /**
     * Sets if term acceptance is required for the most recent terms
     * 
     * @param termAcceptanceRequired
     *            If term acceptance is required flag
     */
    public void setTermAcceptanceRequired(Boolean termAcceptanceRequired) {
        this.storedConfig.setTermAcceptanceRequired(termAcceptanceRequired);
    }

    /**
     * Gets if age gate is required for the most recent terms
     * 
     * @return If age gate is required
     */
    public Boolean getAgeGateRequired() {
        return this.storedConfig.getAgeGateRequired();
    }

    /**
     * Sets if age gate is required for the most recent terms
     * 
     * @param ageGateRequired
     *            if age gate is required
     */
    public void setAgeGateRequired(Boolean ageGateRequired) {
        this.storedConfig.setAgeGateRequired(ageGateRequired);
    }

    /**
     * Gets if the user can accept the terms under the minimum age
     * 
     * @return If the user can accept the terms under the minimum age
     */
    public Boolean getCanPassUnderAge() {
        return this.storedConfig.getCanPassUnderAge();
    }

    /**
     * Sets if the user can accept the terms under the minimum age
     * 
     * @param canPassUnderAge
     *            If the user can accept the terms under the minimum age
     */
    public void setCanPassUnderAge(Boolean canPassUnderAge) {
        this.storedConfig.setCanPassUnderAge(canPassUnderAge);
    }

    /**
     * Gets the stored previous terms compliance level
     * 
     * @return The stored previous terms compliance level
     */
    public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel() {
        return this.storedConfig.getPreviousTermsComplianceLevel();
    }

    /**
     * Sets the stored previous terms compliance level
     * 
     * @param previousTermsComplianceLevel
     *            The stored previous terms compliance level
     */
    public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel) {
        this.storedConfig.setPreviousTermsComplianceLevel(previousTermsComplianceLevel);
    }

    /**
     * Gets the resource package name
     * 
     * @return The resource package name or null
     */
    public String getResourcePackageName() {
        return this.storedConfig.getResourcePackageName();
    }

    /**
     * Sets the resource package name
     * 
     * @param resourcePackageName
     *            The resource package name
     */
    public void setResourcePackageName(String resourcePackageName) {
        this.storedConfig.setResourcePackageName(resourcePackageName);
    }

    /**
     * Gets the resource package name, or the current package name if it isn't set
     * 
     * @return The resource package name, or the current package name if it isn't set
     */
    public String getResourcePackageNameOrDefault() {
        // Falls back to the host app's own package when no resource package has been stored.
        if (this.storedConfig.getResourcePackageName() != null) {
            return this.storedConfig.getResourcePackageName();
        }
        return this.context.getPackageName();
    }

}
