package com.cyderen.literaryEducationApp.fragment;

/**
 * Units of one category of the resident-institutions tab (EliteSchoolListFragment), loaded as soon
 * as the tab adds it.
 */
public class UnitsListFragment1 extends UnitsListFragment {

    public static UnitsListFragment1 newInstance(int position, String id) {
        UnitsListFragment1 fragment = new UnitsListFragment1();
        fragment.setArguments(makeArguments(position, id));
        return fragment;
    }

    @Override
    protected boolean loadsWhenVisible() {
        return false;
    }
}
