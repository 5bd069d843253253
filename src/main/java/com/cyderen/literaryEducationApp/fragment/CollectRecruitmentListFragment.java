/*
 * Shows two tabs of collected items in one child container, switching between an enterprise
 * recruitment list and a resume list. initView binds the tab headers, wires the first two to
 * onClick, and shows tab 0 at once. onClick recolors the header text and underline, then calls
 * loadFragment with the tab index. loadFragment hides every list that already exists, then adds or
 * shows only the selected one, so each list is built once and kept while hidden.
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

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;

public class CollectRecruitmentListFragment extends BaseFragment {
    /**
     * Child fragment manager, so the tab lists are nested inside this fragment; it must be set in
     * initView before the first loadFragment call uses it.
     */
    private FragmentManager fm;
    private RelativeLayout rela1, rela2, rela3;
    private TextView text1, text2, text3;
    private View line1, line2, line3;
    private CollectEnterpriseRecruitmentListFragment collectEnterpriseRecruitmentListFragment;
    private CollectResumeListFragment collectResumeListFragment;
    private FragmentTransaction ft;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_recruitment_list_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Must come before loadFragment(0) below, which calls fm.beginTransaction and would
        // otherwise hit a null manager.
        fm = getChildFragmentManager();
        rela1 = (RelativeLayout) view.findViewById(R.id.rela1);
        rela2 = (RelativeLayout) view.findViewById(R.id.rela2);
        rela3 = (RelativeLayout) view.findViewById(R.id.rela3);

        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);

        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);

        rela1.setOnClickListener(this);
        rela2.setOnClickListener(this);

        // Shows the enterprise list at startup without waiting for a click.
        loadFragment(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rela1:
                // The selected tab gets red text and a visible underline; the other tab is reset
                // to gray with its underline hidden, so exactly one of the two looks active.
                text1.setTextColor(getResources().getColor(R.color.red_f04134));
                text2.setTextColor(getResources().getColor(R.color.gray_333333));

                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);

                loadFragment(0);

                break;
            case R.id.rela2:
                text1.setTextColor(getResources().getColor(R.color.gray_333333));
                text2.setTextColor(getResources().getColor(R.color.red_f04134));

                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);

                loadFragment(1);
                break;
            default:
                break;
        }
    }

    private void loadFragment(int pos){
        SysPrintUtil.pt("加载的页面的位置为",pos+"");
        ft = fm.beginTransaction();
        // When a field is null, a child added earlier under its class-name tag is looked up, so an
        // existing instance is reused instead of a second one being added under the same tag.
        if (collectEnterpriseRecruitmentListFragment==null)collectEnterpriseRecruitmentListFragment = (CollectEnterpriseRecruitmentListFragment) fm.findFragmentByTag(CollectEnterpriseRecruitmentListFragment.class.getName());
        if (collectResumeListFragment==null)collectResumeListFragment = (CollectResumeListFragment) fm.findFragmentByTag(CollectResumeListFragment.class.getName());
        // Both lists are hidden first and the switch then reveals only the chosen one. For
        // example, the first tap on tab 1 hides the enterprise list and adds a new resume list
        // tagged with its class name; later taps only show it again.
        if (collectEnterpriseRecruitmentListFragment!=null)ft.hide(collectEnterpriseRecruitmentListFragment);
        if (collectResumeListFragment!=null)ft.hide(collectResumeListFragment);
        switch (pos){
            case 0:
                if (collectEnterpriseRecruitmentListFragment==null){
                    collectEnterpriseRecruitmentListFragment = new CollectEnterpriseRecruitmentListFragment();
                    ft.add(R.id.release_live_fragment_frag, collectEnterpriseRecruitmentListFragment,CollectEnterpriseRecruitmentListFragment.class.getName());
                }else {
                    ft.show(collectEnterpriseRecruitmentListFragment);
                }
                break;
            case 1:
                if (collectResumeListFragment==null){
                    collectResumeListFragment = new CollectResumeListFragment();
                    ft.add(R.id.release_live_fragment_frag, collectResumeListFragment,CollectResumeListFragment.class.getName());
                }else {
                    ft.show(collectResumeListFragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the tab switch go through even after the host's state has
        // been saved, at the cost that this change may not be restored.
        ft.commitAllowingStateLoss();
    }

}
