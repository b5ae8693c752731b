/*
 * Edits a game description for a calling screen. An incoming description is prefilled, and a live
 * counter shows the length against 200. Save returns the text under the same key with RESULT_OK;
 * tapping the title closes without setting a result.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class EditCreateGameDescriptionActivity extends DidaBaseActivity implements View.OnClickListener{

    public static final String PARAM_GAME_DESCRIPTION="param_game_description";
    /**
     * Used here only in the counter label; nothing in this class cuts text at this length.
     */
    private static final int DESCRIPTION_MAX_LENGHT =200;

    private EditText etDescription;
    private TextView tvDescriptionlimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_create_game_description);
        TextView tvDescriptionTitle  = (TextView) findViewById(R.id.tvDescriptionTitle);
        TextView tvDescriptionSave = (TextView) findViewById(R.id.tvDescriptionSave);
        etDescription = (EditText) findViewById(R.id.et_description);
        tvDescriptionlimit = (TextView) findViewById(R.id.tv_description_limit);

        tvDescriptionTitle.setOnClickListener(this);
        tvDescriptionSave.setOnClickListener(this);
        // Added before the prefill so that setting the text also updates the counter; for example
        // 12 characters shows "12/200". With no prefill, the counter keeps the layout's text until
        // the first edit.
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = etDescription.getText().length();
                tvDescriptionlimit.setText(length + "/" + DESCRIPTION_MAX_LENGHT);
            }
        });
        if(getIntent().hasExtra(PARAM_GAME_DESCRIPTION)){
           etDescription.setText(String.valueOf(getIntent().getStringExtra(PARAM_GAME_DESCRIPTION)));
            // Puts the cursor after the prefilled text.
            if(etDescription.getText()!=null)
                etDescription.setSelection(etDescription.getText().length());
        }
    }



    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvDescriptionTitle:{
                finish();
                break;
            }
            // Returns whatever is in the field, including an empty string.
            case R.id.tvDescriptionSave:{
                Intent intent = new Intent();
                intent.putExtra(PARAM_GAME_DESCRIPTION,etDescription.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:{
                break;
            }
        }
    }

}
