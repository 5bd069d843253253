/*
 * Shows a row of category buttons from the server, with a school list for the selected category in
 * a child container below. initView reads the city from the parent HomeFragment and requests
 * categories under message code 10. The handler listener builds one button per category after
 * inserting an all-categories entry first, highlights that first button and loads its list.
 * Clicking a button re-highlights the row and calls loadFragment, which replaces the container
 * with a new UnitsListFragment1 for that category id.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.CateBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class EliteSchoolListFragment extends BaseFragment {

    /**
     * Copied from the parent HomeFragment; read again on every loadFragment call, so getCity
     * returns the value from the latest switch.
     */
    private String city = "";
    private LinearLayout linear;
    private List<CateBean> cList;
    private FragmentManager fm;
    private FragmentTransaction ft;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.elite_school_list_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The parent must be a HomeFragment; any other parent makes this cast throw
        // ClassCastException.
        city = ((HomeFragment) getParentFragment()).getCity();
        fm = getChildFragmentManager();
        linear = (LinearLayout) view.findViewById(R.id.elite_school_list_fragment_linear);

        MyHandler handler=new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // Code 10 here is matched by case 10 in handlerListener when the reply arrives.
        JsonUtils.getCateList(context,"1", 10,handler);
    }

    @Override
    public void onClick(View view) {

    }

    public String getCity() {
        return city;
    }

    /**
     * Holds the button text views in the same order as cList, so a button's index picks both its
     * view and its category.
     */
    private List<TextView> textViews = new ArrayList<>();
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 10:
                        UELog.v("获取类别数据","");
                        cList = (List<CateBean>) objs[0];
                        // Clears the old buttons before the row is rebuilt from the new list.
                        linear.removeAllViews();
                        if (TextUtil.isValidate(cList)) {
                            // The entry with id -1 is put at index 0 before the loop, so button i
                            // always matches cList.get(i).
                            cList.add(0,new CateBean("-1","全部"));
                            for (int i = 0; i < cList.size(); i++) {
                                final CateBean bean = cList.get(i);
                                View view = mInflater.inflate(R.layout.cate_item_view, null);
                                TextView textView = (TextView) view.findViewById(R.id.cate_item_view_text);
                                if (i==0){
                                    textView.setBackgroundResource(R.drawable.live_btn_bg_press);
                                }else {
                                    textView.setBackgroundResource(R.drawable.live_btn_bg);
                                }
                                textViews.add(textView);
                                textView.setText(bean.name);
                                // The tag stores index i, which the click handler reads back as
                                // pos.
                                textView.setTag(i);

                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int pos = (int) view.getTag();
                                        System.out.println("位置为》》"+pos);
                                        // Example: tapping the button tagged 2 gives it the
                                        // pressed background, resets indexes 0, 1, 3 and onward to
                                        // the normal one, then loads cList.get(2).id.
                                        for(int i = 0;i<textViews.size();i++){
                                            if (i==pos){
                                                view.setBackgroundResource(R.drawable.live_btn_bg_press);
                                            }else {
                                                textViews.get(i).setBackgroundResource(R.drawable.live_btn_bg);
                                            }
                                        }
                                        loadFragment(cList.get(pos).id);
                                    }
                                });
                                linear.addView(view);
                            }
                            // Loads the list for index 0, the inserted id -1 entry, which matches
                            // the button highlighted in the loop.
                            loadFragment(cList.get(0).id);
                        }
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {

            }
        }
    };

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void loadFragment(String id){
        // Reads the city again before each switch so getCity reflects the parent's current value.
        city = ((HomeFragment) getParentFragment()).getCity();

        ft = fm.beginTransaction();
        // replace removes whatever list was in the container, so each switch builds a new
        // UnitsListFragment1 for the id instead of keeping earlier lists hidden.
        ft.replace(R.id.elite_school_list_fragment_frag,UnitsListFragment1.newInstance(0,id));
        ft.commitAllowingStateLoss();

    }
}
