/*
 * An AnswerBeForeUI intro screen that sets the title and start button to the set-score label and
 * fills in the answer intro text. Starting passes the inherited extras on to AnswerUI.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class DaTiJieshaoUI extends AnswerBeForeUI {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headTitleView.setText(getString(R.string.answer_set_score));
	}

	@Override
	public void setupIntro() {
		introView.setText(getString(R.string.answer_jieshao));
		startButton.setText(getString(R.string.answer_set_score));
	}

	@Override
	public void startAnswer(View v) {
		Intent in = new Intent(this, AnswerUI.class);
		// AnswerUI receives the same extras this screen was given. This screen stays in the back
		// stack.
		in.putExtras(extras);
		startActivity(in);
	}

}
