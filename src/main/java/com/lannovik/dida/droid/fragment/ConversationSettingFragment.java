/*
 * Inflates the conversation-settings layout as this fragment's view; passing false as the attach
 * flag leaves adding the view to the container to the fragment manager.
 */
package com.lannovik.dida.droid.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.dida.droid.R;

import io.rong.imkit.fragment.DispatchResultFragment;

/**
 * Description:会话设置界面
 */
public class ConversationSettingFragment extends DispatchResultFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_setting, container, false);
    }

    @Override
    protected void initFragment(Uri uri) {

    }
}
