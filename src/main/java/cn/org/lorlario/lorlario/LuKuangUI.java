/*
 * Shows the lukuang_check_ui layout and nothing else; its data hook is empty.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;

public class LuKuangUI extends BaseActivity {
    @Override
    public void initDataHook() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lukuang_check_ui);
    }
}
