/*
 * Shows two photo slots, each a ClickImageSelectView tagged with a file name, and drives the
 * submit button from their state. Tapping a slot passes its file name and a type code to
 * photoCallback. setPhoto(String, String) then fills that slot with the taken picture and enables
 * submit once no slot is missing an image. setPhoto(List) instead loads review results into the
 * slots and sets their titles from type and status. It records in allPassed whether every matched
 * file passed, which decides the submit text and what a submit click sends.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.QuickFile;

import java.util.List;

public class QuickNewView_8 extends LinearLayout implements OnTouchListener {

    private Button submitButton;
    private LinearLayout imageContainer;
    private YuyueShenChe_1.SubmitListener photoCallback;
    /**
     * Set only by setPhoto(List). It stays false until then, so the submit click sends "submit"
     * while photos are still being taken.
     */
    private boolean allPassed = false;
    private Button checkButton;
    private LayoutInflater inflater;

    public QuickNewView_8(Context context) {
        super(context);
        initView();
    }

    public QuickNewView_8(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Returns this so it can be chained after construction. It must be called before a slot or
     * submit is tapped, because both handlers call photoCallback directly.
     */
    public QuickNewView_8 setCallback(YuyueShenChe_1.SubmitListener photoCallback) {
        this.photoCallback = photoCallback;
        return this;
    }

    /**
     * Shows the photo at path in the slot whose tag is fileName; false when there is no such slot.
     */
    public boolean setPhoto(String fileName, String path) {
        // Stops at the first slot whose tag equals fileName, and returns false when no slot
        // matches. fileName must not be null, since equals is called on it.
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            ClickImageSelectView childView = (ClickImageSelectView) imageContainer.getChildAt(i);
            if (fileName.equals(childView.getTag())) {
                childView.setImage(path, null);
                // With every slot photographed the photos can be submitted.
                boolean complete = true;
                // ANDs the state of every slot, so one missing image keeps complete false. This
                // method only ever enables the button; it never disables it again.
                for (int j = 0; j < imageContainer.getChildCount(); j++) {
                    complete &= !((ClickImageSelectView) imageContainer.getChildAt(j)).isImageMissing();
                }
                if (complete) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText("提交");
                }
                return true;
            }
        }
        return false;
    }

    public void setZhuangTaiListener(OnClickListener listener) {
        checkButton.setOnClickListener(listener);
    }


    public void setPhoto(List<QuickFile> files) {
        checkButton.setVisibility(VISIBLE);
        allPassed = true;
        String imageTitle;
        // For each slot, only the first file whose fileName equals the slot's tag is used. Slots
        // with no matching file keep their old image and title and do not affect allPassed.
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            ClickImageSelectView childView = ((ClickImageSelectView) imageContainer.getChildAt(i));
            for (QuickFile file : files) {
                if (!childView.getTag().equals(file.fileName)) {
                    continue;
                }

                // Status -1 is treated as failed, 0 as under review, and any other value as
                // passed; only -1 and 0 clear allPassed. Example: statuses 1 and 0 give allPassed
                // false and a disabled submit button.
                if (file.fileStatus == -1 || file.fileStatus == 0) {
                    allPassed = false;
                }
                imageTitle = "";
                // Codes 200 and 201 are the ones the two slots send when tapped. Any other code
                // gives an empty title prefix.
                switch (file.fileStype) {
                    case 200:
                        imageTitle = "拍摄自己车辆碰撞部位特写照片";

                        break;
                    case 201:
                        imageTitle = "拍摄对方车辆碰撞部位特写照片";
                        break;
                }
                childView.loadImage(file.fileURL, file.fileName, file.fileStatus);
                //识别中（0，-1不通过，1通过）
                childView.setTitle(imageTitle + (file.fileStatus == -1 ? "审核不通过，请点击修改" : (file.fileStatus == 0 ? "审核中" : "审核通过")));
                break;
            }


        }

        // When every matched file passed, the check button is disabled and submit is enabled to
        // send "sure". An empty list also leaves allPassed true.
        if (allPassed) {
            //全部通过
            checkButton.setEnabled(false);
            checkButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText("确定");
        } else {
            //存在未通过的照片
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请补传您的定损照片");

        }

    }


    /**
     * The order of addition sets the slot order. Each slot sends its file name and type code, and
     * setPhoto(List) matches slots on those same file names.
     */
    private void addDefaultImages() {


        ClickImageSelectView childView = new ClickImageSelectView(getContext()).setTitle("拍摄自己车辆碰撞部位特写照片").setTagText("zp5.jpg").setImageClickListener(new
                OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoCallback.submit("zp5.jpg", "200");
                    }
                });


        imageContainer.addView(childView);

        childView = new ClickImageSelectView(getContext()).setTitle("拍摄对方车辆碰撞部位特写照片").setTagText("zp6.jpg").setImageClickListener(new
                OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoCallback.submit("zp6.jpg", "201");
                    }
                });

        imageContainer.addView(childView);
    }

    private void initView() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.quick_new_view_8, this);

        submitButton = (Button) view.findViewById(R.id.tijiao_btn);
        checkButton = (Button) view.findViewById(R.id.check_btn);
        imageContainer = (LinearLayout) view.findViewById(R.id.quick_image_parent_container);


        setOnTouchListener(this);
        // Submit starts disabled; only the setPhoto methods enable it.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请上传您的定损照片");
        // "sure" once the review passed every photo, otherwise the photos go up for review.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoCallback.submit(allPassed ? "sure" : "submit");
            }
        });


        addDefaultImages();
    }

    /**
     * Consumes every touch this view receives, so touches do not reach the views below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止事件穿透
        return true;
    }

}
