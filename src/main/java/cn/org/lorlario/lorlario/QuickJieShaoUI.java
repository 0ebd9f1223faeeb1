/*
 * Introduces the quick-deal service by filling in the inherited title, intro text and button
 * labels. Before opening QuickNewUI it warns that the trial covers only a limited area, and it
 * opens ChaxunQuickDealUI for queries. When destroyed, it deletes the quick photo folder, its
 * archive and the shared temp folder.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import cn.org.lorlario.lorlario.manager.AppDataManager;

import java.io.File;

public class QuickJieShaoUI extends AnswerBeForeUI {

    /**
     * Resolved from external storage once per instance; the matching archive is this path plus
     * ".zip".
     */
    private final String quickDirPath = Environment.getExternalStorageDirectory() + "/lorlario/quick";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headTitleView.setText("快处快赔");
        // The inherited check button is made visible here and relabelled for querying past
        // quick-deal records.
        vehicleCheckButton.setVisibility(View.VISIBLE);
        vehicleCheckButton.setText("查询快处快赔");
    }

    /**
     * Deletes the archive first, if present, then the folder with its contents.
     */
    private void deleteTempData() {
        File zipFile = new File(quickDirPath+".zip");
        if(zipFile.exists()){
            zipFile.delete();
        }
        AppDataManager.deleteRecursive(quickDirPath);
    }

    @Override
    protected void onDestroy() {
        // Temporary photos are deleted when this screen is destroyed, before the shared temp
        // folder is cleared.
        deleteTempData();
        AppDataManager.clearTempDir();
        super.onDestroy();
    }

    @Override
    public void setupIntro() {
        introView.setText("1、适用于两车无人员伤亡事故。\n2、请打开GPS。\n3、目前仅限本省籍车辆间事故。\n");
        startButton.setText("快处快赔");
    }

    @Override
    public void startAnswer(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("目前系统仅在都匀市城区、六盘水市中山区、红桥新区、水城县、水钢城区范围试用,其余地区暂未开放。");
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("继续提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(QuickJieShaoUI.this, QuickNewUI.class);
                // Extras received by this screen, if any, are passed on unchanged to the form.
                if(extras!=null){
                    intent.putExtras(extras);
                }
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void startCheck(View view) {
        Intent intent = new Intent(QuickJieShaoUI.this, ChaxunQuickDealUI.class);
        startActivity(intent);
    }
}
