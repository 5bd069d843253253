/*
 * Hosts three tab pages, each a LiveShareChildFragment, in the child-fragment container
 * R.id.release_live_fragment_frag. Tapping one of the three rows turns its label red, shows only
 * its underline and calls loadFragment with the tab index. loadFragment hides every child it holds
 * or can find by tag. It then shows the chosen child, or on the first visit creates it with its
 * own "flag" argument and adds it under a fixed tag. Children are toggled with hide and show
 * rather than replaced, so a tab's fragment survives switching away and back.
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

/**
 * 说明：发布的直播页面
 */
public class ReleaseLiveFragment extends BaseFragment{
    /**
     * Child fragment manager, set in initView before the first loadFragment call, which needs it.
     */
    private FragmentManager fm;
    /**
     * A new transaction is begun on every loadFragment call and committed at its end, so this
     * never carries work from one switch to the next.
     */
    private FragmentTransaction ft;
    /**
     * The tappable tab rows; their clicks are routed to onClick.
     */
    private RelativeLayout rela1,rela2,rela3;
    /**
     * Tab labels: the selected one is red_f04134 and the others are gray_333333.
     */
    private TextView text1,text2,text3;
    /**
     * Tab underlines: only the selected tab's is VISIBLE. The others are INVISIBLE rather than
     * GONE, so they keep their space and the rows do not shift.
     */
    private View line1,line2,line3;

    /**
     * Cached children for tabs 0, 1 and 2. Each stays null until created, or until it is found
     * again by tag after this fragment is recreated.
     */
    private LiveShareChildFragment liveShareChildFragment1,liveShareChildFragment2,liveShareChildFragment3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.release_live_fragment,null);
        initView(view);
        return view;
    }

    private void initView(View view){
        // The child manager ties the tab fragments to this fragment's lifecycle, so they are saved
        // and restored with it rather than with the activity.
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
        // This fragment is the listener for all three rows; onClick tells them apart by view id.
        rela1.setOnClickListener(this);
        rela2.setOnClickListener(this);
        rela3.setOnClickListener(this);
        // Only the child page is loaded here. Label colors and underlines keep their layout
        // defaults until the first click.
        loadFragment(0);

    }

    @Override
    public void onClick(View view) {
        // Each case sets all three labels and all three lines, not just the new ones. The previous
        // selection is cleared without storing which tab was active.
        switch (view.getId()){
            case R.id.rela1:
                text1.setTextColor(getResources().getColor(R.color.red_f04134));
                text2.setTextColor(getResources().getColor(R.color.gray_333333));
                text3.setTextColor(getResources().getColor(R.color.gray_333333));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                line3.setVisibility(View.INVISIBLE);
                loadFragment(0);
                break;
            case R.id.rela2:
                text1.setTextColor(getResources().getColor(R.color.gray_333333));
                text2.setTextColor(getResources().getColor(R.color.red_f04134));
                text3.setTextColor(getResources().getColor(R.color.gray_333333));
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.INVISIBLE);
                loadFragment(1);
                break;
            case R.id.rela3:
                text1.setTextColor(getResources().getColor(R.color.gray_333333));
                text2.setTextColor(getResources().getColor(R.color.gray_333333));
                text3.setTextColor(getResources().getColor(R.color.red_f04134));
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.INVISIBLE);
                line3.setVisibility(View.VISIBLE);
                loadFragment(2);
                break;
        }
    }

    /**
     * pos is expected to be 0, 1 or 2. For any other value every found child is hidden, none is
     * shown, and the transaction is still committed.
     */
    private void loadFragment(int pos) {
        SysPrintUtil.pt("加载的页面的位置为",""+pos);
        ft = fm.beginTransaction();
        // Fields are refilled from the manager by tag. After a restore the existing children are
        // reused instead of a second copy being added to the same container.
        if (liveShareChildFragment1==null)liveShareChildFragment1 = (LiveShareChildFragment) fm.findFragmentByTag("liveShareChildFragment1");
        if (liveShareChildFragment2==null)liveShareChildFragment2 = (LiveShareChildFragment) fm.findFragmentByTag("liveShareChildFragment2");
        if (liveShareChildFragment3==null)liveShareChildFragment3 = (LiveShareChildFragment) fm.findFragmentByTag("liveShareChildFragment3");
        // Everything known is hidden before one page is shown, so at most one of the three is
        // visible after the commit.
        if (liveShareChildFragment1!=null){
            ft.hide(liveShareChildFragment1);
        }
        if (liveShareChildFragment2!=null){
            ft.hide(liveShareChildFragment2);
        }
        if (liveShareChildFragment3!=null){
            ft.hide(liveShareChildFragment3);
        }
        switch (pos){
            case 0:
                // First visit to tab 0: create it with flag 0 and tag 1 and add it under the same
                // tag the lookup above uses. Later visits only show it.
                if (liveShareChildFragment1 == null){
                    liveShareChildFragment1 = new LiveShareChildFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("flag",0);
                    bundle1.putInt("tag",1);
                    liveShareChildFragment1.setArguments(bundle1);
                    ft.add(R.id.release_live_fragment_frag,liveShareChildFragment1,"liveShareChildFragment1");
                }else {
                    ft.show(liveShareChildFragment1);
                }
                break;
            case 1:
                if (liveShareChildFragment2 == null){
                    liveShareChildFragment2 = new LiveShareChildFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("flag",1);
                    bundle2.putInt("tag",1);
                    liveShareChildFragment2.setArguments(bundle2);
                    ft.add(R.id.release_live_fragment_frag,liveShareChildFragment2,"liveShareChildFragment2");
                }else {
                    ft.show(liveShareChildFragment2);
                }
                break;
            case 2:
                if (liveShareChildFragment3 == null){
                    liveShareChildFragment3 = new LiveShareChildFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("flag",2);
                    bundle3.putInt("tag",1);
                    liveShareChildFragment3.setArguments(bundle3);
                    ft.add(R.id.release_live_fragment_frag,liveShareChildFragment3,"liveShareChildFragment3");
                }else {
                    ft.show(liveShareChildFragment3);
                }
                break;
        }
        // Committing with state loss allowed means a tab switch after onSaveInstanceState does not
        // throw, but that switch may not survive a restore.
        ft.commitAllowingStateLoss();
    }

}
