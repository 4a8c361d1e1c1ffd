package com.syvano.consentmodule.model;

import androidx.annotation.NonNull;

/** A name and value sent along with a consent event. */
public final class EventProperty {
    @NonNull
    private final String name;
    @NonNull
    private final String value;

    public EventProperty(@NonNull String name, @NonNull String value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return name + "=" + value;
    }
}
