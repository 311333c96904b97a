package com.velteno.libterms;

import java.util.ArrayList;
import java.util.List;

/**
 * This contains the integer values needed to theme the terms UI elements. You can get the
 * value for the resId of the resource by calling:
 * <code>getResources().getColor(R.color.<strong>elementname</strong>)</code> for colors or
 * <code>getResources().getDrawable(R.drawable.<strong>elementname</strong>)</code> for drawables
 * <br/><br/>
 *
 * You need to define your own elementname values for the colors and images you want to apply.
 */
public class TermsUIConfig
{
    // The color of the intro title text
    public Integer introTitleColor;
    // The color of the intro text
    public Integer introTextColor;
    // The color of the label text
    public Integer labelColor;
    // The color of the link button text
    public Integer linkButtonTextColor;
    // The color of the accept button text
    public Integer acceptButtonTextColor;
    // The color of the decline button text
    public Integer declineButtonTextColor;
    // The color of the age field text
    public Integer ageEditTextColor;
    // The background image drawable resource id of the accept button
    public Integer acceptButtonBackgroundImage;
    // The background image drawable resource id of the decline button
    public Integer declineButtonBackgroundImage;
    // The background image drawable resource id of the link button
    public Integer linkButtonBackgroundImage;
    // The background image drawable resource id of the age field
    public Integer ageEditTextBackgroundImage;
    // The background image drawable resource id of the terms activity
    public Integer activityBackgroundImage;
    // The age seek bar text background image drawable resource id
    public Integer ageSeekBarTextBackgroundImage;
    // The age seek bar progress drawable resource id
    public Integer ageSeekBarProgressImage;
    // The age seek bar thumb drawable resource id
    public Integer ageSeekBarThumbImage;
    // The color of the age seek bar text
    public Integer ageSeekBarTextColor;
    // The color of the link text
    public Integer linkTextColor;

    /**
     * Order here is the index contract with uiConfigFromList, so both must change together. Unset
     * fields are added as null entries, so the list always has 17 entries.
     */
    public ArrayList<Integer> uiConfigAsArrayList()
    {
        // Capacity 17 matches the field count and the size check in uiConfigFromList.
        ArrayList<Integer> uiConfigList = new ArrayList<Integer>(17);
        uiConfigList.add(introTitleColor);
        uiConfigList.add(introTextColor);
        uiConfigList.add(labelColor);
        uiConfigList.add(linkButtonTextColor);
        uiConfigList.add(acceptButtonTextColor);
        uiConfigList.add(declineButtonTextColor);
        uiConfigList.add(ageEditTextColor);
        uiConfigList.add(acceptButtonBackgroundImage);
        uiConfigList.add(declineButtonBackgroundImage);
        uiConfigList.add(linkButtonBackgroundImage);
        uiConfigList.add(ageEditTextBackgroundImage);
        uiConfigList.add(activityBackgroundImage);
        uiConfigList.add(ageSeekBarTextBackgroundImage);
        uiConfigList.add(ageSeekBarProgressImage);
        uiConfigList.add(ageSeekBarThumbImage);
        uiConfigList.add(ageSeekBarTextColor);
        uiConfigList.add(linkTextColor);
        return uiConfigList;
    }

    /**
     * Rebuilds a config from a list in the order uiConfigAsArrayList writes, so index 0 is
     * introTitleColor and index 16 is linkTextColor. The list must have exactly 17 entries or
     * IllegalArgumentException is thrown. Null entries become unset fields.
     */
    public static TermsUIConfig uiConfigFromList(List<Integer> inArrayList)
    {
        if (inArrayList == null || inArrayList.size() != 17) {
            throw new IllegalArgumentException("Incorrect arrayList supplied");
        }
        TermsUIConfig config = new TermsUIConfig();
        config.introTitleColor = inArrayList.get(0);
        config.introTextColor = inArrayList.get(1);
        config.labelColor = inArrayList.get(2);
        config.linkButtonTextColor = inArrayList.get(3);
        config.acceptButtonTextColor = inArrayList.get(4);
        config.declineButtonTextColor = inArrayList.get(5);
        config.ageEditTextColor = inArrayList.get(6);
        config.acceptButtonBackgroundImage = inArrayList.get(7);
        config.declineButtonBackgroundImage = inArrayList.get(8);
        config.linkButtonBackgroundImage = inArrayList.get(9);
        config.ageEditTextBackgroundImage = inArrayList.get(10);
        config.activityBackgroundImage = inArrayList.get(11);
        config.ageSeekBarTextBackgroundImage = inArrayList.get(12);
        config.ageSeekBarProgressImage = inArrayList.get(13);
        config.ageSeekBarThumbImage = inArrayList.get(14);
        config.ageSeekBarTextColor = inArrayList.get(15);
        config.linkTextColor = inArrayList.get(16);
        return config;
    }
}
