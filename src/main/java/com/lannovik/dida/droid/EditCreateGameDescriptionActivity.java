/*
 * Edits the description of a new game. It is prefilled from the "description" extra with the
 * cursor placed at the end, and shows a live count against 200. Tapping save returns the text
 * under the same key with RESULT_OK and closes the screen.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.app.DidaBaseActivity;

/**
 * 编辑创建约练描述
 *
 */
public class EditCreateGameDescriptionActivity extends DidaBaseActivity implements View.OnClickListener {
	/**
	 * Appears only in the counter text.
	 */
	private static final int DESCRIPTIONMAXLENGHT = 200;
	private TextView tvDescriptionTitle;
	private TextView tvDescriptionSave;
	private EditText etDescription;
	private TextView tvDescriptionlimit;
	public static final String RESULTDESCRIPTION = "description";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_create_game_description);
		tvDescriptionTitle = (TextView) findViewById(R.id.tvDescriptionTitle);
		tvDescriptionSave = (TextView) findViewById(R.id.tvDescriptionSave);
		etDescription = (EditText) findViewById(R.id.et_description);
		tvDescriptionlimit = (TextView) findViewById(R.id.tv_description_limit);
		//保存按钮点击事件
		tvDescriptionSave.setOnClickListener(this);
		
		
		// Added before the prefill, so the setText below also updates the counter.
		etDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = etDescription.getText().length();
				tvDescriptionlimit.setText(length + "/"+ DESCRIPTIONMAXLENGHT);
				
			}
		});
		
		
		//界面跳转过来的数据
		if(getIntent().hasExtra(RESULTDESCRIPTION)){
			etDescription.setText(""+getIntent().getStringExtra(RESULTDESCRIPTION));
			//光标移到末尾
			if(etDescription.getText() != null){
				// Moves the cursor after the last character so typing continues the existing text.
				etDescription.setSelection(etDescription.getText().length());
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		// Only the save view is handled; other ids fall through with no effect.
		switch(v.getId()){
			//保存
			case R.id.tvDescriptionSave:
				Intent intent = new Intent();
				intent.putExtra(RESULTDESCRIPTION, etDescription.getText().toString());
				setResult(RESULT_OK,intent);
				finish();
			break;
		}
	}
}
