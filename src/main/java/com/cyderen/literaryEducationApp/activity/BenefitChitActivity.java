/*
 * Collects a welfare application form and submits it to the server. initView binds the fields and
 * click handlers, loads a province, city and area tree from the bundled newcity.json asset into
 * three parallel option lists, and creates the MyHandler that receives the reply. The address row
 * opens a three-level picker over those lists, and the sex row opens a dialog that sets both the
 * visible label and the sex code field. Submit checks each field in form order and stops at the
 * first empty one with a toast; otherwise it shows a loading dialog and calls welfareApply with
 * what code 97. handlerListener closes the dialog, and on code 200 it toasts success and finishes.
 */
package com.cyderen.literaryEducationApp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ChooseAreaBean;
import com.cyderen.literaryEducationApp.bean.ChooseCityBean;
import com.cyderen.literaryEducationApp.bean.ChooseProvinceBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BenefitChitActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit,sfzEdit,xxAddrEdit,ageEdit,phoneEdit,wxhEdit,moneyEdit,
            contentEdit;
    private LinearLayout addrLinear,sexLinear;
    private TextView addrText,sexText,submitText;
    private MyHandler handler;
    /**
     * Province beans read from the asset. initJsonData points options1Items at this same list.
     */
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<>();
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<>();
    /**
     * options2Items.get(i) lists the city names of province i, in the same order as that
     * province's city beans.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * options3Items.get(i).get(c) lists the area names of city c in province i, so the picker's
     * three indexes line up across the lists.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Sex code sent to the server: "1" is set with the man label and "2" with the woman label. It
     * starts at "1".
     */
    private String sex = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benefit_chit_activity);
        init();
        initStat();
        initView();
    }
    private void initView(){
        headTitle.setText(getResources().getString(R.string.benefit_chit));
        nameEdit = (EditText) findViewById(R.id.benefit_chit_activity_apply_name);
        sfzEdit = (EditText) findViewById(R.id.benefit_chit_activity_sfz);
        addrLinear = (LinearLayout) findViewById(R.id.benefit_chit_activity_addr_linear);
        addrText = (TextView) findViewById(R.id.benefit_chit_activity_addr);
        xxAddrEdit = (EditText) findViewById(R.id.benefit_chit_activity_addr1);
        ageEdit = (EditText) findViewById(R.id.benefit_chit_activity_age);
        sexLinear = (LinearLayout) findViewById(R.id.benefit_chit_activity_sex_linear);
        sexText = (TextView) findViewById(R.id.benefit_chit_activity_sex);
        phoneEdit = (EditText) findViewById(R.id.benefit_chit_activity_phone);
        wxhEdit = (EditText) findViewById(R.id.benefit_chit_activity_wxh);
        moneyEdit = (EditText) findViewById(R.id.benefit_chit_activity_money);
        contentEdit = (EditText) findViewById(R.id.benefit_chit_activity_content);
        submitText = (TextView) findViewById(R.id.benefit_chit_activity_submit);

        headLeft.setOnClickListener(this);
        addrLinear.setOnClickListener(this);
        sexLinear.setOnClickListener(this);
        submitText.setOnClickListener(this);

        // The address data is read on the main thread during setup, so the picker lists are filled
        // before the first tap on the address row.
        initJsonData();
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.benefit_chit_activity_addr_linear:
                showPickerView();
                break;
            case R.id.benefit_chit_activity_sex_linear:
                showSexDialogs();
                break;
            case R.id.benefit_chit_activity_submit:
                String real_name = nameEdit.getText().toString().trim();
                String id_card = sfzEdit.getText().toString().trim();
                // Holds the joined province, city and area text that the picker writes into
                // addrText.
                String city = addrText.getText().toString().trim();
                String address = xxAddrEdit.getText().toString().trim();
                String age = ageEdit.getText().toString().trim();
                // This local sex hides the field of the same name. It is the label text from
                // sexText, used only for the empty check; the field's "1"/"2" code is sent.
                String sex = sexText.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String wechat = wxhEdit.getText().toString().trim();
                String use = moneyEdit.getText().toString().trim();
                String detail = contentEdit.getText().toString().trim();
                // Checks run in form order, and each break leaves the switch, so only the first
                // empty field is reported and nothing is sent.
                if (TextUtil.isEmpty(real_name)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.apply_name_null),0);
                    break;
                }
                if (TextUtil.isEmpty(id_card)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.sfz_null),0);
                    break;
                }
                if (TextUtil.isEmpty(city)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.addr_null),0);
                    break;
                }
                if (TextUtil.isEmpty(address)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.addr1_null),0);
                    break;
                }
                if (TextUtil.isEmpty(age)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.age_null),0);
                    break;
                }
                if (TextUtil.isEmpty(sex)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.sex_null),0);
                    break;
                }
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.phone_null1),0);
                    break;
                }
                if (TextUtil.isEmpty(wechat)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.wxh_null),0);
                    break;
                }
                if (TextUtil.isEmpty(use)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.money_null1),0);
                    break;
                }
                if (TextUtil.isEmpty(detail)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.ms_null),0);
                    break;
                }
                // The loading dialog is closed in handlerListener whatever code the reply carries.
                LoadDialog.show(context,getResources().getString(R.string.loading));
                JsonUtils.welfareApply(context,userBean.token,real_name,id_card,city,address,age,this.sex,phone,wechat,use,detail,97,handler);
                break;
        }
    }
    private void showPickerView() {// 弹出选择器
        // Outside taps don't cancel the picker (setOutSideCancelable(false)), so it closes only
        // through its own cancel or confirm controls.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(BenefitChitActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The chosen indexes address the three parallel lists built in initJsonData. For
                // example, indexes 2, 0 and 3 join province 2's name, that province's first city
                // and that city's fourth area into one string with no separator.
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(option2)
                        + options3Items.get(options1).get(option2).get(options3);
                addrText.setText(tx);
            }
        })
                .setTitleText("")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)// 文字的颜色
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();

        // The picker is cascaded: the second and third lists are chosen by the outer indexes, so
        // their nesting must match options1Items entry by entry.
        pvOptions.setPicker(options1Items, options2Items, options3Items);// 三级选择器
        pvOptions.show();
    }
    private void initJsonData(){//解析数据
        try {
            // The whole asset is read line by line into one string; line breaks are dropped, which
            // the JSON text doesn't need.
            InputStreamReader isr = new InputStreamReader(getAssets().open("newcity.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String msResult = builder.toString();
            // getJsonList returns an array whose first element is the parsed list. Any failure in
            // reading or parsing is caught and printed, so chooseProvinceBeen stays empty and the
            // loops below build empty option lists.
            List<ChooseProvinceBean> resultList= (List) JsonUtils.getJsonList(msResult,ChooseProvinceBean.class)[0];
            chooseProvinceBeen.addAll(resultList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigns the reference, so both fields now name the same list object.
        options1Items = chooseProvinceBeen;
        for (int i=0;i<chooseProvinceBeen.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // City and area entries are cast to ChooseCityBean and ChooseAreaBean, so the JSON
            // must nest province, then city, then area.
            for (int c=0; c<chooseProvinceBeen.get(i).getList().size(); c++){//遍历该省份的所有城市
                String CityName = ((ChooseCityBean) chooseProvinceBeen.get(i).getList().get(c)).getAreaName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int x=0; x < ((ChooseCityBean) chooseProvinceBeen.get(i).getList().get(c)).getList().size(); x++){//该城市对应地区所有数据
                    String AreaName = ((ChooseAreaBean) ((ChooseCityBean) chooseProvinceBeen.get(i).getList().get(c)).getList().get(x)).getAreaName();
                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                /**
                 * 添加城市所有地区数据。
                 * 添加该省所有地区数据
                 */
                Province_AreaList.add(City_AreaList);
            }
            // Added once per province, so index i in options2Items and options3Items matches
            // province i in options1Items.
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }
    /**
     * Opens a bottom dialog with the sex-selection layout. The view ids camera and album are the
     * two sex choices, and back only closes the dialog.
     */
    public void showSexDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context,R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择男
                dialog.dismiss();
                // The field and the label are set together so the code sent matches what the user
                // sees.
                sex = "1";
                sexText.setText(getResources().getString(R.string.man));
            }
        });
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择女
                dialog.dismiss();
                sex = "2";
                sexText.setText(getResources().getString(R.string.woman));
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Reply array: index 1 is the status code, and index 2 is the server message shown on
            // failure.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 97:
                        ToastUtil.showToast(context,getResources().getString(R.string.submit_apply_success),0);
                        // The activity closes only after a successful submit. On any other code
                        // the form stays filled for another try.
                        finish();
                        break;
                }
            }else if (msgCode.equals("-1")) {
                netError();
            }else {
                ToastUtil.showToast(context,(String) objs[2],0);
            }
        }
    };
}
