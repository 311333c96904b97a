package com.velteno.libterms.config;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * Holds one StoredConfig persisted by Java serialization in an app-private file. Call
 * loadStoredConfig or setToDefaults before any getter or setter, because config is null until
 * then.
 */
public class SharedData
{
    private static final String TAG = SharedData.class.getSimpleName();
    private Context context;
    private String testFileName;
    private boolean useTestFile;
    private StoredConfig config;

    public SharedData(Context contextIn)
    {
        this(contextIn, false);
    }
    public SharedData(Context contextIn, boolean inUseTestFile)
    {
        if (contextIn != null) {
            context = contextIn;
            useTestFile = inUseTestFile;
        } else {
            throw new IllegalArgumentException("No context supplied");
        }
    }

    /**
     * The test name is random per instance but fixed after the first call, so load and save on one
     * instance use the same file. nextInt may be negative, which puts a minus sign in the name.
     */
    private String getStorageFileName()
    {
        if (useTestFile) {
            if (testFileName == null) {
                testFileName = "Velteno-SharedData-" + new Random().nextInt();
            }
            return testFileName;
        } else {
            return "Velteno-SharedData";
        }
    }

    /**
     * Static synchronized, so loads and saves from all instances share the class lock. Returns
     * null for a missing file and for any read or cast failure.
     */
    private synchronized static StoredConfig loadConfigFile(Context context, String sharedDataFileName)
    {
        StoredConfig dataOut = null;
        ObjectInputStream ois = null;
        try {
            FileInputStream fis = context.getApplicationContext().openFileInput(sharedDataFileName);
            ois = new ObjectInputStream(fis);
            dataOut = (StoredConfig)ois.readObject();
        }
        catch (FileNotFoundException e) {
            Log.d(TAG, "Shared data file not found");
        }
        catch (Throwable e) {
            Log.w(TAG, e);
        }
        finally {
            if (ois != null) {
                try {
                    ois.close();
                }
                catch (Throwable e) {
                    Log.w(TAG, e);
                }
            }
        }

        return dataOut;
    }

    /**
     * Without MODE_APPEND, openFileOutput replaces the file. A failed write can leave it
     * incomplete, and the next load then falls back to defaults.
     */
    private synchronized static void saveConfigFile(Context context, String sharedDataFileName, StoredConfig config)
    {
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fos = context.openFileOutput(sharedDataFileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(config);
            fos.getFD().sync();
        }
        catch (IOException e) {
            Log.w(TAG, e);
        }
        finally {
            if (oos != null) {
                try {
                    oos.close();
                }
                catch (Throwable e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * A missing or unreadable file yields defaults, which stay in memory until saveStoredConfig is
     * called.
     */
    public void loadStoredConfig()
    {
        config = loadConfigFile(context, getStorageFileName());
        if (config == null) {
            config = new StoredConfig();
            setToDefaults();
        }
    }

    public void saveStoredConfig()
    {
        // Does nothing before loadStoredConfig or setToDefaults has run.
        if (config != null) {
            saveConfigFile(context, getStorageFileName(), this.config);
        }
    }

    /**
     * Replaces all stored values. The last-checked date, the acceptance, age-gate and under-age
     * flags, the compliance level and the resource package name stay null.
     */
    public void setToDefaults()
    {
        config = new StoredConfig();
        config.setCountryCode((String)null);
        config.setVersionUserAccepted(0);
        config.setHasAcceptedOnFirstRun(false);
        config.setReacceptIsPending(false);
        config.setAgeOfUserOnAccept(0);
        config.setLastTermsConfig((TermsConfig)null);
    }

    public String getCountryCode()
    {
        return config.getCountryCode();
    }

    public void setCountryCode(String countryCodeIn)
    {
        config.setCountryCode(countryCodeIn);
    }

    public Integer getVersionUserAccepted()
    {
        return config.getVersionUserAccepted();
    }

    public void setVersionUserAccepted(Integer currentVersionOfUserAccepted)
    {
        config.setVersionUserAccepted(currentVersionOfUserAccepted);
    }

    public Boolean getHasAcceptedOnFirstRun()
    {
        return config.getHasAcceptedOnFirstRun();
    }

    public void setHasAcceptedOnFirstRun(Boolean currentAcceptedOnFirstRun)
    {
        config.setHasAcceptedOnFirstRun(currentAcceptedOnFirstRun);
    }

    public Boolean getReacceptIsPending()
    {
        return config.getReacceptIsPending();
    }

    public void setReacceptIsPending(Boolean currentReacceptIsPending)
    {
        config.setReacceptIsPending(currentReacceptIsPending);
    }

    public Integer getAgeOfUserOnAccept()
    {
        return config.getAgeOfUserOnAccept();
    }

    public void setAgeOfUserOnAccept(Integer currentAgeOfUserOnAccept)
    {
        config.setAgeOfUserOnAccept(currentAgeOfUserOnAccept);
    }

    public TermsConfig getLastTermsConfig()
    {
        return config.getLastTermsConfig();
    }

    public void setLastTermsConfig(TermsConfig currentLastTermsConfig)
    {
        config.setLastTermsConfig(currentLastTermsConfig);
    }

    /**
     * Returns -1 if no check was ever recorded, otherwise the milliseconds elapsed. A check 90,000
     * ms ago returns 90000, and a date in the future gives a negative value.
     */
    public long getMillisSinceLastCheckedDate()
    {
        Date lastCheckedDate = config.getDateLastCheckedDate();
        if (lastCheckedDate == null) {
            return -1;
        } else {
            Date now = new Date();
            return now.getTime() - lastCheckedDate.getTime();
        }
    }

    public Date getDateLastCheckedDate()
    {
        return config.getDateLastCheckedDate();
    }

    public void setDateLastCheckedDate(Date currentDateLastChecked)
    {
        config.setDateLastCheckedDate(currentDateLastChecked);
    }

    public Boolean getTermAcceptanceRequired()
    {
        return config.getTermAcceptanceRequired();
    }

    public void setTermAcceptanceRequired(Boolean currentTermAcceptanceRequired)
    {
        config.setTermAcceptanceRequired(currentTermAcceptanceRequired);
    }

    public Boolean getAgeGateRequired()
    {
        return config.getAgeGateRequired();
    }

    public void setAgeGateRequired(Boolean currentAgeGateRequired)
    {
        config.setAgeGateRequired(currentAgeGateRequired);
    }

    public Boolean getCanPassUnderAge()
    {
        return config.getCanPassUnderAge();
    }

    public void setCanPassUnderAge(Boolean currentCanPassUnderAge)
    {
        config.setCanPassUnderAge(currentCanPassUnderAge);
    }

    public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel()
    {
        return config.getPreviousTermsComplianceLevel();
    }

    public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel)
    {
        config.setPreviousTermsComplianceLevel(previousTermsComplianceLevel);
    }

    public String getResourcePackageName()
    {
        return config.getResourcePackageName();
    }

    public void setResourcePackageName(String currentResourcePkg)
    {
        config.setResourcePackageName(currentResourcePkg);
    }

    /**
     * Falls back to the app's own package name when none was stored.
     */
    public String getResourcePackageNameOrDefault()
    {
        if (config.getResourcePackageName() != null) {
            return config.getResourcePackageName();
        } else {
            return context.getPackageName();
        }
    }
}
