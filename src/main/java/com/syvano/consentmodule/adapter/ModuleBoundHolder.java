package com.syvano.consentmodule.adapter;

import modules.ActivityBlocker;

/** A row of the consent list that shows one module. */
public interface ModuleBoundHolder {
    void bind(ActivityBlocker module);
}
