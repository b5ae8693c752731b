/*
 * Shows the end-user licence text, read from the raw "eula" resource into a text view, and closes
 * when the action-bar Up button is pressed.
 */
package com.lannovik.dida.droid;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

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
		// Up finishes this screen; other items go to the base handling.
		case android.R.id.home: // 处理 Up 按钮，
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
	 * Reads the whole resource into a byte array sized by available() and decodes it with the
	 * platform default charset.
	 */
	private void initEualContent() {
		InputStream is = getResources().openRawResource(R.raw.eula);
		try {
			DataInputStream dis = new DataInputStream(is);
			byte[] buffer = new byte[is.available()];
			dis.readFully(buffer);
			tvEulaContent.setText(new String(buffer));

			dis.close();
			is.close();
		} catch (IOException e) {
			// If reading fails, the text view is left empty.
			e.printStackTrace();
		}
	}

}
