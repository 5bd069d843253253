/*
 * Screen for adding, editing or deleting one work-history entry of a resume: an entry passed in
 * the Intent puts it in edit mode, otherwise it adds to the resume whose id is passed. Position
 * choices are fetched with request code 117 and shown in a two-level picker. The start month comes
 * from a year/month time picker, and the end month from an options picker whose rows initData
 * builds. Each picker writes into shared fields (position_id, startTimeStr, endTimeStr and the
 * stored selections), which the save button then validates and sends. Every server reply returns
 * to one HttpCallback that branches on the request code, notifies observers of the change and
 * closes the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditWorkHistoryActivity extends BaseActivity implements View.OnClickListener {
    private EditText companyEdit;
    private LinearLayout zwLinear,startTimeLinear,endTimeLinear;
    private TextView zwText,startTimeText,endTimeText,delText;
    private EditText contentEdit;
    /**
     * Entry being edited; null means add mode, which hides the delete button and makes save call
     * addUndergo instead of editUndergo.
     */
    private ResumeDetailBean.UndergoListBean bean;
    /**
     * Target resume for a new entry; in edit mode it is replaced by the entry's own resume_id.
     */
    private String resume_id = "";
    private List<PostListBean> postList;
    /**
     * True until the first successful position-list reply, so the request made on opening only
     * caches the list, while later replies also open the picker.
     */
    private boolean one = true;
    /**
     * Values sent on save; endTimeStr "0" marks an ongoing job and is shown as 至今.
     */
    private String position_id = "";
    private Date mSelectStartDate;
    private Date mSelectEndDate;
    private List<String> monthList = new ArrayList<>();
    /**
     * Parallel lists for the end picker, filled by initData: row i of optionMonths holds the
     * months offered for optionYears[i].
     */
    private List<String> optionYears = new ArrayList<>();
    private List<List<String>> optionMonths = new ArrayList<>();
    /**
     * Last chosen indices in the position picker, used to reopen it at the same place.
     */
    private int postPos1,postPos2;
    private String startTime = "",startTimeStr = "",endTimeStr = "";
    /**
     * Last chosen end-picker indices; both are 0 until the user picks an end.
     */
    private int endOp1,endOp2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_work_history_activity);
        init();
        initStat();
        initView();
    }

    private void initView(){
        if (getIntent() != null){
            bean = (ResumeDetailBean.UndergoListBean) getIntent().getSerializableExtra("UndergoListBean");
            resume_id = getIntent().getStringExtra("resume_id");
        }

        headTitle.setText(getResources().getString(R.string.edit_work_history));
        headRightText.setText(getResources().getString(R.string.save));
        companyEdit = (EditText) findViewById(R.id.edit_work_history_activity_company_name);
        zwLinear = (LinearLayout) findViewById(R.id.edit_work_history_activity_zw_linear);
        zwText = (TextView) findViewById(R.id.edit_work_history_activity_zw);
        startTimeLinear = (LinearLayout) findViewById(R.id.edit_work_history_activity_start_time_linear);
        startTimeText = (TextView) findViewById(R.id.edit_work_history_activity_start_time);
        endTimeLinear = (LinearLayout) findViewById(R.id.edit_work_history_activity_end_time_linear);
        endTimeText = (TextView) findViewById(R.id.edit_work_history_activity_end_time);
        contentEdit = (EditText) findViewById(R.id.edit_work_history_activity_content);
        delText = (TextView) findViewById(R.id.edit_work_history_activity_del);
        if (bean == null){
            delText.setVisibility(View.GONE);
        }else {
            resume_id = bean.resume_id;
            position_id = bean.position_id;
            startTimeStr = TimeRender.getStrTime7(bean.start_time);
            companyEdit.setText(bean.company_name);
            zwText.setText(bean.position_name);
            startTimeText.setText(startTimeStr);
            // An end_time of "0" means the job is ongoing; the same "0" is kept in endTimeStr, so
            // a save without a new end pick sends "0" again.
            if (bean.end_time.equals("0")){
                endTimeText.setText("至今");
                endTimeStr = "0";
            }else {
                endTimeStr = TimeRender.getStrTime7(bean.end_time);
                endTimeText.setText(endTimeStr);
            }
            contentEdit.setText(bean.content);
        }
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        zwLinear.setOnClickListener(this);
        startTimeLinear.setOnClickListener(this);
        endTimeLinear.setOnClickListener(this);
        delText.setOnClickListener(this);

        // 117: position list request
        JsonUtils.positionList(context,"","1",
                117,httpCallback);

        // Builds end-picker rows from 1950 so the end picker has data before a start month is
        // chosen; mSelectStartDate defaults to now until the user picks.
        initData(1950,1);
        mSelectStartDate = new Date(System.currentTimeMillis());
        mSelectEndDate = new Date(System.currentTimeMillis());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            // Checks the fields in order and stops at the first empty one with its own toast; only
            // when all pass does it show the loading dialog and send an edit (167) for an existing
            // entry or an add (130) for a new one.
            case R.id.head_right:
                String company_name = companyEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                if (TextUtil.isEmpty(company_name)){
                    ToastUtil.showToast(context,getResources().getString(R.string.company_null),Toast.LENGTH_SHORT);
                }else if (TextUtil.isEmpty(position_id)){
                    ToastUtil.showToast(context,getResources().getString(R.string.post_null),Toast.LENGTH_SHORT);
                }else if (TextUtil.isEmpty(startTimeStr)){
                    ToastUtil.showToast(context,getResources().getString(R.string.start_time_null),Toast.LENGTH_SHORT);
                }else if (TextUtil.isEmpty(endTimeStr)){
                    ToastUtil.showToast(context,getResources().getString(R.string.end_time_null),Toast.LENGTH_SHORT);
                }else if (TextUtil.isEmpty(content)){
                    ToastUtil.showToast(context,getResources().getString(R.string.work_content_null),Toast.LENGTH_SHORT);
                }else {
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    if (bean != null){
                        JsonUtils.editUndergo(context,userBean.token,bean.id,company_name,position_id,
                                startTimeStr, endTimeStr,content,167,httpCallback);
                    }else {
                        JsonUtils.addUndergo(context,userBean.token,resume_id,company_name,position_id,
                                startTimeStr,endTimeStr,content,130,httpCallback);
                    }

                }
                break;
            case R.id.edit_work_history_activity_zw_linear:
                // The list is still null if no position-list reply has arrived; this asks again,
                // and the reply opens the picker once one has been cleared by an earlier
                // position-list reply.
                if (postList == null){
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    JsonUtils.positionList(context,"","1",
                            117,httpCallback);
                }else {
                    showPostPickerView(postList);
                }
                break;
            case R.id.edit_work_history_activity_start_time_linear:
                // The picker spans 1 January 1950 up to endCal. The preselected month is January
                // of the current year, or January 1950 when a chosen end lies in an earlier year,
                // so each branch overwrites the date copied from mSelectStartDate.
                Calendar startSelectCal = Calendar.getInstance();
                startSelectCal.setTime(mSelectStartDate);
                Calendar startCal = Calendar.getInstance();
                startCal.set(1950,0,1);
                Date curDate = new Date(System.currentTimeMillis());
                Calendar endCal = Calendar.getInstance();

                Calendar calendar = Calendar.getInstance();
                int curYear = calendar.get(Calendar.YEAR);

                if (TextUtil.isEmpty(endTimeStr)){
                    endCal.setTime(curDate);
                    startSelectCal.set(curYear,0,1);
                }else {
                    if (endTimeStr.equals("0")){
                        endCal.setTime(curDate);
                        startSelectCal.set(curYear,0,1);
                    }else {
                        // endTimeStr is read as year-month: an end of year Y, month 3 sets endCal
                        // to the first day of Calendar month 2, because Calendar months start at
                        // 0. This keeps the start from falling after the chosen end month.
                        String[] e = endTimeStr.split("-");
                        if (Integer.valueOf(e[0]) == curYear){
                            endCal.set(Integer.valueOf(e[0]),Integer.valueOf(e[1]) - 1,1);
                            startSelectCal.set(curYear,0,1);
                        }else {
                            endCal.set(Integer.valueOf(e[0]),Integer.valueOf(e[1]) - 1,1);
                            startSelectCal.set(1950,0,1);
                        }
                    }
                }

                // Only the year and month columns are shown. The picked date is kept so the end
                // picker can build its lists from it; the text shown gets a 入职 suffix, while
                // startTimeStr has none.
                TimePickerView pvTime = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mSelectStartDate = date;
                        startTimeStr = TimeRender.dateToStr1(date);
                        startTimeText.setText(startTimeStr + "入职");
                    }
                }).setTitleText("请选择入职时间")
                        .setRangDate(startCal,endCal)
                        .setOutSideCancelable(true)
                        .setType(new boolean[]{true,true,false,false,false,false})
                        .setDate(startSelectCal).isCenterLabel(false)
                        .setLabel("","","","","","")
                        .build();
                pvTime.show(true);
                break;
            case R.id.edit_work_history_activity_end_time_linear:
                // With a start chosen but no end yet, the end lists are rebuilt from the start
                // year. If the start is in an earlier year, the current-year row runs from month
                // 1; otherwise it runs from the start month. For example, a start in month 5 of
                // the current year with the current month 8 gives rows [current year: 5..8] and
                // 至今. In both cases the current-year row, second from last, is preselected.
                if (!TextUtil.isEmpty(startTimeStr)){
                    if (TextUtil.isEmpty(endTimeStr)){//还没选图时间
                        Calendar calendar1 = Calendar.getInstance();
                        int curYear1 = calendar1.get(Calendar.YEAR);
                        Calendar startSelectCal1 = Calendar.getInstance();
                        startSelectCal1.setTime(mSelectStartDate);
                        System.out.println("时间值为"+startSelectCal1.get(Calendar.YEAR)+" "+
                                startSelectCal1.get(Calendar.MONTH)  + " "+ curYear1);

                        if (startSelectCal1.get(Calendar.YEAR) < curYear1){
                            initData(startSelectCal1.get(Calendar.YEAR),1);
                            showEndPickerView(optionYears.size()-2,0);
                        }else {
                            initData(startSelectCal1.get(Calendar.YEAR),startSelectCal1.get(Calendar.MONTH) + 1);
                            showEndPickerView(optionYears.size() - 2,0);
                        }

                    }else {//已经选择后的时间
                        // Once an end exists the lists are not rebuilt and the last selection is
                        // reused; since endOp1/endOp2 start at 0, the first row is preselected in
                        // edit mode before any pick.
                        showEndPickerView(endOp1,endOp2);
                    }
                }else {
                    // Without a start, the lists built from 1950 in initView are used.
                    if (TextUtil.isEmpty(endTimeStr)){
                        showEndPickerView(optionYears.size()-2,0);
                    }else {
                        showEndPickerView(endOp1,endOp2);
                    }
                }

                break;
            case R.id.edit_work_history_activity_del:
                // Deleting needs an existing entry id; in add mode the button is hidden, and a tap
                // here would only show an error toast.
                if (bean != null){
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    JsonUtils.delUndergo(context,userBean.token,bean.id,129,httpCallback);
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Flattens the position tree into the two string levels the picker needs, keeping only parents
     * whose children pass TextUtil.isValidate. childrenBeanList is filled in the same order, so
     * the selected indices map back to a child's id and name. The picker reopens at the previous
     * selection.
     */
    private void showPostPickerView(List<PostListBean> postList){
        final List<String> postStrList = new ArrayList<>();
        final List<List<String>> childrenStrList = new ArrayList<>();
        final List<List<PostListBean.ChildrenBean>> childrenBeanList = new ArrayList<>();
        for (int i=0; i<postList.size(); i++){
            PostListBean postBean = postList.get(i);
            if (TextUtil.isValidate(postBean.children)){
                postStrList.add(postBean.name);
                List<String> list = new ArrayList<>();
                for (int j=0; j<postBean.children.size(); j++){
                    list.add(postBean.children.get(j).name);
                }
                childrenStrList.add(list);
                childrenBeanList.add(postBean.children);
            }
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                postPos1 = options1;
                postPos2 = options2;
                position_id = childrenBeanList.get(options1).get(options2).id;
                zwText.setText(childrenBeanList.get(options1).get(options2).name);
            }
        }).setTitleText("").setSelectOptions(postPos1,postPos2)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(postStrList,childrenStrList);
        pvOptions.show();
    }

    /**
     * Shows the end picker over optionYears and optionMonths, so these must be filled by initData
     * first; op1 and op2 choose the preselected row and month.
     */
    public void showEndPickerView(int op1,int op2){
        final OptionsPickerView multipleOp = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                endOp1 = options1;
                endOp2 = options2;
                System.out.println("选择的options"+options1);
                // The last year row is the 至今 entry; choosing it stores "0" and shows the label
                // without the 离职 suffix.
                if (options1 == optionYears.size() - 1){
                    endTimeStr = "0";
                    endTimeText.setText(optionYears.get(options1));
                }else {
                    // The year and month are joined by "-" without padding. The month is taken
                    // from the row shown for the chosen year, giving, for example, "2019-3".
                    endTimeStr = optionYears.get(options1) + "-" + optionMonths.get(options1).get(options2);
                    endTimeText.setText(endTimeStr + "离职");
                }

            }
        }).setTitleText("请选择离职时间").setSelectOptions(op1,op2).setOutSideCancelable(true).build();

        multipleOp.setPicker(optionYears,optionMonths);
        multipleOp.show();
    }

    /**
     * Rebuilds the end-picker rows from year through the current year, plus one extra 至今 row whose
     * only month is empty. Years before the current one all share the single monthList of 1 to 12,
     * which is why it is cleared and refilled here. The current-year row lists months from month
     * up to the current month. For example, with current year Y and current month 3, initData(Y-1,
     * 1) gives years [Y-1, Y, 至今] and months [1..12, 1..3, ""].
     */
    private void initData(int year,int month){
        monthList.clear();
        optionYears.clear();
        optionMonths.clear();
        for (int i=1; i<=12; i++){
            monthList.add(String.valueOf(i));
        }

        Calendar calendar = Calendar.getInstance();
        int curYear =calendar.get(Calendar.YEAR);
        int curMonth =calendar.get(Calendar.MONTH) + 1;

        for (int i=year; i<=curYear+1; i++){
            List<String> tempMonths = new ArrayList<>();
            if (i == curYear + 1){
                optionYears.add("至今");
                tempMonths.add("");
                optionMonths.add(tempMonths);
            }else if (i == curYear){
                optionYears.add(String.valueOf(i));
                for (int j=month; j<=curMonth; j++){
                    tempMonths.add(String.valueOf(j));
                }
                optionMonths.add(tempMonths);
            }else {
                optionYears.add(String.valueOf(i));
                optionMonths.add(monthList);
            }
        }
    }

    /**
     * One callback serves every request: objs[0] holds the parsed data, objs[1] the status code
     * and objs[2] the server message shown for codes other than "200" and "-1"; "-1" goes to
     * netError.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            LoadDialog.dismiss(context);
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            if (code.equals("200")){
                switch (requestType){
                    case 117:// position list
                        postList = (List<PostListBean>) objs[0];
                        if (postList != null){
                            if (one != true){
                                showPostPickerView(postList);
                            }
                        }
                        one = false;
                        break;
                    case 130:// add work history
                        // Add and edit replies carry the saved entry as the first list element; it
                        // is broadcast under its own key, and the screen closes only when that
                        // list passes TextUtil.isValidate.
                        List<ResumeDetailBean.UndergoListBean> undergoListBean = (List<ResumeDetailBean.UndergoListBean>) objs[0];
                        if (TextUtil.isValidate(undergoListBean)){
                            ResumeDetailBean.UndergoListBean bean = undergoListBean.get(0);
                            ToastUtil.showToast(context,getResources().getString(R.string.add_success),Toast.LENGTH_SHORT);
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_UNDERGO",bean);
                            finish();
                        }
                        break;
                    case 167:// edit work history
                        List<ResumeDetailBean.UndergoListBean> undergoListBean1 = (List<ResumeDetailBean.UndergoListBean>) objs[0];
                        if (TextUtil.isValidate(undergoListBean1)){
                            ResumeDetailBean.UndergoListBean bean = undergoListBean1.get(0);
                            ToastUtil.showToast(context,getResources().getString(R.string.add_success),Toast.LENGTH_SHORT);
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_EDIT_UNDERGO",bean);
                            finish();
                        }
                        break;
                    case 129:// delete work history
                        ToastUtil.showToast(context,getResources().getString(R.string.del_success),Toast.LENGTH_SHORT);
                        // The delete reply carries no entry, so the broadcast uses the id of the
                        // entry passed in.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DEL_UNDERGO",bean.id);
                        finish();
                        break;
                }
            }else if (code.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context,(String) objs[2],Toast.LENGTH_SHORT);
            }
        }
    };
}
