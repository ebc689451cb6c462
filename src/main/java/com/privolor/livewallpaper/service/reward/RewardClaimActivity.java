/*
 * Hosts the reward claim fragment and finishes itself when the shared RewardClaimViewModel emits
 * CLOSE. The view model is scoped to this activity, so a fragment that asks this activity for it
 * gets the same instance. When native ads are enabled, the detail ad starts loading before the
 * fragment is added.
 */
package com.privolor.livewallpaper.service.reward;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

public class RewardClaimActivity extends AppCompatActivity {

    /**
     * Only CLOSE finishes the activity; any other value is ignored.
     */
    private final Observer<RewardClaimViewModel.ClaimEvent> claimStateObserver = claimEvent -> {
        assert claimEvent != null;
        switch (claimEvent) {
            case CLOSE:
                finish();
                break;
            default:
                // do nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple);

        RewardClaimViewModel viewModel = ViewModelProviders.of(this).get(RewardClaimViewModel.class);
        // The load runs only when the RewardManager's nativeAdEnabled flag is set; refreshDetailAd
        // itself skips if a load is still running.
        if (RewardManager.getInstance().nativeAdEnabled) {
            viewModel.refreshDetailAd();
        }

        // The fragment is replaced in under the tag "RewardClaimFragment" only on first creation,
        // since restored state already contains it.
        if (savedInstanceState == null) {
            ClaimFragment fragment = ClaimFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_simple_content, fragment, "RewardClaimFragment")
                    .commit();

        }

        viewModel.getCloseEvents().observe(this, claimStateObserver);
    }
}
