/*
 * Shows the end-user agreement by loading the raw eula resource into a TextView when the activity
 * is created. The action bar's up button closes the screen, and other menu items go to the
 * superclass.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EulaActivity extends DidaBaseActivity {
    private TextView tvEulaContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        tvEulaContent = (TextView) findViewById(R.id.tvEulaContent);
        initEualContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reads the whole raw resource into one byte array sized by available() and decodes it with
     * the platform default charset. An IOException is only printed, which leaves the text view
     * empty.
     */
    private void initEualContent() {
        InputStream is = getResources().openRawResource(R.raw.eula);
        try {
            DataInputStream dis = new DataInputStream(is);
            byte fileContent[] = new byte[is.available()];
            dis.readFully(fileContent);
            tvEulaContent.setText(new String(fileContent));
            dis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
