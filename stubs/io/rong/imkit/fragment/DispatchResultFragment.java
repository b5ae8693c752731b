/*
 * Stand-in for the RongCloud IM kit's base fragment io.rong.imkit.fragment.DispatchResultFragment.
 * It hands the conversation Uri (the "uri" argument, else the hosting activity's intent data) to
 * initFragment once the activity exists, and routes activity results started for input plugins
 * back to the plugin that asked.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.rong.imkit.widget.provider.InputProvider;

public abstract class DispatchResultFragment extends Fragment {

    /** Argument key for an explicit conversation Uri. */
    public static final String ARG_URI = "uri";

    private final SparseArray<InputProvider> pendingResults = new SparseArray<>();
    private Uri uri;

    /** Receives the conversation Uri this fragment shows. */
    protected abstract void initFragment(Uri uri);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Uri u = getArguments() != null ? (Uri) getArguments().getParcelable(ARG_URI) : null;
        if (u == null && getActivity() != null && getActivity().getIntent() != null) {
            u = getActivity().getIntent().getData();
        }
        uri = u;
        if (u != null) {
            initFragment(u);
        }
    }

    /** The Uri given to initFragment, or null. */
    public Uri getUri() {
        return uri;
    }

    /** Starts an activity for a plugin; its result goes to provider.onActivityResult. */
    public void startActivityForResult(InputProvider provider, Intent intent, int requestCode) {
        int code = requestCode & 0xffff;
        pendingResults.put(code, provider);
        startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputProvider provider = pendingResults.get(requestCode);
        if (provider != null) {
            pendingResults.remove(requestCode);
            provider.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
