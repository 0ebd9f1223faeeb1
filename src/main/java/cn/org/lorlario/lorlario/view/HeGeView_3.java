/*
 * Builds a contact and mailing form on top of SuperViewLY. initViews looks up the widgets and
 * prefills name and phone from UserManager. It then fills the first spinner with AreaManager
 * province names and restores the saved province, district and address from ShareUtils. The submit
 * click maps the checked radio button to a mode code, rejects an empty name, phone or address with
 * a toast, and hands all fields to the callback. setOnItemListener, saveAddress and
 * bindHandlingMode are separate calls the host makes after initViews, because each of them uses
 * fields that initViews assigns.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AreaManager;
import cn.org.lorlario.lorlario.manager.LocationMGR;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

/**
 * Third step form. It takes a handling mode plus contact and mailing details and passes them to
 * the OnSubmitListener. Address parts saved by saveAddress are restored on the next initViews.
 */
public class HeGeView_3 extends SuperViewLY {

    /**
     * Attachment selectors looked up in initViews; this class only exposes them through the two
     * getters.
     */
    private AdapterSelectView xingShiZheng;

    private AdapterSelectView baoDan;

    private Button submitButton;

    private RadioGroup handlingModeGroup;

    private EditText contactName;

    private EditText contactPhone;

    private EditText address;

    private EditText postcode;

    private LinearLayout inputLayout;

    private TextView promptText;

    /**
     * Receives the validated form on submit; it is set only in the constructor and called without
     * a null check, so it must be non-null.
     */
    private YuYueChuFaView_1.OnSubmitListener callback;

    /**
     * Filled with AreaManager province names; its selection is the key used to look up the
     * district list.
     */
    private Spinner citySpinner;

    private Spinner districtSpinner;

    /**
     * The layout resource goes to SuperViewLY, which supplies the inflatedView that initViews
     * reads the widgets from.
     */
    public HeGeView_3(Context context, YuYueChuFaView_1.OnSubmitListener callback) {
        super(context, R.layout.lorlario_shenling_hege_view_3);
        this.callback = callback;
    }

    @Override
    public void initViews() {
        xingShiZheng = (AdapterSelectView) inflatedView.findViewById(R.id.shenhe_hege_fujian_xuanze);
        baoDan = (AdapterSelectView) inflatedView.findViewById(R.id.shenhe_hege_fujian_xuanze_2);
        submitButton = (Button) inflatedView.findViewById(R.id.shenling_hege_tijiao);
        handlingModeGroup = (RadioGroup) inflatedView.findViewById(R.id.chuli_fangshi_layout);
        contactName = (EditText) inflatedView.findViewById(R.id.lianxiren_xingming);
        contactPhone = (EditText) inflatedView.findViewById(R.id.lianxi_dianhua);
        address = (EditText) inflatedView.findViewById(R.id.xiangxi_dizhi);
        postcode = (EditText) inflatedView.findViewById(R.id.youzhengbianma);
        inputLayout = (LinearLayout) inflatedView.findViewById(R.id.lianxi_input_layout);
        promptText = (TextView) inflatedView.findViewById(R.id.zejizhi_cheguansuo_dayin_prompt);
        citySpinner = (Spinner) inflatedView.findViewById(R.id.lianxi_select_city);
        districtSpinner = (Spinner) inflatedView.findViewById(R.id.lianxi_select_qu);

        // Prefills from the current user, so getUser() must return a user when initViews runs.
        contactName.setText(UserManager.getInstance().getUser().xm);
        contactPhone.setText(UserManager.getInstance().getUser().sjhm);

        // The adapter is set before the setSelection call below, because selecting an index needs
        // the list in place.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item,
                AreaManager.getInstance().getProvinceNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);

