/*
 * Edits a circle's declaration text, starting from the description passed in the intent. A counter
 * shows the current length out of 200. Save returns the text under RESULTDECLARATION with
 * RESULT_OK, and back closes without setting a result.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class EditCircleDeclarationActivity extends DidaBaseActivity implements View.OnClickListener {
    public static final String RESULTDECLARATION = "declaration";
    /**
     * Shown as the denominator of the counter, for example 12/200.
     */
    private static final int DECLARATIONMAXLENGHT = 200;

    private EditText etDeclaration;
    private TextView tvDeclarationlimit;
    private TextView circleDescription;
    private TextView circleSave;

    private Button btEditCircleDeclarationOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_circle_declaration);
        etDeclaration = (EditText) findViewById(R.id.et_declaration);
        tvDeclarationlimit = (TextView) findViewById(R.id.tv_declaration_limit);
        circleDescription = (TextView) findViewById(R.id.tv_circle_description_back);
        circleSave = (TextView) findViewById(R.id.tv_circle_description_save);

        circleDescription.setOnClickListener(this);
        circleSave.setOnClickListener(this);

        // An empty or missing description leaves the field blank; otherwise the cursor is placed
        // at the end of the prefilled text.
        String descripition = getIntent().getStringExtra("description");
        if (!TextUtils.isEmpty(descripition)) {

            etDeclaration.setText(descripition);
            etDeclaration.setSelection(descripition.length());
        }

        // Added after the prefill, so the initial setText does not pass through this watcher and
        // the counter first updates on the user's first edit.
        etDeclaration.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = etDeclaration.getText().length();
                tvDeclarationlimit.setText(length + "/" + DECLARATIONMAXLENGHT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_circle_description_back:
                this.finish();
                break;
            case R.id.tv_circle_description_save:
                String declaration = etDeclaration.getText().toString();
                // The CreateCircleActivity component does not route the result; setResult delivers
                // this intent to whichever activity started this one for a result.
                Intent intent = new Intent(this, CreateCircleActivity.class);
                intent.putExtra(RESULTDECLARATION, declaration);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
        }

    }
}
