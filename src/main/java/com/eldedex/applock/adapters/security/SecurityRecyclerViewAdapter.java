/*
 * Shows a fixed list of security cards: lock screen, pattern settings, PIN settings and, when the
 * VPN is neither purchased nor installed, a VPN card. createAdapter works out whether the VPN is
 * available, then installs a vertical layout manager and this adapter on the given RecyclerView.
 * Each position maps to one view type, and that view type picks both the layout to inflate and the
 * holder class. The adapter keeps no item list, so binding only asks the holder to fill itself.
 */
package com.eldedex.applock.adapters.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

import unnamed.BaseAdapter;
import unnamed.BaseViewHolder;
import unnamed.PremiumState;

public class SecurityRecyclerViewAdapter extends BaseAdapter<Object> {
    /**
     * These constants double as positions, because getItemViewType returns the constant equal to
     * the position, so their values fix the order of the cards.
     */
    private static final int LOCK_SCREEN_VIEW_TYPE = 0;
    private static final int PATTERN_SETTINGS_VIEW_TYPE = 1;
    private static final int PIN_SETTINGS_VIEW_TYPE = 2;
    private static final int VPN_VIEW_TYPE = 3;

    /**
     * Fixed at construction, so the item count can never change while the adapter lives.
     */
    private final boolean isVpnInstalled;
    private final LayoutInflater inflater;

    public SecurityRecyclerViewAdapter(Context context, boolean isVpnInstalled) {
        // RecyclerView throws if stable ids are switched on after observers are registered, so
        // this runs in the constructor, before the adapter is attached.
        setHasStableIds(true);
        this.inflater = LayoutInflater.from(context);
        // The purchase state is checked again here, so a caller passing false still hides the VPN
        // card once the VPN has been bought.
        this.isVpnInstalled = isVpnInstalled || PremiumState.INSTANCE.isVpnPurchased();
    }

    public static void createAdapter(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();

        boolean isPackageInstalled = false;
        try {
            // A non-null launch intent means the package is installed and has a launchable
            // activity; if the lookup throws, the flag stays false and the VPN card is shown.
            isPackageInstalled = PremiumState.INSTANCE.isVpnPurchased() || context.getPackageManager().getLaunchIntentForPackage("com.syvano.hypervpn") != null;
        } catch (Exception ignored) {
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new SecurityRecyclerViewAdapter(recyclerView.getContext(), isPackageInstalled));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        return getViewHolder(inflater.inflate(getLayoutId(viewType), parent, false), viewType);
    }

    private BaseViewHolder getViewHolder(View layout, int viewType) {
        switch (viewType) {
            case LOCK_SCREEN_VIEW_TYPE:
                return new LockScreenViewHolder(this, layout);
            case PATTERN_SETTINGS_VIEW_TYPE:
                return new PatternSettingsViewHolder(this, layout);
            case PIN_SETTINGS_VIEW_TYPE:
                return new PinSettingsViewHolder(this, layout);
            case VPN_VIEW_TYPE:
                return new VpnViewHolder(this, layout);
            default:
                throw new IllegalArgumentException("Invalid view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // bind() receives neither the position nor an item, so each holder builds its content from
        // its own state and this adapter.
        holder.bind();
    }

    @LayoutRes
    private int getLayoutId(int viewType) {
        switch (viewType) {
            case LOCK_SCREEN_VIEW_TYPE:
                return R.layout.item_lock_screen;
            case PATTERN_SETTINGS_VIEW_TYPE:
                return R.layout.item_pattern_settings;
            case PIN_SETTINGS_VIEW_TYPE:
                return R.layout.item_pin_settings;
            case VPN_VIEW_TYPE:
                return R.layout.item_vpn;
            default:
                throw new IllegalArgumentException("Invalid view type " + viewType);
        }
    }

    // The VPN card is only shown while the VPN app is not available.
    @Override
    public int getItemCount() {
        // For example, when the VPN is installed the count is 3, so positions run from 0 to 2 and
        // VPN_VIEW_TYPE is never requested.
        return !isVpnInstalled ? 4 : 3;
    }

    @Override
    public long getItemId(int position) {
        // Position works as an id only because the set of cards never changes after construction.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return LOCK_SCREEN_VIEW_TYPE;
            case 1:
                return PATTERN_SETTINGS_VIEW_TYPE;
            case 2:
                return PIN_SETTINGS_VIEW_TYPE;
            case 3:
                // Reached only when getItemCount returns 4.
                return VPN_VIEW_TYPE;
            default:
                throw new IllegalArgumentException("Invalid position " + position);
        }
    }

}
