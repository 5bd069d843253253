/*
 * Builds a screen with three tabs, each backed by its own OnlineEducationChildFragment that
 * differs only in its flag argument (1, 2 or 3). A tab tap recolors the labels, shows only that
 * tab's underline and calls loadFragment. loadFragment hides every existing child, then shows or
 * creates the chosen one inside the online_education_fragment_frag container. Children are created
 * on first selection and kept afterwards, so each one keeps its loaded list while hidden.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;

/**
 * 文学教育首页
 */

public class OnlineEducationFragment extends BaseFragment {

	/**
	 * Child fragment manager, so the tab fragments belong to this fragment rather than to the
	 * activity.
	 */
	private FragmentManager fm;
	/**
	 * Replaced with a new transaction on every loadFragment call, since a committed transaction
	 * cannot be reused.
	 */
	private FragmentTransaction ft;
	
	private RelativeLayout rela1, rela2, rela3;
	private TextView text1, text2, text3;
	private View line1, line2, line3;

	/**
	 * These act only as a cache: loadFragment refills them from the fragment manager by tag
	 * whenever they are null.
	 */
	private OnlineEducationChildFragment cultureFragment;
	private OnlineEducationChildFragment educationFragment;
	private OnlineEducationChildFragment sportsFragment;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_education_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		fm = getChildFragmentManager();

		rela1 = (RelativeLayout) view.findViewById(R.id.online_education_fragment_rela1);
		rela2 = (RelativeLayout) view.findViewById(R.id.online_education_fragment_rela2);
		rela3 = (RelativeLayout) view.findViewById(R.id.online_education_fragment_rela3);

		text1 = (TextView) view.findViewById(R.id.online_education_fragment_text1);
		text2 = (TextView) view.findViewById(R.id.online_education_fragment_text2);
		text3 = (TextView) view.findViewById(R.id.online_education_fragment_text3);

		line1 = view.findViewById(R.id.online_education_fragment_line1);
		line2 = view.findViewById(R.id.online_education_fragment_line2);
		line3 = view.findViewById(R.id.online_education_fragment_line3);

		rela1.setOnClickListener(this);
		rela2.setOnClickListener(this);
		rela3.setOnClickListener(this);

		// Shows the first tab on start; only the fragment is loaded here, and the label colors and
		// underlines keep whatever the layout sets.
		loadFragment(0);
	}

	@Override
	public void onClick(View v) {
		// Each case sets red on the chosen label and gray on the other two and shows only the
		// chosen underline, so exactly one tab looks selected after any tap.
		switch(v.getId()) {
			case R.id.online_education_fragment_rela1: {
				text1.setTextColor(getResources().getColor(R.color.red_f04134));
				text2.setTextColor(getResources().getColor(R.color.gray_333333));
				text3.setTextColor(getResources().getColor(R.color.gray_333333));
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				loadFragment(0);
				break;
			}
			case R.id.online_education_fragment_rela2: {
				text1.setTextColor(getResources().getColor(R.color.gray_333333));
				text2.setTextColor(getResources().getColor(R.color.red_f04134));
				text3.setTextColor(getResources().getColor(R.color.gray_333333));
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.GONE);
				loadFragment(1);
				break;
			}
			case R.id.online_education_fragment_rela3: {
				text1.setTextColor(getResources().getColor(R.color.gray_333333));
				text2.setTextColor(getResources().getColor(R.color.gray_333333));
				text3.setTextColor(getResources().getColor(R.color.red_f04134));
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.VISIBLE);
				loadFragment(2);
				break;
			}
		}
	}

	private void loadFragment(int pos) {
		UELog.v("加载的页面的位置为", pos + "");
		ft = fm.beginTransaction();
		// After this fragment is recreated, the fields are null but the child manager may have
		// restored the children; finding them by tag reuses them instead of adding duplicates on
		// top.
		if (cultureFragment == null) cultureFragment = (OnlineEducationChildFragment) fm.findFragmentByTag("cultureFragment");
		if (educationFragment == null) educationFragment = (OnlineEducationChildFragment) fm.findFragmentByTag("educationFragment");
		if (sportsFragment == null) sportsFragment = (OnlineEducationChildFragment) fm.findFragmentByTag("sportsFragment");
		// Hiding all three first leaves at most one child visible after the commit, whichever tab
		// was showing before.
		if (cultureFragment != null) {
			ft.hide(cultureFragment);
		}
		if (educationFragment != null) {
			ft.hide(educationFragment);
		}
		if (sportsFragment != null) {
			ft.hide(sportsFragment);
		}
		switch(pos) {
			case 0: {
				// On a tab's first selection, the child is built with its flag and added under the
				// same tag the lookups above use, so later calls find it and show it; e.g. pos 1
				// creates a child with flag 2 tagged educationFragment.
				if (cultureFragment == null) {
					cultureFragment = new OnlineEducationChildFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 1);
					cultureFragment.setArguments(bundle);
					ft.add(R.id.online_education_fragment_frag, cultureFragment, "cultureFragment");
				} else {
					ft.show(cultureFragment);
				}
				break;
			}
			case 1: {
				if (educationFragment == null) {
					educationFragment = new OnlineEducationChildFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 2);
					educationFragment.setArguments(bundle);
					ft.add(R.id.online_education_fragment_frag, educationFragment, "educationFragment");
				} else {
					ft.show(educationFragment);
				}
				break;
			}
			case 2: {
				if (sportsFragment == null) {
					sportsFragment = new OnlineEducationChildFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					sportsFragment.setArguments(bundle);
					ft.add(R.id.online_education_fragment_frag, sportsFragment, "sportsFragment");
				} else {
					ft.show(sportsFragment);
				}
				break;
			}
		}
		// commitAllowingStateLoss does not throw when the state has already been saved, but the
		// change is lost if the fragment is later restored from that saved state.
		ft.commitAllowingStateLoss();
	}
	
}
