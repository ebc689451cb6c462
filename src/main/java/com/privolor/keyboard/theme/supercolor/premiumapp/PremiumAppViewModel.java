/*
 * Holds the premium app's package name, read from a string resource, for the premium fragment to
 * observe.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

/**
 * The premium app on offer, by package name.
 */
public class PremiumAppViewModel extends AndroidViewModel {

    private final MutableLiveData<String> premiumAppPackage = new MutableLiveData<>();

    public PremiumAppViewModel(Application application) {
        super(application);
    }

    /**
     * Must run on the main thread; LiveData hands the latest value to observers whether they
     * subscribed before or after, and without this call they never fire.
     */
    public void init() {
        premiumAppPackage.setValue(getApplication().getString(R.string.premium_app_package));
    }

    LiveData<String> getPremiumAppPackage() {
        return premiumAppPackage;
    }
}
