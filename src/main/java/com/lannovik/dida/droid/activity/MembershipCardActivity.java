/*
 * Shows one membership card passed in the intent as a serialized object and lets the user change
 * its consumption code. onCreate reads the card before initView, because initView fills the labels
 * from it and skips them when it is absent. Clicks go through onClick: back closes the screen, the
 * details label opens the consumption history for the card number, and the change label opens an
 * edit dialog. The dialog's OK handler sends the new code to the gym API and, on success, writes
 * it into the checkCode label, which is kept as a field for that purpose.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChangeCode;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;

/**
 * @DESCRIBE 会员卡详情
 */
public class MembershipCardActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Kept as a field, unlike the other labels, so the success callback in showEditDialog can
     * replace the displayed code.
     */
    private TextView checkCode;
    /**
     * Null when the intent carries no "card" extra.
     */
    private MembershipCard card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_card);

        // Left null if the extra is missing; initView then leaves every card label at its layout
        // default.
        if (getIntent() != null)
            card = (MembershipCard) getIntent()
                    .getSerializableExtra("card");
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView gymName = (TextView) findViewById(R.id.gym_name);
        TextView cardId = (TextView) findViewById(R.id.card_id);
        TextView balance = (TextView) findViewById(R.id.balance);
        TextView consumeDetails = (TextView) findViewById(R.id.consume_details);
        checkCode = (TextView) findViewById(R.id.checkCode);
        TextView changeCheckcode = (TextView) findViewById(R.id.change_checkcode);
        TextView date = (TextView) findViewById(R.id.date);
        TextView phone = (TextView) findViewById(R.id.phone);
        TextView cardStaus = (TextView) findViewById(R.id.card_staus);
        if (card != null) {
            gymName.setText(card.getGymName());
            cardId.setText("卡号：" + String.valueOf(card.getId()));
            balance.setText(String.valueOf(card.getBalance()));
            date.setText(card.getCreateDate());
            phone.setText(card.getPhone());
            checkCode.setText(card.getCheckCode());
            // States 0, 1 and 2 map to not activated, activated and under review; any other value
            // leaves the status label as the layout sets it.
            switch (card.getState()) {
                case 0:
                    cardStaus.setText("未激活");
                    break;
                case 1:
                    cardStaus.setText("已激活");
                    break;
                case 2:
                    cardStaus.setText("在审核");
                    break;
            }
        }
        back.setOnClickListener(this);
        changeCheckcode.setOnClickListener(this);
        consumeDetails.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.consume_details://消费明细
                Intent intent = new Intent(this, MembershipCardDetailActivity.class);
                // Passes the card number, not the id, under the key "card"; the history screen
                // reads that key as an int and falls back to -1.
                intent.putExtra("card", card.getNumber());
                startActivity(intent);
                break;
            case R.id.change_checkcode:
                showEditDialog();
                break;
        }
    }

    private void showEditDialog() {
        // A translucent, untitled dialog made non-cancelable, so back and outside taps do nothing
        // and only the two buttons close it.
        final Dialog dialog = new Dialog(MembershipCardActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_editbox);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final EditText tvMsg = (EditText) dialog.findViewById(R.id.tvMsg);
        TextView tvOkBtn = (TextView) dialog.findViewById(R.id.tvOkBtn);
        TextView tvCancelBtn = (TextView) dialog.findViewById(R.id.tvCancelBtn);

        tvTitle.setText("请输入新的消费码");
        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newCode = tvMsg.getText().toString();
                // An entry that is not exactly six characters shows a toast and keeps the dialog
                // open for another try; a six-character entry goes to the server.
                if(newCode.length()!=6)
                    Toast.makeText(MembershipCardActivity.this,"消费码必须为6位数字",Toast.LENGTH_SHORT).show();
                else{
                GymApiService api = RestClient.getGymApiService();
                    RequestChangeCode changeCode = new RequestChangeCode();
                    changeCode.setCheckCode(newCode);
                    // The request is keyed by the user token plus the card's gym id and card id,
                    // with the new code in the body; results come back on the main thread so the
                    // callbacks can touch views.
                    api.changeCode(DidaLoginUtils.getToken(), card.getGymId(), card.getId(), changeCode)
                            .compose(RxJavaHelper.observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(MembershipCardActivity.this) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    Toast.makeText(MembershipCardActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                    // The label changes only after the server confirms; on failure
                                    // it keeps the old code.
                                    checkCode.setText(newCode);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Error handling is left to RxSubscriber; the dialog has
                                    // already closed by the time this runs.
                                    super.onError(e);
                                }
                            });
                    // Dismisses right after subscribing, without waiting for the response.
                    dialog.dismiss();
                }
            }
        });
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
