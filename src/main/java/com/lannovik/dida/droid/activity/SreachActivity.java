/*
 * Runs a live club search on a full-screen, dialog-style screen. Every edit of the search box
 * sends a searchTeam request, and a response replaces the list only if its query still matches the
 * box's current text. Tapping a result opens ClubDetailActivity for that club's id and closes the
 * search; the backdrop view and the cancel text also close it. The soft keyboard is raised once,
 * half a second after the views are set up.
 */
package com.lannovik.dida.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.ClubListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SreachActivity extends DidaBaseActivity {
    private ListView listView;
    private EditText editText;
    private View view;
    private TextView cancel;
    private ClubListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, otherwise Android rejects
        // the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        setContentView(R.layout.dialog_club_sreach);
        // The size is applied after the content view is set, so the dialog-style window fills the
        // screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // 设置对话框大小
        initView();
        click();
    }

    private void click() {
        // The backdrop view closes the screen when tapped; it is hidden once results appear,
        // leaving the list on top.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SreachActivity.this.finish();
            }
        });
    }

    private void sreach() {
        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
        // The query is captured when the request is sent so the callback can tell whether the box
        // has changed since.
        final String query = editText.getText().toString();
        api.searchTeam(query, 2)
                .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetClubs>(this) {
                    @Override
                    public void onSuccess(ResponseGetClubs responseGetGames) {
                        // Responses to older keystrokes are dropped. For example, after typing "a"
                        // and then "ab", a late answer for "a" fails the equality check because
                        // the box now holds "ab".
                        if (responseGetGames != null && query.equals(editText.getText().toString())) {
                            List<Club> list = responseGetGames.getItems();
                            if (list.size() > 0) {
                                // Each non-empty result builds a fresh adapter and reinstalls the
                                // item listener, replacing whatever list was shown before.
                                adapter = new ClubListAdapter(SreachActivity.this, R.layout.list_item_club);
                                listView.setAdapter(adapter);
                                adapter.addListData(list);
                                listView.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // A null item is ignored, so the screen stays open if no
                                        // club is found at that position.
                                        Club club= adapter.getItem(position);
                                        if (club!=null){
                                            Intent intent=new Intent(SreachActivity.this,ClubDetailActivity.class);
                                            intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID,club.getId());
                                            startActivity(intent);
                                            SreachActivity.this.finish();
                                        }
                                    }
                                });


                            } else {
                                // An empty result only shows a toast and leaves any earlier list
                                // as it was.
                                Toast.makeText(SreachActivity.this, "没有这个俱乐部", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the base error handling, a short "failure" toast is shown; the
                        // list is not changed.
                        Toast.makeText(SreachActivity.this, "failure", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.sreach_list);
        editText = (EditText) findViewById(R.id.sreach_edit);
        cancel = (TextView) findViewById(R.id.sreach_cancel);
        view = findViewById(R.id.sreach_view);
        // The Timer runs the task once, 500 ms later, on the Timer's own thread, and asks the
        // input method to show the keyboard for the search box.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including deleting back to empty text, sends a new search with the
                // box's current contents.
                sreach();
            }
        });
    }
}
