/*
 * Edits a circle's declaration, prefilled from the "description" extra, and shows a live character
 * count against 200. Confirming returns the text under "declaration" with RESULT_OK and closes the
 * screen.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.app.DidaBaseActivity;

/**
 * 编辑圈子宣言的activity
 *
 */
public class EditCircleDeclarationActivity extends DidaBaseActivity {
	/**
	 * Used only in the counter text.
	 */
	private static final int DECLARATIONMAXLENGHT = 200;
	private Button btEditCircleDeclarationOk;
	private EditText etDeclaration;
	private TextView tvDeclarationlimit;
	public static final String RESULTDECLARATION = "declaration";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 为 Action Bar 提供后退按钮（Up 按钮）
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_circle_declaration);
		etDeclaration = (EditText) findViewById(R.id.et_declaration);
		tvDeclarationlimit = (TextView) findViewById(R.id.tv_declaration_limit);
		//判断圈子描述是空吗
		String descripition = getIntent().getStringExtra("description");
		if(!TextUtils.isEmpty(descripition)){
			etDeclaration.setText(descripition);
		}
		// Registered after the prefill, so the counter shows nothing until the first edit.
		// Example: after 12 characters are entered, it reads "12/200".
		etDeclaration.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = etDeclaration.getText().length();
				tvDeclarationlimit.setText(length + "/"+ DECLARATIONMAXLENGHT);
				
			}
		});
		
		btEditCircleDeclarationOk = (Button) findViewById(R.id.bt_edit_create_circle_declaration_ok);
		btEditCircleDeclarationOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String declaration = etDeclaration.getText().toString();
				// The intent only carries result data; the result goes to whichever activity
				// started this one.
				Intent intent = new Intent(EditCircleDeclarationActivity.this, CreateCircleActivity.class);
				intent.putExtra(RESULTDECLARATION, declaration);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
