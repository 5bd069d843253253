/*
 * Creates a new address or edits an existing one, depending on whether an AddressBean came with
 * the starting intent. The region field is filled from a three-level province, city and area
 * picker. initJsonData builds the picker's lists once from the newcity.json asset. Saving checks
 * five fields in order, then calls JsonUtils.editAddress with code 37 or addAddress with code 36.
 * The reply returns through handler, and on success the listener broadcasts ADDRESS_UPDATE and
 * closes the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.AddressBean;
import com.cyderen.literaryEducationApp.bean.ChooseAreaBean;
import com.cyderen.literaryEducationApp.bean.ChooseCityBean;
import com.cyderen.literaryEducationApp.bean.ChooseProvinceBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AddOrEditAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText shrNameEdit;
    private EditText shrPhoneEdit;
    private LinearLayout shrAddrLinear;
    private TextView shrAddrText;
    private EditText shrYbEdit;
    private EditText xxAddrEdit;
    /**
     * Non-null only in edit mode; it supplies the id sent to editAddress and the values prefilled
     * into the form.
     */
    private AddressBean addressBean;
    /**
     * Province tree parsed from newcity.json; each province holds its cities and each city its
     * areas.
     */
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<>();
    /**
     * initJsonData replaces this with the very same list object as chooseProvinceBeen, so the
     * empty list created here is dropped.
     */
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<>();
    /**
     * Kept parallel to options1Items: options2Items.get(i).get(c) is city c of province i, and
     * options3Items.get(i).get(c).get(x) is area x of that city.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Indexes of the last confirmed picker choice, used to reopen the picker there. They start at
     * 0, so the first opening shows the first province, city and area, even in edit mode.
     */
    private int dqPos1;
    private int dqPos2;
    private int dqPos3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_or_edit_address_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            addressBean = (AddressBean) getIntent().getSerializableExtra("AddressBean");
        }
        if (addressBean != null) {
            headTitle.setText(getResources().getString(R.string.edit_addr));
        } else {
            headTitle.setText(getResources().getString(R.string.add_addr));
        }
        // The header's right slot becomes a text-only save button, handled as head_right in
        // onClick.
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.save));
        shrNameEdit = (EditText) findViewById(R.id.add_or_edit_address_activity_shr_name_edit);
        shrPhoneEdit = (EditText) findViewById(R.id.add_or_edit_address_activity_shr_phone_edit);
        shrAddrLinear = (LinearLayout) findViewById(R.id.add_or_edit_address_activity_shr_addr);
        shrAddrText = (TextView) findViewById(R.id.add_or_edit_address_activity_shr_addr_text);
        shrYbEdit = (EditText) findViewById(R.id.add_or_edit_address_activity_shr_yb);
        xxAddrEdit = (EditText) findViewById(R.id.add_or_edit_address_activity_addr_edit);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        shrAddrLinear.setOnClickListener(this);

        // In edit mode the form is prefilled; the stored city string goes straight into the region
        // label without moving the picker indexes.
        if (addressBean != null) {
            shrNameEdit.setText(addressBean.real_name);
            shrPhoneEdit.setText(addressBean.phone);
            shrAddrText.setText(addressBean.city);
            shrYbEdit.setText(addressBean.zip_code);
            xxAddrEdit.setText(addressBean.address);
        }

        // The asset is read and parsed synchronously here, so the option lists are complete before
        // any click can open the picker.
        initJsonData();
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.add_or_edit_address_activity_shr_addr:
                showPickerView();
                break;
            case R.id.head_right:
                String real_name = shrNameEdit.getText().toString().trim();
                String phone = shrPhoneEdit.getText().toString().trim();
                String city = shrAddrText.getText().toString().trim();
                String zip_code = shrYbEdit.getText().toString().trim();
                String address = xxAddrEdit.getText().toString().trim();
                // Each empty field shows its own toast and ends the save before the loading dialog
                // opens; only the first failing field is reported.
                if (TextUtil.isEmpty(real_name)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.shr_name_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.shr_phone_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(city)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.shr_addr_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(zip_code)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.shr_yb_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(address)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.shr_xxaddr_null), 0);
                    return;
                }
                // The listener dismisses this dialog on every reply, success or not.
                LoadDialog.show(context, getResources().getString(R.string.updata));
                // The presence of addressBean chooses the request: editAddress with the bean's id
                // and code 37, otherwise addAddress with code 36. The listener tells them apart by
                // msg.what.
                if (addressBean != null) {
                    JsonUtils.editAddress(context, userBean.token, addressBean.id, real_name, phone, city, zip_code, address, 37, handler);
                } else {
                    JsonUtils.addAddress(context, userBean.token, real_name, phone, city, zip_code, address, 36, handler);
                }
                break;
            default:
                break;
        }
    }

    private void showPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Stored so the next showPickerView call opens on this selection.
                dqPos1 = options1;
                dqPos2 = options2;
                dqPos3 = options3;
                // The three names are joined with no separator. For indexes (1, 0, 2) the label is
                // province 1's picker text, then city 0 of that province, then area 2 of that
                // city.
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                shrAddrText.setText(tx);
                shrAddrText.setTextColor(Color.parseColor("#333333"));
            }
        })
                .setTitleText("")
                .setSelectOptions(dqPos1, dqPos2, dqPos3)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .setCancelColor(Color.parseColor("#333333"))  //取消按钮颜色
                .setSubmitColor(Color.parseColor("#666666"))  //确认按钮颜色
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff")) // 标题背景颜色
                .build();
        // The picker reads level two and three by the indexes chosen above them, so the three
        // lists must stay as parallel as initJsonData builds them.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void initJsonData() {
        try {
            // Any failure while reading or parsing is only logged; since addAll runs last,
            // chooseProvinceBeen then stays empty and every option list ends up empty.
            InputStreamReader isr = new InputStreamReader(getAssets().open("newcity.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without newlines, which JSON tolerates because line breaks between
            // tokens are only whitespace.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String msResult = builder.toString();
            // getJsonList returns an Object[] whose first element is the parsed list.
            Object[] objects = JsonUtils.getJsonList(msResult, ChooseProvinceBean.class);
            List<ChooseProvinceBean> resultList = (List<ChooseProvinceBean>) objects[0];
            chooseProvinceBeen.addAll(resultList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        options1Items = chooseProvinceBeen;
        // Each province gets one list of city names and one list of area-name lists, so level-two
        // and level-three entries share its index. A province with no cities still adds two empty
        // lists, keeping the indexes aligned.
        for (int i = 0; i < chooseProvinceBeen.size(); i++) {
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c = 0; c < chooseProvinceBeen.get(i).getList().size(); c++) {
                String CityName = chooseProvinceBeen.get(i).getList().get(c).getAreaName();
                CityList.add(CityName);
                ArrayList<String> City_AreaList = new ArrayList<>();
                for (int x = 0; x < chooseProvinceBeen.get(i).getList().get(c).getList().size(); x++) {
                    String AreaName = chooseProvinceBeen.get(i).getList().get(c).getList().get(x).getAreaName();
                    City_AreaList.add(AreaName);
                }
                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Reads the status code from index 1 of the Object[] in msg.obj. "200" is handled by request
     * code, "-1" reports a network failure, and anything else shows the server text at index 2.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 36:
                        // Add and edit both broadcast ADDRESS_UPDATE so observing screens reload;
                        // only the success toast differs.
                        NoticeObserver.getInstance().notifyObservers("ADDRESS_UPDATE", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.add_addr_success), 0);
                        finish();
                        break;
                    case 37:
                        NoticeObserver.getInstance().notifyObservers("ADDRESS_UPDATE", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.edit_addr_success), 0);
                        finish();
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
    private MyHandler handler;
}
