/*
 * Shows a fixed placeholder view inflated from fragment_no_conversation_list, with no listeners,
 * data or state of its own, for when there are no conversations to list.
 */
package com.lannovik.dida.droid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;

public class FragmentNoConversationList extends DidaBaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View page = inflater.inflate(R.layout.fragment_no_conversation_list, container, false);

		return page;
	}
}
