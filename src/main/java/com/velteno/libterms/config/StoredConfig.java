/*
 * Keeps the saved terms state as one Serializable object: country code, accepted version,
 * acceptance and re-accept flags, age at acceptance, the last TermsConfig, the last check date,
 * requirement flags, the previous compliance level and the resource package name. The class has no
 * logic, only getters and setters, and it is package-private. Default Java serialization writes
 * every field, so the referenced TermsConfig and Date are stored with it. Every field has a boxed
 * or object type, so any of them may be null, for example on a new instance.
 */
package com.velteno.libterms.config;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.Serializable;
import java.util.Date;

final class StoredConfig implements Serializable
{
    // Serialization version of the stored data; changing it makes previously stored data unreadable
    private static final long serialVersionUID = -428688729257548307L;

    private String countryCode;
    /**
     * Boxed, so it may be null if it was never set. Unboxing it to int in that case would throw a
     * NullPointerException.
     */
    private Integer versionUserAccepted;
    private Boolean hasAcceptedOnFirstRun;
    private Boolean reacceptIsPending;
    private Integer ageOfUserOnAccept;
    private TermsConfig lastTermsConfig;
    /**
     * The getter and setter pass the same Date object with no copy, so a caller that changes it
     * also changes the stored value.
     */
    private Date dateLastCheckedDate;
    private Boolean termAcceptanceRequired;
    private Boolean ageGateRequired;
    private Boolean canPassUnderAge;
    /**
     * An enum constant is serialized by name, so renaming or removing a constant breaks reading
     * data stored before.
     */
    private Terms.TermsComplianceLevel previousTermsComplianceLevel;
    private String resourcePackageName;

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public Integer getVersionUserAccepted()
    {
        return versionUserAccepted;
    }

    public void setVersionUserAccepted(Integer versionUserAccepted)
    {
        this.versionUserAccepted = versionUserAccepted;
    }

    public Boolean getHasAcceptedOnFirstRun()
    {
        return hasAcceptedOnFirstRun;
    }

    public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun)
    {
        this.hasAcceptedOnFirstRun = hasAcceptedOnFirstRun;
    }

    public Boolean getReacceptIsPending()
    {
        return reacceptIsPending;
    }

    public void setReacceptIsPending(Boolean reacceptIsPending)
    {
        this.reacceptIsPending = reacceptIsPending;
    }

    public Integer getAgeOfUserOnAccept()
    {
        return ageOfUserOnAccept;
    }

    public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept)
    {
        this.ageOfUserOnAccept = ageOfUserOnAccept;
    }

    public TermsConfig getLastTermsConfig()
    {
        return lastTermsConfig;
    }

    public void setLastTermsConfig(TermsConfig lastTermsConfig)
    {
        this.lastTermsConfig = lastTermsConfig;
    }

    /**
     * From here on the accessors are package-private, so only classes in the config package can
     * read or change these fields.
     */
    Date getDateLastCheckedDate()
    {
        return dateLastCheckedDate;
    }

    void setDateLastCheckedDate(Date dateLastCheckedDate)
    {
        this.dateLastCheckedDate = dateLastCheckedDate;
    }

    Boolean getTermAcceptanceRequired()
    {
        return termAcceptanceRequired;
    }

    void setTermAcceptanceRequired(Boolean termAcceptanceRequired)
    {
        this.termAcceptanceRequired = termAcceptanceRequired;
    }

    Boolean getAgeGateRequired()
    {
        return ageGateRequired;
    }

    void setAgeGateRequired(Boolean ageGateRequired)
    {
        this.ageGateRequired = ageGateRequired;
    }

    Boolean getCanPassUnderAge()
    {
        return canPassUnderAge;
    }

    void setCanPassUnderAge(Boolean canPassUnderAge)
    {
        this.canPassUnderAge = canPassUnderAge;
    }

    Terms.TermsComplianceLevel getPreviousTermsComplianceLevel()
    {
        return previousTermsComplianceLevel;
    }

    void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel)
    {
        this.previousTermsComplianceLevel = previousTermsComplianceLevel;
    }

    String getResourcePackageName()
    {
        return resourcePackageName;
    }

    void setResourcePackageName(String resourcePackageName)
    {
        this.resourcePackageName = resourcePackageName;
    }
}
