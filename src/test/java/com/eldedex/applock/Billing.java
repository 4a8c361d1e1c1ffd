package com.eldedex.applock;

import android.content.Context;

import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import java.lang.reflect.Field;

import unnamed.AccountStatus;
import unnamed.PremiumState;

/**
 * Billing for a test. {@link #connect} connects the billing stand-in, as a build with a billing key
 * does: it answers, and the user stays unpaid. {@link #setPaid} makes the user paid: only a test does
 * that. {@link #reset} undoes both (call it after the test).
 */
public final class Billing {
    private Billing() {
    }

    public static void connect(Context context) {
        Purchases.configure(new PurchasesConfiguration.Builder(context, "test").build());
    }

    /** The user has an active subscription (or none), as if billing had last answered so. */
    public static void setPaid(boolean paid) {
        set(PremiumState.class, PremiumState.INSTANCE, "premium", paid);
        set(PremiumState.class, PremiumState.INSTANCE, "accountState", paid ? AccountStatus.ACTIVE : AccountStatus.NONE);
    }

    public static void reset() {
        set(Purchases.class, null, "sharedInstance", null);
        set(PremiumState.class, PremiumState.INSTANCE, "packages", null);
        setPaid(false);
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
