/*
 * Shows the premium app screen: an action bar with up navigation, a content fragment added once,
 * and a back press routed through an interstitial view model. Back is deferred: onBackPressed only
 * notifies the view model, and the real back runs when that view model emits a back-pressed event.
 * Resume and pause are reported to ActivityTracker.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.privolor.keyboard.theme.ActivityTracker;
import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.BackInterstitialViewModel;

public class PremiumAppActivity extends AppCompatActivity {

    private BackInterstitialViewModel backInterstitialViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must supply an action bar, because getSupportActionBar returns null without
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.best_theme_text));

        setContentView(R.layout.activity_simple);

        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createPremiumFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_simple_content, fragment)
                    .commit();
        }

        backInterstitialViewModel = ViewModelProviders.of(this).get(BackInterstitialViewModel.class);
        // The base class back is called here because the override below does not call it. The
        // observer is tied to this activity's lifecycle.
        backInterstitialViewModel.getBackPressedEvents().observe(this, mainEvent -> super.onBackPressed());

        PremiumAppViewModel viewModel = ViewModelProviders.of(this).get(PremiumAppViewModel.class);
        viewModel.init();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; the view model decides, and the actual back happens in the
        // observer set in onCreate.
        backInterstitialViewModel.handleBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }

    private Fragment createPremiumFragment() {
        return new PremiumAppFragment();
    }
}
