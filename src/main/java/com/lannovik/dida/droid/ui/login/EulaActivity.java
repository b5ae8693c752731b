/*
 * Shows the end-user licence agreement: onCreate inflates the layout, turns on the action-bar up
 * arrow and loads a raw text resource into a TextView, and pressing the up arrow closes the
 * screen.
 */
package com.lannovik.dida.droid.ui.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.util.CloseUtil;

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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 读取数据并展现eula内容
     */
    private void initEualContent() {
        // Reads the whole raw resource in one pass. The buffer is sized from available(),
        // readFully fills exactly that many bytes, and new String decodes them with the platform
        // default charset. On IOException the trace is only printed and the text stays empty.
        InputStream is = getResources().openRawResource(R.raw.eula);
        try {
            DataInputStream dis = new DataInputStream(is);
            byte[] buffer = new byte[is.available()];
            dis.readFully(buffer);
            tvEulaContent.setText(new String(buffer));
            CloseUtil.closeQuietly(dis);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