        String sheng = (String) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "submit_address_city", ShareUtils.ETYPE.STRING);
        String shi = (String) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "submit_address_qu", ShareUtils.ETYPE.STRING);
        String add = (String) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "submit_address", ShareUtils.ETYPE.STRING);
        // Restores the saved province by a linear scan for its index. For example, with provinces
        // [A, B, C] and saved B, the loop breaks at i = 1.
        if (!TextUtils.isEmpty(sheng)) {
            if (AreaManager.getInstance().getProvinceNames().size() > 0) {
                int i = 0;
                for (String item : AreaManager.getInstance().getProvinceNames()) {
                    if (item.equals(sheng)) {
                        break;
                    }
                    i++;
                }
                citySpinner.setSelection(i);
            }
        }

        // The district list is rebuilt from the saved province only when a district was saved and
        // that province has cities. The saved district is then found by the same index scan.
        if (!TextUtils.isEmpty(shi) && AreaManager.getInstance().getCities(sheng).size() > 0) {
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item,
                    AreaManager.getInstance().getCities(sheng));
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(adapter1);
            int i = 0;
            for (String item : AreaManager.getInstance().getCities(sheng)) {
                if (item.equals(shi)) {
                    break;
                }
                i++;
            }
            districtSpinner.setSelection(i);
        } else {
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item,
                    AreaManager.getInstance().getCities("贵阳市"));
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(adapter1);
        }
        // A saved address takes priority; with none, the street from LocationMGR fills the field.
        if (TextUtils.isEmpty(add))
            address.setText(LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.STREET));
        else
            address.setText(add);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button gives "1" and the second gives "2". Any other id gives "3",
                // including -1 when nothing is checked, so the initial "1" is always overwritten.
                String handlingMode = "1";
                if (handlingModeGroup.getCheckedRadioButtonId() == R.id.youzheng_shangmen_huoqu) {
                    handlingMode = "1";
                } else if (handlingModeGroup.getCheckedRadioButtonId() == R.id.huanling_xingshizheng) {
                    handlingMode = "2";
                } else
                    handlingMode = "3";
                // Checks run in the order name, phone, address, so only the first empty field gets
                // a toast. The postcode is not checked and may be passed as an empty string.
                if (TextUtils.isEmpty(contactName.getText())) {
                    showToast("联系人姓名必须填写");
                    return;
                }
                if (TextUtils.isEmpty(contactPhone.getText())) {
                    showToast("联系电话必须填写");
                    return;
                }
                if (TextUtils.isEmpty(address.getText())) {
                    showToast("联系地址必须填写");
                    return;
                }
                // Arguments are passed as mode, name, phone, province, district, address,
                // postcode. Both spinners need a selected item here, or toString() throws.
                callback.onSubmit(handlingMode, contactName.getText().toString(),
                        contactPhone.getText().toString(),
                        citySpinner.getSelectedItem().toString(),
                        districtSpinner.getSelectedItem().toString(),
                        address.getText().toString(), postcode.getText().toString());
            }
        });
    }

    /**
     * This is not called from initViews. Once it is attached, every citySpinner selection rebuilds
     * the district list, which resets the district to its first entry.
     */
    public void setOnItemListener() {
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sheng = citySpinner.getSelectedItem().toString();
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item,
                        AreaManager.getInstance().getCities(sheng));
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                districtSpinner.setAdapter(adapter1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Writes the values initViews restores. Both spinners need a selected item, or toString()
     * throws.
     */
    public void saveAddress() {
        ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "submit_address", address.getText().toString());
        ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "submit_address_city", citySpinner.getSelectedItem().toString());
        ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "submit_address_qu", districtSpinner.getSelectedItem().toString());
    }

    public void bindHandlingMode(String huogetz) {
        // The listener is attached before check() below, so that call can run it and set the
        // prompt and visibility.
        handlingModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every branch makes the contact inputs visible and sets the same prompt; the
                // checked id only decides which branch runs.
                if (checkedId == R.id.youzheng_shangmen_huoqu) {
                    inputLayout.setVisibility(View.VISIBLE);
                    promptText.setText("请认真填写您的收件人信息，检验合格标志将由中国邮政通过挂号信的方式免费寄送给您。");
                } else if (checkedId == R.id.huanling_xingshizheng) {
                    inputLayout.setVisibility(View.VISIBLE);
                    promptText.setText("请认真填写您的收件人信息，检验合格标志将由中国邮政通过挂号信的方式免费寄送给您。");
                } else {
                    inputLayout.setVisibility(View.VISIBLE);
                    promptText.setText("请认真填写您的收件人信息，检验合格标志将由中国邮政通过挂号信的方式免费寄送给您。");
                }
            }
        });
        // If this button is not already checked, the call fires the listener above. It also makes
        // submit send mode "1" until the user picks another button.
        handlingModeGroup.check(R.id.youzheng_shangmen_huoqu);
    }

    public AdapterSelectView getXingShiZheng() {
        return xingShiZheng;
    }

    public AdapterSelectView getBaoDan() {
        return baoDan;
    }

}
