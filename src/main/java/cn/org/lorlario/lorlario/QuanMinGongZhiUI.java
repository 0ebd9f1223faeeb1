/*
 * Drives an online report form: on start it clears the photo temp folder, places the add-photo
 * tile and requests (op 1140) the problem types and departments, which fill two pairs of linked
 * spinners. Choosing a subtype stores it in selectedCategory, and its JSON strings describe the
 * form rows built into formContainer. Photos go through a pick-or-capture, crop, then add cycle
 * that shares the fileName, photoCount and photoPaths state. submitGongZhi validates the form,
 * zips the photos next to tempDir and sends op 2013 with every column and option value read back
 * through getFieldValue.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.LabelProvider;
import cn.org.lorlario.lorlario.model.TitledItem;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanMinGongZhiUI extends BaseActivity {
    private Spinner typeSpinner, subTypeSpinner, branchSpinner, departmentSpinner;
    private AdapterSelectView attachmentContainer;
    private LinearLayout formContainer;
    private PhotoPopupWindow photoPickerDialog;
    /**
     * Subtype currently chosen; null until a type with matching subtypes is picked.
     * buildFormFields and submitGongZhi both read it.
     */
    private CategoryItem selectedCategory;
    /**
     * Folder for picked, captured and cropped photos; the zip sent on submit is written beside it
     * as tempDir + ".zip".
     */
    private String tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
    private TextView attachmentHint;
    /**
     * Shared sizes applied to every attachment tile: addButtonParams for the thumbnail or add
     * button, imageParams for the small delete icon laid over it.
     */
    private RelativeLayout.LayoutParams addButtonParams, imageParams;
    /**
     * Holds only real photo paths in the order they were added, never the "add_btn" marker; its
     * size enforces the five-photo limit and the required-photo check.
     */
    private List<String> photoPaths = new ArrayList<String>();
    /**
     * Name of the photo currently being picked or taken. showPhotoPicker sets it and
     * onActivityResult reads it, so both steps write to the same file under tempDir.
     */
    private String fileName;
    /**
     * Naming counter that only grows, so file names stay unique after deletions: with zp_0, zp_1
     * and zp_2 taken and zp_1 deleted, the next photo is still zp_3.jpg.
     */
    private int photoCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_quanmin_gongzhi_ui);

        bindHeadViews();
        headTitleView.setText("在线信访");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        typeSpinner = (Spinner) findViewById(R.id.gongzhi_leixing);
        subTypeSpinner = (Spinner) findViewById(R.id.gongzhi_leixing_small);
        branchSpinner = (Spinner) findViewById(R.id.gongzhi_xingzhengquhua_zhidui);
        departmentSpinner = (Spinner) findViewById(R.id.gongzhi_xingzhengquhua_dadui);
        attachmentContainer = (AdapterSelectView) findViewById(R.id.gongzhi_fujian_container);
        formContainer = (LinearLayout) findViewById(R.id.gongzhi_container);
        attachmentHint = (TextView) findViewById(R.id.gongzhi_fujian_container_show_text);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each tile is a third of the screen width minus 350 px. For example, 1080 px gives 730,
        // so each tile is 243 px square.
        int width = dm.widthPixels - 350;
        addButtonParams = new RelativeLayout.LayoutParams(width / 3, width / 3);
        addButtonParams.setMargins(0, 30, 0, 0);

        imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The delete icon's left margin is the tile width minus 30, which puts it over the tile's
        // right edge; with 243 px tiles the margin is 213.
        imageParams.setMargins(addButtonParams.width - 30, 0, 0, 0);

        // Runs before the add tile is placed, so the empty photoPaths list matches an empty temp
        // folder and leftover zip.
        clearTempFiles();
        // The "add_btn" tag marks the add tile; addAttachmentView and addPhotoAndRefresh search
        // for this tag so the tile stays last in the row.
        addAttachmentView("add_btn");

        loadWeifaList();
    }

    /**
     * Requests op 1140 and fills the category and department spinners from the reply. The screen
     * has no usable form until this succeeds, which is why failures fall back to a retry dialog.
     */
    private void loadWeifaList() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1140;
            }

            @Override
            public JSONObject createRequest() {
                // Any failure while building the parameters makes createRequest return null
                // instead of throwing.
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_all_weifa");
                    params.put("op_type", getOpType());
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return QuanMinGongZhiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject obj) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + obj);
                hideLoading();
                if (obj != null) {
                    if (obj.optInt("result") == 0) {
                        // "data" carries the problem-type entries and "data0" the department
                        // entries. An empty or missing array leaves its spinners without an
                        // adapter but raises no dialog.
                        JSONArray list = obj.optJSONArray("data");
                        JSONArray deptList = obj.optJSONArray("data0");
                        if (list != null && list.length() > 0) {
                            bindCategories(list);
                        }
                        if (deptList != null && deptList.length() > 0) {
                            bindDepartments(deptList);
                        }
                    } else {
                        // A nonzero result and a null reply both lead to the same retry dialog.
                        showRetryDialog();
                    }
                } else {
                    showRetryDialog();
                }
            }
        });
    }

    /**
     * Builds a two-level picker. The branch spinner lists a placeholder plus the entries whose
     * parent code equals a fixed code. Picking a branch refills the department spinner with that
     * branch's children.
     */
    private void bindDepartments(JSONArray deptList) {
        final List<DeptItem> depts = DeptItem.parseList(deptList);
        final List<DeptItem> items = new ArrayList<DeptItem>();

        // The placeholder has an empty code, which submitGongZhi rejects as "no region chosen".
        final DeptItem defaultItem = new DeptItem();
        defaultItem.code = "";
        defaultItem.name = "请选择";
        defaultItem.fullName = "请选择";
        defaultItem.parentCode = "";
        defaultItem.dependCode = "";
        items.add(defaultItem);
        for (DeptItem item : depts) {
            if (item.parentCode.equals("520000000000")) {
                items.add(item);
            }
        }
        branchSpinner.setAdapter(new ModelSpinnerAdapter(this, items));
        branchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<DeptItem> temp = new ArrayList<DeptItem>();
                for (DeptItem item : depts) {
                    // Children are matched by comparing parentCode with the selected branch's
                    // code. For the placeholder, whose code is "", this lists the entries whose
                    // parent code is empty.
                    if (item.parentCode.equals(items.get(position).code)) {
                        temp.add(item);
                    }
                }
                // If a branch has no children, the department spinner shows only the placeholder,
                // so a department with an empty code stays selected and submission is blocked.
                if (temp.size() <= 0) {
                    temp.add(defaultItem);
                }
                departmentSpinner.setAdapter(new ModelSpinnerAdapter(QuanMinGongZhiUI.this, temp));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Splits each entry's "ms" text at its first "-": the part before it becomes a top-level type,
     * and the whole entry becomes a subtype. For example, "A-x" and "A-y" give one type "A" with
     * two subtypes.
     */
    private void bindCategories(final JSONArray categoriesJson) {
        final List<CategoryItem> categories = new ArrayList<CategoryItem>();
        categories.add(new CategoryItem("请选择", "请选择", 0, "", "", "", ""));

        for (int i = 0; i < categoriesJson.length(); i++) {
            JSONObject item = categoriesJson.optJSONObject(i);
            if (item != null) {
                String ms = item.optString("ms");
                ms = ms.substring(0, ms.indexOf("-"));
                boolean isAdd = true;
                // Linear duplicate check against the names collected so far keeps one type per
                // prefix, in order of first appearance.
                for (CategoryItem catetory : categories) {
                    if (catetory.name.equals(ms)) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    categories.add(new CategoryItem(ms, ms, 0, "", "", "", ""));
                }
            }
        }

        if (categories.size() > 0) {
            typeSpinner.setAdapter(new ModelSpinnerAdapter(this, categories));

            final List<CategoryItem> subItems = new ArrayList<CategoryItem>();
            // Until a real type is chosen, the subtype spinner shows only this placeholder. Its
            // empty JSON fields make buildFormFields fail to parse, which leaves the form empty.
            subItems.add(new CategoryItem("请选择大类", "请选择大类", 0, "", "", "", ""));
            subTypeSpinner.setAdapter(new ModelSpinnerAdapter(QuanMinGongZhiUI.this, subItems));

            typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    List<CategoryItem> temp = new ArrayList<CategoryItem>();
                    // Collects every entry whose "ms" prefix matches the chosen type. Each entry
                    // keeps its raw JSON strings (columns, photos, options, fields), which later
                    // drive the form and the submit request.
                    for (int i = 0; i < categoriesJson.length(); i++) {
                        JSONObject item = categoriesJson.optJSONObject(i);
                        String ms = item.optString("ms");
                        if (item != null) {
                            String key = ms.substring(0, ms.indexOf("-"));
                            if (key.equals(categories.get(position).name)) {
                                temp.add(new CategoryItem(item.optString("id"), item.optString("ms"), item.optInt("sort"), item.optString("columns"), item.optString("photos"), item.optString("options"), item.optString("fields")));
                            }
                        }
                    }
                    // Preselects the first subtype. If nothing matched, as with the placeholder
                    // type, selectedCategory becomes null and only the placeholder subtype is
                    // shown.
                    selectedCategory = temp.size() <= 0 ? null : temp.get(0);
                    if (temp.size() <= 0)
                        temp.add(new CategoryItem("请选择大类", "请选择大类", 0, "", "", "", ""));
                    subTypeSpinner.setAdapter(new ModelSpinnerAdapter(QuanMinGongZhiUI.this, temp));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            subTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Setting a new adapter also fires this listener for the first item, so the
                    // form is rebuilt each time the type changes.
                    selectedCategory = (CategoryItem) subTypeSpinner.getSelectedItem();
                    buildFormFields();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Rebuilds the form from selectedCategory. "fields" is an ordered JSON array of keys,
     * "columns" maps each key to its label, "options" maps keys to arrays of {text, value}
     * choices, and "photos" holds the "need" text and required "number". Each row is tagged with
     * its key so getFieldValue can find it later.
     */
    private void buildFormFields() {
        if (selectedCategory == null) return;
        formContainer.removeAllViews();

        // A parse error stops the loop, keeping the rows added so far. The container was already
        // cleared above, so unparsable JSON leaves an empty form.
        try {
            if (!TextUtils.isEmpty(selectedCategory.photos)) {
                JSONObject remark = new JSONObject(selectedCategory.photos);
                attachmentHint.setText("请上传图片附件：" + remark.optString("need"));
            }

            JSONObject itemObj = new JSONObject(selectedCategory.columns);
            JSONArray fieldsArr = new JSONArray(selectedCategory.fields);

            for (int i = 0; i < fieldsArr.length(); i++) {
                String field = fieldsArr.optString(i);
                String name = itemObj.optString(field);

                // Any key containing "time" becomes a read-only text row that opens a date-time
                // picker and writes the choice back into its text view.
                if (field.contains("time")) {
                    formContainer.addView(createItemView(name, "请选择" + name, null, ECHILD.TEXTVIEW, false, false, false, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            TextView tv = (TextView) arg0.findViewById(R.id.jwt_tongyong_item_show_text);
                            showDateTimePicker(tv);
                        }
                    }, field));
                } else {
                    // This test looks for the key anywhere in the raw options text, but the loop
                    // below adds a spinner row only when an exact top-level key matches.
                    if (selectedCategory.options.contains(field)) {
                        JSONObject optsObj = new JSONObject(selectedCategory.options);
                        Iterator<?> keys = optsObj.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            JSONArray optsArr = optsObj.optJSONArray(key);
                            if (key.equals(field)) {
                                List<TitledItem> opts = new ArrayList<TitledItem>();
                                if (optsArr != null && optsArr.length() > 0) {
                                    for (int j = 0; j < optsArr.length(); j++) {
                                        JSONObject opt = optsArr.optJSONObject(j);
                                        // Each choice shows its "text" and carries its "value",
                                        // which getFieldValue returns for spinner rows.
                                        opts.add(new TitledItem(opt.optString("text"), opt.optString("value")));
                                    }
                                }
                                formContainer.addView(createItemView(name, "", new ModelSpinnerAdapter(this, opts), ECHILD.SPINNER, false, true, false, null, field));
                                break;
                            }
                        }
                    } else {

                        // Logged-out users get plain prompts for every text field. Logged-in users
                        // have the name, phone and ID-number fields prefilled from their profile.
                        if (UserManager.getInstance().isLoggedOut()) {
                            formContainer.addView(createItemView(name, "请输入" + name, null, ECHILD.EDITTEXT, true, false, false, null, field));
                        } else {
                            if (field.equals("xm")) {
                                //姓名
                                formContainer.addView(createItemView(name, UserManager.getInstance().getUser().xm, null, ECHILD.EDITTEXT, true, false, false, null, field));
                            } else if (field.equals("sjhm")) {
                                //手机号
                                formContainer.addView(createItemView(name, UserManager.getInstance().getUser().sjhm, null, ECHILD.EDITTEXT, true, false, false, null, field));
                            } else if (field.equals("sfzmhm")) {
                                //身份证号
                                formContainer.addView(createItemView(name, UserManager.getInstance().getUser().sfzmhm, null, ECHILD.EDITTEXT, true, false, false, null, field));
                            } else {
                                formContainer.addView(createItemView(name, "请输入" + name, null, ECHILD.EDITTEXT, true, false, false, null, field));
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the row tagged with the given key and reads its value according to the type tag stored
     * on its hint view. Returns null only when the form has no rows, "" when no row matches, and
     * "" for empty inputs, arrow rows and empty rows.
     */
    public String getFieldValue(String field) {
        if (formContainer.getChildCount() <= 0) return null;
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            View convertView = formContainer.getChildAt(i);
            TextView leixing = (TextView) convertView.findViewById(R.id.jwt_tongyong_item_tishi);
            if (convertView.getTag().equals(field)) {
                if (leixing.getTag().equals(ECHILD.ARROW)) {//箭头类型
                    return "";
                } else if (leixing.getTag().equals(ECHILD.TEXTVIEW)) {//TextView类型
                    TextView editText = (TextView) convertView.findViewById(R.id.jwt_tongyong_item_show_text);
                    return !TextUtils.isEmpty(editText.getText()) ? editText.getText().toString() : "";
                } else if (leixing.getTag().equals(ECHILD.EDITTEXT)) {//编辑框类型
                    EditText editText = (EditText) convertView.findViewById(R.id.jwt_tongyong_item_input);
                    return !TextUtils.isEmpty(editText.getText()) ? editText.getText().toString() : "";
                } else if (leixing.getTag().equals(ECHILD.SPINNER)) {//下拉框类型
                    Spinner spinner = (Spinner) convertView.findViewById(R.id.jwt_tongyong_item_spinner);
                    TitledItem value = (TitledItem) spinner.getSelectedItem();
                    return value != null ? value.value : "";
                } else if (leixing.getTag().equals(ECHILD.NULLITEM)) {
                    return "";
                } else if (leixing.getTag().equals(ECHILD.RADIOGROUP)) {//开关类型
                    RadioGroup mRadioGroup = (RadioGroup) convertView.findViewById(R.id.jwt_tongyong_item_radiogroup);
                    // Switch rows are sent as "1" when the yes button is checked and "0"
                    // otherwise, including when nothing is checked.
                    int id = mRadioGroup.getCheckedRadioButtonId();
                    if (id == R.id.jwt_tongyong_item_radiogroup_yes) {
                        return "1";
                    } else {
                        return "0";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Blocking dialog: it cannot be dismissed by touch or back, so the user must either leave the
     * screen or retry the 1140 request.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前初始化在线信访问题类型失败，点击确定重新初始化！");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadWeifaList();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void initDataHook() {

    }

    /**
     * A problem type or subtype. For subtypes, the string fields are raw JSON copied from the
     * server entry and parsed again each time they are used. Top-level types and placeholders
     * carry empty strings.
     */
    public static class CategoryItem extends LabelProvider {

        public String id;
        public String name;
        public int sort;
        public String columns;
        public String photos;
        public String options;
        public String fields;

        public CategoryItem(String id, String name, int sort, String columns, String photos, String options, String fields) {
            this.id = id;
            this.name = name;
            this.sort = sort;
            this.columns = columns;
            this.photos = photos;
            this.options = options;
            this.fields = fields;
        }

        @Override
        public String getLabel() {
            return name;
        }
    }

    /**
     * A department node. parentCode links it to its branch, which is how bindDepartments builds
     * the two levels.
     */
    public static class DeptItem extends LabelProvider {
        public String code;
        public String name;
        public String fullName;
        public String parentCode;
        public String dependCode;

        @Override
        public String getLabel() {
            return name;
        }

        public static ArrayList<DeptItem> parseList(JSONArray list) {
            // Returns null, not an empty list, for missing or empty input; bindDepartments only
            // calls it with a non-empty array.
            if (list == null || list.length() <= 0) return null;
            ArrayList<DeptItem> items = new ArrayList<DeptItem>();
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.optJSONObject(i);
                    DeptItem item = new DeptItem();
                    item.code = json.optString("glbm");
                    item.name = json.optString("bmmc");
                    item.fullName = json.optString("bmqc");
                    item.parentCode = json.optString("sjbm");
                    item.dependCode = json.optString("depend_code");
                    items.add(item);
                }
            }
            return items;
        }
    }

    /**
     * Removes the previous zip and the whole temp folder, so files from an earlier session are
     * cleared.
     */
    public void clearTempFiles() {
        File zipFile = new File(tempDir + ".zip");
        if (zipFile.exists())
            zipFile.delete();
        AppDataManager.deleteRecursive(tempDir);
    }

    /**
     * Adds one tile per distinct tag, returning early if a tile with the same path already exists.
     * This makes it safe for addPhotoAndRefresh to call it for every path again. The "add_btn" tag
     * makes the add tile, and any other value is treated as a photo path.
     */
    public void addAttachmentView(final String picPath) {
        for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
            if (attachmentContainer.getChildAt(i).getTag().equals(picPath)) {
                return;
            }
        }

        View convertView = inflater.inflate(R.layout.daily_add_fujian_child_item, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.fujian_select_show_image);
        ImageView addBtn = (ImageView) convertView.findViewById(R.id.fujian_select_show_layout);
        TextView fujianName = (TextView) convertView.findViewById(R.id.fujian_select_show_image_name);
        imageView.setVisibility(View.GONE);
        convertView.setTag(picPath);

        if (picPath.equals("add_btn")) {
            addBtn.setBackgroundResource(R.drawable.add_zp_new_btn);
            imageView.setVisibility(View.GONE);

            addBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit counts real photos only, so deleting one frees a slot.
                    if (photoPaths.size() >= 5) {
                        showToast("只能上传五张照片");
                        return;
                    }
                    // The file name comes from photoCount. The counter only advances after a crop
                    // finishes, so a cancelled pick reuses the same name next time.
                    showPhotoPicker("zp_" + photoCount + ".jpg");
                }
            });
        } else {
            final Bitmap bitmap = BitmapUtil.loadBitmap(picPath);
            if (bitmap != null) {
                addBtn.setImageBitmap(bitmap);
                long fileSize = new File(picPath).length();
                // Shows the file size as bytes, whole kilobytes or decimal megabytes. For example,
                // 5000 bytes shows as "4K" because of integer division.
                if (fileSize > 0) {
                    if (fileSize < 1024) {
                        fujianName.setText(fileSize + "B");
                    } else if (fileSize > 1024 && fileSize < 1024 * 1024) {
                        fujianName.setText((fileSize / 1024) + "K");
                    } else if (fileSize > 1024 * 1024) {
                        float mb = (float) fileSize / (1024 * 1024);
                        fujianName.setText(decimalFormat.format(mb) + "M");
                    }
                }
            }

            imageView.setVisibility(View.VISIBLE);

            // Tapping a thumbnail opens the full-screen viewer with a copy of all photo paths and
            // this file's name, so the viewer can start on the tapped photo.
            addBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null) {
                        Intent intent = new Intent(QuanMinGongZhiUI.this, TouchImageActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<String> data = new ArrayList<String>();
                        for (String path : photoPaths) {
                            data.add(path);
                        }
                        bundle.putString("current_name", new File(picPath).getName());
                        bundle.putStringArrayList("list", data);
                        bundle.putBoolean("gone_visible", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showToast("预览失败");
                    }
                }
            });
        }

        // The icon over the thumbnail deletes the photo after confirmation. The add tile keeps its
        // icon hidden and ignores taps here.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picPath.equals("add_btn")) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(QuanMinGongZhiUI.this);
                builder.setTitle("提示");
                builder.setMessage("确认删除该照片吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion removes the path from photoPaths, the file on disk and the
                        // matching tile. This keeps the list, the folder and the zip contents in
                        // step.
                        photoPaths.remove(picPath);
                        File fileToDelete = new File(picPath);
                        if (fileToDelete.exists())
                            fileToDelete.delete();

                        for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
                            View convertView = attachmentContainer.getChildAt(i);
                            if (convertView.getTag().equals(picPath)) {
                                attachmentContainer.removeView(convertView);
                                break;
                            }
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        imageView.setLayoutParams(imageParams);
        addBtn.setLayoutParams(addButtonParams);

        // Appends at the end. addPhotoAndRefresh removes the add tile before appending photos so
        // that the add tile ends up last.
        attachmentContainer.addView(convertView, attachmentContainer.getChildCount());
    }

    /**
     * Remembers the target file name, makes sure the temp folder exists (giving up quietly if it
     * cannot be created), then offers gallery or camera. Both choices write to tempDir plus the
     * remembered name.
     */
    private void showPhotoPicker(String fileName) {
        this.fileName = fileName;
        File folder = new File(tempDir);

        if (!folder.exists()) {
            if (!folder.mkdirs()) return;
        }

        photoPickerDialog = new PhotoPopupWindow(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPickerDialog.dismiss();

                switch (v.getId()) {
                    case R.id.btn_pick_photo: //从相册选择
                        CommonUtils.openImagePicker(QuanMinGongZhiUI.this, tempDir + "/" + QuanMinGongZhiUI.this.fileName);
                        break;
                    case R.id.btn_take_photo: //拍照
                        // Request code 8 here matches the camera branch in onActivityResult.
                        FinalCameraUi.start(QuanMinGongZhiUI.this, tempDir + "/" + QuanMinGongZhiUI.this.fileName, 8);
                        break;
                }
            }
        }, true);
        photoPickerDialog.setButtonsVisibility(8, 0, 0, 0);
        photoPickerDialog.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each path ends in a crop with request code 9. A gallery pick is cropped from its original
     * location into tempDir/fileName, and a camera shot is cropped in place. Only a finished crop
     * adds the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {//从相册选择
            // Stops when the picker returned no path list; otherwise only the first path is used.
            if (Matisse.obtainPathResult(data) == null) return;

            String path = (String) Matisse.obtainPathResult(data).get(0);
            CropUi.startCrop(this, path, tempDir + "/" + fileName, 9);
        } else if (requestCode == 8 && resultCode == 1) {//拍照
            String path = tempDir + "/" + fileName;
            CropUi.startCrop(this, path, path, 9);
        } else if (requestCode == 9 && resultCode == 4) {//编辑图片结束
            addPhotoAndRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the add tile to the end after recording the new photo. The already-shown photos are
     * skipped by the duplicate-tag check in addAttachmentView, so only the new tile is created.
     */
    public void addPhotoAndRefresh() {
        for (String path : photoPaths) {
            if (path.equals("add_btn")) {
                photoPaths.remove("add_btn");
                break;
            }
        }

        for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
            View convertView = attachmentContainer.getChildAt(i);
            if (convertView.getTag().equals("add_btn")) {
                attachmentContainer.removeView(convertView);
                break;
            }
        }

        // The path is built from the fileName shared with showPhotoPicker, which is the file the
        // crop wrote.
        photoPaths.add(tempDir + "/" + fileName);
        photoCount++;
        for (String path : photoPaths) {
            addAttachmentView(path);
        }
        addAttachmentView("add_btn");
    }

    /**
     * Returns the zip size in bytes, -1 when it exceeds 30 MB (31457280 bytes), and 0 when there
     * are no photos, the folder is missing or zipping fails. The caller sends this value as
     * file_length.
     */
    public long zipPhotos() {
        if (photoPaths == null || photoPaths.size() <= 0) {
            return 0;
        } else {
            File dir = new File(tempDir);
            if (dir.exists() && dir.isDirectory()) {
                try {
                    // Only the files listed in photoPaths are zipped.
                    ZipUtils.zipFiles(photoPaths, tempDir + ".zip");
                    File zipFile = new File(tempDir + ".zip");
                    if (zipFile.length() > 30 * 1024 * 1024) {
                        showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                        return -1;
                    }
                    return zipFile.length();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                showToast("路径错误");
            }
        }

        return 0;
    }

    /**
     * Checks run in order: subtype chosen, department chosen, an 11-or-more-character phone value,
     * and enough photos. The first failure shows a message and stops. Only then are the photos
     * zipped and the request sent.
     */
    public void submitGongZhi(View v) {
        // Placeholder entries have ids starting with the "please choose" text, so this also
        // rejects placeholders.
        if (selectedCategory == null || selectedCategory.id.contains("请选择")) {
            showToast("请选择问题分类");
            return;
        }

        final DeptItem dept = (DeptItem) departmentSpinner.getSelectedItem();
        if (TextUtils.isEmpty(dept.code)) {
            showToast("请选择所属地区");
            return;
        }

        // Reads the phone field. A missing phone row yields "" and fails this check.
        String desc = getFieldValue("sjhm");
        if (TextUtils.isEmpty(desc) || desc.length() < 11) {
            showToast("请输入正确的11位手机号码");
            return;
        }

        JSONObject config = null;
        try {
            // If "photos" is empty or not valid JSON, the parse throws, the photo-count check is
            // skipped and submission continues.
            config = new JSONObject(selectedCategory.photos);
            if (photoPaths.size() < config.optInt("number")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("该问题类型需要上传" + config.optString("need") + "，请上传完整的一套照片");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final long length = zipPhotos();
        // Only the over-size case stops here. A result of 0 still submits, with a file length of
        // 0.
        if (length < 0) return;
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 2013;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_all_weifa");
                    // The type and department sent are read again from the spinners when the
                    // request is built, not from the values checked above.
                    params.put("type", ((CategoryItem) subTypeSpinner.getSelectedItem()).id);
                    params.put("glbm", ((DeptItem) departmentSpinner.getSelectedItem()).code);
                    params.put("file_length", length);

                    if (!TextUtils.isEmpty(selectedCategory.columns)) {
                        JSONObject itemObj = new JSONObject(selectedCategory.columns);
                        Iterator<?> keys = itemObj.keys();

                        // Sends one value for every labelled column and every option key. Keys
                        // without a row on the form are sent as "".
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            params.put(key, getFieldValue(key));
                        }
                    }

                    if (!TextUtils.isEmpty(selectedCategory.options)) {
                        JSONObject optObj = new JSONObject(selectedCategory.options);
                        Iterator<?> keys = optObj.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            params.put(key, getFieldValue(key));
                        }
                    }

                    params.put("op_type", getOpType());
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return QuanMinGongZhiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject obj) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + obj);
                hideLoading();
                if (obj != null && obj.optInt("result") == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuanMinGongZhiUI.this);
                    builder.setTitle("提示");
                    builder.setMessage("您提交的信息将会有专人处理，感谢您对交通管理工作的支持！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    showToast("提交失败，请稍后重试");
                }
            }
        }, tempDir + ".zip");
    }
}
