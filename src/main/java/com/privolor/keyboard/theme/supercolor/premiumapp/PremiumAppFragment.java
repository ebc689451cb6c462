/*
 * Inflates the offer layout and wires its open button to the store page of the package held by the
 * activity-scoped PremiumAppViewModel.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

/**
 * The premium app's offer; its button opens the premium app's store page.
 */
public class PremiumAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_app, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View openButton = getView().findViewById(R.id.premium_app_open);
        // Until init has been called on the shared view model, no value arrives and the button has
        // no click listener; each new value replaces the listener, observed for this fragment's
        // lifecycle.
        ViewModelProviders.of(getActivity()).get(PremiumAppViewModel.class).getPremiumAppPackage()
                .observe(this, packageName -> openButton.setOnClickListener(view ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))));
    }
}
