/*
 * Fills the claim screen from WallpaperStats and the activity-scoped RewardClaimViewModel. It
 * shows the reward day and wallpaper name, enables claim only while the reward is unclaimed, and
 * reveals the native ad headline when the view model's ad data emits.
 */
package com.privolor.livewallpaper.service.reward;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

/**
 * Shows today's reward and, once one loads, the native ad. Claim marks the reward claimed; claim
 * and close both ask to close the screen.
 */
public class ClaimFragment extends Fragment {

    public static ClaimFragment newInstance() {
        return new ClaimFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_claim, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        View root = getView();
        // Scoped to the activity, so the fragment shares this view model with its host, which is
        // how requestClose reaches the screen.
        RewardClaimViewModel viewModel = ViewModelProviders.of(getActivity()).get(RewardClaimViewModel.class);

        TextView rewardText = root.findViewById(R.id.claim_reward);
        // The day and the wallpaper's short name are read once here, so they do not refresh while
        // the fragment stays shown.
        rewardText.setText(getString(R.string.reward_day, WallpaperStats.getRewardDay(context),
                WallpaperStats.getRewardWallpaper(context).shortname));

        View claimButton = root.findViewById(R.id.claim_button);
        // Claim is disabled once the reward is claimed, so a later visit cannot claim the same
        // reward again from here.
        claimButton.setEnabled(!WallpaperStats.isRewardClaimed(context));
        claimButton.setOnClickListener(view -> {
            // The claim is saved before the close request, so it is stored even if the screen goes
            // away at once.
            WallpaperStats.setRewardClaimed(context);
            viewModel.requestClose();
        });
        root.findViewById(R.id.claim_close).setOnClickListener(view -> viewModel.requestClose());

        TextView adText = root.findViewById(R.id.claim_native_ad);
        // Runs only when an ad value arrives; with no ad the text view keeps whatever visibility
        // the layout gives it.
        viewModel.getAdData().observe(this, ad -> {
            adText.setText(ad.getHeadline());
            adText.setVisibility(View.VISIBLE);
        });
    }
}
