/*
 * Shows the inspection certificate of one vehicle, passed in as a serialised MyCarAndCard. The
 * text fields are filled directly from the car's fields on the main thread, while a worker thread
 * builds a QR code from the car's erweimaJDC token and the current time. The finished bitmap is
 * posted back with runOnUiThread, because views may only be changed on the UI thread.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.lorlario.third.client.zxing.QrCodeEncoder;

import org.json.JSONObject;

/**
 * 功能:检验合格标志UI
 */
public class HeGeBiaoZhiCheckUI extends BaseActivity{
    private MyCarAndCard card;
   /**
    * The car is stored as a Serializable extra under car_model, the same key onCreate reads it
    * back with.
    */
   public static void launch(Activity activity, MyCarAndCard car){
       Intent intent = new Intent(activity,HeGeBiaoZhiCheckUI.class);
       intent.putExtra("car_model",car);
       activity.startActivity(intent);
   }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jianyan_hege_biaozhi_check_ui);
        card = (MyCarAndCard)getIntent().getSerializableExtra("car_model");
        bindHeadViews();
        headTitleView.setText("检验合格标志");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeGeBiaoZhiCheckUI.this.finish();
            }
        });

        // 后台生成二维码，完成后回到主线程显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The QR content is qrCodeUrl followed by ?json= and the JSON text, drawn at size
                // 500. A null bitmap leads to a toast, and any exception is only printed.
                try{
                    JSONObject json = new JSONObject();
                    json.put("token", card.erweimaJDC);
                    json.put("time", CommonUtils.now());
                    final Bitmap bitmap = QrCodeEncoder.createQrCode(AppConstants.qrCodeUrl+"?json="+json.toString(), 500);
                    if(bitmap!=null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                             ((ImageView) findViewById(R.id.hege_biaozhi_erweima)).setImageBitmap(bitmap);
                            }
                        });
                    }else{
                        showToast("二维码生成失败，请稍后再试");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
        ((TextView)findViewById(R.id.hege_jianyan_yqqz)).setText(card.jdcyxqz);
        ((TextView)findViewById(R.id.hege_hphm)).setText(card.hphm);
        ((TextView)findViewById(R.id.hege_hpzl)).setText(findVehicleType(card.hpzl));
        ((TextView)findViewById(R.id.hege_clxbdh)).setText(card.clsbdh);
        ((TextView)findViewById(R.id.hege_syxz)).setText(card.syxz);
        ((TextView)findViewById(R.id.hege_cllx)).setText(card.cllx);
        ((TextView)findViewById(R.id.hege_jyjg)).setText(card.jyjg);
        ((TextView)findViewById(R.id.hege_hgbzh)).setText(card.hgbzh);
    }

    @Override
    public void initDataHook() {

    }
}
