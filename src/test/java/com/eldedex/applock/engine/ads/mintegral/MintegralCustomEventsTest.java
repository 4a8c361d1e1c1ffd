package com.eldedex.applock.engine.ads.mintegral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.eldedex.applock.Screens;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The Mintegral custom events as AdMob mediation drives them (made by class name): no ad server is
 * reachable, so every load ends in "no fill"; the unit id comes from the server parameter or, for an
 * AdMob unit id, from the extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MintegralCustomEventsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A listener of the given type that writes each call as "method(its int arguments)". */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            List<String> codes = new ArrayList<>();
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof Integer) {
                    codes.add(String.valueOf(args[i]));
                }
            }
            calls.add(method.getName() + "(" + String.join(",", codes) + ")");
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    }

    private static Object made(String className) throws Exception {
        return Class.forName("com.eldedex.applock.engine.ads.mintegral." + className).getDeclaredConstructor().newInstance();
    }

    private static Bundle extras(String mintegralUnit) {
        Bundle extras = new Bundle();
        extras.putString("parameter", mintegralUnit);
        return extras;
    }

    @Test
    public void everyLoadEndsInNoFill() throws Exception {
        int noFill = AdRequest.ERROR_CODE_NO_FILL;
        for (String name : new String[]{"MintegralCustomEventStaticInterstitial", "MintegralCustomEventVideoInterstitial"}) {
            List<String> calls = new ArrayList<>();
            CustomEventInterstitial event = (CustomEventInterstitial) made(name);
            event.requestInterstitialAd(context, recorder(CustomEventInterstitialListener.class, calls),
                    "1234567", null, null);
            Screens.idle();
            event.showInterstitial();
            assertEquals(name, List.of("onAdFailedToLoad(" + noFill + ")"), calls);
        }

        List<String> nativeCalls = new ArrayList<>();
        CustomEventNative nativeEvent = (CustomEventNative) made("MintegralCustomEventNative");
        nativeEvent.requestNativeAd(context, recorder(CustomEventNativeListener.class, nativeCalls),
                "1234567", recorder(NativeMediationAdRequest.class, new ArrayList<>()), null);
        Screens.idle();
        assertEquals(List.of("onAdFailedToLoad(" + noFill + ")"), nativeCalls);

        List<String> rewardCalls = new ArrayList<>();
        MediationRewardedVideoAdAdapter rewarded = (MediationRewardedVideoAdAdapter) made("MintegralCustomEventRewardedVideo");
        rewarded.initialize(context, null, "1234567", recorder(MediationRewardedVideoAdListener.class, rewardCalls), null, null);
        assertTrue(rewarded.isInitialized());
        rewarded.loadAd(null, null, null);
        Screens.idle();
        rewarded.showVideo();
        assertEquals(List.of("onInitializationSucceeded()", "onAdFailedToLoad(" + noFill + ")"), rewardCalls);
    }

    @Test
    public void unitIdComesFromTheExtrasForAnAdMobUnitAndIsRequired() throws Exception {
        int invalid = AdRequest.ERROR_CODE_INVALID_REQUEST;
        // An AdMob unit id with the Mintegral id in the extras loads that unit (and gets no fill).
        List<String> fromExtras = new ArrayList<>();
        ((CustomEventInterstitial) made("MintegralCustomEventStaticInterstitial")).requestInterstitialAd(context,
                recorder(CustomEventInterstitialListener.class, fromExtras), "ca-app-pub-0000/1111", null, extras("7654321"));
        Screens.idle();
        assertEquals(List.of("onAdFailedToLoad(" + AdRequest.ERROR_CODE_NO_FILL + ")"), fromExtras);

        // Without a Mintegral id the request is refused at once.
        List<String> missing = new ArrayList<>();
        ((CustomEventInterstitial) made("MintegralCustomEventVideoInterstitial")).requestInterstitialAd(context,
                recorder(CustomEventInterstitialListener.class, missing), "ca-app-pub-0000/1111", null, null);
        assertEquals(List.of("onAdFailedToLoad(" + invalid + ")"), missing);

        // A native request that does not ask for unified native ads is refused.
        List<String> notUnified = new ArrayList<>();
        NativeMediationAdRequest oldRequest = (NativeMediationAdRequest) Proxy.newProxyInstance(
                NativeMediationAdRequest.class.getClassLoader(), new Class<?>[]{NativeMediationAdRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        ((CustomEventNative) made("MintegralCustomEventNative")).requestNativeAd(context,
                recorder(CustomEventNativeListener.class, notUnified), "1234567", oldRequest, null);
        Screens.idle();
        assertEquals(List.of("onAdFailedToLoad(" + invalid + ")"), notUnified);
    }
}
