package com.velteno.libterms;

import java.util.ArrayList;
import java.util.List;

/**
 * Optional colour and image values for the terms UI. Any field may be null, and null is kept as-is
 * in the list form.
 */
public final class TermsUIConfig {
	public Integer introTitleColor;
	public Integer introTextColor;
	public Integer labelColor;
	public Integer linkButtonTextColor;
	public Integer acceptButtonTextColor;
	public Integer declineButtonTextColor;
	public Integer ageEditTextColor;
	public Integer acceptButtonBackgroundImage;
	public Integer declineButtonBackgroundImage;
	public Integer linkButtonBackgroundImage;
	public Integer ageEditTextBackgroundImage;
    public Integer activityBackgroundImage;
	public Integer ageSeekBarTextBackgroundImage;
	public Integer ageSeekBarProgressImage;
	public Integer ageSeekBarThumbImage;
	public Integer ageSeekBarTextColor;
	public Integer linkTextColor;

    /**
     * The list order is the contract with uiConfigFromList. Index 0 is introTitleColor and index
     * 16 is linkTextColor. A new field needs a matching slot in both methods and a new size of 17
     * in both places.
     */
    public ArrayList<Integer> uiConfigAsArrayList() {
        ArrayList<Integer> dummy = new ArrayList<Integer>(17);
        dummy.add(this.introTitleColor);
        dummy.add(this.introTextColor);
        dummy.add(this.labelColor);
        dummy.add(this.linkButtonTextColor);
        dummy.add(this.acceptButtonTextColor);
        dummy.add(this.declineButtonTextColor);
        dummy.add(this.ageEditTextColor);
        dummy.add(this.acceptButtonBackgroundImage);
        dummy.add(this.declineButtonBackgroundImage);
        dummy.add(this.linkButtonBackgroundImage);
        dummy.add(this.ageEditTextBackgroundImage);
        dummy.add(this.activityBackgroundImage);
        dummy.add(this.ageSeekBarTextBackgroundImage);
        dummy.add(this.ageSeekBarProgressImage);
        dummy.add(this.ageSeekBarThumbImage);
        dummy.add(this.ageSeekBarTextColor);
        dummy.add(this.linkTextColor);
        return dummy;
    }

    /**
     * Rejects null or any list whose size is not exactly 17. Entries are read by position, so
     * reordering either method breaks the round trip.
     */
    static public TermsUIConfig uiConfigFromList(List<Integer> theList) {
        if (theList == null || theList.size() != 17) {
            throw new IllegalArgumentException("Incorrect arrayList supplied");
        }
        TermsUIConfig ui = new TermsUIConfig();
        ui.introTitleColor = theList.get(0);
        ui.introTextColor = theList.get(1);
        ui.labelColor = theList.get(2);
        ui.linkButtonTextColor = theList.get(3);
        ui.acceptButtonTextColor = theList.get(4);
        ui.declineButtonTextColor = theList.get(5);
        ui.ageEditTextColor = theList.get(6);
        ui.acceptButtonBackgroundImage = theList.get(7);
        ui.declineButtonBackgroundImage = theList.get(8);
        ui.linkButtonBackgroundImage = theList.get(9);
        ui.ageEditTextBackgroundImage = theList.get(10);
        ui.activityBackgroundImage = theList.get(11);
        ui.ageSeekBarTextBackgroundImage = theList.get(12);
        ui.ageSeekBarProgressImage = theList.get(13);
        ui.ageSeekBarThumbImage = theList.get(14);
        ui.ageSeekBarTextColor = theList.get(15);
        ui.linkTextColor = theList.get(16);
        return ui;
    }
}
